/*
 * Builds a scrollable hint dialog from a column of TextViews whose layout is chosen by
 * ContentStyle, then shows it and reports the checkbox state when it closes. The constructor
 * inflates the shell layout and wires one DialogListener for both show and dismiss. Subclasses
 * then append rows with the add methods before show is called. Each show call stores the caller's
 * DismissListener, and that listener decides whether the checkbox appears. On dismiss the subclass
 * hook runs first, then the stored listener, if any, receives the checkbox state.
 */
package isak.geodesist.ui.hint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import isak.geodesist.ui.dialogs.DialogUtils;

import isakov.android.isak.geodesist.R;

/**
 * Scrollable AlertDialog whose content is a column of styled TextViews appended in call order.
 * Subclasses fill it in their constructors and may override onShown and onDismissed.
 */
public class HintDialog
{
    /**
     * Receives whether the checkbox was ticked when the dialog closed; it is called only if it was
     * passed to show.
     */
    public interface DismissListener
    {
        public void onResult(boolean understood);
    }

    public enum ContentStyle
    {
        Title, Subtitle, Item, Text, TinyText
    }

    private AlertDialog dialog;
    private LayoutInflater inflater;
    private Resources resources;
    private DialogViews views;
    /**
     * Set by each show call and read on dismiss, so a later show(null) clears it.
     */
    private DismissListener listener = null;

    public HintDialog(LayoutInflater inflater, Resources res, Activity activity)
    {
        this.inflater = inflater;
        this.resources = res;

        // Must come after inflater is assigned, because DialogViews inflates through that field.
        views = new DialogViews();

        dialog = new AlertDialog.Builder(activity).setView(views.view).create();
        DialogListener myListener = new DialogListener();
        dialog.setOnDismissListener(myListener);
        dialog.setOnShowListener(myListener);

        listener = null;
    }

    public TextView createView(ContentStyle style)
    {
        TextView textView;
        switch (style)
        {
            // Any style without its own case falls through to the tiny-text layout.
            default:
            case TinyText:
                textView = (TextView) inflater.inflate(R.layout.hint_dialog_content_tiny_text, null);
                break;

            case Text:
                textView = (TextView) inflater.inflate(R.layout.hint_dialog_content_text, null);
                break;

            case Item:
                textView = (TextView) inflater.inflate(R.layout.hint_dialog_content_item, null);
                break;

            case Subtitle:
                textView = (TextView) inflater.inflate(R.layout.hint_dialog_content_subtitle, null);
                break;

            case Title:
                textView = (TextView) inflater.inflate(R.layout.hint_dialog_content_title, null);
                break;
        }

        // Rows are appended, so the order of add calls is the on-screen order from top to bottom.
        views.contentLayout.addView(textView);

        return textView;
    }

    public TextView addTextRes(ContentStyle style, int textResId)
    {
        TextView textView = createView(style);
        textView.setText(textResId);
        return textView;
    }

    /**
     * Icon ids go left, top, right, bottom; an id of 0 leaves that side without a drawable.
     */
    public TextView addTextResWithIcons(ContentStyle style, int textResId, int leftIconResId, int topIconResId, int rightIconResId,
            int bottomIconResId)
    {
        CharSequence text = resources.getText(textResId);
        return addTextWithIcons(style, text, leftIconResId, topIconResId, rightIconResId, bottomIconResId);
    }

    public TextView addText(ContentStyle style, CharSequence text)
    {
        TextView textView = createView(style);
        textView.setText(text);
        return textView;
    }

    public TextView addTextWithIcons(ContentStyle style, CharSequence text, int leftIconResId, int topIconResId, int rightIconResId,
            int bottomIconResId)
    {
        TextView textView = createView(style);
        textView.setText(text);
        textView.setCompoundDrawablesWithIntrinsicBounds(leftIconResId, topIconResId, rightIconResId, bottomIconResId);
        return textView;
    }

    public void setCheckBoxText(int textResId)
    {
        views.understoodCheckBox.setText(textResId);
    }

    public void show(DismissListener listener)
    {
        this.listener = listener;

        // The checkbox is only shown when someone waits for the answer
        views.understoodCheckBox.setVisibility(this.listener == null ? View.GONE : View.VISIBLE);

        // Resets the scroll to the top so a dialog shown again does not open where it was left.
        views.scrollView.fullScroll(View.FOCUS_UP);

        dialog.show();
    }

    private class DialogViews
    {
        View view;
        ScrollView scrollView;
        LinearLayout contentLayout;
        CheckBox understoodCheckBox;

        DialogViews()
        {
            view = inflater.inflate(R.layout.hint_dialog, null);
            scrollView = (ScrollView) view.findViewById(R.id.scrollView);
            contentLayout = (LinearLayout) scrollView.findViewById(R.id.hintContentLayout);
            understoodCheckBox = (CheckBox) view.findViewById(R.id.understoodCheckBox);
        }
    }

    /**
     * One object serves both callbacks, so the first-show flag belongs to this dialog instance.
     */
    private class DialogListener implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener
    {
        /**
         * Styling is applied only on the first show; later shows of the same dialog skip it.
         */
        private boolean firstShow = true;

        @Override
        public void onDismiss(DialogInterface dialogInterface)
        {
            // The subclass hook runs before the result is reported.
            onDismissed();

            if (listener != null)
                listener.onResult(views.understoodCheckBox.isChecked());
        }

        @Override
        public void onShow(DialogInterface dialogInterface)
        {
            if (firstShow)
            {
                DialogUtils.styleDialog(dialog);
                firstShow = false;
            }

            onShown();
        }
    }

    /**
     * Called on every show, after the first-show styling; the default does nothing.
     */
    protected void onShown()
    {}

    /**
     * Called on every dismissal, before the DismissListener; the default does nothing.
     */
    protected void onDismissed()
    {}
}
