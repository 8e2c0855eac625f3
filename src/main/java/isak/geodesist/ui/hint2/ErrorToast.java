/*
 * Error-styled toast: passes the toast_error background and ic_toast_error icon to ThemedToast,
 * with the message either set later or given as a string resource id.
 */
package isak.geodesist.ui.hint2;

import android.content.Context;
import android.view.LayoutInflater;

import isakov.android.isak.geodesist.R;

public class ErrorToast extends ThemedToast {
    public ErrorToast(Context context, LayoutInflater inflater) {
        super(context, inflater, R.drawable.toast_error, R.drawable.ic_toast_error);
    }

    public ErrorToast(Context context, LayoutInflater inflater, int messageId) {
        super(context, inflater, R.drawable.toast_error, R.drawable.ic_toast_error, messageId);
    }
}
