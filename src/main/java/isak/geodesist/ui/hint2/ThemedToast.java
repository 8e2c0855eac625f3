/*
 * Toast that shows one inflated TextView as its view, with a chosen background, an optional icon
 * above the text and an optional message, always short and centred on screen. The constructors
 * chain, each adding one step to the one before it, and the setText overrides write into that
 * TextView rather than into the Toast's own text.
 */
package isak.geodesist.ui.hint2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import isakov.android.isak.geodesist.R;

public class ThemedToast extends Toast {
    private TextView textView;

    public ThemedToast(Context context, LayoutInflater inflater, int backgroundResId) {
        super(context);
        textView = (TextView) inflater.inflate(R.layout.toast, null);
        textView.setBackgroundResource(backgroundResId);
        setDuration(ThemedToast.LENGTH_SHORT);
        setView(textView);
        setGravity(Gravity.CENTER, 0, 0);
    }

    public ThemedToast(Context context, LayoutInflater inflater, int backgroundResId, int iconId) {
        this(context, inflater, backgroundResId);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    public ThemedToast(Context context, LayoutInflater inflater, int backgroundResId, int iconId, int messageId) {
        this(context, inflater, backgroundResId, iconId);
        textView.setText(messageId);
    }

    @Override
    public void setText(int textId) {
        textView.setText(textId);
    }

    @Override
    public void setText(CharSequence sequence) {
        textView.setText(sequence);
    }
}
