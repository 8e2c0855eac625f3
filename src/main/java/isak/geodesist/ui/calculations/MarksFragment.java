/*
 * Shows the stored marks in a list page and lets the user create, inspect, delete, import and
 * export them. A MarksAdapter fills the ListView and reports taps and long presses to
 * MarkActionListener, which opens the info or the context dialog. The action bar items come from
 * MarksActionMenu: plain buttons run one action, while the delete and export toggles switch the
 * adapter into multi-choice mode and put check-all and uncheck-all buttons right after themselves.
 * Saves and deletions end in MarkChangeListener and MarkDeleteListener, which write to the
 * database cache.
 */
package isak.geodesist.ui.calculations;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.adapters.MarksAdapter;
import isak.geodesist.ui.adapters.MarksAdapter.SelectionMode;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.dialogs.MarkContextDialog;
import isak.geodesist.ui.dialogs.MarksDeleteDialog;
import isak.geodesist.ui.dialogs.MarkEditDialog;
import isak.geodesist.ui.dialogs.MarkInfoDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.ActionButton;
import isak.geodesist.ui.widgets.ToggleActionButton;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;

public final class MarksFragment extends Page {
	
	/**
	 * These initializers run after the Page constructor returns, so host is already set; adapter
	 * must stay declared before actionMenu because the MarksActionMenu constructor reads buttons
	 * from it, and inflater before holder because the holder inflates with it.
	 */
	private Context context = host.getContext();
	private LayoutInflater inflater = host.getInflater();
	private MarkDatabase database = host.getMarkDatabase();
	private MarksViewHolder holder = new MarksViewHolder();
	/**
	 * Starts in Clickable mode with the page's current coordinate system and point format; the
	 * last argument is the key built from the two class names, "MarksFragment.MarksAdapter".
	 */
	private MarksAdapter adapter = new MarksAdapter(host, true, new MarkActionListener(), MarksFragment.class.getSimpleName().concat(".").concat(MarksAdapter.class.getSimpleName()))
		.withCoordinateSystem(getSystem())
		.withPointFormat(getRepresentation())
		.withSelectionMode(MarksAdapter.SelectionMode.Clickable);
	private MarksActionMenu actionMenu = new MarksActionMenu();
	private MarksControllers controllers = new MarksControllers();
	/**
	 * Built on first request in getHelpDialog and reused after that.
	 */
	private MarksHintContent hintContent = null;
	
	public MarksFragment(UiController app, PageController controller) {
		super(app, controller, R.drawable.ic_action_marks,
			new HintToast(app.getContext(), app.getInflater(), R.drawable.ic_action_marks, R.string.display_marks_hint),
			CoordinateSystemDialog.CoordinateFilter.All, CoordinateRepresentation.Geodetic);
		// Field initializers have already run here, so holder and adapter both exist; the adapter
		// is set on the list and also attached to it.
		holder.listView.setAdapter(adapter);
		adapter.attachTo(holder.listView);
	}
	
	@Override
	protected void onRelease() {
		// Each helper is released while its reference is still set, and only then are the
		// references dropped.
		adapter.release();
		controllers.release();
		actionMenu.release();
		adapter = null;
		controllers = null;
		actionMenu = null;
		holder = null;
	}
	
	@Override
	protected void onFormatChanged(int settings) {
		adapter.updateSettings(getFormats(), settings);
	}
	
	@Override
	protected void onShow(boolean systemChanged, int settings, boolean isFirst) {
		// The adapter is refreshed only when the system changed or at least one settings bit is
		// set; with settings == 0 and no system change the list is left as it is.
		if (systemChanged || settings != 0)
			adapter.updateState(getFormats(), getSystem(), getRepresentation());
	}
	
	@Override
	public int getTitleRes() {
		return R.string.display_marks_caption;
	}

	@Override
	public View getView() {
		return holder.view;
	}
	
	@Override
	public HintDialog getHelpDialog() {
		if (hintContent == null)
			hintContent = new MarksHintContent(host.getInflater(), host.getResources(), host.getActivity());
		return hintContent;
	}

	@Override
	public Collection<ActionButton> getWidgets() {
		return actionMenu.items;
	}
	
	@Override
	public boolean isRetained() {
		// Returns true only when a delete or export selection was active and has just been
		// cancelled; otherwise it returns false and changes nothing.
		return actionMenu.cancelSelection();
	}

	@Override
	public void onSystemChanged() {
		adapter.setCoordinateSystem(getSystem());
	}
	
	@Override
	public void onRepresentationChanged() {
		adapter.setPointFormat(getRepresentation());
	}
	
	private static class MarksHintContent extends HintDialog {
		
		MarksHintContent(LayoutInflater inflater, Resources res, Activity context) {
			super(inflater, res, context);
			addTextResWithIcons(ContentStyle.Title, R.string.display_marks_caption, 0, R.drawable.ic_action_marks, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_text);
			addTextResWithIcons(ContentStyle.Subtitle, R.string.display_marks_hint_dialog_toolbar_title, 0, R.drawable.ic_action_expand, 0, 0);
			addTextResWithIcons(ContentStyle.Item, R.string.display_marks_new_mark_button_hint, R.drawable.ic_action_marks_new, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_new_text);
			addTextResWithIcons(ContentStyle.Item, R.string.display_marks_delete_marks_button_hint, R.drawable.ic_action_delete, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_delete_text);
			addTextResWithIcons(ContentStyle.Item, R.string.display_marks_export_marks_button_hint, R.drawable.ic_action_export, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_export_text);
			addTextResWithIcons(ContentStyle.Item, R.string.display_marks_import_marks_button_hint, R.drawable.ic_action_import, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_import_text);
			addTextResWithIcons(ContentStyle.Item, R.string.marks_adapter_order_field_button_hint, R.drawable.ic_action_orderable_field, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_orderable_text);
			addTextResWithIcons(ContentStyle.Item, R.string.marks_adapter_order_direction_button_hint, R.drawable.ic_action_order_asc, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_order_text);
			addTextResWithIcons(ContentStyle.Item, R.string.marks_adapter_check_all_button_hint, R.drawable.ic_action_check_all, 0, 0, 0);
			addTextResWithIcons(ContentStyle.Item, R.string.marks_adapter_uncheck_all_button_hint, R.drawable.ic_action_uncheck_all, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_toolbar_check_uncheck_text);
			addTextResWithIcons(ContentStyle.Subtitle, R.string.display_marks_hint_dialog_system_title, 0, R.drawable.ic_action_system, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_marks_hint_dialog_system_text);
		}

	}
	
	/**
	 * Inflates the marks layout with no parent when the page is built; listView is the list the
	 * adapter fills.
	 */
	private class MarksViewHolder {
		View view = inflater.inflate(R.layout.display_marks, null);
		ListView listView = (ListView) view.findViewById(R.id.marksListView);
	}
	
	/**
	 * items holds the action bar buttons in display order; selectionToggle is the toggle currently
	 * in multi-choice mode, or null, and inserted tells whether the check/uncheck pair is in
	 * items.
	 */
	private class MarksActionMenu {
		
		ArrayList<ActionButton> items = new ArrayList<>();
		private ActionButton checkAllButton;
		private ActionButton uncheckAllButton;
		private boolean inserted;
		private SelectionToggle selectionToggle;
		
		/**
		 * Base order is New, Delete, Export, Import, then the adapter's order-field and
		 * order-direction buttons; the check buttons are only kept aside until a toggle inserts
		 * them.
		 */
		MarksActionMenu() {
			items.add(new NewMarkButton());
			items.add(new DeleteButton());
			items.add(new ExportButton());
			items.add(new ImportButton());
			items.add(adapter.getOrderFieldButton());
			items.add(adapter.getOrderDirectionButton());
			checkAllButton = adapter.getCheckAllButton();
			uncheckAllButton = adapter.getUncheckAllButton();
			inserted = false;
			selectionToggle = null;
		}
		
		// Places the check/uncheck buttons right after the given button
		private void insertSelectionButtons(ActionButton anchorButton) {
			// Removing first keeps the pair from appearing twice. Example: with the six base items
			// and Delete at index 1, checkAll goes to index 2, uncheckAll to 3, and Export shifts
			// to 4. If the anchor is not in the list nothing is inserted and inserted stays false.
			removeSelectionButtons();
			for (int i=items.size()-1; i>=0; --i) {
				if (items.get(i) == anchorButton) {
					items.add(i+1, checkAllButton);
					items.add(i+2, uncheckAllButton);
					inserted = true;
					// The action bar gets the changed list at once; removal does the same.
					host.getActionBar().setExtraWidgets(items);
					return;
				}
			}
		}
		
		private void removeSelectionButtons() {
			if (!inserted)
				return;
			int removed = 0;
			// Matches by identity and breaks after the second match, so at most the two check
			// buttons are removed.
			for (int i=items.size()-1; i>=0; --i) {
				ActionButton item = items.get(i);
				if (item == checkAllButton || item == uncheckAllButton) {
					items.remove(i);
					if (++removed == 2)
						break;
				}
			}
			host.getActionBar().setExtraWidgets(items);
			inserted = false;
		}
		
		void release() {
			items.clear();
			items = null;
			checkAllButton = null;
			uncheckAllButton = null;
			selectionToggle = null;
		}
		
		/**
		 * Steps run in this order: buttons taken out, toggle switched off, adapter back to
		 * Clickable, then the field cleared.
		 */
		boolean cancelSelection() {
			if (selectionToggle == null)
				return false;
			removeSelectionButtons();
			selectionToggle.deactivate();
			adapter.setSelectionMode(SelectionMode.Clickable);
			selectionToggle = null;
			return true;
		}
		
		/**
		 * Every plain button first ends any active selection, so its own action starts from
		 * Clickable mode.
		 */
		private class PlainActionButton extends ActionButton {
			
			PlainActionButton(int image, Toast hint) {
				super(context, ButtonStyle.Gray, image, hint);
			}

			@Override
			public void onPressed() {
				cancelSelection();
			}
			
		}
		
		private class SelectionToggle extends ToggleActionButton {

			SelectionToggle(int image, Toast hint) {
				super(context, ButtonStyle.Gray, false, image, hint);
			}

			@Override
			public void onActivated() {
				adapter.setSelectionMode(SelectionMode.MultiChoice);
				if (selectionToggle != null)
					selectionToggle.deactivate();
				selectionToggle = this;
				insertSelectionButtons(this);
			}
			
			@Override
			public void onDeactivated() {
				removeSelectionButtons();
				adapter.setSelectionMode(SelectionMode.Clickable);
				selectionToggle = null;
			}
			
		}
		
		class ImportButton extends PlainActionButton {

			ImportButton() {
				super(R.drawable.ic_action_import, new HintToast(context, host.getInflater(), R.drawable.ic_action_import, R.string.display_marks_import_marks_button_hint));
			}

			/**
			 * Ends any selection, then starts the host's import dialog with this page's current
			 * formats, system and representation.
			 */
			@Override
			public void onPressed() {
				super.onPressed();
				host.getMarkImportDialog().startImport(getFormats(), getSystem(), getRepresentation());
			}
			
		}
		
		class NewMarkButton extends PlainActionButton {

			NewMarkButton() {
				super(R.drawable.ic_action_marks_new, new HintToast(context, host.getInflater(), R.drawable.ic_action_marks_new, R.string.display_marks_new_mark_button_hint));
			}

			@Override
			public void onPressed() {
				super.onPressed();
				// A null mark makes the dialog start a new mark.
				controllers.editDialog.setLocation(null);
				// A save from the dialog reaches changeListener, which inserts the mark into the
				// database cache.
				controllers.editDialog.configure(controllers.changeListener, true, host.getSystemType(), getRepresentation());
			}
			
		}
		
		class ExportButton extends SelectionToggle {

			ExportButton() {
				super(R.drawable.ic_action_export, new HintToast(context, host.getInflater(), R.drawable.ic_action_export, R.string.display_marks_export_marks_button_hint));
			}

			@Override
			public void onDeactivated() {
				host.getMarkExportDialog().setMarks(adapter.filterSelected(null));
				super.onDeactivated();
			}
			
		}
		
		class DeleteButton extends SelectionToggle {
			
			DeleteButton() {
				super(R.drawable.ic_action_delete, new HintToast(context, host.getInflater(), R.drawable.ic_action_delete, R.string.display_marks_delete_marks_button_hint));
			}
			
			@Override
			public void onDeactivated() {
				// The delete dialog is shown only when the adapter returns a non-null id array; it
				// was created with a MarkDeleteListener, and the base method then leaves
				// multi-choice mode.
				long[] selectedIds = adapter.getSelectedIds();
				if (selectedIds != null) {
					controllers.deleteDialog.setSelectedIds(selectedIds);
					controllers.deleteDialog.show();
				}
				super.onDeactivated();
			}
			
		}
		
	}
	
	/**
	 * Groups the dialogs used by the menu and the list; editDialog is the host's shared instance,
	 * while the context and delete dialogs are created for this page.
	 */
	private class MarksControllers {
		
		MarkContextDialog contextDialog = new MarkContextDialog(host);
		MarksDeleteDialog deleteDialog = new MarksDeleteDialog(host, new MarkDeleteListener());
		MarkEditDialog editDialog = host.getMarkEditDialog();
		MarkChangeListener changeListener = new MarkChangeListener();
		
		void release() {
			contextDialog = null;
			deleteDialog = null;
			editDialog = null;
		}
		
	}
	
	private class MarkChangeListener implements MarkEditDialog.OnSaveListener {

		@Override
		public void onSave(Waypoint oldMark, Waypoint.Builder newMark) {
			// Only the builder is persisted. oldMark is not used here.
			database.cache.insertMark(newMark);
		}
		
	}
	
	private class MarkDeleteListener implements MarksDeleteDialog.OnDeleteListener {

		/**
		 * Example: with 5 cached marks, selecting all 5 ids takes the deleteAll path; selecting 3
		 * passes just those ids to deleteMarks.
		 */
		@Override
		public void onDelete(long[] selectedIds) {
			// Everything selected: clear the whole cache at once
			if (selectedIds.length == database.cache.marks.count())
				database.cache.deleteAll();
			else
				database.cache.deleteMarks(selectedIds);
		}
		
	}
	
	private class MarkActionListener implements MarksAdapter.MarkListener {

		/**
		 * A tap shows the host's shared info dialog with the fixed mark-info title and the tapped
		 * mark.
		 */
		@Override
		public void onMarkClick(Waypoint mark) {
			MarkInfoDialog dialog = host.getMarkInfoDialog();
			dialog.setTitle(R.string.display_marks_mark_info_title);
			dialog.setLocation(mark);
			dialog.show();
		}
		
		/**
		 * A long press opens the context menu formatted for the host's current system type and
		 * this page's representation.
		 */
		@Override
		public void onMarkLongClick(Waypoint mark) {
			controllers.contextDialog.setFormat(host.getSystemType(), getRepresentation());
			controllers.contextDialog.setLocation(mark);
			controllers.contextDialog.showMenu();
		}
		
	}
	
}
