/*
 * Shows the live satellite list: the total count, the count used in the fix, and the per-satellite
 * rows drawn by SatelliteView. While the page is visible it registers SatelliteListener with the
 * shared GpsStatusIcons; those updates refresh values only, whereas onShow renders with the
 * current format settings. The GPS status view is added to the page panel at construction and
 * removed on release, and the help dialog is built once on demand.
 */
package isak.geodesist.ui.calculations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import isak.geodesist.ads.AdManager;
import isak.geodesist.data.SatelliteList;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.adapters.SatelliteView;
import isak.geodesist.ui.app.GpsStatusIcons;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;

import isakov.android.isak.geodesist.R;

public final class SatellitesFragment extends Page {
	
	private GpsStatusIcons gpsStatusIcons = null;
	private SatelliteViewHolder holder = null;
	private SatelliteView view = null;
	private SatelliteListener listener = null;
	private SatelliteInfoContent infoContent;
	
	public SatellitesFragment(UiController app, PageController controller) {
		super(app, controller, new HintToast(
			app.getContext(), app.getInflater(), R.drawable.ic_action_satellite_exist,
			R.string.display_satellites_hint
		));
		// Order matters: gpsStatusIcons is fetched before the status view is added, and the holder
		// is inflated before SatelliteView binds to its rows layout.
		gpsStatusIcons = host.getGpsStatusIcons();
		holder = new SatelliteViewHolder();
		view = new SatelliteView(host, holder.rowsLayout);
		listener = new SatelliteListener();
		infoContent = null;
		gpsStatusIcons.addStatusView(getPanel());
		AdManager.attachAdView(holder.view);
	}
	
	// A null format means only the satellite values are refreshed
	private void showSatellites(SatelliteList satellites, FormatSettings formats) {
		// An empty list shows "-" in both count fields rather than 0.
		if (satellites.isEmpty()) {
			holder.countText.setText("-");
			holder.usedText.setText("-");
		} else {
			holder.countText.setText(String.valueOf(satellites.size()));
			holder.usedText.setText(String.valueOf(satellites.getUsedInFixCount()));
		}
		// Example: onShow passes getFormats(), so setSatellites redraws with formatting; listener
		// updates pass null, so updateSatellites changes only the values.
		if (formats == null)
			view.updateSatellites(satellites);
		else
			view.setSatellites(satellites, formats);
	}
	
	@Override
	protected void onRelease() {
		// Removes the status view added in the constructor before the references are dropped.
		gpsStatusIcons.removeStatusView(getPanel());
		view.release();
		holder = null;
		view = null;
		listener = null;
	}
	
	@Override
	protected void onFormatChanged(int settings) {
		view.onSettingsChanged(getFormats(), settings);
	}
	
	@Override
	protected void onShow(boolean systemChanged, int settings, boolean isFirst) {
		// Listening only from onShow to onHide keeps updates away from a hidden page; the
		// immediate render fills the view until the first update arrives.
		gpsStatusIcons.addInfoListener(listener);
		showSatellites(gpsStatusIcons.getSatelliteInfo(), getFormats());
	}
	
	@Override
	protected void onHide() {
		gpsStatusIcons.removeInfoListener(listener);
	}
	
	@Override
	public int getTitleRes() {
		return R.string.display_satellites_caption;
	}

	@Override
	public View getView() {
		return holder.view;
	}
	
	@Override
	public HintDialog getHelpDialog() {
		// Built on first request and reused after that.
		if (infoContent == null)
			infoContent = new SatelliteInfoContent(host.getInflater(), host.getResources(), host.getActivity());
		return infoContent;
	}

	private static class SatelliteInfoContent extends HintDialog {
		
		/**
		 * Adds content in reading order: title, the three icon states, explanatory texts, then
		 * each satellite field name followed by its description.
		 */
		SatelliteInfoContent(LayoutInflater inflater, Resources res, Activity context) {
			super(inflater, res, context);
			addTextResWithIcons(ContentStyle.Title, R.string.display_satellites_caption, 0, R.drawable.ic_action_satellite_exist, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_text1);
			addTextResWithIcons(ContentStyle.Item, R.string.display_satellites_hint_dialog_icon_off, R.drawable.ic_action_satellite_disabled, 0, 0, 0);
			addTextResWithIcons(ContentStyle.Item, R.string.display_satellites_hint_dialog_icon_on, R.drawable.ic_action_satellite_none, 0, 0, 0);
			addTextResWithIcons(ContentStyle.Item, R.string.display_satellites_hint_dialog_icon_used, R.drawable.ic_action_satellite_exist, 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_text2);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_text3).setBackgroundResource(R.drawable.widget_blue_default);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_text4).setBackgroundResource(R.drawable.widget_gray_default);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_text5);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_text6);
			addTextRes(ContentStyle.Item, R.string.satellite_item_prn);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_prn_text);
			addTextRes(ContentStyle.Item, R.string.satellite_item_azimuth);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_azimuth_text);
			addTextRes(ContentStyle.Item, R.string.satellite_item_elevation);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_elevation_text);
			addTextRes(ContentStyle.Item, R.string.satellite_item_snr);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_snr_text);
			addTextRes(ContentStyle.Item, R.string.display_satellites_almanac);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_almanac_text);
			addTextRes(ContentStyle.Item, R.string.display_satellites_ephemeris);
			addTextRes(ContentStyle.Text, R.string.display_satellites_hint_dialog_ephemeris_text);
		}
		
	}
	
	private class SatelliteViewHolder {
		@SuppressLint("InflateParams")
		View view = host.getInflater().inflate(R.layout.display_satellites, null);
		TextView countText = (TextView) view.findViewById(R.id.satellitesCountTextView);
		TextView usedText = (TextView) view.findViewById(R.id.satellitesUsedTextView);
		LinearLayout rowsLayout = (LinearLayout) view.findViewById(R.id.satellitesLinearLayout);
	}
	
	private class SatelliteListener implements GpsStatusIcons.InfoListener {

		@Override
		public void onInfoUpdate(int infoType, SatelliteList satellites) {
			showSatellites(satellites, null);
		}
		
	}
	
}
