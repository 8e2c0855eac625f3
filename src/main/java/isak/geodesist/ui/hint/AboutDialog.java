/*
 * Fills the base dialog with an about box: a title with the application icon above it, the
 * installed version name, then the author and e-mail lines, stacked in call order.
 */
package isak.geodesist.ui.hint;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.view.LayoutInflater;

import isakov.android.isak.geodesist.R;

public class AboutDialog extends HintDialog
{
	private Activity activity;

	public AboutDialog(LayoutInflater inflater, Resources res, Activity activity)
	{
		super(inflater, res, activity);
		this.activity = activity;

		addTextResWithIcons(ContentStyle.Title, R.string.application_name, 0, R.drawable.ic_application, 0, 0);

		// If the package lookup throws, the version line is left out and the author lines are
		// still added.
		try {
        PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        String version = pInfo.versionName;
        addText(ContentStyle.Subtitle, version);
    }
    catch(Exception e)
    {}

		addTextRes(ContentStyle.Text, R.string.application_author);
		addTextRes(ContentStyle.Text, R.string.application_email);
	}
}
