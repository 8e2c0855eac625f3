/*
 * Asks the user to choose the field a mark list is sorted by, using a single-choice dialog with
 * the current field pre-checked. A new AlertDialog is built on every show and released after a
 * pick. The listener hears only about an actual change; choosing the already selected field just
 * closes the dialog.
 */
package isak.geodesist.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import isak.geodesist.index.MarkIndex;

import isakov.android.isak.geodesist.R;

public class SortFieldDialog {
    private SortFieldListener listener;
    private Context context;
    /**
     * Field checked when the dialog was last opened; a tap is compared against it.
     */
    private MarkIndex.SortSpec.SortField selectedField;
    private SortFieldClickListener clickListener;

    private AlertDialog dialog;

    public interface SortFieldListener {
        void onFieldSelected(MarkIndex.SortSpec.SortField newField);
    }

    public SortFieldDialog(Context context, SortFieldListener listener) {
        this.context = context;
        this.listener = listener;

        this.clickListener = new SortFieldClickListener();
    }

    /**
     * selectedField must not be null, since its ordinal picks the checked row.
     */
    public void show(MarkIndex.SortSpec.SortField selectedField) {
        this.selectedField = selectedField;
        // The checked row is the field's ordinal and onClick maps the index back through values(),
        // so the getTitleRes() array must list titles in enum order.
        this.dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_marks_list_orderable_field_title)
                .setSingleChoiceItems(MarkIndex.SortSpec.SortField.getTitleRes(), selectedField.ordinal(), this.clickListener)
                .create();
        this.dialog.setOnShowListener(new DialogUtils.OnShowListener());

        this.dialog.show();
    }

    private class SortFieldClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int index) {
            // The tapped index maps straight to an enum constant, as the existing ordering rule
            // requires.
            MarkIndex.SortSpec.SortField newField = MarkIndex.SortSpec.SortField.values()[index];
            // Re-tapping the current field is not reported.
            if (newField != selectedField) SortFieldDialog.this.listener.onFieldSelected(newField);

            SortFieldDialog.this.dialog.dismiss();
            // Dropped after dismissal; the next show builds a fresh dialog.
            SortFieldDialog.this.dialog = null;
        }
    }
}
