/*
 * Shows a map view with toolbar buttons for map type, the my-location layer, accuracy drawing,
 * mark selection and pinning a new mark. The map view, or an error view in its place, comes from
 * the host; with no map view the page shows the error view, skips the lifecycle work and offers
 * only the base widgets. On the first show a MapController loads its stored state and requests the
 * map asynchronously; settings changed before the map arrives are kept in that state and applied
 * in onMapReady. Hiding pauses the map view and copies the camera into the state.
 */
package isak.geodesist.ui.calculations;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.index.Waypoint;
import isak.geodesist.prefs.Memorizable;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.MarkRenameDialog;
import isak.geodesist.ui.hint.HintDialog;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.overlay.PlacesMapPresenter;
import isak.geodesist.ui.widgets.ActionButton;
import isak.geodesist.ui.widgets.ToggleActionButton;

import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;

public class MapScreen extends Page {
	/**
	 * Created by a field initializer, which runs after the super constructor returns.
	 */
	private MapViews mapViews = new MapViews();
	/**
	 * Created on the first onShow that has a map view, not in the constructor.
	 */
	private MapController mapState = null;
	private MapWidgets mapWidgets = null;

	private MapHintDialog hintDialog = null;

	public MapScreen(UiController host, PageController pager) {
		super(host, pager, R.drawable.ic_action_map,
				new HintToast(host.getContext(), host.getInflater(),
						R.drawable.ic_action_map, R.string.display_map_hint)
		);
		// Buttons are built only when the host supplies a map view; getWidgets falls back to the
		// base widgets otherwise.
		if (mapViews.mapView != null)
			mapWidgets = new MapWidgets();
	}

	/* Page overrides */
	@SuppressWarnings("ConstantConditions")
	@Override protected void onRelease() {
		hintDialog = null;
		// The controller is released first; its release detaches the markers and clears the map
		// before the references are dropped.
		if (mapState != null)
			mapState.release();
		if (mapWidgets != null)
			mapWidgets.release();

		mapState = null;
		mapViews = null;
		mapWidgets = null;
	}

	@SuppressWarnings("ConstantConditions")
	@Override protected void onShow(boolean systemChanged, int changes, boolean isFirst) {
		if (mapViews.mapView == null)
			return;

		// Only the first show creates the controller and requests the map; later shows just resume
		// the map view.
		if (mapState == null) {
			mapState = new MapController(host, getClass().getSimpleName());
			mapViews.mapView.getMapAsync(mapState);

			// The toggle buttons are set active to match the state the controller loaded.
			if (mapState.isMyLocationEnabled())
				mapWidgets.myLocationButton.activate();
			if (mapState.isAccuracyVisible())
				mapWidgets.accuracyButton.activate();
		}
		// The map view's lifecycle is forwarded: onResume here, onPause in onHide.
		mapViews.mapView.onResume();
	}

	@SuppressWarnings("ConstantConditions")
	@Override protected void onHide() {
		if (mapViews.mapView == null)
			return;

		mapViews.mapView.onPause();
		// The camera is copied into the in-memory state only; it reaches SharedPreferences when
		// that state's save runs.
		mapState.saveCameraPosition();
	}

	@Override public int getTitleRes() {
		return R.string.display_map_caption;
	}

	@Override public View getView() {
		return mapViews.view;
	}

	@Override public HintDialog getHelpDialog() {
		if (hintDialog == null)
			hintDialog = new MapHintDialog(host);
		return hintDialog;
	}

	@Override public Collection<ActionButton> getWidgets() {
		return mapWidgets == null ? super.getWidgets() : mapWidgets.items;
	}

	@Override public boolean isRetained() {
		// While new-mark mode is on, this call leaves the mode, detaches the pin listener and
		// returns true; otherwise it returns false.
		if (mapWidgets != null && mapWidgets.newMarkButton.isActive()) {
			mapWidgets.newMarkButton.deactivate();
			mapState.markers.detachPinListener();
			return true;
		}
		return false;
	}

	@Override public boolean isEnabled() {
		return false;
	}

	/* inner classes */
	private class MapViews {
		MapView mapView = host.getMap();
		/**
		 * Declared after mapView because it is computed from it; with no map view the host's error
		 * view is shown instead.
		 */
		View view = (mapView == null) ? host.getMapErrorView() : mapView;
	}

	private static class MapHintDialog extends HintDialog {
		MapHintDialog(UiController host) {
			super(host.getInflater(), host.getResources(), host.getActivity());
			addTextResWithIcons(ContentStyle.Title, R.string.display_map_caption,
								0, R.drawable.ic_action_map, 0, 0);
			addTextRes(ContentStyle.Text, R.string.display_map_hint_dialog_text);

			addTextResWithIcons(ContentStyle.Subtitle, R.string.display_map_hint_dialog_toolbar_title,
								0, R.drawable.ic_action_expand, 0, 0);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_map_map_type_button_hint,
								R.drawable.ic_action_map_type, 0, 0, 0);
			addTextRes(ContentStyle.Text,
					   R.string.display_map_hint_dialog_toolbar_map_type);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_map_my_location_button_hint,
								R.drawable.ic_action_my_location, 0, 0, 0);
			addTextRes(ContentStyle.Text,
					   R.string.display_map_hint_dialog_toolbar_my_location);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_map_show_accuracy_button_hint,
								R.drawable.ic_action_map_accuracy, 0, 0, 0);
			addTextRes(ContentStyle.Text,
					   R.string.display_map_hint_dialog_toolbar_show_accuracy);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_map_marks_choice_button_hint,
								R.drawable.ic_action_map_marks, 0, 0, 0);
			addTextRes(ContentStyle.Text,
					   R.string.display_map_hint_dialog_toolbar_marks_choice);
			addTextResWithIcons(ContentStyle.Item,
								R.string.display_map_new_mark_button_hint,
								R.drawable.ic_action_map_new_mark, 0, 0, 0);
			addTextRes(ContentStyle.Text,
					   R.string.display_map_hint_dialog_toolbar_new_mark);
		}
	}

	private class MarkNameListener implements MarkRenameDialog.OnRenameListener {
		/**
		 * Builder for the pinned place, kept until a name is confirmed.
		 */
		private Waypoint.Builder mark;

		MarkNameListener(Waypoint.Builder mark) {
			this.mark = mark;
		}

		/**
		 * The model argument is unused; the name goes onto the builder, the mark is inserted into
		 * the mark database cache, and then it is added to the map's markers.
		 */
		@Override public void onRename(Waypoint model, String name) {
			mark.setName(name);
			host.getMarkDatabase().cache.insertMark(mark);
			mapState.markers.addItem(mark);
		}
	}

	private class MapWidgets {
		/**
		 * The five buttons in the order they are added; the three toggles are also kept in fields
		 * so other code can reach them directly.
		 */
		ArrayList<ActionButton> items = new ArrayList<>();
		MyLocationButton myLocationButton;
		AccuracyButton accuracyButton;
		NewMarkButton newMarkButton;

		MapWidgets() {
			items.add(new MapTypeButton());
			items.add(myLocationButton = new MyLocationButton());
			items.add(accuracyButton = new AccuracyButton());
			items.add(new MarksButton());
			items.add(newMarkButton = new NewMarkButton());
		}

		void release() {
			items.clear();
			items = null;
		}

		/* inner classes */
		class MapTypeButton extends ActionButton
				implements DialogInterface.OnClickListener {
			private AlertDialog dialog = null;

			MapTypeButton() {
				super(host.getContext(), ButtonStyle.Gray,
						R.drawable.ic_action_map_type,
						new HintToast(host.getContext(), host.getInflater(),
								R.drawable.ic_action_map_type,
								R.string.display_map_map_type_button_hint)
				);
			}

			@Override public void onPressed() {
				// Built once, so the checked item reflects the type at first press. The list
				// position is turned into a type by fromOrdinal.
				if (dialog == null)
					dialog = new AlertDialog.Builder(host.getActivity())
							.setTitle(R.string.display_map_map_type_button_hint)
							.setSingleChoiceItems(MapType.getTitlesRes(), mapState.getMapType().ordinal(), this)
							.create();
				dialog.show();
			}

			/**
			 * The dialog argument hides the field and is the dialog that was clicked; the type
			 * changes only when a controller exists, and the dialog is dismissed either way.
			 */
			@Override public void onClick(DialogInterface dialog, int which) {
				if (mapState != null)
					mapState.setMapType(MapType.fromOrdinal(which));
				dialog.dismiss();
			}
		}

		class MyLocationButton extends ToggleActionButton {
			MyLocationButton() {
				super(host.getContext(), ButtonStyle.Gray, false,
						R.drawable.ic_action_my_location,
						new HintToast(host.getContext(), host.getInflater(),
								R.drawable.ic_action_my_location,
								R.string.display_map_my_location_button_hint)
				);
			}

			/**
			 * Goes through the controller, which stores the choice and applies it to the map if
			 * one is loaded.
			 */
			@Override public void onActivated() {
				if (mapState != null)
					mapState.setMyLocationEnabled(true);
			}

			@Override public void onDeactivated() {
				if (mapState != null)
					mapState.setMyLocationEnabled(false);
			}
		}

		class AccuracyButton extends ToggleActionButton {
			AccuracyButton() {
				super(host.getContext(), ButtonStyle.Gray, false,
						R.drawable.ic_action_map_accuracy,
						new HintToast(host.getContext(), host.getInflater(),
								R.drawable.ic_action_map_accuracy,
								R.string.display_map_show_accuracy_button_hint)
				);
			}

			/**
			 * This toggle changes only the marker presenter's visibility, not the map itself.
			 */
			@Override public void onActivated() {
				if (mapState != null)
					mapState.setAccuracyVisible(true);
			}

			@Override public void onDeactivated() {
				if (mapState != null)
					mapState.setAccuracyVisible(false);
			}
		}

		class MarksButton extends ActionButton {
			MarksButton() {
				super(host.getContext(), ButtonStyle.Gray,
						R.drawable.ic_action_map_marks,
						new HintToast(host.getContext(), host.getInflater(),
								R.drawable.ic_action_map_marks,
								R.string.display_map_marks_choice_button_hint)
				);
			}

			@Override public void onPressed() {
				// The mark list is always shown as WGS84 geodetic coordinates, whatever system the
				// rest of the app has selected.
				host.getMarksChoiceDialog().showMultiChoiceArray(mapState.markers, mapState.markers.getIds(),
						getFormats(), Datum.WGS84, CoordinateRepresentation.Geodetic)
				;
			}
		}

		class NewMarkButton extends ToggleActionButton {
			NewMarkButton() {
				super(host.getContext(), ButtonStyle.Gray, false,
						R.drawable.ic_action_map_new_mark,
						new HintToast(host.getContext(), host.getInflater(),
								R.drawable.ic_action_map_new_mark,
								R.string.display_map_new_mark_button_hint)
				);
			}

			@Override public void onActivated() {
				// Starts pin mode by attaching the presenter's pin listener; onDeactivated or
				// isRetained detaches it.
				if (mapState != null)
					mapState.markers.attachPinListener();
			}

			@Override public void onDeactivated() {
				if (mapState != null) {
					// The pinned place is read before the listener is detached. With nothing
					// pinned, leaving the mode does nothing more; otherwise the rename dialog is
					// cleared and set up with a MarkNameListener, and the mark is stored only when
					// onRename runs.
					Waypoint.Builder mark = mapState.markers.pinnedPlace();
					mapState.markers.detachPinListener();
					if (mark != null) {
						MarkRenameDialog dialog = host.getMarkRenameDialog();
						dialog.clearLocation();
						dialog.configure(new MarkNameListener(mark), true);
					}
				}
			}
		}
	}

	/**
	 * Holds the map once it is ready, the marker presenter and the stored MapPreferences. The map
	 * stays null until onMapReady, and the setters update the state first, so values set earlier
	 * are applied by setupMap.
	 */
	private static class MapController implements OnMapReadyCallback {
		GoogleMap map = null;
		PlacesMapPresenter markers = null;

		private MapPreferences state = null;

		public MapController(UiController host, String prefix) {
			// Example: with prefix "MapScreen" the tag is "MapScreen.MapController"; the same tag
			// keys both the stored state and the marker presenter.
			String tag = prefix + '.' + getClass().getSimpleName();

			state = (MapPreferences) host.getEngineMemory().getOrCreate(tag, new MapPreferences.PreferencesFactory(tag));

			markers = new PlacesMapPresenter(host, tag);
			// The markers start out visible or hidden according to the stored drawAccuracy flag.
			markers.setVisible(state.drawAccuracy);
		}

		public void release() {
			// Detaches and clears any loaded map before the presenter is released.
			deactivate();

			markers.release();
			markers = null;
			map = null;
		}

		private void setupMap(GoogleMap map) {
			// The map is stored before configureUi because configureUi reads this field; the
			// stored type and camera are applied next, and the markers are attached last.
			this.map = map;
			configureUi();

			this.map.setMyLocationEnabled(state.myLocationEnabled);
			this.map.b(true);
			this.map.a(true);

			this.map.setMapType(state.mapType.getMapTypeCode());
			this.map.moveCamera(CameraUpdateFactory.newCameraPosition(state.camera));

			markers.setMap(map);
		}

		private void configureUi() {
			UiSettings controls = map.getUiSettings();
			controls.e(true);
			controls.b(true);
			controls.d(true);
			controls.f(false);
			controls.c(true);
			controls.a(true);
		}

		/* map is ready */
		@Override public void onMapReady(GoogleMap map) {
			// Any map held from an earlier call is detached and cleared before the new one is set
			// up, so the markers are attached to one map at a time.
			deactivate();
			setupMap(map);
		}

		private void deactivate() {
			if (map == null)
				return;
			markers.setMap(null);
			map.clear();
			map = null;
		}

		public void saveCameraPosition() {
			if (map != null)
				state.camera = map.getCameraPosition();
		}

		public void setMapType(MapType type) {
			// An unchanged type returns early, so the map is not called.
			if (state.mapType == type)
				return;
			state.mapType = type;
			if (map != null)
				map.setMapType(state.mapType.getMapTypeCode());
		}

		public void setMyLocationEnabled(boolean enable) {
			// The state is updated even while the map is null; setupMap applies it once the map
			// arrives.
			state.myLocationEnabled = enable;
			if (map != null)
				map.setMyLocationEnabled(enable);
		}

		public void setAccuracyVisible(boolean visible) {
			state.drawAccuracy = visible;
			markers.setVisible(state.drawAccuracy);
		}

		public MapType getMapType() {
			return state.mapType;
		}

		public boolean isMyLocationEnabled() {
			return state.myLocationEnabled;
		}

		public boolean isAccuracyVisible() {
			return state.drawAccuracy;
		}

		private static class MapPreferences implements Memorizable {
			private String mapTypeKey = null;
			private String latitudeKey = null;
			private String longitudeKey = null;
			private String bearingKey = null;
			private String tiltKey = null;
			private String zoomKey = null;
			private String myLocationKey = null;
			private String accuracyKey = null;

			MapType mapType;
			CameraPosition camera;
			boolean myLocationEnabled;
			boolean drawAccuracy;

			MapPreferences(SharedPreferences prefs, String tag) {
				// Example: tag "MapScreen.MapController" becomes
				// "MapScreen.MapControllerMapPreferences", so the type key is
				// "MapScreen.MapControllerMapPreferences.mapType", with no dot before the class
				// name.
				tag = tag.concat(MapPreferences.class.getSimpleName());

				mapTypeKey = tag.concat(".mapType");
				latitudeKey = tag.concat(".camera.target.latitude");
				longitudeKey = tag.concat(".camera.target.longitude");
				bearingKey = tag.concat(".camera.bearing");
				tiltKey = tag.concat(".camera.tilt");
				zoomKey = tag.concat(".camera.zoom");
				myLocationKey = tag.concat(".myLocationEnabled");
				accuracyKey = tag.concat(".drawAccuracy");

				// The type is stored as ordinal() and read back with fromOrdinal, which round-trips.
				// A missing key falls back to Normal.
				mapType = MapType.fromOrdinal(prefs.getInt(mapTypeKey, MapType.Normal.ordinal()));
				// Missing keys give a camera at latitude 0 and longitude 0 with bearing, tilt and
				// zoom 0.
				camera = CameraPosition.builder()
						.target(new LatLng(prefs.getFloat(latitudeKey, 0.0f),
								prefs.getFloat(longitudeKey, 0.0f)))
						.bearing(prefs.getFloat(bearingKey, 0.0f))
						.tilt(prefs.getFloat(tiltKey, 0.0f))
						.zoom(prefs.getFloat(zoomKey, 0.0f))
						.build();
				// Both toggles default to on when no value is stored.
				myLocationEnabled = prefs.getBoolean(myLocationKey, true);
				drawAccuracy = prefs.getBoolean(accuracyKey, true);
			}

			@Override public void save(SharedPreferences.Editor editor) {
				// LatLng holds doubles, but they are narrowed to float to match the getFloat
				// reads, so a restored target can differ slightly from the saved one.
				editor.putFloat(latitudeKey, (float)camera.target.latitude);
				editor.putFloat(longitudeKey, (float)camera.target.longitude);
				editor.putFloat(bearingKey, camera.bearing);
				editor.putFloat(tiltKey, camera.tilt);
				editor.putFloat(zoomKey, camera.zoom);

				editor.putInt(mapTypeKey, mapType.ordinal());
				editor.putBoolean(myLocationKey, myLocationEnabled);
				editor.putBoolean(accuracyKey, drawAccuracy);
			}

			/**
			 * Keeps the tag so that restore builds a MapPreferences with the same keys.
			 */
			static class PreferencesFactory implements Factory {
				private String prefix;

				PreferencesFactory(String prefix) {
					this.prefix = prefix;
				}

				@Override public Memorizable restore(SharedPreferences prefs) {
					return new MapPreferences(prefs, prefix);
				}
			}
		}
	}

	private enum MapType {
		None, Normal, Hybrid, Satellite, Terrain;

		/**
		 * Indexed by ordinal; for example Satellite, ordinal 3, gives code 2, which setupMap and
		 * setMapType pass to GoogleMap.setMapType.
		 */
		private static final int[] mapTypeCodes = {0, 1, 4, 2, 3};

		public static int getTitlesRes() {
			return R.array.display_map_types;
		}

		public int getMapTypeCode() {
			return mapTypeCodes[ordinal()];
		}

		/**
		 * Inverts ordinal(), not getMapTypeCode(). For example, fromOrdinal(2) is Hybrid, whose map
		 * code is 4. Any value outside 1..4 gives None.
		 */
		public static MapType fromOrdinal(int ordinal) {
			switch (ordinal) {
				case 1:  return Normal;
				case 2:  return Hybrid;
				case 3:  return Satellite;
				case 4:  return Terrain;
				default: return None;
			}
		}
	}
}
