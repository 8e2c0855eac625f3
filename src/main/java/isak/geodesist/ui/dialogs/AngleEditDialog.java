/*
 * Wraps an AngleEdit widget in a BaseDialog with a title and two buttons, so the user can enter an
 * angle that is passed to a callback. Each show call stores the callback, sets the title, applies
 * the coordinate format from the host settings and loads the given angle, so the format is
 * refreshed on every show. On the positive button, a null angle from the editor shows the host's
 * error toast and keeps the dialog open; otherwise the callback receives the angle and the dialog
 * closes.
 */
package isak.geodesist.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.widgets.AngleEdit;
import isak.geodesy.Angle;

import isakov.android.isak.geodesist.R;

public class AngleEditDialog extends BaseDialog {

    public interface AngleCallback {
        void onAngleSelected(Angle angle);
    }

    /**
     * Builds one ErrorToast carrying the incorrect-angle message from a context and an inflater.
     */
    public static class ToastHolder {
        public final Toast toast;
        public ToastHolder(Context context, LayoutInflater inflater) {
            toast = new ErrorToast(context, inflater, R.string.dialog_angle_edit_incorrect_angle_toast);
        }
    }

    /**
     * Replaced on every show call; when null, a valid entry only closes the dialog.
     */
    private AngleCallback listener;
    private AngleEdit angleEdit;

    public AngleEditDialog(UiController host) {
        super(host, true, false, true);
        setPositiveText(R.string.dialog_angle_edit_positive);
        setNegativeText(R.string.dialog_angle_edit_negative);
        // Inflated once without a parent, so the same editor is reused by every show.
        angleEdit = (AngleEdit)host.getInflater().inflate(R.layout.edit_angle, null);
        setContent(angleEdit);
    }

    public void showWithTitleRes(AngleCallback callback, int titleStrId, Angle angle) {
        listener = callback;
        setTitle(titleStrId);
        angleEdit.setAngularFormat(host.getSettings().getFormats().coordinateFormat);
        angleEdit.setAngle(angle);
        show();
    }

    public void showWithTitle(AngleCallback callback, CharSequence title, Angle angle) {
        listener = callback;
        setTitle(title);
        angleEdit.setAngularFormat(host.getSettings().getFormats().coordinateFormat);
        angleEdit.setAngle(angle);
        show();
    }

    @Override
    protected boolean onPositiveClicked() {
        Angle angle = angleEdit.getAngle();
        if (angle == null) {
            host.getAngleEditToasts().toast.show();
            // Returning false tells BaseDialog's click listener not to dismiss, so the user can
            // correct the entry.
            return false;
        }
        if (listener != null)
            listener.onAngleSelected(angle);
        return true;
    }
}
