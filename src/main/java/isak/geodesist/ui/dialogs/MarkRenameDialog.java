/*
 * Asks for a new name for the held mark, or for a name for a new mark, and passes it to an
 * OnRenameListener. configure() sets the title and button texts for the two cases and opens the
 * dialog. onShown() puts the current name into the field. The positive button rejects an empty
 * name and, when checkNames is set, a name already used by another mark.
 */
package isak.geodesist.ui.dialogs;

import android.view.View;
import android.widget.EditText;

import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class MarkRenameDialog extends LocationDialog
{
    public static interface OnRenameListener
    {
        void onRename(Waypoint mark, String newName);
    }
    
    private boolean checkNames;
    private OnRenameListener listener = null;
    private EditText nameEdit;
    
    public MarkRenameDialog(UiController host)
    {
        super(host, true, false, true);

        View content = host.getInflater().inflate(R.layout.dialog_mark_rename, null);

        nameEdit = (EditText) content.findViewById(R.id.markNameEditText);
        setContent(content);

        setNegativeText(R.string.dialog_mark_rename_negative);
    }

    /**
     * @param listener Interface to handle confirmation event
     * @param checkNames Check if new name is unique
     */
    public void configure(OnRenameListener listener, boolean checkNames)
    {
        this.listener = listener;
        this.checkNames = checkNames;

        // The title and positive text are chosen here rather than in the constructor, because
        // whether a location is held can differ on each opening.
        if(hasLocation())
        {
            setTitle(R.string.dialog_mark_rename_title);
            setPositiveText(R.string.dialog_mark_rename_positive);
        }
        else
        {
            setTitle(R.string.dialog_mark_rename_title_new);
            setPositiveText(R.string.dialog_mark_rename_positive_new);
        }
        
        show();
    }
    
    @Override
    protected boolean onPositiveClicked()
    {
        String name = nameEdit.getText().toString();

        if(name.isEmpty())
        {
            host.getMarkEditToasts().emptyName.show();
            return false;
        }

        // Keeping the current name closes the dialog with no uniqueness check and no listener
        // call.
        if(hasLocation() && name.equals(getLocation().getName()))
        {
            return true;
        }

        // Edits compare against all marks except this one by id; new names compare against all
        // marks.
        if(checkNames)
        {
            if(hasLocation())
            {
                // The renamed mark's id is passed.
                if(host.getMarkDatabase().cache.marks.isNameTakenByOther(name, getLocation().getId()))
                {
                    host.getMarkEditToasts().duplicateName.show();
                    return false;
                }
            }
            else
            {
                if(host.getMarkDatabase().cache.marks.containsName(name))
                {
                    host.getMarkEditToasts().duplicateName.show();
                    return false;
                }
            }
        }

        listener.onRename(getLocation(), name);
        
        return true;
    }

    @Override
    protected void onShown()
    {
        // The field is filled on every opening so text from an earlier opening never stays behind.
        if(hasLocation())
        {
            nameEdit.setText(getLocation().getName());
        }
        else
        {
            nameEdit.getText().clear();
        }
    }
}
