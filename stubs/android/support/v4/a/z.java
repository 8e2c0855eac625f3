// Stand-in for the support library's notification compat helper: z.c hands every call on to
// android.app.Notification.Builder, which does the real work.
package android.support.v4.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class z {
    /** Notification builder; each setter returns this builder. */
    public static class c {
        private final Notification.Builder builder;

        @SuppressWarnings("deprecation")
        public c(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Ongoing flag: a service's notification that the user cannot swipe away. */
        public c a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Intent sent when the notification is tapped. */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Title. */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Small icon (drawable resource id). */
        public c a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
