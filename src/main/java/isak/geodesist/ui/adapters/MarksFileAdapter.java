/*
 * Lists marks files sorted by name without regard to case, narrowed by an optional name filter.
 * setFiles rebuilds the sorted list and the visible subset, while setFilter recomputes only the
 * subset; both then redraw. Each row gets its file, the formatter and an icon array indexed by
 * format ordinal.
 */
package isak.geodesist.ui.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import isak.geodesist.format.Formatter;
import isak.geodesist.index.MarksFile;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.widgets.MarksFileItemWidget;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

public class MarksFileAdapter extends BaseAdapter {
    /**
     * Holds one drawable per MarksFile.Format, at the index of the format's ordinal, loaded once
     * in the constructor.
     */
    private final Drawable[] icons = new Drawable[MarksFile.Format.values().length];

    private LinkedList<MarksFile> allFiles = new LinkedList<>();
    private ArrayList<MarksFile> visibleFiles = new ArrayList<>(50);
    private String filter = null;

    private final LayoutInflater inflater;
    private final Formatter formatter;

    public MarksFileAdapter(UiController host) {
        inflater = host.getInflater();
        formatter = host.getFormatter();

        loadIcons(host.getResources());
    }

    private void applyFilter() {
        visibleFiles.clear();
        visibleFiles.ensureCapacity(allFiles.size());

        for (MarksFile file : allFiles) {
            if (matches(file)) {
                visibleFiles.add(file);
            }
        }
    }

    private void loadIcons(Resources resources) {
        for (int idx = MarksFile.Format.values().length - 1; idx >= 0; idx--) {
            icons[idx] = resources.getDrawable(MarksFile.Format.values()[idx].getIcon());
        }
    }

    private boolean matches(MarksFile file) {
        // Case-sensitive substring match; a null filter matches every file.
        return (filter == null) || file.getName().contains(filter);
    }

    /**
     * Insertion sort into the linked list: each file goes before the first stored name that
     * compares greater ignoring case, so equal names keep their input order. Example: with a and C
     * stored and b incoming, a is smaller and C is greater, so the iterator steps back and b lands
     * between them.
     */
    private void storeSorted(Collection<MarksFile> all) {
        allFiles.clear();

        for (MarksFile file : all) {
            ListIterator<MarksFile> iterator = allFiles.listIterator();
            while (iterator.hasNext()) {
                if (iterator.next().getName().compareToIgnoreCase(file.getName()) > 0) {
                    iterator.previous();
                    break;
                }
            }

            iterator.add(file);
        }
    }

    /**
     * An empty string is treated as no filter, and a value equal to the current one returns early
     * without a redraw.
     */
    public void setFilter(String newFilter) {
        if (newFilter == null) {
            if (filter == null) {
                return ;
            }

        } else {
            if (newFilter.equals(filter)) {
                return ;
            }

            if (newFilter.isEmpty()) {
                newFilter = null;
            }
        }

        filter = newFilter;
        applyFilter();

        notifyDataSetChanged();
    }

    public void setFiles(Collection<MarksFile> files) {
        storeSorted(files);
        applyFilter();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visibleFiles.size();
    }

    @Override
    public Object getItem(int i) {
        return visibleFiles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions in the filtered list, so they change whenever the filter or the
        // files change.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarksFileItemWidget item = (MarksFileItemWidget) ((convertView == null) ?
                inflater.inflate(R.layout.widget_marks_file_item, parent, false) : convertView);

        item.bind(visibleFiles.get(position), formatter, icons);
        return item;
    }
}
