/*
 * Success-styled toast: passes the toast_success background and ic_toast_success icon to
 * ThemedToast, with the message either set later through setText or given as a string resource id.
 */
package isak.geodesist.ui.hint2;

import android.content.Context;
import android.view.LayoutInflater;

import isakov.android.isak.geodesist.R;

public class SuccessToast extends ThemedToast {
    public SuccessToast(Context context, LayoutInflater inflater) {
        super(context, inflater, R.drawable.toast_success, R.drawable.ic_toast_success);
    }

    public SuccessToast(Context context, LayoutInflater inflater, int messageId) {
        super(context, inflater, R.drawable.toast_success, R.drawable.ic_toast_success, messageId);
    }
}
