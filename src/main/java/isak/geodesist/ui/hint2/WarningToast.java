/*
 * Warning toast with the toast_warning background and ic_toast_warning icon; its message is always
 * given as a string resource id.
 */
package isak.geodesist.ui.hint2;

import android.content.Context;
import android.view.LayoutInflater;

import isakov.android.isak.geodesist.R;

public class WarningToast extends ThemedToast {

    public WarningToast(Context context, LayoutInflater inflater, int messageId) {
        super(context, inflater, R.drawable.toast_warning, R.drawable.ic_toast_warning, messageId);
    }
}
