/*
 * Offers the mark export formats in a context menu and reports the chosen format to a
 * caller-supplied listener. The menu items and icons come from resource arrays exposed by
 * MarksFile.Format. Each click is turned back into a Format through its ordinal, so the clicked id
 * must be a valid Format ordinal. The listener is replaced on every show(), and clicks before the
 * first show() are ignored.
 */
package isak.geodesist.ui.dialogs;

import android.app.Activity;
import android.view.LayoutInflater;

import isak.geodesist.index.MarksFile;

public class ExportFormatPicker
{
    public static interface OnFormatPickedListener
    {
        void onFormatPicked(MarksFile.Format format);
    }
    
    private OnFormatPickedListener formatListener;
    private ContextMenu picker;

    public ExportFormatPicker(Activity activity, LayoutInflater inflater)
    {
        picker = new ContextMenu(activity, inflater)
            .setItemsRes(MarksFile.Format.formatsArrayId(), MarksFile.Format.iconsArrayId())
            .setListener(new FormatSelectListener());
        
        formatListener = null;
    }

    public void show(OnFormatPickedListener listener)
    {
        formatListener = listener;
        picker.show();
    }
    
    private class FormatSelectListener implements ContextMenu.OnItemClickListener
    {
        @Override
        public void onItemClick(ContextMenu menu, int id)
        {
            if(formatListener != null)
            {
                formatListener.onFormatPicked(MarksFile.Format.fromOrdinal(id));
            }
        }
    }
}
