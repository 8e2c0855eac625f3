/*
 * Shows the preference screen built from R.xml.preference, and asks UiController to refresh when
 * the screen is destroyed.
 */
package isak.geodesist.ui.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import isak.geodesist.ui.app.UiController;

import isakov.android.isak.geodesist.R;

public class SettingsActivity extends PreferenceActivity
{
	// ---------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference);
	}

	// ---------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		// Refresh runs on destroy, after all edits on this screen are done.
		UiController.refresh();
		super.onDestroy();
	}
}
