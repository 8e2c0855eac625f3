/*
 * Hint toast with the toast_hint background, a caller-chosen icon and a message, both given as
 * resource ids.
 */
package isak.geodesist.ui.hint2;

import android.content.Context;
import android.view.LayoutInflater;

import isakov.android.isak.geodesist.R;

public class HintToast extends ThemedToast {

    public HintToast(Context context, LayoutInflater inflater, int iconId, int messageId) {
        super(context, inflater, R.drawable.toast_hint, iconId, messageId);
    }
}
