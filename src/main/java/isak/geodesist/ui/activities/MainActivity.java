/*
 * Hosts the main screen. onCreate checks Play services, builds either a MapView or a tappable
 * error text, creates a MenuDialog, and then attaches the activity to UiController, which receives
 * back, configuration, pause and resume events. The menu key and openOptionsMenu both show the
 * MenuDialog, whose choices OptionsMenuHandler forwards to UiController. The map's own lifecycle
 * calls are forwarded only when mapView exists.
 */
package isak.geodesist.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.MapView;

import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.MenuDialog;

import isakov.android.isak.geodesist.R;

/**
 * Main screen activity. Either mapView or errorView is set, never both. Any of the following
 * leaves mapView null, which is why every call on it is guarded: Play services are
 * unavailable, or creating the map object throws.
 */
public class MainActivity extends Activity
{
	// ---------------------------------------------------------------------------
	public FrameLayout mainFrame = null;
	public MapView mapView = null;
	public TextView errorView = null;
	
	// ---------------------------------------------------------------------------
	@Override
	public void onBackPressed()
	{ if(!UiController.handleBack()) finish(); }
	
	// ---------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		UiController.onConfigurationChanged(newConfig);
	}
	
	// ---------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android refuses window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_frame);
		mainFrame = (FrameLayout)findViewById(R.id.mainFrameLayout);
		
		final GoogleApiAvailability availability = GoogleApiAvailability
			.getInstance();
		mapView = null;
		errorView = null;
		
		final int availabilityStatus = availability
			.isGooglePlayServicesAvailable(this);
		if(availabilityStatus == ConnectionResult.SUCCESS)
		{
			try
			{
				// Creating or initializing the map can throw; any exception falls back to the
				// error text.
				mapView = new MapView(this);
				mapView.onCreate(savedInstanceState);
			}
			catch(Exception e)
			{
				mapView = null;
				errorView = (TextView)getLayoutInflater()
					.inflate(R.layout.map_error_view, null);
				errorView.setText(R.string
					.application_google_map_create_exception);
			}
		}
		else
		{
			errorView = (TextView)getLayoutInflater().inflate(R.layout
				.map_error_view, null);
			errorView.setText(R.string.application_google_services_unavailable);
			// Kept in a field so a later tap on the error text can show it; the click handler
			// checks for null before showing it.
			playServicesDialog = availability.getErrorDialog(this,
				availabilityStatus, 0);
			errorView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{ if(playServicesDialog != null) playServicesDialog.show(); }
			});
		}
		optionsMenu = new MenuDialog(this, getLayoutInflater(),
			new OptionsMenuHandler());
		// attach comes last, after mainFrame, the map or error view and the menu are set. Neither
		// view is placed in mainFrame here.
		UiController.attach(this);
	}

	// ---------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		// Detaching from UiController comes before the menu, map and views are released and
		// nulled.
		UiController.detach(this);
		if(optionsMenu != null) optionsMenu.detach();
		if(mapView != null) mapView.onDestroy();
		optionsMenu = null;
		mapView = null;
		errorView = null;
		playServicesDialog = null;
		mainFrame = null;
		super.onDestroy();
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is always consumed. The menu opens only on the first press, not on
		// auto-repeat.
		if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			if((event.getRepeatCount() == 0) && (optionsMenu != null))
			{ optionsMenu.show(); }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// ---------------------------------------------------------------------------
	@Override
	public void onLowMemory()
	{
		if(mapView != null) mapView.onLowMemory();
	}
	
	// ---------------------------------------------------------------------------
	@Override
	protected void onPause()
	{
		// UiController is paused before the base call here and resumed after it in onResume, so it
		// only runs between the framework's resume and pause.
		UiController.pause();
		super.onPause();
	}
	
	// ---------------------------------------------------------------------------
	@Override
	protected void onResume()
	{
		super.onResume();
		UiController.resume();
	}
	
	// ---------------------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(mapView != null) mapView.onSaveInstanceState(outState);
	}

	// ---------------------------------------------------------------------------
	@Override
	public void openOptionsMenu()
	{
		// Overridden so any caller of openOptionsMenu gets the custom menu dialog rather than the
		// system options menu.
		if(optionsMenu != null) optionsMenu.show();
	}
	
	// ---------------------------------------------------------------------------
	private Dialog playServicesDialog = null;
	private MenuDialog optionsMenu = null;
	
	// --------------------------------------------------------------------------
	private class OptionsMenuHandler implements MenuDialog.MenuListener
	{
		@Override
		public void onMenuItemSelected(MenuDialog.MenuItem item)
		{
			// Each handled item goes to UiController, with this activity where the call needs one;
			// any other item does nothing.
			switch(item)
			{
				case Settings:
					UiController.openSettings(MainActivity.this);
					break;
				case SystemGpsSettings:
					UiController.openLocationSettings(MainActivity.this);
					break;
				case Hint:
					UiController.showHint();
					break;
				case About:
					UiController.showAboutDialog();
					break;
				default:
					break;
			}
		}
	}
}
