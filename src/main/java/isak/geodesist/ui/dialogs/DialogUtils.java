/*
 * Sets a dialog's window background to the app's dialog drawable, either right away through
 * styleDialog or from an on-show listener that styles each dialog once it is shown.
 */
package isak.geodesist.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import isakov.android.isak.geodesist.R;

/**
 * Gives shown dialogs the plain dialog background.
 */
public class DialogUtils {

    public static void styleDialog(AlertDialog dialog) {
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
    }

    public static class OnShowListener implements DialogInterface.OnShowListener {

        @Override
        public void onShow(DialogInterface dialog) {
            styleDialog((AlertDialog) dialog);
        }
    }
}
