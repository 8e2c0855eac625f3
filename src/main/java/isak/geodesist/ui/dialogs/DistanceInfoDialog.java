/*
 * Shows one Distance read-only on two lines: the meter value as a plain decimal, and the same
 * meters passed through the formatter's distance formatting. Every show path sets the title,
 * rebinds and shows the dialog. A null distance empties both lines, and show(Distance) uses an
 * empty title.
 */
package isak.geodesist.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.Distance;

import isakov.android.isak.geodesist.R;

public class DistanceInfoDialog extends BaseDialog {

    private class DistanceInfoViews {
        View root;
        TextView metersText;
        TextView kilometersText;

        DistanceInfoViews(UiController host) {
            root = host.getInflater().inflate(R.layout.dialog_distance_info, null);
            metersText = (TextView)root.findViewById(R.id.metersTextView);
            kilometersText = (TextView)root.findViewById(R.id.kilometersTextView);
        }

        void bind(Distance data) {
            if (data == null) {
                metersText.setText("");
                kilometersText.setText("");
                return;
            }
            metersText.setText(formatter.formatDecimal(data.meters));
            // The kilometers line is also given meters; converting or choosing the unit is left to
            // formatDistance.
            kilometersText.setText(formatter.formatDistance(data.meters));
        }
    }

    /**
     * Assigned before views is built, because bind reads it through the enclosing instance.
     */
    Formatter formatter;
    DistanceInfoViews views;

    public DistanceInfoDialog(UiController host) {
        super(host, true, false, false);
        formatter = host.getFormatter();
        views = new DistanceInfoViews(host);
        setContent(views.root);
    }

    public void show(Distance data) {
        showWithTitle(data, "");
    }

    public void showWithTitleRes(Distance data, int strId) {
        setTitle(strId);
        views.bind(data);
        show();
    }

    public void showWithTitle(Distance data, CharSequence title) {
        setTitle(title);
        views.bind(data);
        show();
    }

}
