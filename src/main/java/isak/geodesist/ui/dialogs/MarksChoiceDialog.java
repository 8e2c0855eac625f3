/*
 * Presents marks from a MarksAdapter in one dialog that works in either single-choice or
 * multi-choice mode. In single-choice mode, clicking a mark closes the dialog and reports that
 * mark. In multi-choice mode, the OK button closes the dialog and reports the selected marks. Each
 * show method sets one listener and clears the other, sets the header, shows or hides the
 * multi-choice buttons and then updates the adapter. The sort, check-all, uncheck-all and undo
 * buttons sit in a scrolling row, and OK sits in a fixed row.
 */
package isak.geodesist.ui.dialogs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.adapters.MarksAdapter;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.ActionButton;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

import java.util.Collection;

public class MarksChoiceDialog
{
    public static interface OnMarkSelectedListener
    {
        void onMarkSelected(Waypoint mark);
    }
    
    public static interface OnMarksSelectedListener
    {
        void onMarksSelected(Collection<Waypoint> marks);
    }

    /**
     * At most one of these two listeners is non-null after a show call, which decides whether a
     * click or the OK button reports the result.
     */
    private OnMarkSelectedListener singleListener;
    private OnMarksSelectedListener multiListener;

    private DialogLayout views;
    private ChoiceViews choiceViews;
    private AlertDialog dialog;
    private MarksAdapter marksAdapter;
    private ErrorToast noMarksToast;
    
    public MarksChoiceDialog(UiController host, boolean useDatabase, String tag)
    {
        // A non-null tag gets the adapter's simple class name appended, so "main" becomes
        // "main.MarksAdapter"; the WGS84, Geodetic and Clickable settings are defaults that each
        // show method overrides.
        marksAdapter = new MarksAdapter(host, useDatabase, new MarkPickListener(), tag == null ? null : tag.concat(".").concat(MarksAdapter.class.getSimpleName()))
            .withCoordinateSystem(Datum.WGS84)
            .withPointFormat(CoordinateRepresentation.Geodetic)
            .withSelectionMode(MarksAdapter.SelectionMode.Clickable);

        // Order matters: ChoiceViews takes buttons from the adapter and adds them into views, so both
        // must exist before it.
        views = new DialogLayout(host);
        choiceViews = new ChoiceViews(host);

        // The adapter is both set on the list and attached to it; both calls are made once, here.
        views.marksList.setAdapter(marksAdapter);
        marksAdapter.attachTo(views.marksList);

        dialog = new AlertDialog.Builder(host.getActivity())
            .setView(views.root)
            .create();

        dialog.setOnShowListener(new DialogUtils.OnShowListener());

        noMarksToast = new ErrorToast(host.getContext(), host.getInflater(), R.string.dialog_marks_choice_toast_nomarks);

        singleListener = null;
        multiListener = null;
    }

    /**
     * This variant takes the marks directly and does not check for an empty list before showing.
     */
    public void showMultiChoice(OnMarksSelectedListener listener, Collection<Waypoint> items, int titleResId, FormatSettings formats, Datum system, CoordinateRepresentation coordinates)
    {
        singleListener = null;
        multiListener = listener;
        
        views.titleText.setText(titleResId);
        views.systemText.setText(CoordinateSystemResources.getNameResId(system));

        choiceViews.setVisible(true);
        // Remembers a null selection for the undo button, because there is no earlier selection to
        // go back to for marks passed in.
        choiceViews.undoButton.remember(null);

        marksAdapter.setMarks(items, MarksAdapter.SelectionMode.MultiChoice, formats, system, coordinates);
        
        dialog.show();
    }

    public void showMultiChoiceArray(OnMarksSelectedListener listener, long[] items, FormatSettings formats, Datum system, CoordinateRepresentation coordinates)
    {
        // The count is checked before any state changes, so an empty adapter leaves the listeners
        // and views as they were.
        if(marksAdapter.getCount() == 0)
        {
            noMarksToast.show();
            return;
        }

        singleListener = null;
        multiListener = listener;

        views.titleText.setText(R.string.dialog_marks_choice_multi_title);
        views.systemText.setText(CoordinateSystemResources.getNameResId(system));

        choiceViews.setVisible(true);
        // Keeps the incoming ids so the undo button can restore this starting selection after the
        // user changes it.
        choiceViews.undoButton.remember(items);

        marksAdapter.restoreSelectionState(items, formats, system, coordinates);

        dialog.show();
    }

    public void showSingleChoice(OnMarkSelectedListener listener, FormatSettings formats, Datum system, CoordinateRepresentation coordinates)
    {
        if(marksAdapter.getCount() == 0)
        {
            noMarksToast.show();
            return;
        }
        
        singleListener = listener;
        multiListener = null;

        views.titleText.setText(R.string.dialog_marks_choice_single_title);
        views.systemText.setText(CoordinateSystemResources.getNameResId(system));

        // Hides check-all, uncheck-all, undo and OK, but leaves the two order buttons visible.
        choiceViews.setVisible(false);

        marksAdapter.updateSelectionState(MarksAdapter.SelectionMode.Clickable, formats, system, coordinates);

        dialog.show();
    }

    private class OkButton extends ActionButton
    {
        OkButton(UiController host)
        {
            super(host.getContext(), ActionButton.ButtonStyle.LE_Blue, R.drawable.ic_action_ok,
            new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_ok, R.string.dialog_marks_choice_ok_button_hint));
        }

        @Override
        public void onPressed()
        {
            // Dismisses before reporting, so a listener that opens another dialog, as the import
            // flow does, runs with this one already closed.
            dialog.dismiss();
            if(multiListener != null)
            {
                // Passes null to filterSelected() and sends the result, whatever it contains, to
                // the multi-choice listener.
                multiListener.onMarksSelected(marksAdapter.filterSelected(null));
            }
        }
    }

    private class UndoButton extends ActionButton
    {
        private long[] savedSelection = null;

        UndoButton(UiController host)
        {
            super(host.getContext(), ActionButton.ButtonStyle.Gray, R.drawable.ic_action_undo,
            new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_undo, R.string.dialog_marks_choice_undo_button_hint));
        }

        @Override
        public void onPressed()
        {
            // Restores whatever was remembered by the last multi-choice show, which is null after
            // showMultiChoice().
            marksAdapter.restoreSelection(savedSelection);
        }

        void remember(long[] selection)
        {
            savedSelection = selection;
        }
    }
    
    private class MarkPickListener implements MarksAdapter.MarkListener
    {
        @Override
        public void onMarkClick(Waypoint mark)
        {
            // Always closes the dialog, and reports the mark only when a single-choice listener is
            // set.
            dialog.dismiss();
            
            if(singleListener != null)
            {
                singleListener.onMarkSelected(mark);
            }
        }

        @Override
        public void onMarkLongClick(Waypoint mark)
        {
            // done nothing
        }
    }

    private static final class DialogLayout
    {
        View root;

        TextView titleText;
        TextView systemText;

        /**
         * The scrolling row holds the sort and selection buttons, and the fixed row holds only OK,
         * so OK stays reachable when the row scrolls.
         */
        LinearLayout scrollButtons;
        LinearLayout fixedButtons;

        ListView marksList;

        DialogLayout(UiController host)
        {
            root = host.getInflater().inflate(R.layout.dialog_marks_choice, null);

            titleText = (TextView) root.findViewById(R.id.titleTextView);
            systemText = (TextView) root.findViewById(R.id.systemTextView);

            scrollButtons = (LinearLayout) root.findViewById(R.id.scrollButtonsLayout);
            fixedButtons = (LinearLayout) root.findViewById(R.id.fixedButtonsLayout);

            marksList = (ListView) root.findViewById(R.id.marksListView);
        }
    }

    /**
     * Field initializers call marksAdapter, so it must be built before this class is instantiated.
     */
    private class ChoiceViews
    {
        ActionButton orderFieldButton = marksAdapter.getOrderFieldButton();
        ActionButton orderDirectionButton = marksAdapter.getOrderDirectionButton();
        ActionButton checkAllButton = marksAdapter.getCheckAllButton();
        ActionButton uncheckAllButton = marksAdapter.getUncheckAllButton();
        UndoButton undoButton;
        OkButton okButton;

        ChoiceViews(UiController host)
        {
            undoButton = new UndoButton(host);
            okButton = new OkButton(host);

            views.scrollButtons.addView(orderFieldButton);
            views.scrollButtons.addView(orderDirectionButton);
            views.scrollButtons.addView(checkAllButton);
            views.scrollButtons.addView(uncheckAllButton);
            views.scrollButtons.addView(undoButton);

            views.fixedButtons.addView(okButton);
        }

        /**
         * The flag controls only the four selection-related buttons; the order buttons added in
         * the constructor are never hidden.
         */
        void setVisible(boolean multiChoice)
        {
            int visibility = multiChoice ? View.VISIBLE : View.GONE;

            checkAllButton.setVisibility(visibility);
            uncheckAllButton.setVisibility(visibility);
            undoButton.setVisibility(visibility);
            okButton.setVisibility(visibility);
        }
    }
}
