package isak.geodesist.engine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.a.z;

import isak.geodesist.ui.app.UiController;
import isakov.android.isak.geodesist.R;

/**
 * Hosts the Engine for its lifetime: onStartCommand creates or reattaches it, and onDestroy shuts
 * it down.
 */
public class EngineService extends Service {

    public enum ServiceMode {
        Background,
        Foreground
    }

    private static class Notifications {
        Notification background;
        Notification foreground;

        Notifications(Context context) {
            background = new z.c(context)
                    .a(true)
                    .a(UiController.createMainPendingIntent(context))
                    .a(context.getString(R.string.application_notification_title))
                    .b(context.getString(R.string.application_notification_background_text))
                    .a(R.drawable.ic_application_gray)
                    .a();

            foreground = new z.c(context)
                    .a(true)
                    .a(UiController.createMainPendingIntent(context))
                    .a(context.getString(R.string.application_notification_title))
                    .b(context.getString(R.string.application_notification_foreground_text))
                    .a(R.drawable.ic_application)
                    .a();
        }
    }

    private ServiceMode mode = null;
    private NotificationManager notificationManager = null;
    private Notifications notifications = null;

    /**
     * Background notifications go through the manager, and the foreground one is tied to the
     * service. The current mode therefore decides how to remove it.
     */
    private void hideNotification() {
        if (mode == ServiceMode.Background)
            notificationManager.cancel(1);
        else if (mode == ServiceMode.Foreground)
            stopForeground(true);
    }

    private void showNotification() {
        if (mode == ServiceMode.Background)
            notificationManager.notify(1, notifications.background);
        else if (mode == ServiceMode.Foreground)
            startForeground(2, notifications.foreground);
    }

    /**
     * The old notification is hidden under the old mode before mode changes. A null mode hides it
     * without showing anything, and the same mode is a no-op.
     */
    public void setMode(ServiceMode newMode) {

        if (mode == newMode)
            return;

        hideNotification();

        mode = newMode;

        showNotification();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Engine.shutdown();
        setMode(null);
        notifications = null;
        notificationManager = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Context context = getApplicationContext();
        notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
        notifications = new Notifications(context);
        Engine.init(context, this);
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
}
