/*
 * Feeds a ListView with waypoints from a MarkIndex: either the mark database's cached index, which
 * reports changes, or a private index filled by setMarks. Rows are read through an IndexView for
 * the current sort field and mapped by sort direction. In MultiChoice mode, a Selection built for
 * the same field records which rows are checked. The sort spec can persist per prefix through the
 * host's Memorizer, and the adapter supplies buttons and dialogs for choosing field and direction
 * and for checking or unchecking every row. Call release when done.
 */
package isak.geodesist.ui.adapters;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.flags.BitUtils;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.MarkIndex;
import isak.geodesist.index.Waypoint;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.ContextMenuDialog;
import isak.geodesist.ui.dialogs.SortFieldDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.ActionButton;
import isak.geodesist.ui.widgets.MarkItemWidget;

import isak.geodesy.CoordinateConverter;

import isakov.android.isak.geodesist.R;

import java.util.Collection;

public class MarksAdapter extends BaseAdapter {
    public enum SelectionMode {
        Clickable, MultiChoice
    }

    /**
     * Every database event, whatever it carries, only redraws; in database mode the adapter reads
     * marks.cache.marks itself.
     */
    private class DataListener implements MarkDatabase.MarkListener {
        @Override
        public void onCleared() {
            notifyDataSetChanged();
        }

        @Override
        public void onInserted(Collection<Waypoint> marks) {
            notifyDataSetChanged();
        }

        @Override
        public void onDeleted(long[] ids) {
            notifyDataSetChanged();
        }

        @Override
        public void onUpdated(Collection<Waypoint> marks) {
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the mark of a row clicked or long-clicked in Clickable mode.
     */
    public interface MarkListener {
        void onMarkClick(Waypoint mark);
        void onMarkLongClick(Waypoint mark);
    }

    private class ItemClickHandler implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int idx, long id) {
            if (mode == SelectionMode.MultiChoice) {
                ((Checkable) view).setChecked(selection.toggle(order.sortOrder.order, idx));

            } else {
                listener.onMarkClick(items.getMark(order.sortOrder.order, idx));
            }
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int idx, long id) {
            if (mode == SelectionMode.Clickable) {
                listener.onMarkLongClick(items.getMark(order.sortOrder.order, idx));

            } else {
                selectionHelper.show();
            }

            return true;
        }
    }

    /**
     * Maps the selection menu's first entry to checkAll and any other entry to uncheckAll.
     */
    private class CheckAllListener implements ContextMenuDialog.ContextMenuListener {
        @Override
        public void onFirstItemSelected() {
            checkAll();
        }

        @Override
        public void onOtherItemSelected() {
            uncheckAll();
        }
    }

    private class OrderFieldListener implements SortFieldDialog.SortFieldListener {
        @Override
        public void onFieldSelected(MarkIndex.SortSpec.SortField field) {
            setOrderField(field);
        }
    }

    private class OrderFieldButton extends ActionButton {
        OrderFieldButton(UiController host) {
            super(host.getContext(), ButtonStyle.Gray, R.drawable.ic_action_orderable_field,
                    new HintToast(host.getContext(),
                            host.getInflater(),
                            R.drawable.ic_action_orderable_field,
                            R.string.marks_adapter_order_field_button_hint));
        }

        @Override
        public void onPressed() {
            orderFieldPicker.show(order.sortOrder.field);
        }
    }

    private class OrderDirectionButton extends ActionButton {
        /**
         * The initial icon comes from the current direction, so order must be assigned before this
         * button is built, as the constructor does.
         */
        OrderDirectionButton(UiController host) {
            super(host.getContext(), ButtonStyle.Gray, MarksAdapter.this.order.sortOrder.order.getIconRes(),
                    new HintToast(host.getContext(),
                            host.getInflater(),
                            R.drawable.ic_action_order_asc,
                            R.string.marks_adapter_order_direction_button_hint));
        }

        @Override
        public void onPressed() {
            setOrderDirection(MarksAdapter.this.order.sortOrder.order.opposite());
            setImageResource(MarksAdapter.this.order.sortOrder.order.getIconRes());
        }
    }

    private class CheckAllButton extends ActionButton {
        CheckAllButton(UiController host) {
            super(host.getContext(), ButtonStyle.Gray, R.drawable.ic_action_check_all,
                    new HintToast(host.getContext(),
                            host.getInflater(),
                            R.drawable.ic_action_check_all,
                            R.string.marks_adapter_check_all_button_hint));
        }

        @Override
        public void onPressed() {
            checkAll();
        }
    }

    private class UncheckAllButton extends ActionButton {
        UncheckAllButton(UiController host) {
            super(host.getContext(), ButtonStyle.Gray, R.drawable.ic_action_uncheck_all,
                    new HintToast(host.getContext(),
                            host.getInflater(),
                            R.drawable.ic_action_uncheck_all,
                            R.string.marks_adapter_uncheck_all_button_hint));
        }

        @Override
        public void onPressed() {
            uncheckAll();
        }
    }

    /**
     * Holds the sort spec, persisted under two keys built from a prefix. The no-argument form has
     * null keys and is used only when no prefix is given; in that case it is never handed to the
     * Memorizer and never saved.
     */
    private static class OrderSettings implements Memorizable {
        MarkIndex.SortSpec sortOrder;
        private String fieldKey = null;
        private String directionKey = null;

        private OrderSettings() {
            sortOrder = new MarkIndex.SortSpec();
            sortOrder.field = MarkIndex.SortSpec.SortField.Id;
            sortOrder.order = MarkIndex.SortSpec.SortOrder.Ascending;
        }

        private OrderSettings(SharedPreferences preferences, String prefix) {
            fieldKey = prefix + ".order.field";
            directionKey = prefix + ".order.direction";

            sortOrder = new MarkIndex.SortSpec();
            // Values are stored as enum ordinals, so reordering SortField or SortOrder constants
            // changes what a saved value restores to. Absent keys default to Id and Ascending.
            sortOrder.field = MarkIndex.SortSpec.SortField.values()[preferences.getInt(fieldKey, MarkIndex.SortSpec.SortField.Id.ordinal())];
            sortOrder.order = MarkIndex.SortSpec.SortOrder.values()[preferences.getInt(directionKey, MarkIndex.SortSpec.SortOrder.Ascending.ordinal())];
        }

        /**
         * Factory passed to Memorizer.getOrCreate; it runs only the first time its prefix is
         * requested.
         */
        private final static class Restorer implements Memorizable.Factory {
            private final String prefix;

            Restorer(String prefix) {
                this.prefix = prefix;
            }

            @Override
            public Memorizable restore(SharedPreferences preferences) {
                return new OrderSettings(preferences, prefix);
            }
        }

        @Override
        public void save(SharedPreferences.Editor editor) {
            editor.putInt(fieldKey, sortOrder.field.ordinal());
            editor.putInt(directionKey, sortOrder.order.ordinal());
        }
    }

    private MarkDatabase marks = null;
    private MarkIndex markIndex;
    private DataListener dataListener = null;
    private LayoutInflater inflater;
    private Formatter formatter;
    private MarkListener listener;

    private OrderSettings order;
    private ContextMenuDialog selectionHelper;
    private SortFieldDialog orderFieldPicker;
    private OrderFieldButton orderFieldButton;
    private OrderDirectionButton orderDirectionButton;
    private CheckAllButton checkAllButton;
    private UncheckAllButton uncheckAllButton;

    private FormatSettings displayState;
    private CoordinateConverter.Datum coordinateSystem;
    private CoordinateRepresentation pointFormat;

    /**
     * items is the ordered view for the current sort field. selection exists only in MultiChoice
     * mode and is built for the same field.
     */
    private MarkIndex.IndexView items;
    private MarkIndex.Selection selection;

    private SelectionMode mode;

    /**
     * Leaves items, selection and mode null, so withSelectionMode or setMarks must run before the
     * list asks for rows, because getCount reads items.
     */
    public MarksAdapter(UiController host, boolean useDatabase, MarkListener listener, String prefix) {
        if (useDatabase) {
            marks = host.getMarkDatabase();

            this.markIndex = marks.cache.marks;
            dataListener = new DataListener();
            marks.cache.addListener(dataListener);

        } else {
            markIndex = new MarkIndex();
        }

        inflater = host.getInflater();
        formatter = host.getFormatter();
        this.listener = listener;

        // With a prefix, the sort spec comes from the host's Memorizer, so adapters using the same
        // prefix share one OrderSettings and see each other's sort changes. The cast relies on
        // that prefix being registered only with this Restorer.
        order = (prefix == null) ? (new OrderSettings()) :
                (OrderSettings) host.getEngineMemory().getOrCreate(prefix, new OrderSettings.Restorer(prefix));

        selectionHelper = new ContextMenuDialog(host.getActivity(), new CheckAllListener());
        orderFieldPicker = new SortFieldDialog(host.getActivity(), new OrderFieldListener());
        orderFieldButton = new OrderFieldButton(host);
        orderDirectionButton = new OrderDirectionButton(host);
        checkAllButton = new CheckAllButton(host);
        uncheckAllButton = new UncheckAllButton(host);

        displayState = host.getSettings().getFormats();
        coordinateSystem = null;
        pointFormat = null;

        items = null;
        selection = null;
        mode = null;
    }

    /**
     * Compares each input by reference and stores the new value. The result tells callers whether
     * either input changed, so they can redraw once.
     */
    private boolean updateInputs(CoordinateConverter.Datum coordinateSystem, CoordinateRepresentation pointFormat) {
        boolean changed = false;

        if (this.coordinateSystem != coordinateSystem) {
            changed = true;
            this.coordinateSystem = coordinateSystem;
        }

        if (this.pointFormat != pointFormat) {
            changed = true;
            this.pointFormat = pointFormat;
        }

        return changed;
    }

    /**
     * Builder-style setters for initial configuration; unlike setCoordinateSystem and
     * setPointFormat, they don't redraw.
     */
    public MarksAdapter withCoordinateSystem(CoordinateConverter.Datum sys) {
        this.coordinateSystem = sys;
        return this;
    }

    public MarksAdapter withPointFormat(CoordinateRepresentation format) {
        this.pointFormat = format;
        return this;
    }

    /**
     * Fetches items for the saved sort field, which getCount and getView need; no redraw is
     * requested.
     */
    public MarksAdapter withSelectionMode(SelectionMode mode) {
        this.mode = mode;
        items = markIndex.getIndex(order.sortOrder.field);

        if (mode == SelectionMode.MultiChoice) {
            selection = markIndex.createSelection(order.sortOrder.field);
        }

        return this;
    }

    /**
     * Outside MultiChoice nothing is selected, so the given collection is emptied and returned as
     * is, including when it is null.
     */
    public Collection<Waypoint> filterSelected(Collection<Waypoint> values) {
        if (mode == SelectionMode.MultiChoice) {
            return selection.getMarks(values);

        } else {
            if (values != null) {
                values.clear();
            }

            return values;
        }
    }

    /**
     * Unregisters from the database cache so events stop reaching this adapter, and calls remove
     * on the selection when one exists.
     */
    public void release() {
        if (marks != null) {
            marks.cache.removeListener(dataListener);

            dataListener = null;
            marks = null;
        }

        if (mode == SelectionMode.MultiChoice) {
            selection.remove();
            selection = null;
        }
    }

    /**
     * One handler serves both click and long click.
     */
    public void attachTo(ListView view) {
        ItemClickHandler handler = new ItemClickHandler();

        view.setOnItemClickListener(handler);
        view.setOnItemLongClickListener(handler);
    }

    /**
     * The new settings are kept even when no redraw follows, so the next row drawn uses them.
     */
    public void updateSettings(FormatSettings settings, int changedFields) {
        this.displayState = settings;

        // redraw only when one of the settings shown in the list items changed
        if (BitUtils.hasFlag(changedFields, 94)) {
            notifyDataSetChanged();
        }
    }

    /**
     * displayState is compared by reference, so an equal but new settings object still counts as a
     * change; at most one redraw follows.
     */
    public void updateState(FormatSettings displayState, CoordinateConverter.Datum coordinateSystem, CoordinateRepresentation pointFormat) {
        boolean changed = this.displayState != displayState;

        this.displayState = displayState;

        changed |= updateInputs(coordinateSystem, pointFormat);

        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * No index change is needed, because the same IndexView serves both directions through
     * getMark(order, i).
     */
    public void setOrderDirection(MarkIndex.SortSpec.SortOrder order) {
        if (this.order.sortOrder.order == order) {
            return ;
        }

        this.order.sortOrder.order = order;
        notifyDataSetChanged();
    }

    /**
     * A new sort field needs a new index view and, in MultiChoice, a selection built for that
     * field, with the checked ids copied over. Example: with ids 4 and 9 checked, switching from
     * Id to another field removes the old selection, creates one for the new field and selects 4
     * and 9 there, so the same marks stay checked at their new positions.
     */
    public void setOrderField(MarkIndex.SortSpec.SortField field) {
        if (this.order.sortOrder.field == field) {
            return ;
        }

        this.order.sortOrder.field = field;
        this.items = this.markIndex.getIndex(field);

        if (mode == SelectionMode.MultiChoice) {
            long[] selectedIds = this.selection.getIds();

            selection.remove();
            selection = this.markIndex.createSelection(field);

            if (selectedIds != null) {
                selection.select(selectedIds);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Handles a mode switch by creating or removing the selection, then folds the settings and
     * input comparisons into a single redraw.
     */
    public void updateSelectionState(SelectionMode mode, FormatSettings displayState, CoordinateConverter.Datum coordinateSystem, CoordinateRepresentation pointFormat) {
        boolean changed = false;

        if (this.mode != mode) {
            changed = true;
            this.mode = mode;

            if (mode == SelectionMode.MultiChoice) {
                selection = markIndex.createSelection(order.sortOrder.field);

            } else {
                selection.remove();
                selection = null;
            }
        }

        changed |= this.displayState != displayState;
        this.displayState = displayState;

        changed |= updateInputs(coordinateSystem, pointFormat);

        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the index's content: old marks are cleared, the new ones are added, and items is
     * refetched for the current sort field. Mode and display inputs are set directly, and one
     * redraw follows in every case.
     */
    public void setMarks(Collection<Waypoint> marks, SelectionMode mode, FormatSettings displayState, CoordinateConverter.Datum coordinateSystem, CoordinateRepresentation pointFormat) {
        markIndex.clear();
        markIndex.addAll(marks);
        items = markIndex.getIndex(order.sortOrder.field);

        this.mode = mode;

        if (mode == SelectionMode.MultiChoice) {
            selection = markIndex.createSelection(order.sortOrder.field);

        } else if (selection != null) {
            selection.remove();
            selection = null;
        }

        this.displayState = displayState;
        updateInputs(coordinateSystem, pointFormat);

        notifyDataSetChanged();
    }

    /**
     * Ignored outside MultiChoice, since only a selection can hold ids.
     */
    public void restoreSelection(long[] selectedIds) {
        if (mode != SelectionMode.MultiChoice) {
            return;
        }

        selection.select(selectedIds);
        notifyDataSetChanged();
    }

    /**
     * Unlike restoreSelection, this switches to MultiChoice first when needed, so the ids are
     * always applied.
     */
    public void restoreSelectionState(long[] selectedIds, FormatSettings displayState, CoordinateConverter.Datum coordinateSystem, CoordinateRepresentation pointFormat) {
        if (mode != SelectionMode.MultiChoice) {
            mode = SelectionMode.MultiChoice;
            selection = markIndex.createSelection(order.sortOrder.field);
        }

        selection.select(selectedIds);

        this.displayState = displayState;
        updateInputs(coordinateSystem, pointFormat);

        notifyDataSetChanged();
    }

    public ActionButton getOrderFieldButton() {
        return orderFieldButton;
    }

    public void setCoordinateSystem(CoordinateConverter.Datum coordinateSystem) {
        if (this.coordinateSystem == coordinateSystem) {
            return ;
        }

        this.coordinateSystem = coordinateSystem;
        notifyDataSetChanged();
    }

    public void setPointFormat(CoordinateRepresentation pointFormat) {
        if (this.pointFormat == pointFormat) {
            return ;
        }

        this.pointFormat = pointFormat;
        notifyDataSetChanged();
    }

    /**
     * Switches mode without touching the display inputs; leaving MultiChoice discards the checked
     * ids.
     */
    public void setSelectionMode(SelectionMode mode) {
        if (this.mode == mode) {
            return ;
        }

        this.mode = mode;

        if (mode == SelectionMode.MultiChoice) {
            selection = markIndex.createSelection(order.sortOrder.field);

        } else {
            selection.remove();
            selection = null;
        }

        notifyDataSetChanged();
    }

    public ActionButton getOrderDirectionButton() {
        return orderDirectionButton;
    }

    public ActionButton getCheckAllButton() {
        return checkAllButton;
    }

    public ActionButton getUncheckAllButton() {
        return uncheckAllButton;
    }

    /**
     * Only MultiChoice rows carry checks, and a redraw happens only when selectAll returns true.
     */
    public void checkAll() {
        if (mode != SelectionMode.MultiChoice) {
            return ;
        }

        if (selection.selectAll()) {
            notifyDataSetChanged();
        }
    }

    public void uncheckAll() {
        if (mode != SelectionMode.MultiChoice) {
            return ;
        }

        if (selection.clearAll()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the mark shown at position i for the current direction.
        return items.getMark(order.sortOrder.order, i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the mark's id, not its list position.
        return items.getMark(order.sortOrder.order, i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        // A recycled row is rebound in full below, so reusing it is enough.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.widget_mark_item, parent, false);
        }

        MarkItemWidget markItemWidget = (MarkItemWidget) itemView;
        markItemWidget.bind(items.getMark(order.sortOrder.order, position), coordinateSystem, pointFormat, formatter, displayState);

        // Rows are recycled, so Clickable mode must clear the check explicitly; otherwise a row
        // drawn earlier in MultiChoice could still show as checked.
        if (mode == SelectionMode.MultiChoice) {
            ((Checkable) itemView).setChecked(selection.isSelected(order.sortOrder.order, position));

        } else {
            ((Checkable) itemView).setChecked(false);
        }

        return itemView;
    }

    /**
     * selection is null outside MultiChoice, so this is meaningful only in that mode.
     */
    public long[] getSelectedIds() {
        return selection.getIds();
    }
}
