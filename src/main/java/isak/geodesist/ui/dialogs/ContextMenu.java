/*
 * Builds a list-style popup menu in an AlertDialog. Its items come from two typed-array resources,
 * one for labels and one for icons, below a fixed location item whose icon can follow a
 * GpsStatusIcons source while the menu is visible. Clicking any item dismisses the dialog and then
 * reports the item to the OnItemClickListener. Setters return this so calls can be chained, and
 * the items are reloaded from resources on every setItems or setItemsRes call.
 */
package isak.geodesist.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import isak.geodesist.ui.app.GpsStatusIcons;

import isakov.android.isak.geodesist.R;

public class ContextMenu {

    /**
     * item is the position in the names array, counting entries with null text as well, so the
     * reported index always matches the resource index.
     */
    public interface OnItemClickListener {
        void onItemClick(ContextMenu menu, int item);
    }

    // Forwards image changes to the compound drawable of the label
    @SuppressLint("ViewConstructor")
    private static class IconView extends ImageView {

        /**
         * setImageResource draws on this label's left side instead of on the ImageView itself.
         */
        final TextView label;

        public IconView(Context context, TextView label) {
            super(context);
            this.label = label;
        }

        @Override
        public void setImageResource(int resId) {
            // Only the left drawable is set and the other three are cleared with 0; the
            // ImageView's own image is never changed.
            label.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
    }

    @SuppressLint("InflateParams")
    private class ContentView {

        View root;
        TextView titleView;
        ScrollView scrollView;
        LinearLayout itemContainer;
        IconView iconView;

        ContentView(Context context) {
            root = inflater.inflate(R.layout.dialog_context, null);
            titleView = (TextView)root.findViewById(R.id.titleTextView);
            scrollView = (ScrollView)root.findViewById(R.id.scrollView);
            itemContainer = (LinearLayout)scrollView.findViewById(R.id.linearLayout);
            // The location item is inflated once here and remains child 0 of itemContainer for the
            // lifetime of the menu.
            TextView itemView = (TextView)inflater.inflate(R.layout.context_item, null);
            itemView.setText(R.string.display_location_caption);
            itemView.setOnClickListener(new LocationItemListener());
            // While the menu is shown, the icon view is registered with the icon source. Image
            // changes on it appear on the location item's label.
            iconView = new IconView(context, itemView);
            itemContainer.addView(itemView);
        }

        void populate(TypedArray names, TypedArray images, boolean iconLabel) {
            // The first child is the location item and is kept
            itemContainer.removeViews(1, itemContainer.getChildCount() - 1);
            // If the names array could not be loaded, only the location item remains and its
            // visibility is left as it was.
            if (names == null)
                return;
            // The location item is shown only when an icon source was given.
            if (iconLabel)
                iconView.label.setVisibility(View.VISIBLE);
            else
                iconView.label.setVisibility(View.GONE);
            // Entries with null text produce no row, but the loop index still advances: with names
            // [A, null, C], C is reported as index 2.
            int size = names.length();
            for (int index = 0; index < size; ++index) {
                TextView itemView = (TextView)inflater.inflate(R.layout.context_item, null);
                CharSequence name = names.getText(index);
                if (name != null) {
                    itemView.setText(name);
                    if (images != null)
                        itemView.setCompoundDrawablesWithIntrinsicBounds(
                                images.getResourceId(index, 0), 0, 0, 0);
                    itemView.setOnClickListener(new ItemIndexListener(index));
                    itemContainer.addView(itemView);
                }
            }
        }
    }

    private class ContextMenuListener implements
            DialogInterface.OnDismissListener,
            DialogInterface.OnShowListener {

        private boolean firstShow = true;

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (iconSource != null)
                iconSource.removeIconView(content.iconView);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if (firstShow) {
                DialogUtils.styleDialog(ContextMenu.this.dialog);
                firstShow = false;
            }
            if (iconSource != null)
                iconSource.addIconView(content.iconView);
        }
    }

    private class ItemIndexListener implements View.OnClickListener {

        private int index;

        ItemIndexListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The menu is dismissed before the callback runs, so a callback that opens another
            // dialog does so after this one has been asked to close.
            dialog.dismiss();
            if (listener != null)
                listener.onItemClick(ContextMenu.this, index);
        }

    }

    // The location item is reported with Integer.MAX_VALUE as its index
    private class LocationItemListener implements View.OnClickListener {

        LocationItemListener() {
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (listener != null)
                listener.onItemClick(ContextMenu.this, Integer.MAX_VALUE);
        }

    }

    private LayoutInflater inflater;
    /**
     * Used only by loadItems to read the typed arrays.
     */
    private Resources resources;

    private ContentView content;
    private AlertDialog dialog;

    private OnItemClickListener listener;

    /**
     * Null after setItemsRes or after setItems with null; then no icon view is registered when the
     * menu is shown.
     */
    private GpsStatusIcons iconSource;

    public ContextMenu(Context context, LayoutInflater inflater) {
        this.inflater = inflater;
        resources = context.getResources();
        content = new ContentView(context);
        ContextMenuListener listener = new ContextMenuListener();
        dialog = new AlertDialog.Builder(context)
                .setView(content.root)
                .create();
        dialog.setOnShowListener(listener);
        dialog.setOnDismissListener(listener);
        iconSource = null;
    }

    private void loadItems(int namesId, int imagesId, boolean iconLabel) {
        // The old icon source is dropped first. setItems attaches its own after loading, while
        // setItemsRes leaves none.
        iconSource = null;
        TypedArray names = null;
        TypedArray images = null;
        // An id that does not resolve leaves names or images null instead of failing, which gives
        // an empty menu or text-only rows.
        try {
            names = resources.obtainTypedArray(namesId);
        } catch (Exception ignored) {
        }
        try {
            images = resources.obtainTypedArray(imagesId);
        } catch (Exception ignored) {
        }
        content.populate(names, images, iconLabel);
        // Recycled right after populate, because the rows keep only the text and resource ids read
        // from the arrays.
        if (names != null)
            names.recycle();
        if (images != null)
            images.recycle();
    }

    public ContextMenu setTitle(int strId) {
        // A resource id of 0 hides the title view instead of setting it.
        if (strId != 0) {
            content.titleView.setText(strId);
            content.titleView.setVisibility(View.VISIBLE);
        } else
            content.titleView.setVisibility(View.GONE);
        return this;
    }

    public ContextMenu setItemsRes(int namesId, int imagesId) {
        loadItems(namesId, imagesId, false);
        return this;
    }

    public ContextMenu setItems(int namesId, int imagesId, GpsStatusIcons iconSource) {
        // The location item is made visible only when a source is given.
        loadItems(namesId, imagesId, iconSource != null);
        this.iconSource = iconSource;
        return this;
    }

    public ContextMenu setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public ContextMenu setTitle(CharSequence title) {
        if (title != null) {
            content.titleView.setText(title);
            content.titleView.setVisibility(View.VISIBLE);
        } else
            content.titleView.setVisibility(View.GONE);
        return this;
    }

    public void show() {
        // Returns to the top of the list each time the reused menu opens.
        content.scrollView.fullScroll(View.FOCUS_UP);
        dialog.show();
    }
}
