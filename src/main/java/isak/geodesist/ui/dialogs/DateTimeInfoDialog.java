/*
 * Displays one time value read-only, formatted once in UTC and once in local time by the host's
 * Formatter. Each show path sets the title, rebinds both text views and shows the dialog, which
 * has no buttons. Negative values, the same ones DateTimeEditDialog rejects, blank both lines.
 */
package isak.geodesist.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import isak.geodesist.format.Formatter;
import isak.geodesist.format.TimeZoneMode;
import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class DateTimeInfoDialog extends BaseDialog {

    private class DateTimeInfoViews {
        View root;
        TextView utcText;
        TextView localText;

        DateTimeInfoViews(UiController host) {
            root = host.getInflater().inflate(R.layout.dialog_datetime_info, null);
            utcText = (TextView)root.findViewById(R.id.utcTextView);
            localText = (TextView)root.findViewById(R.id.localTextView);
        }

        /**
         * For example, bind(-1) clears both texts, while bind(0) formats the epoch in both zones.
         */
        void bind(long data) {
            if (data < 0L) {
                utcText.setText("");
                localText.setText("");
                return;
            }
            utcText.setText(formatter.formatTime(data, TimeZoneMode.UTC));
            localText.setText(formatter.formatTime(data, TimeZoneMode.Local));
        }
    }

    Formatter formatter;
    DateTimeInfoViews views;

    public DateTimeInfoDialog(UiController host) {
        super(host, true, false, false);
        formatter = host.getFormatter();
        views = new DateTimeInfoViews(host);
        setContent(views.root);
    }

    /**
     * An empty title is set, so the title view stays present but blank.
     */
    public void show(long data) {
        showWithTitle(data, "");
    }

    public void showWithTitleRes(long data, int strId) {
        setTitle(strId);
        views.bind(data);
        show();
    }

    public void showWithTitle(long data, CharSequence title) {
        setTitle(title);
        views.bind(data);
        show();
    }

}
