package isak.geodesist.ui.dialogs;

import android.view.View;
import android.widget.TextView;

import isak.geodesist.format.CoordinateFormat;
import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.Angle;

import isakov.android.isak.geodesist.R;

public class AngleInfoDialog extends BaseDialog {

    /**
     * Inner class so that bind can use the enclosing dialog's formatter field; the constructor
     * assigns formatter before it builds these views.
     */
    private class AngleInfoViews {
        View root;
        TextView degreesText;
        TextView dmsText;
        TextView adText;

        AngleInfoViews(UiController host) {
            root = host.getInflater().inflate(R.layout.dialog_angle_info, null);
            degreesText = (TextView)root.findViewById(R.id.degrTextView);
            dmsText = (TextView)root.findViewById(R.id.dmsTextView);
            adText = (TextView)root.findViewById(R.id.adTextView);
        }

        void bind(Angle data) {
            if (data == null) {
                degreesText.setText("");
                dmsText.setText("");
                adText.setText("");
                return;
            }
            degreesText.setText(formatter.formatCoordinate(data, CoordinateFormat.Degrees, true));
            dmsText.setText(formatter.formatCoordinate(data, CoordinateFormat.DMS, true));
            adText.setText(formatter.formatCoordinate(data, CoordinateFormat.Alidad, true));
        }
    }

    Formatter formatter;
    AngleInfoViews views;

    public AngleInfoDialog(UiController host) {
        super(host, true, false, false);
        formatter = host.getFormatter();
        views = new AngleInfoViews(host);
        setContent(views.root);
    }

    /**
     * The title view stays visible because hasTitle is true, so it is shown blank rather than
     * hidden.
     */
    public void show(Angle data) {
        showWithTitle(data, "");
    }

    public void showWithTitleRes(Angle data, int strId) {
        setTitle(strId);
        views.bind(data);
        show();
    }

    public void showWithTitle(Angle data, CharSequence title) {
        setTitle(title);
        views.bind(data);
        show();
    }
}
