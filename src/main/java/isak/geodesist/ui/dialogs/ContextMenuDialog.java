/*
 * Shows a list dialog of items from a string-array resource and reports the user's pick. A tap on
 * the first item calls onFirstItemSelected, and a tap on any other calls onOtherItemSelected. The
 * dialog is built once in the constructor and reused on each show.
 */
package isak.geodesist.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import isakov.android.isak.geodesist.R;

public class ContextMenuDialog {
    public interface ContextMenuListener {
        void onFirstItemSelected();
        void onOtherItemSelected();
    }

    private ContextMenuListener listener;

    private AlertDialog dialog;

    public ContextMenuDialog(Context context, ContextMenuListener listener) {
        this.listener = listener;

        this.dialog = new AlertDialog.Builder(context)
                .setItems(R.array.dialog_multichoice_context_items, new ContextItemClickListener())
                .create();
        this.dialog.setOnShowListener(new DialogUtils.OnShowListener());
    }

    public void show() {
        this.dialog.show();
    }

    private class ContextItemClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int item) {
            // Item indices start at zero. AlertDialog dismisses a setItems list on its own after a
            // tap, so no dismiss is needed here.
            if (item == 0) {
                ContextMenuDialog.this.listener.onFirstItemSelected();
            } else {
                ContextMenuDialog.this.listener.onOtherItemSelected();
            }
        }
    }
}
