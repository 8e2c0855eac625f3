/*
 * Base for the app's modal dialogs: it builds an AlertDialog around one inflated layout with an
 * optional title, message, content frame and positive and negative buttons, and lets subclasses
 * react through overridable hooks. Button clicks go to onPositiveClicked or onNegativeClicked. The
 * show and dismiss listeners keep the shown flag in step and call onShown and onDismissed, and
 * DialogUtils styling is applied on the first show only. All views are created in the constructor,
 * so setters may be called before or between shows.
 */
package isak.geodesist.ui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class BaseDialog {

    /**
     * Inner class because it reads host while it is being built and its click listener calls the
     * outer hooks; the constructor assigns host before it creates the views.
     */
    private class DialogViews {

        ScrollView scrollView;
        TextView titleView;
        TextView messageView;
        FrameLayout contentFrame;
        Button positiveButton;
        Button negativeButton;

        DialogViews(boolean hasTitle, boolean hasContent, boolean hasButtons) {
            scrollView = (ScrollView)host.getInflater().inflate(
                    R.layout.dialog_base, null);
            titleView = (TextView)scrollView.findViewById(R.id.titleTextView);
            if (!hasTitle)
                titleView.setVisibility(View.GONE);
            messageView = (TextView)scrollView.findViewById(R.id.messageTextView);
            if (!hasContent)
                messageView.setVisibility(View.GONE);
            contentFrame = (FrameLayout)scrollView.findViewById(R.id.dialogFrameLayout);
            // The content frame starts hidden and only becomes visible on the first setContent
            // call.
            contentFrame.setVisibility(View.GONE);
            positiveButton = (Button)scrollView.findViewById(R.id.positiveButton);
            negativeButton = (Button)scrollView.findViewById(R.id.negativeButton);
            // Without buttons no click listener is attached, so the click hooks never run and the
            // dialog closes only through dismiss() or by being cancelled.
            if (hasButtons) {
                ButtonClickListener listener = new ButtonClickListener();
                positiveButton.setOnClickListener(listener);
                negativeButton.setOnClickListener(listener);
            } else {
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.GONE);
            }
        }

        /**
         * A single instance serves both buttons and tells them apart by identity with
         * positiveButton; any other view counts as the negative button.
         */
        class ButtonClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The dialog closes only when the button handler allows it
                boolean dismiss = v == positiveButton ? onPositiveClicked() : onNegativeClicked();
                if (dismiss)
                    dialog.dismiss();
            }
        }
    }

    private class DialogListener implements
            DialogInterface.OnDismissListener,
            DialogInterface.OnShowListener {

        /**
         * Styling runs in the first onShow callback and is skipped on every later show of the same
         * dialog.
         */
        private boolean firstShow = true;

        @Override
        public void onDismiss(DialogInterface dialog) {
            shown = false;
            onDismissed();
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if (firstShow) {
                DialogUtils.styleDialog(BaseDialog.this.dialog);
                firstShow = false;
            }
            shown = true;
            BaseDialog.this.onShown();
        }
    }

    protected final UiController host;
    private DialogViews views;
    private AlertDialog dialog;
    /**
     * Set true in onShow and false in onDismiss.
     */
    private boolean shown;

    public BaseDialog(UiController host, boolean hasTitle, boolean hasMessage, boolean hasButtons) {
        this.host = host;
        // The views must exist before the AlertDialog is built, because the builder takes
        // views.scrollView as its view.
        views = new DialogViews(hasTitle, hasMessage, hasButtons);
        dialog = new AlertDialog.Builder(host.getActivity())
                .setView(views.scrollView)
                .create();
        DialogListener listener = new DialogListener();
        dialog.setOnDismissListener(listener);
        dialog.setOnShowListener(listener);
        shown = false;
    }

    public final void setTitle(int strId) {
        views.titleView.setText(strId);
    }

    public final void setContent(View content) {
        // On the first call the frame is emptied and made visible; later calls add further
        // children next to the earlier ones instead of replacing them.
        if (views.contentFrame.getVisibility() == View.GONE) {
            views.contentFrame.removeAllViews();
            views.contentFrame.setVisibility(View.VISIBLE);
        }
        views.contentFrame.addView(content);
    }

    public final void setTitle(CharSequence title) {
        views.titleView.setText(title);
    }

    /**
     * The default lets the button close the dialog; subclasses return false to keep it open, for
     * example after rejecting input.
     */
    protected boolean onPositiveClicked() {
        return true;
    }

    public final void dismiss() {
        dialog.dismiss();
    }

    public final void setMessage(int strId) {
        views.messageView.setText(strId);
    }

    public final void setMessage(CharSequence text) {
        views.messageView.setText(text);
    }

    public final void show() {
        // Scrolls back to the top, so a reused dialog does not reopen at the scroll position of
        // its last session.
        views.scrollView.fullScroll(View.FOCUS_UP);
        dialog.show();
    }

    public final void setPositiveText(int strId) {
        views.positiveButton.setText(strId);
    }

    public final void setNegativeText(int strId) {
        views.negativeButton.setText(strId);
    }

    protected boolean onNegativeClicked() {
        return true;
    }

    protected void onShown() {
    }

    protected void onDismissed() {
    }
}
