/*
 * Writes a chosen set of marks to a named file in a chosen format and can then delete the exported
 * marks from the mark cache. setMarks() lists the existing writable files, fills in the count and
 * the format button, and opens the dialog. The positive button checks the file name. If a listed
 * file clashes with it, a nested confirmation dialog is shown; otherwise the marks are written at
 * once. onDismissed() clears the name, the file list and the marks, but the format stays in
 * exporter across openings.
 */
package isak.geodesist.ui.dialogs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import isak.geodesist.ads.AdManager;
import isak.geodesist.index.MarksFile;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.hint2.SuccessToast;

import isakov.android.isak.geodesist.R;

import java.util.Collection;
import java.util.LinkedList;

@SuppressLint("InflateParams")
public class MarkExportDialog extends BaseDialog
{
    /**
     * Holds the file name and format between calls; the format picked from the menu is kept for
     * later openings.
     */
    private MarksFile exporter;
    private Collection<MarksFile> existingFiles;
    private Collection<Waypoint> marks;
    private ExportFormatPicker formatPicker;
    private FormatPickedListener formatListener;
    private RewriteConfirmDialog rewriteDialog;

    private Toast errorToast;
    private Toast successToast;

    private ExportViews views;

    public MarkExportDialog(UiController host)
    {
        super(host, true, false, true);

        setTitle(R.string.dialog_marks_export_title);
        setPositiveText(R.string.dialog_marks_export_positive);
        setNegativeText(R.string.dialog_marks_export_negative);

        // Built without text; showError() sets the message before each show.
        errorToast = new ErrorToast(host.getContext(), host.getInflater());
        successToast = new SuccessToast(host.getContext(), host.getInflater(), R.string.dialog_marks_export_success_toast);

        formatPicker = new ExportFormatPicker(host.getActivity(), host.getInflater());
        formatListener = new FormatPickedListener();
        rewriteDialog = new RewriteConfirmDialog();

        View content = host.getInflater().inflate(R.layout.dialog_marks_export, null);

        setContent(content);

        views = new ExportViews(content);
        views.formatButton.setOnClickListener(new ExportClickListener());

        exporter = new MarksFile();
        existingFiles = new LinkedList<>();

        marks = null;
    }

    /**
     * Returns whether writing succeeded. On success with deleteExported set, the exported marks
     * are deleted from the cache.
     */
    private boolean export(boolean deleteExported)
    {
        // Only the success path shows the interstitial and success toast and may delete marks; a
        // failure shows the message id from the result.
        MarksFile.Result result = exporter.write(marks);
        boolean success = result.isSuccess();

        if(success)
        {
            AdManager.showInterstitial();
            successToast.show();

            if(deleteExported)
            {
                deleteExportedMarks();
            }
        }
        else
        {
            showError(result.getMessageId());
        }

        return success;
    }
    
    /**
     * Picks one of three count phrasings from the last one and two digits. Counts ending in 1,
     * except those ending in 11, use form 1: 1, 21 and 101 do. Counts ending in 2 to 4, except 12
     * to 14, use form 2: 3 and 22 do. Every other count uses form 3. For example, 11 gives
     * lastDigit 1 but count 11, so it fails the first test, and lastDigit < 2 selects form 3.
     */
    private int countMessageId(int count)
    {
        int lastDigit = count % 10;
        count %= 100;
        if(lastDigit == 1 && count != 11)
        {
            return R.string.dialog_marks_export_count_message1;
        }
        else if(lastDigit < 2 || lastDigit > 4 || count >= 12 && count <= 14)
        {
            return R.string.dialog_marks_export_count_message3;
        }
        else
        {
            return R.string.dialog_marks_export_count_message2;
        }
    }
    
    private void showError(int error)
    {
        errorToast.setText(error);
        errorToast.show();
    }

    private void updateFormat()
    {
        views.formatButton.setText(exporter.getFormat().getLabel());
        views.formatButton.setCompoundDrawablesWithIntrinsicBounds(exporter.getFormat().getIcon(), 0, 0, 0);
    }
    
    private void updateCount()
    {
        int count = marks.size();
        // The number is put directly in front of the resource text, for example "5" followed by
        // the form 3 string; any spacing has to be part of the string.
        views.countText.setText(String.valueOf(count).concat(host.getResources().getString(countMessageId(count))));
    }

    private void deleteExportedMarks()
    {
        // The array is sized from the marks collection, and each id is copied in iteration order
        // before one batch delete on the cache.
        long[] ids = new long[marks.size()];
        int i = 0;
        for(Waypoint mark : marks)
        {
            ids[i] = mark.getId();
            i++;
        }

        host.getMarkDatabase().cache.deleteMarks(ids);
    }

    public final void setMarks(Collection<Waypoint> marks)
    {
        // A null or empty collection leaves the dialog closed and shows no message.
        if(marks == null || marks.isEmpty())
        {
            return;
        }

        this.marks = marks;

        final boolean writable = true;
        // Fills existingFiles with the existing files so a name clash can be found on confirm.
        // onDismissed() empties the list, so each opening lists afresh.
        MarksFile.Result result = MarksFile.listFiles(existingFiles, writable);
        
        if(result.isFailure())
        {
            showError(result.getMessageId());
            return;
        }

        updateFormat();
        updateCount();

        // The delete option is reset on every opening, so it never carries over from an earlier
        // export.
        views.deleteCheckBox.setChecked(false);

        show();
    }

    @Override
    protected boolean onPositiveClicked()
    {
        // The name is copied into the exporter before the checks, and containsFile() then compares
        // it with the files listed in setMarks().
        exporter.setName(views.nameEdit.getText().toString());

        if(exporter.getName().isEmpty())
        {
            showError(R.string.dialog_marks_export_error_empty_name);
            return false;
        }

        // On a clash the confirmation dialog takes over, and the export dialog stays on screen
        // until that dialog writes successfully.
        if(exporter.containsFile(existingFiles))
        {
            rewriteDialog.show();
            return false;
        }

        return export(views.deleteCheckBox.isChecked());
    }

    @Override
    protected void onDismissed()
    {
        views.nameEdit.getText().clear();
        existingFiles.clear();
        marks = null;
    }
    
    private static class ExportViews
    {
        TextView countText;
        EditText nameEdit;
        Button formatButton;
        CheckBox deleteCheckBox;

        ExportViews(View view)
        {
            countText = (TextView) view.findViewById(R.id.countTextView);
            nameEdit = (EditText) view.findViewById(R.id.nameEditText);
            formatButton = (Button) view.findViewById(R.id.formatButton);
            deleteCheckBox = (CheckBox) view.findViewById(R.id.deleteCheckBox);
        }
    }

    private class FormatPickedListener implements ExportFormatPicker.OnFormatPickedListener
    {
        @Override
        public void onFormatPicked(MarksFile.Format format)
        {
            exporter.setFormat(format);
            updateFormat();
        }
    }

    /**
     * Asks whether to overwrite the existing file, and if so runs the export with the current
     * state of the delete checkbox.
     */
    private class RewriteConfirmDialog extends BaseDialog
    {
        RewriteConfirmDialog()
        {
            super(MarkExportDialog.this.host, true, true, true);

            setTitle(R.string.dialog_marks_export_title);
            setPositiveText(R.string.dialog_marks_export_rewrite_positive);
            setNegativeText(R.string.dialog_marks_export_rewrite_negative);
            setMessage(R.string.dialog_marks_export_rewrite_message);
        }

        @Override
        protected boolean onPositiveClicked()
        {
            // The export dialog is dismissed only if the write succeeds; after a failure it stays
            // open with the error toast showing so the name can be changed.
            if(MarkExportDialog.this.export(views.deleteCheckBox.isChecked()))
            {
                MarkExportDialog.this.dismiss();
            }
            
            // Returning true on both outcomes means this confirmation dialog never holds the user
            // after a choice.
            return true;
        }
    }

    private class ExportClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            // The listener is registered again on each click, as the format menu opens.
            formatPicker.show(formatListener);
        }
    }
}
