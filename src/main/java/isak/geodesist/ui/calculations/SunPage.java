/*
 * Computes the sun's azimuth and elevation for a point and a time entered in widgets or taken from
 * location fixes. Widget edits call updateResult while the page is shown; while it is hidden they
 * set refreshPending, so onShow recomputes later. SunCalculator converts the time to UTC calendar
 * fields, calls Astronomy.computeSolarPosition, and caches one result per datum for the current
 * input. Datum and representation changes therefore redraw from the cache without reading the
 * widgets again. LocationWatcher listens for fixes only while the user has enabled it and the page
 * is shown. It writes each fix into the widgets with the change listener suppressed, then updates
 * the result once.
 */
package isak.geodesist.ui.calculations;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.app.GpsStatusIcons;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.widgets.AngleWidget;
import isak.geodesist.ui.widgets.CoordinatesWidget;
import isak.geodesist.ui.widgets.DateTimeWidget;
import isak.geodesist.ui.widgets.SunDrawingView;

import isak.geodesy.Angle;
import isak.geodesy.Astronomy;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;

import isakov.android.isak.geodesist.R;

import java.util.Calendar;
import java.util.TimeZone;

@SuppressLint("LongLogTag")
public class SunPage extends Page {

	private SunViews views;
	/**
	 * Set when input changed while the page was hidden; onShow consumes it.
	 */
	private boolean refreshPending = false;
	private SunCalculator calculator = new SunCalculator();
	private HelpDialog helpDialog;
	private WidgetChangeListener widgetListener = new WidgetChangeListener();
	private LocationWatcher locationWatcher = new LocationWatcher();

	public SunPage(UiController host, PageController controller) {
		// Passing the GeoGk filter makes the representation persist between sessions, starting as
		// Geodetic.
		super(host, controller, R.drawable.ic_action_sun, new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_sun, R.string.display_calculations_sun_hint), CoordinateSystemDialog.CoordinateFilter.GeoGk, CoordinateRepresentation.Geodetic);
		LocationSourceListener locationListener = new LocationSourceListener();
		// Field initializers have run by now, so locationWatcher and widgetListener exist. views
		// is assigned only after this line, which is why updateLabel is called next.
		views = new SunViews(host, widgetListener, locationListener, getFormats(), getSystem(), getRepresentation());
		locationListener.updateLabel();
		// Built lazily in getHelpDialog.
		helpDialog = null;
	}

	private static class HelpDialog extends HintDialog {

		HelpDialog(LayoutInflater inflater, Resources resources, Activity activity) {
			super(inflater, resources, activity);
			addTextResWithIcons(ContentStyle.Title, R.string.display_calculations_sun_title, 0, R.drawable.ic_action_sun, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_calculations_sun_hint_dialog_text1);
			addTextResWithIcons(ContentStyle.Subtitle, R.string.display_calculations_sun_hint_dialog_system_title, 0, R.drawable.ic_action_system, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_calculations_sun_hint_dialog_system_text);
			addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.Geodetic.getLabelResId(), CoordinateRepresentation.Geodetic.getIconResId(), 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_calculations_sun_hint_dialog_geo);
			addTextResWithIcons(ContentStyle.Item, CoordinateRepresentation.GaussKruger.getLabelResId(), CoordinateRepresentation.GaussKruger.getIconResId(), 0, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_calculations_sun_hint_dialog_gk);
		}

	}

	/**
	 * Holds the inflated layout and its widgets, and maps results and settings onto them.
	 */
	private static class SunViews {

		@SuppressLint("InflateParams")
		SunViews(UiController host, WidgetChangeListener widgetListener, LocationSourceListener locationListener, FormatSettings formats, Datum system, CoordinateRepresentation representation) {
			// Inflated without a parent; getView hands the root to the host's workspace.
			root = host.getInflater().inflate(R.layout.display_calculations_sun, null);
			coordinatesWidget = (CoordinatesWidget)root.findViewById(R.id.coordinatesWidget);
			dateTimeWidget = (DateTimeWidget)root.findViewById(R.id.dateTimeWidget);
			getFromGpsView = root.findViewById(R.id.getFromGpsView);
			getFromGpsIcon = (ImageView)getFromGpsView.findViewById(R.id.getFromGpsImageView);
			getFromGpsText = (TextView)getFromGpsView.findViewById(R.id.getFromGpsTextView);
			azimuthText = (TextView)root.findViewById(R.id.azimuthTextView);
			azimuthWidget = (AngleWidget)root.findViewById(R.id.azimuthWidget);
			elevationWidget = (AngleWidget)root.findViewById(R.id.elevationWidget);
			sunDrawing = (SunDrawingView)root.findViewById(R.id.sunDrawingView);
			coordinatesWidget.init(host, CoordinatesWidget.EditMode.Editable, widgetListener, system, representation, formats, "CalculationsDisplaySun.Views.coordinatesWidget");
			dateTimeWidget.bind(host, DateTimeWidget.TimeEditMode.Editable, widgetListener, formats.timeZoneMode, "CalculationsDisplaySun.Views.dateTimeWidget");
			// The result widgets are read-only and get no change listener.
			azimuthWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
			elevationWidget.setup(host, AngleWidget.EditMode.NotEditable, null, formats.coordinateFormat, null);
			coordinatesWidget.setDialogTitle(R.string.display_calculations_sun_source_coordinates);
			dateTimeWidget.setDialogTitle(R.string.display_calculations_sun_source_time);
			updateAzimuthLabel(representation);
			elevationWidget.setDialogTitle(R.string.display_calculations_sun_result_elevation);
			getFromGpsView.setOnClickListener(locationListener);
			getFromGpsView.setOnLongClickListener(locationListener);
		}

		/**
		 * Called from onRelease when the page is destroyed.
		 */
		void reset() {
			coordinatesWidget.detach();
		}

		View root;
		private CoordinatesWidget coordinatesWidget;
		private DateTimeWidget dateTimeWidget;
		private View getFromGpsView;
		ImageView getFromGpsIcon;
		TextView getFromGpsText;
		private TextView azimuthText;
		private AngleWidget azimuthWidget;
		private AngleWidget elevationWidget;
		private SunDrawingView sunDrawing;

		void setFormats(FormatSettings formats) {
			coordinatesWidget.setFormats(formats);
			dateTimeWidget.setTimeZoneFormat(formats.timeZoneMode);
			azimuthWidget.setAngularFormat(formats.coordinateFormat);
			elevationWidget.setAngularFormat(formats.coordinateFormat);
		}

		/**
		 * Geodetic shows the true azimuth and any other representation shows the grid azimuth. The
		 * drawing uses the same value as the text.
		 */
		void showResult(SunResult result, CoordinateRepresentation representation) {
			Angle azimuth = representation == CoordinateRepresentation.Geodetic ? result.azimuth : result.gridAzimuth;
			azimuthWidget.setAngle(azimuth);
			elevationWidget.setAngle(result.elevation);
			sunDrawing.setSunPositions(azimuth, result.elevation);
		}

		void setLocationAndTime(LocationFix location, long time) {
			coordinatesWidget.setLocation(location);
			dateTimeWidget.setTime(time);
		}

		void setRepresentation(CoordinateRepresentation representation) {
			coordinatesWidget.setRepresentation(representation);
		}

		void setSystem(Datum system) {
			coordinatesWidget.setSystem(system);
		}

		void clearResult() {
			azimuthWidget.clearAngle();
			elevationWidget.clearAngle();
			sunDrawing.reset();
		}

		void updateAzimuthLabel(CoordinateRepresentation representation) {
			int labelId;
			if (representation == CoordinateRepresentation.Geodetic) {
				labelId = R.string.display_calculations_sun_result_azimuth;
			} else {
				labelId = R.string.display_calculations_sun_result_grid_azimuth;
			}
			azimuthText.setText(labelId);
			azimuthWidget.setDialogTitle(labelId);
		}

		/**
		 * Returns null unless both a coordinate mark and a time are present.
		 */
		SunPosition readInput() {
			if (coordinatesWidget.hasMark() && dateTimeWidget.hasTime()) {
				return new SunPosition(coordinatesWidget.getLocation().getCoordinates(), dateTimeWidget.getTime());
			} else {
				return null;
			}
		}

	}

	/**
	 * Keeps the last input and its results per datum. A new input always clears the whole cache,
	 * so cached results never belong to older input.
	 */
	private static class SunCalculator {

		private SunPosition input = null;
		// One cached result per coordinate system, indexed by ordinal
		private SunResult[] cache = new SunResult[Datum.COUNT];
		/**
		 * A UTC calendar, so the fields read in compute are UTC and utcOffset can be 0.
		 */
		private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		private Astronomy.Observation astroParams = new Astronomy.Observation();

		SunResult recalculate(Datum system, SunPosition input) {
			// Clears the previous input and cache first; with null input the calculator is left
			// empty.
			clearInput();
			if (input != null) {
				this.input = input;
				SunResult result = compute(system);
				cache[system.ordinal()] = result;
				return result;
			} else {
				return null;
			}
		}

		private SunResult compute(Datum system) {
		 	// The point's latitude and longitude in the requested datum, so each datum can give a
		 	// different result.
		 	GeodeticPoint point = input.coordinates.geodeticOf(system);
			calendar.setTimeInMillis(input.time);
			astroParams.year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from 0, so March reads 2 and is stored as 3.
			astroParams.month = (byte)(calendar.get(Calendar.MONTH) + 1);
			astroParams.day = (byte)calendar.get(Calendar.DAY_OF_MONTH);
			astroParams.hour = (byte)calendar.get(Calendar.HOUR_OF_DAY);
			astroParams.minute = (byte)calendar.get(Calendar.MINUTE);
			astroParams.second = (byte)calendar.get(Calendar.SECOND);
			astroParams.latitude = point.latitude;
			astroParams.longitude = point.longitude;
			astroParams.utcOffset = 0; // the calendar fields are UTC
			Astronomy.computeSolarPosition(astroParams);
			Angle azimuth = Angle.fromRadians(astroParams.azimuth);
			// The grid azimuth is the true azimuth minus the meridian convergence, normalized. For
			// example 1.00 rad minus 0.02 rad gives 0.98 rad.
			Angle gridAzimuth = Angle.fromRadians(Angle.normalize(astroParams.azimuth - input.coordinates.meridianConvergence(system)));
			return new SunResult(azimuth, gridAzimuth, Angle.fromRadians(astroParams.altitude));
		}

		/**
		 * Computes and stores a result for a datum not yet cached, using the same input. Returns
		 * null when there is no input.
		 */
		SunResult getCachedResult(Datum system) {
			if (input != null) {
				int cacheIndex = system.ordinal();
				SunResult cachedResult = cache[cacheIndex];
				if (cachedResult == null) {
					SunResult result = compute(system);
					cache[cacheIndex] = result;
					cachedResult = result;
				}
				return cachedResult;
			} else {
				return null;
			}
		}

		/**
		 * Returns whether there was input, which updateResult uses to decide whether the display
		 * needs clearing.
		 */
		boolean clearInput() {
			if (input != null) {
				input = null;
				for (int i = 0; i < Datum.COUNT; i++) {
					cache[i] = null;
				}
				return true;
			} else {
				return false;
			}
		}

	}

	private static class SunResult {

		SunResult(Angle azimuth, Angle gridAzimuth, Angle elevation) {
			this.azimuth = azimuth;
			this.gridAzimuth = gridAzimuth;
			this.elevation = elevation;
		}

		final Angle azimuth;
		final Angle gridAzimuth;
		final Angle elevation;

	}

	/**
	 * Coordinates and the time in epoch milliseconds, which compute passes to setTimeInMillis.
	 */
	private static class SunPosition {

		SunPosition(CoordinateConverter coordinates, long time) {
			this.coordinates = coordinates;
			this.time = time;
		}

		final CoordinateConverter coordinates;
		final long time;

	}

	/**
	 * Routes coordinate and time edits to refreshOrDefer. While suppressed, callbacks are ignored,
	 * so writing a fix into both widgets does not trigger refreshes.
	 */
	private class WidgetChangeListener implements CoordinatesWidget.Callback, DateTimeWidget.OnTimeChangedListener {

		private boolean suppressed = false;

		@Override
		public void onChanged(CoordinatesWidget widget) {
			if (!suppressed) {
				refreshOrDefer();
			}
		}

		@Override
		public void onTimeChanged(DateTimeWidget widget) {
			if (!suppressed) {
				refreshOrDefer();
			}
		}

		public void suppress() {
			suppressed = true;
		}

		public void unsuppress() {
			suppressed = false;
		}

	}

	private class LocationSourceListener implements View.OnClickListener, View.OnLongClickListener {

		private HintToast locationHint = new HintToast(host.getContext(), host.getInflater(), R.drawable.ic_action_location_green, R.string.display_calculations_sun_source_use_location_data_hint);

		/**
		 * Shows the activated background and the "using" label while location input is enabled.
		 */
		public void updateLabel() {
			int label;
			if (locationWatcher.isUserEnabled()) {
				views.getFromGpsView.setBackgroundResource(R.drawable.action_button_le_blue_activated);
				label = R.string.display_calculations_sun_source_using_location_data;
			} else {
				views.getFromGpsView.setBackgroundResource(R.drawable.action_button_le_blue);
				label = R.string.display_calculations_sun_source_use_location_data;
			}
			views.getFromGpsText.setText(label);
		}

		@Override
		public void onClick(View v) {
			locationWatcher.toggleUserEnabled();
			updateLabel();
		}

		@Override
		public boolean onLongClick(View v) {
			locationHint.show();
			// Returning true consumes the long press, so the click listener does not also toggle.
			return true;
		}

	}

	/**
	 * Combines the user's toggle with the page being shown. It subscribes to fixes only when both
	 * hold.
	 */
	private class LocationWatcher implements GpsStatusIcons.FixListener {

		private boolean started = false;
		private boolean userEnabled = false;
		private boolean subscribed = false;

		/**
		 * start and stop ignore repeated calls; the page calls them from onShow and onHide.
		 */
		public void start() {
			if (started) {
				return;
			}
			started = true;
			updateSubscription(false);
		}

		public void stop() {
			if (!started) {
				return;
			}
			started = false;
			updateSubscription(false);
		}

		public boolean isUserEnabled() {
			return userEnabled;
		}

		public void toggleUserEnabled() {
			userEnabled = !userEnabled;
			// Only a user toggle asks for the outdated or absent fix hints; start and stop pass
			// false.
			updateSubscription(true);
		}

		// Listens for fixes only while the page is shown and the user has enabled location input
		private void updateSubscription(boolean showHint) {
			boolean subscribe = userEnabled && started;
			// Listeners are added or removed only on a real transition, so the watcher is never
			// registered twice.
			if (subscribed != subscribe) {
				subscribed = subscribe;
				if (subscribed) {
					host.getGpsStatusIcons().addFixListener(this);
					// The current fix is applied at once instead of waiting for the next update.
					applyLocation(showHint);
				} else {
					host.getGpsStatusIcons().removeFixListener(this);
				}
			}
		}

		private void applyLocation(boolean showHint) {
			LocationFix location = host.getGpsStatusIcons().getCurrentFix();
			if (location != null) {
				if (showHint && !location.isRecent()) {
					host.getCoordinatesEditToasts().outdatedHint.show();
				}
				// Compared by reference, so a fix object the widget already holds is not applied
				// again.
				if (location != views.coordinatesWidget.getLocation()) {
					widgetListener.suppress();
					views.setLocationAndTime(location, location.getTime());
					widgetListener.unsuppress();
					updateResult();
				}
			} else {
				if (showHint) {
					host.getCoordinatesEditToasts().absenceHint.show();
				}
			}
		}

		@Override
		public void onFixUpdate(LocationFix location) {
			// Unlike applyLocation, every update is written, even one equal to what is shown.
			widgetListener.suppress();
			views.setLocationAndTime(location, location.getTime());
			widgetListener.unsuppress();
			updateResult();
		}

	}

	/**
	 * Clears first and remembers whether a result existed. When the inputs are incomplete, the
	 * display is cleared only if something was shown before.
	 */
	private void updateResult() {
		boolean hadInput = calculator.clearInput();
		SunPosition input = views.readInput();
		SunResult result = input != null ? calculator.recalculate(getSystem(), input) : null;
		if (result != null) {
			views.showResult(result, getRepresentation());
		} else {
			if (hadInput) {
				views.clearResult();
			}
		}
	}

	/**
	 * Hidden pages defer the work to onShow instead of computing.
	 */
	private void refreshOrDefer() {
		if (isActive()) {
			updateResult();
		} else {
			refreshPending = true;
		}
	}

	@Override
	protected void onRelease() {
		views.reset();
		views = null;
	}

	@Override
	protected void onFormatChanged(int changes) {
		// The change mask is ignored and all formats are reapplied.
		views.setFormats(getFormats());
	}

	@Override
	protected void onShow(boolean systemChanged, int changes, boolean isFirst) {
		// On first showing or after deferred edits, the datum is set on the widget first, so the
		// recompute reads coordinates in the new datum. Otherwise onSystemChanged reuses cached
		// results.
		if (isFirst || refreshPending) {
			if (systemChanged) {
				views.setSystem(getSystem());
			}
			updateResult();
			refreshPending = false;
		} else {
			if (systemChanged) {
				onSystemChanged();
			}
		}
		if (changes != 0) {
			onFormatChanged(changes);
		}
		// Registers the location button's icon with the GPS status; onHide removes it.
		host.getGpsStatusIcons().addIconView(views.getFromGpsIcon);
		locationWatcher.start();
	}

	@Override
	protected void onHide() {
		// Undoes onShow's registrations in reverse order.
		locationWatcher.stop();
		host.getGpsStatusIcons().removeIconView(views.getFromGpsIcon);
	}

	@Override
	public int getTitleRes() {
		return R.string.display_calculations_sun_title;
	}

	@Override
	public View getView() {
		return views.root;
	}

	@Override
	public HintDialog getHelpDialog() {
		if (helpDialog == null) {
			helpDialog = new HelpDialog(host.getInflater(), host.getResources(), host.getActivity());
		}
		return helpDialog;
	}

	@Override
	protected void onSystemChanged() {
		Datum system = getSystem();
		views.setSystem(system);
		SunResult result = calculator.getCachedResult(system);
		if (result != null) {
			views.showResult(result, getRepresentation());
		} else {
			views.clearResult();
		}
	}

	@Override
	protected void onRepresentationChanged() {
		CoordinateRepresentation representation = getRepresentation();
		views.setRepresentation(representation);
		views.updateAzimuthLabel(representation);
		SunResult result = calculator.getCachedResult(getSystem());
		if (result != null) {
			views.showResult(result, representation);
		} else {
			views.clearResult();
		}
	}

}
