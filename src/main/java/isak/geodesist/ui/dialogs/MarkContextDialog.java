/*
 * Offers the actions for one saved mark in a ContextMenu (copy, rename, edit and delete) and
 * applies the outcome to the host's mark cache. The caller sets the mark with setLocation and then
 * calls showMenu. Each action passes that mark on to the rename, edit or delete dialog, whose
 * listeners write the change back through marks.cache. The datum and representation from setFormat
 * go to the edit dialog and default to WGS84 and Geodetic.
 */
package isak.geodesist.ui.dialogs;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.CopyController;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public class MarkContextDialog extends LocationHolder {

    /**
     * Given to the MarkDeleteDialog created in the constructor, so deletions confirmed there end
     * up here.
     */
    private class DeleteListener implements MarkDeleteDialog.DeleteCallback {
        @Override
        public void onDeleteConfirmed(Waypoint data) {
            // The cache entry is removed by the mark's id.
            marks.cache.deleteMark(data.getId());
        }
    }

    private class MarkMenuListener implements ContextMenu.OnItemClickListener {
        @Override
        public void onItemClick(ContextMenu menu, int item) {
            // Item numbers follow the order of the mark context resource arrays.
            switch (item) {
                case 0:
                    // Only the copy action checks for a missing mark; the other branches pass
                    // getLocation() on as it is.
                    if (hasLocation()) {
                        copyController.setSelection(getLocation());
                        copyController.getToasts().copied.show();
                    } else
                        copyController.getToasts().noMark.show();
                    break;

                case 1:
                    // setLocation comes before configure, so the dialog already holds the mark
                    // when it is configured.
                    renameDialog.setLocation(getLocation());
                    renameDialog.configure(renameListener, true);
                    break;

                case 2:
                    pointDialog.setLocation(getLocation());
                    pointDialog.configure(pointListener, true, crs, representation);
                    break;

                // Every other index, including Integer.MAX_VALUE from the location item, opens the
                // delete confirmation.
                default:
                    deleteDialog.setLocation(getLocation());
                    deleteDialog.show();
                    break;
            }
        }
    }

    private class PointEditListener implements MarkEditDialog.OnSaveListener {

        @Override
        public void onSave(Waypoint initial, Waypoint.Builder data) {
            // The waypoint built from the edited builder is passed to updateMark; initial is not
            // consulted.
            marks.cache.updateMark(data.build());
        }
    }

    private class RenameListener implements MarkRenameDialog.OnRenameListener {
        @Override
        public void onRename(Waypoint data, String text) {
            // The new waypoint starts from data through Waypoint.Builder and changes only the name
            // before the update.
            marks.cache.updateMark(
                    new Waypoint.Builder(data)
                            .setName(text)
                            .build()
            );
        }
    }

    private CopyController copyController;
    private MarkDatabase marks;
    private ContextMenu contextMenu;
    private MarkEditDialog pointDialog;
    private MarkDeleteDialog deleteDialog;
    private MarkRenameDialog renameDialog;
    private PointEditListener pointListener;
    private RenameListener renameListener;
    private Datum crs;
    private CoordinateRepresentation representation;

    public MarkContextDialog(UiController host) {
        copyController = host.getCopyController();
        marks = host.getMarkDatabase();
        contextMenu = new ContextMenu(host.getActivity(), host.getInflater())
                .setItemsRes(R.array.dialog_mark_context_items_texts, R.array.dialog_mark_context_items_icons)
                .setListener(new MarkMenuListener());
        // The edit and rename dialogs are shared from the host, while the delete dialog is created
        // here with this class's DeleteListener.
        pointDialog = host.getMarkEditDialog();
        deleteDialog = new MarkDeleteDialog(host, new DeleteListener());
        renameDialog = host.getMarkRenameDialog();
        pointListener = new PointEditListener();
        renameListener = new RenameListener();
        crs = Datum.WGS84;
        representation = CoordinateRepresentation.Geodetic;
    }

    public void showMenu() {
        // A location must already be set; the mark's name becomes the menu title.
        contextMenu.setTitle(getLocation().getName());
        contextMenu.show();
    }

    public void setFormat(Datum crs, CoordinateRepresentation representation) {
        this.crs = crs;
        this.representation = representation;
    }
}
