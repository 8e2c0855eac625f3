/*
 * Edits a point in time as UTC milliseconds through a DateTimeEdit inside a BaseDialog. Each show
 * stores the callback, sets the title, applies the time-zone mode from the host settings and loads
 * the given time. On the positive button, a negative value from the editor counts as invalid: the
 * host's error toast appears and the dialog stays open. Any value of zero or more goes to the
 * callback and closes the dialog.
 */
package isak.geodesist.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.widgets.DateTimeEdit;

import isakov.android.isak.geodesist.R;

public class DateTimeEditDialog extends BaseDialog {

	public interface DateTimeCallback {
        void onDateTimeSelected(long time);
    }

	public static class ToastHolder {
		public final Toast toast;
		public ToastHolder(Context context, LayoutInflater inflater) {
			toast = new ErrorToast(context, inflater, R.string.dialog_datetime_edit_incorrect_datetime_toast);
		}
	}

	/**
	 * Replaced on each show; when null, a valid entry only closes the dialog.
	 */
	DateTimeCallback callback;
    DateTimeEdit editor;

    public DateTimeEditDialog(UiController host) {
		super(host, true, false, true);
		setPositiveText(R.string.dialog_datetime_edit_positive);
		setNegativeText(R.string.dialog_datetime_edit_negative);
		editor = (DateTimeEdit)host.getInflater().inflate(R.layout.edit_datetime, null);
		setContent(editor);
	}
	
	public void showWithTitleRes(DateTimeCallback callback, int strId, long data) {
        this.callback = callback;
        setTitle(strId);
        editor.setTimeZoneFormat(host.getSettings().getFormats().timeZoneMode);
		editor.setUtcMillis(data);
		show();
	}
	
	public void showWithTitle(DateTimeCallback callback, CharSequence title, long data) {
        this.callback = callback;
        setTitle(title);
        editor.setTimeZoneFormat(host.getSettings().getFormats().timeZoneMode);
        editor.setUtcMillis(data);
		show();
	}
	
	@Override
	protected boolean onPositiveClicked() {
		long data = editor.getUtcMillis();
		// Zero, the epoch itself, is accepted; only negative values are rejected, so times before
		// the epoch cannot be returned from here.
		if (data >= 0L) {
			if (callback != null)
				callback.onDateTimeSelected(data);
			return true;
		}
		host.getDateTimeEditToasts().toast.show();
		return false;
	}
}
