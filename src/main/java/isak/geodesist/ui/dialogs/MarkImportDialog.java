/*
 * Lets the user pick a marks file from the readable files, choose marks from it, and add the
 * chosen marks to the mark database. startImport() lists the files, fills the adapter, stores the
 * display settings and shows the file list. A file click reads the file and opens the shared
 * multi-choice dialog, using the stored settings. The selection listener imports the chosen marks
 * incrementally into the cache and closes the file list. Each failure or empty result stops with a
 * toast and leaves the current dialog as it is.
 */
package isak.geodesist.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.MarksFile;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.adapters.MarksFileAdapter;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.widgets.SearchEditText;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

import java.util.Collection;
import java.util.LinkedList;

public class MarkImportDialog
{
    private MarksChoiceDialog marksDialog;
    private MarksFileAdapter adapter;
    private ImportViews views;
    private MarkDatabase dataSource;
    private Toast errorToast;
    private FormatSettings settings;
    /**
     * The settings, datum and representation are stored by startImport() and read later, when a
     * file is clicked, to format the marks in the choice dialog.
     */
    private Datum crs;
    private CoordinateRepresentation representation;
    private ImportSelectionListener selectionListener;
    private AlertDialog dialog;
    
    public MarkImportDialog(UiController host)
    {
        dataSource = host.getMarkDatabase();
        errorToast = new ErrorToast(host.getContext(), host.getInflater());
        views = new ImportViews(host.getInflater());
        dialog = new AlertDialog.Builder(host.getActivity())
            .setView(views.root)
            .create();
            
        dialog.setOnShowListener(new DialogUtils.OnShowListener());
        
        adapter = new MarksFileAdapter(host);
        dialog.setView(views.root);
        // Not bound to the mark database and given no tag, so its adapter tag is null.
        marksDialog = new MarksChoiceDialog(host, false, null);
        selectionListener = new ImportSelectionListener();
        
        views.filesList.setAdapter(adapter);
        views.filesList.setOnItemClickListener(new ImportItemClickListener());
    }
    
    /**
     * The stored settings are updated only after the file checks pass, so an early return keeps
     * the previous values.
     */
    public final void startImport(FormatSettings formats, Datum system, CoordinateRepresentation coordinates)
    {
        Collection<MarksFile> fileList = new LinkedList<>();
        
        // Passes false for writable, unlike the export dialog, so a read-only mount is enough.
        MarksFile.Result result = MarksFile.listFiles(fileList, false);
        if(result.isFailure())
        {
            showToast(result.getMessageId());
            return;
        }

        // An empty listing is reported separately from a listing failure, and in both cases the
        // dialog is not shown.
        if(fileList.isEmpty())
        {
            showToast(R.string.dialog_marks_import_toast_no_files);
            return;
        }

        // The adapter gets a fresh list on every call, so files added or removed since the last
        // import show up.
        adapter.setFiles(fileList);

        settings = formats;
        crs = system;
        representation = coordinates;
        
        dialog.show();
    }
    
    private void showToast(int msgId)
    {
        errorToast.setText(msgId);
        errorToast.show();
    }
    
    @SuppressLint("InflateParams")
    private class ImportViews
    {
        View root;
        SearchEditText searchEditText;
        ListView filesList;
        
        ImportViews(LayoutInflater inflater)
        {
            root = inflater.inflate(R.layout.dialog_marks_import, null);
            searchEditText = (SearchEditText) root.findViewById(R.id.searchEditText);
            filesList = (ListView) root.findViewById(R.id.filesListView);
            
            searchEditText.setListener(new SearchListener());
        }
    }

    private class SearchListener implements SearchEditText.QueryListener
    {
        @Override
        public boolean matches(String query)
        {
            // Applies the query as the adapter's filter and reports a match when at least one file
            // remains visible.
            adapter.setFilter(query);
            return adapter.getCount() > 0;
        }
    }

    private class ImportItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
        {
            Collection<Waypoint> marks = new LinkedList<>();
            // The clicked position is mapped through the adapter, so it refers to the filtered
            // list the user sees.
            MarksFile.Result result = ((MarksFile) adapter.getItem(pos)).read(marks);
            if(result != MarksFile.Result.Success)
            {
                showToast(result.getMessageId());
                return;
            }

            // A file that reads without error but holds no marks gets its own toast, and the
            // choice dialog is not opened.
            if(marks.isEmpty())
            {
                showToast(R.string.dialog_marks_import_toast_no_marks_in_file);
                return;
            }

            marksDialog.showMultiChoice(selectionListener, marks, R.string.dialog_marks_import_select_marks, settings, crs, representation);
        }
    }

    private class ImportSelectionListener implements MarksChoiceDialog.OnMarksSelectedListener
    {
        @Override
        public void onMarksSelected(Collection<Waypoint> marks)
        {
            // With nothing selected the toast is shown and the file list stays open, so another
            // file can be picked.
            if(marks.isEmpty())
            {
                showToast(R.string.dialog_marks_import_toast_no_marks_selected);
                return;
            }
            
            final boolean incremental = true;
            // The incremental flag is always true here; what it changes is decided inside the
            // cache's importMarks().
            dataSource.cache.importMarks(marks, incremental);

            // Only the file list is dismissed here; the choice dialog closes itself in its OK
            // handler before calling this listener.
            dialog.dismiss();
        }
    }
}
