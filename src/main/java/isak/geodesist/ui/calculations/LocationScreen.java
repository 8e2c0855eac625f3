/*
 * Shows the current GPS fix as a parameter panel plus geodetic, projected and Cartesian
 * coordinates in the selected datum. While the page is shown, a fix listener registered with the
 * shared GPS status icons stores each new fix and redraws if the page is active; onHide removes
 * that listener again. A full update redraws all four views, while a system change redraws only
 * the three coordinate views, because only those depend on the datum. Every redraw is skipped
 * until a fix has been seen, because the views read location directly.
 */
package isak.geodesist.ui.calculations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesist.ads.AdManager;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.format.Formatter;
import isak.geodesist.ui.app.GpsStatusIcons;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.GeoView;
import isak.geodesist.ui.widgets.GkView;
import isak.geodesist.ui.widgets.LocationParamsView;
import isak.geodesist.ui.widgets.XyzView;

import isakov.android.isak.geodesist.R;

@SuppressWarnings("ConstantConditions")
public final class LocationScreen extends Page {
	/**
	 * Inflated when the page object is built, so getView returns the same root until onRelease
	 * sets this to null.
	 */
	private LocationViews views = new LocationViews();

	/**
	 * Field initializers run after the super constructor returns, so host is read only at that
	 * point.
	 */
	private Formatter formatter = host.getFormatter();
	private LocationFixListener listener = new LocationFixListener();

	private GpsStatusIcons gpsStatusIcons = host.getGpsStatusIcons();
	/**
	 * The fix being drawn; null until the first non-null current fix or listener call, and every
	 * redraw path checks it before touching the views.
	 */
	private LocationFix location = null;

	/**
	 * Built lazily by getHelpDialog, reused on later calls and dropped in onRelease.
	 */
	private LocationHintDialog hintDialog = null;

	public LocationScreen(UiController host, PageController pager) {
		super(host, pager, new HintToast(
				  host.getContext(), host.getInflater(),
				  R.drawable.ic_action_location_green,
				  R.string.display_location_hint));
		// The page panel is registered for GPS status icons here and unregistered in onRelease.
		gpsStatusIcons.addIconView(getPanel());
		AdManager.attachAdView(views.root);
	}

	/* Page overrides */
	@Override protected void onRelease() {
		gpsStatusIcons.removeIconView(getPanel());

		listener = null;
		location = null;

		views = null;
		hintDialog = null;
	}

	@Override protected void onFormatChanged(int changes) {
		// A format change can affect the parameter panel as well, so the full update is used
		// instead of refresh.
		if (location != null)
			views.update();
	}

	@Override protected void onShow(boolean systemChanged, int changes, boolean isFirst) {
		// The listener is added on every show because onHide removes it.
		gpsStatusIcons.addFixListener(listener);
		LocationFix fix = gpsStatusIcons.getCurrentFix();

		/* location change */
		boolean changed = false;
		// Comparison is by reference: a new fix object counts as a change, and a null current fix
		// keeps the earlier location on screen. Example: same fix object, systemChanged false and
		// changes 0 gives no redraw.
		if (fix != null && location != fix) {
			location = fix;
			changed = true;
		}

		/* system or format change / location change */
		if ((changed || systemChanged || changes != 0) && location != null)
			views.update();
	}

	@Override protected void onHide() {
		gpsStatusIcons.removeFixListener(listener);
	}

	@Override public int getTitleRes() {
		return R.string.display_location_caption;
	}

	@Override public View getView() {
		return views.root;
	}

	@Override public HintDialog getHelpDialog() {
		if (hintDialog == null)
			hintDialog = new LocationHintDialog(
					host.getInflater(),
					host.getResources(),
					host.getActivity());
		return hintDialog;
	}

	@Override public void onSystemChanged() {
		// Only the datum-dependent coordinate views are redrawn; the parameter panel keeps its
		// content.
		if (location != null)
			views.refresh();
	}

	/* inner classes */
	private class LocationViews {
		View root;
		private LocationParamsView paramsView;
		private GeoView geoView;
		private GkView gkView;
		private XyzView xyzView;

		@SuppressLint("InflateParams")
		LocationViews() {
			root = host.getInflater().inflate(R.layout.display_location, null);
			paramsView = (LocationParamsView) root.findViewById(R.id.locationParamsView);
			geoView = (GeoView) root.findViewById(R.id.geoView);
			gkView = (GkView) root.findViewById(R.id.gkView);
			xyzView = (XyzView) root.findViewById(R.id.xyzView);
		}

		/**
		 * Reads the format settings and datum anew on each call, then converts the fix's
		 * coordinates to geodetic, projected and Cartesian form for the three coordinate views.
		 */
		void update() {
			FormatSettings formatSettings = getFormats();
			Datum datum = getSystem();

			paramsView.showParams(location, formatter, formatSettings.coordinateFormat,
								  formatSettings.speedUnit, formatSettings.timeZoneMode
			);

			CoordinateConverter coordinates = location.getCoordinates();
			geoView.showCoordinates(coordinates.geodeticOf(datum), formatter,
									formatSettings.angleFormat, formatSettings.signStyle,
									formatSettings.signMode
			);

			gkView.showResult(coordinates.projectedOf(datum), formatter, formatSettings.compact
			);

			xyzView.setValues(coordinates.cartesianOf(datum), formatter);
		}

		/**
		 * Same steps as update, minus the parameter panel.
		 */
		void refresh() {
			FormatSettings formatSettings = getFormats();
			Datum datum = getSystem();
			CoordinateConverter coordinates = location.getCoordinates();

			geoView.showCoordinates(coordinates.geodeticOf(datum),
									formatter, formatSettings.angleFormat, formatSettings.signStyle,
									formatSettings.signMode
			);

			gkView.showResult(coordinates.projectedOf(datum),
							  formatter, formatSettings.compact
			);

			xyzView.setValues(coordinates.cartesianOf(datum), formatter);
		}
	}

	private static class LocationHintDialog extends HintDialog {
		LocationHintDialog(LayoutInflater inflater, Resources resources, Activity activity) {
			super(inflater, resources, activity);
			// Entries appear in the order added: title, intro text, one item per status icon
			// colour, the location parameter section, then the coordinate system section.
			addTextResWithIcons(ContentStyle.Title, R.string.display_location_caption,
								0, R.drawable.ic_action_location_yellow, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_location_hint_dialog_text);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_location_hint_dialog_icon_gray,
								R.drawable.ic_action_location_gray, 0, 0, 0);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_location_hint_dialog_icon_red,
								R.drawable.ic_action_location_red, 0, 0, 0);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_location_hint_dialog_icon_yellow,
								R.drawable.ic_action_location_yellow, 0, 0, 0);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_location_hint_dialog_icon_green,
								R.drawable.ic_action_location_green, 0, 0, 0);

			addTextRes(ContentStyle.Subtitle, R.string.location_params_title);
			addTextRes(ContentStyle.Item, R.string.location_params_time);
			addTextRes(ContentStyle.Text, R.string.display_location_hint_dialog_params_time_text);
			addTextRes(ContentStyle.Item, R.string.location_params_accuracy);
			addTextRes(ContentStyle.Text,
					   R.string.display_location_hint_dialog_params_accuracy_text);
			addTextRes(ContentStyle.Item, R.string.location_params_provider);
			addTextRes(ContentStyle.Text,
					   R.string.display_location_hint_dialog_params_provider_text);
			addTextRes(ContentStyle.Item, R.string.location_params_velocity);
			addTextRes(ContentStyle.Text,
					   R.string.display_location_hint_dialog_params_velocity_text);
			addTextRes(ContentStyle.Item, R.string.location_params_bearing);
			addTextRes(ContentStyle.Text,
					   R.string.display_location_hint_dialog_params_bearing_text);

			addTextResWithIcons(ContentStyle.Subtitle,
								R.string.display_location_hint_dialog_system_title,
								0, R.drawable.ic_action_system, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_location_hint_dialog_system_text);
		}
	}

	private class LocationFixListener implements GpsStatusIcons.FixListener {
		@Override public void onFixUpdate(LocationFix fix) {
			// The fix is stored whatever the page state; drawing happens only while the page is
			// active.
			location = fix;
			if (isActive())
				views.update();
		}
	}
}
