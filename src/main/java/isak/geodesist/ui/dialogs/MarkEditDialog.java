/*
 * Shows a dialog for entering or editing a mark's name and coordinates, then hands the validated
 * result to an OnSaveListener. configure() stores the listener, the name-uniqueness flag and the
 * coordinate system, then opens the dialog. onShown() fills the fields from the held location, or
 * clears them for a new mark. The positive button checks the name, then the coordinates, then
 * uniqueness, in that order, and builds a Waypoint.Builder only when all three pass.
 */
package isak.geodesist.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.LocationFix;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.widgets.CoordinatesEdit;
import isak.geodesy.CoordinateConverter.Datum;

import isakov.android.isak.geodesist.R;

public class MarkEditDialog extends LocationDialog
{
    public static interface OnSaveListener
    {
        void onSave(Waypoint oldMark, Waypoint.Builder newMark);
    }

    private OnSaveListener listener = null;

    private Datum datum;
    private CoordinateRepresentation representation;

    private boolean checkNames = false;

    private EditText nameEdit;
    private CoordinatesEdit coordinatesEdit;

    @SuppressLint("InflateParams")
    public MarkEditDialog(UiController host, Datum datum, CoordinateRepresentation representation)
    {
        super(host, true, false, true);

        this.datum = datum;
        this.representation = representation;

        View content = host.getInflater().inflate(R.layout.dialog_mark_edit, null);

        nameEdit = (EditText) content.findViewById(R.id.markNameEditText);
        coordinatesEdit = (CoordinatesEdit) content.findViewById(R.id.coordinatesEdit);
        setContent(content);

        setPositiveText(R.string.dialog_mark_edit_positive);
        setNegativeText(R.string.dialog_mark_edit_negative);
        // Bound with the datum and representation given here; configure() may later replace them,
        // and onShown() pushes the current pair into the widget.
        coordinatesEdit.bind(host, this.datum, this.representation);
    }

    /**
     * @param listener Interface to handle save request
     * @param checkNames If true then mark names should be unique
     * @param datum Coordinate reference system
     * @param representation Coordinate representation
     */
    public void configure(OnSaveListener listener, boolean checkNames, Datum datum, CoordinateRepresentation representation)
    {
        // All fields are set before show() because onShown() reads datum and representation.
        this.listener = listener;
        this.checkNames = checkNames;
        this.datum = datum;
        this.representation = representation;
        show();
    }

    @Override
    protected boolean onPositiveClicked()
    {
        // check name
        String name = nameEdit.getText().toString();
        // An empty name is rejected before the coordinates are parsed, so only the empty-name
        // toast appears even if the coordinates are also bad.
        if(name.isEmpty())
        {
            host.getMarkEditToasts().emptyName.show();
            return false;
        }

        // A null result means the coordinate fields could not be turned into a location; the
        // widget's own error hint is shown instead.
        LocationFix location = coordinatesEdit.getLocationData();

        // check location data
        if(location == null)
        {
            host.getCoordinatesEditToasts().errorHint.show();
            return false;
        }

        Waypoint.Builder template;

        // Holding a location means an existing mark is being edited; otherwise a new mark is being
        // created.
        if(hasLocation())
        {
            // The edited mark's id is used in the name check.
            long id = getLocation().getId();

            // Checks the name against every other mark, so keeping the mark's own current name
            // does not count as a clash.
            if(checkNames && host.getMarkDatabase().cache.marks.isNameTakenByOther(name, id))
            {
                host.getMarkEditToasts().duplicateName.show();
                return false;
            }
            
            // Built from the same id, so the saved mark carries the id used in the check above.
            template = new Waypoint.Builder(getLocation().getId());
        }
        else
        {
            // A new mark has no id yet, so any mark with this name is a clash.
            if(checkNames && host.getMarkDatabase().cache.marks.containsName(name))
            {
                host.getMarkEditToasts().duplicateName.show();
                return false;
            }
            
            // The builder gets no id, unlike the edit branch.
            template = new Waypoint.Builder();
        }

        template
            .setName(name)
            .setLocation(location);

        // Without a listener the input is still validated and true is returned, but nothing is
        // saved.
        if(listener != null)
        {
            // The held location is passed as the old mark, so the listener can tell an edit from a
            // creation.
            listener.onSave(getLocation(), template);
        }

        return true;
    }

    @Override
    protected void onShown()
    {
        // Runs before the fields are filled, so the coordinates below are shown in the system
        // chosen by configure().
        coordinatesEdit.updateSystemAndRepresentation(datum, representation);
        coordinatesEdit.updateFormats();

        if(hasLocation())
        {
            setTitle(R.string.dialog_mark_edit_title_edit);
            nameEdit.setText(getLocation().getName());
            coordinatesEdit.setLocationData(getLocation().getLocation());
        }
        else
        {
            setTitle(R.string.dialog_mark_edit_title_new);
            nameEdit.getText().clear();
            coordinatesEdit.clearCoordinates();
        }

        // Paired with startListening() in onDismissed(), so the widget stops listening only while
        // this dialog is open.
        coordinatesEdit.stopListening();
    }

    @Override
    protected void onDismissed()
    {
        coordinatesEdit.startListening();
    }

    /**
     * Error toasts for name problems, built once and reached through host.getMarkEditToasts(); the
     * rename dialog uses them too.
     */
    public static class EditToasts
    {
        public final Toast emptyName;
        public final Toast duplicateName;
        public EditToasts(Context context, LayoutInflater inflater)
        {
            emptyName = new ErrorToast(context, inflater, R.string.dialog_mark_edit_empty_name);
            duplicateName = new ErrorToast(context, inflater, R.string.dialog_mark_edit_name_already_exists);
        }
    }
}
