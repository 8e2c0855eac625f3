/*
 * Asks the user to confirm deleting one mark, shows its name as the message, and reports the mark
 * to the DeleteCallback on the positive button. The mark is set with setLocation before show, and
 * its name is written in onShown each time the dialog appears.
 */
package isak.geodesist.ui.dialogs;

import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class MarkDeleteDialog extends LocationDialog {

    public interface DeleteCallback {
        void onDeleteConfirmed(Waypoint data);
    }

    private DeleteCallback callback;

    public MarkDeleteDialog(UiController host, DeleteCallback callback) {
        super(host, true, true, true);
        this.callback = callback;
        setTitle(R.string.dialog_mark_delete_title);
        setPositiveText(R.string.dialog_mark_delete_positive);
        setNegativeText(R.string.dialog_mark_delete_negative);
    }

    @Override
    protected boolean onPositiveClicked() {
        // Passes on the current location, which must already be set, and always closes the dialog.
        callback.onDeleteConfirmed(getLocation());
        return true;
    }

    @Override
    protected void onShown() {
        // Runs on every show, so the message always names the mark most recently set.
        setMessage(getLocation().getName());
    }
}
