/*
 * Shows a read-only dialog with a mark's optional title, optional name and location parameters,
 * built from the location held by LocationHolder. The layout is inflated once, and
 * LocationParamsAdapter fills the location rows inside it. setTitle() and setFormats() can be
 * called before show() to change the header and the number formats.
 */
package isak.geodesist.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.adapters.LocationParamsAdapter;
import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class MarkInfoDialog extends LocationHolder
{
    private AlertDialog infoDialog;
    private LayoutInflater inflater;
    
    private LocationParamsAdapter infoPanel;
    private InfoViews views;
    
    public MarkInfoDialog(UiController host)
    {
        // Must be assigned before InfoViews is built, because InfoViews' field initializers
        // inflate the layout with this inflater.
        this.inflater = host.getInflater();
        views = new InfoViews();
        infoPanel = new LocationParamsAdapter(host, views.locationLayout);
        
        infoDialog = new AlertDialog.Builder(host.getActivity())
            .setView(views.root)
            .create();

        infoDialog.setOnShowListener(new DialogUtils.OnShowListener());
    }

    public void show()
    {
        // Without a location the name is hidden and the panel gets null, so no data from a
        // previous mark remains on screen.
        if(hasLocation())
        {
            // A mark with no name hides the name row instead of showing an empty line.
            if(getLocation().hasName())
            {
                views.nameText.setVisibility(View.VISIBLE);
                views.nameText.setText(getLocation().getName());
            }
            else
            {
                views.nameText.setVisibility(View.GONE);
            }

            infoPanel.setPoint(getLocation().getLocation());
        }
        else
        {
            views.nameText.setVisibility(View.GONE);
            infoPanel.setPoint(null);
        }
        
        // Scrolls back to the top so each opening starts at the name, whatever position the last
        // opening was scrolled to.
        views.scrollView.fullScroll(ScrollView.FOCUS_UP);
        
        infoDialog.show();
    }
    
    public void setTitle(int titleId)
    {
        // A resource id of 0 hides the title row entirely.
        if(titleId != 0)
        {
            views.titleText.setVisibility(View.VISIBLE);
            views.titleText.setText(titleId);
        }
        else
        {
            views.titleText.setVisibility(View.GONE);
        }
    }

    public void setFormats(FormatSettings formatSettings, int changedFields)
    {
        infoPanel.onSettingsChanged(formatSettings, changedFields);
    }
    
    /**
     * The fields are initialised in declaration order: root first, then scrollView from root, then
     * the name and location views from scrollView.
     */
    private class InfoViews
    {
        @SuppressLint("InflateParams")
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_mark_info, null);

        ScrollView scrollView = (ScrollView) root.findViewById(R.id.markInfoScrollView);
        
        TextView titleText = (TextView) root.findViewById(R.id.titleTextView);
        
        TextView nameText = (TextView) scrollView.findViewById(R.id.markNameTextView);
        
        LinearLayout locationLayout = (LinearLayout) scrollView.findViewById(R.id.locationLinearLayout);
    }
}
