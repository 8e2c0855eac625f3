/*
 * Wraps a DistanceEdit in a BaseDialog so the user can enter a Distance that is passed to a
 * callback. Each show stores the callback, sets the title and loads the distance. On the positive
 * button, a null distance shows the host's error toast and keeps the dialog open; otherwise the
 * callback receives the distance and the dialog closes.
 */
package isak.geodesist.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.widgets.DistanceEdit;
import isak.geodesy.Distance;

import isakov.android.isak.geodesist.R;

public class DistanceEditDialog extends BaseDialog {

	public interface DistanceCallback {
        void onDistanceSelected(Distance data);
    }

    public static class ToastHolder {
        public final Toast toast;
        public ToastHolder(Context context, LayoutInflater inflater) {
            toast = new ErrorToast(context, inflater, R.string.dialog_distance_edit_incorrect_distance_toast);
        }
    }

	public DistanceEditDialog(UiController host) {
		super(host, true, false, true);
		setPositiveText(R.string.dialog_distance_edit_positive);
		setNegativeText(R.string.dialog_distance_edit_negative);
		// Inflated once and reused by every show, so editor settings such as the signed mode carry
		// over from one show to the next.
		editor = (DistanceEdit)host.getInflater().inflate(R.layout.edit_distance, null);
		setContent(editor);
	}
	
	public void showWithTitleRes(DistanceCallback callback, int strId, Distance data) {
        this.callback = callback;
        setTitle(strId);
		editor.setDistance(data);
		show();
	}
	
	public void showWithTitle(DistanceCallback callback, CharSequence title, Distance data) {
        this.callback = callback;
		setTitle(title);
		editor.setDistance(data);
		show();
	}

	/**
	 * The show methods do not reset this, so a caller that needs a particular mode should set it
	 * before each show.
	 */
	public void setSigned(boolean signed) {
		editor.setSigned(signed);
	}
	
	@Override
	protected boolean onPositiveClicked() {
		Distance data = editor.getDistance();
		if (data != null) {
			if (callback != null)
				callback.onDistanceSelected(data);
			return true;
		}
		// The dialog stays open so the entry can be corrected.
		host.getDistanceEditToasts().toast.show();
		return false;
	}

	private DistanceEdit editor;
    private DistanceCallback callback;
}
