/*
 * A composite coordinate editor: it shows one of three editor views in a frame, a SystemWidget for
 * choosing the datum and representation, and GPS, paste and clear buttons. bind takes its
 * collaborators from a UiController and builds an EditorPanel, so it must run before any other
 * public method, because they all use editorPanel. Every system or representation change follows
 * the same steps: read the current coordinate in the old system, swap or refresh the editor, then
 * write the coordinate back in the new system, or reset the editor if there was none. A fix from
 * GPS or paste is kept in locationData and handed back by getLocationData until the user edits the
 * fields.
 */
package isak.geodesist.ui.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import isak.geodesist.data.CoordinateRepresentation;
import isak.geodesist.data.LocationFix;
import isak.geodesist.format.FormatSettings;
import isak.geodesist.ui.app.CopyController;
import isak.geodesist.ui.app.GpsStatusIcons;
import isak.geodesist.ui.app.UiController;
import isak.geodesist.ui.dialogs.CoordinateSystemDialog;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.hint2.HintToast;
import isak.geodesist.ui.hint2.WarningToast;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.Distance;

import isakov.android.isak.geodesist.R;

/**
 * Полный редактор координат
 * позволяет выбирать систему координат, вводить координаты, получать GPS-фикс, вставлять координаты из &quot;буфера обмена&quot;, очищать свойства
 *
 */
public class CoordinatesEdit extends LinearLayout {
	
	public CoordinatesEdit(Context context) {
		super (context);		
	}

	public CoordinatesEdit(Context context, AttributeSet attr) {
		super (context, attr);
	}

	private CopyController clipboard;
	private Activity activity;
	private LayoutInflater inflater;
	private InputMethodManager inputMethodManager;
	private GpsStatusIcons locationSource;	
	private GpsStatusIcons locator;
	private UiController owner;
	
	/**
	 * Sets listening to true, so the first startListening call does nothing. locator and
	 * locationSource both receive the same getGpsStatusIcons object. Any stored fix is dropped.
	 */
	public void bind(UiController owner, CoordinateConverter.Datum defaultSystem, CoordinateRepresentation defaultRepresentation) {
		listening = true;
		this.owner = owner;
		locator = owner.getGpsStatusIcons();
		clipboard = owner.getCopyController();
		activity = owner.getActivity();
		inflater = owner.getInflater();
		inputMethodManager = owner.getInputMethod();
		locationSource = owner.getGpsStatusIcons();
		formats = owner.getSettings().getFormats();
		locationData = null;
		// Must come after the fields above are set, because the EditorPanel field initializers
		// create the buttons using activity and owner. refreshEditor then inflates the first
		// editor for the default representation.
		editorPanel = new EditorPanel(defaultSystem, defaultRepresentation);
		editorPanel.refreshEditor();
	}

	private class ClearButton extends ActionButton {
		ClearButton() {
			super(activity, ButtonStyle.Gray, false, R.drawable.ic_action_clear, owner.getCoordinatesEditToasts().clearHint);
		}
		@Override
		public void onPressed() {
			clearCoordinates();				
		}
	}
	
	private class PasteButton extends ActionButton {
		PasteButton() {
			super(activity, ButtonStyle.Gray, false, R.drawable.ic_action_paste, owner.getCoordinatesEditToasts().pasteHint);
		}
		@Override
		public void onPressed() {
			// If the clipboard has no ready selection, the stored fix is left as it is and only a
			// toast is shown.
			if (clipboard.isSelectionReady()) {
				setLocationData(clipboard.getSelectionCoordinates());
			}
			else {
				clipboard.getToasts().noLocation.show();
			}
		}
	}
	
	
	
	private class GpsButton extends ActionButton {
		GpsButton() {
			super(activity, ButtonStyle.Gray, owner.getCoordinatesEditToasts().gpsHint);			
		}
		@Override
		public void onPressed() {
			// locationData is overwritten even when the source has no fix, so a null result also
			// discards any earlier fix.
			locationData = locationSource.getCurrentFix();
			if (locationData == null) {
				owner.getCoordinatesEditToasts().absenceHint.show();
			}
			else {
				// A fix that is not recent is still applied; the user only gets a warning.
				if (!locationData.isRecent())
	        		owner.getCoordinatesEditToasts().outdatedHint.show();							
				// The fix is converted into whichever system the widget currently shows.
				editorPanel.currentEditor.setCoordinate(locationData.getCoordinates(), editorPanel.systemWidget.getSystem());
			}
		}
	}
	
	/**
	 * Keeps its own copy of the datum so that onSystemChanged can read the coordinate in the
	 * previous system before it records the new one.
	 */
	private class SystemChangeListener implements SystemWidget.SystemWidgetListener {		
		SystemChangeListener(Datum initialSystem) {
			system = initialSystem;
		}		
		Datum system;
		
		@Override
		public void onSystemChanged(Datum newSystem) {
			CoordinateConverter oldCoords = editorPanel.currentEditor.getCoordinate(system);
			system = newSystem;
			if (oldCoords != null) {
				editorPanel.currentEditor.setCoordinate(oldCoords, newSystem);
			}
			else {
				editorPanel.currentEditor.reset();
			}
		}
		@Override
		public void onRepresentationChanged(CoordinateRepresentation newRepresentation) {
			// A representation change leaves the system as it is, so the coordinate is read from
			// the outgoing editor before refreshEditor replaces it and is then written back in the
			// same system.
			Datum oldSystem = editorPanel.systemWidget.getSystem();
			CoordinateConverter oldCoords = editorPanel.currentEditor.getCoordinate(oldSystem);
			editorPanel.refreshEditor();
			if (oldCoords != null) {
				editorPanel.currentEditor.setCoordinate(oldCoords, oldSystem);
			}
			else {
				editorPanel.currentEditor.reset();
			}
		}
	}
	
	private class EditorPanel {
		
		GeoEdit geoEditor;
		GkEdit gkEditor;
		XyzEdit xyzEditor;
		/**
		 * Field initializers run before the constructor body, so the three buttons exist when the
		 * constructor adds them to their layouts.
		 */
		GpsButton gpsButton = new GpsButton();
		ClearButton clearButton = new ClearButton();
		PasteButton pasteButton = new PasteButton();
		CoordinateEdit currentEditor;
		SystemWidget systemWidget;
		FrameLayout editorFrame;
		
		EditorPanel(Datum defaultSystem, CoordinateRepresentation defaultRepresentation) {
			
			((LinearLayout)findViewById(R.id.coordinatesGpsButtonLayout)).addView(gpsButton);
			((LinearLayout)findViewById(R.id.pasteButtonLayout)).addView(pasteButton);
			((LinearLayout)findViewById(R.id.coordinatesClearButtonLayout)).addView(clearButton);
			
			systemWidget = (SystemWidget)findViewById(R.id.systemWidget);
			editorFrame = (FrameLayout)findViewById(R.id.coordinatesFrameLayout);
			// The listener starts with defaultSystem, matching the setSystem call that follows.
			systemWidget.bind(owner, new SystemChangeListener(defaultSystem), true);
			systemWidget.setRepresentationMode(CoordinateSystemDialog.CoordinateFilter.All);			
			systemWidget.setSystem(defaultSystem);
			systemWidget.setRepresentation(defaultRepresentation);
		}
		
		@SuppressLint("InflateParams")
		void refreshEditor() {
			// On the first call there is no editor yet, so the new one starts editable. Later
			// calls carry the old editor's editable flag over to the new one.
			boolean wasEditable = currentEditor != null ? currentEditor.isEditable() : true ;
			switch( systemWidget.getRepresentation()) {
				case Geodetic:
					// Each editor is inflated only once and then reused. For example, going
					// Geodetic, then Geocentric, then Geodetic again puts the same GeoEdit
					// instance back into the frame. If the requested editor is already current,
					// the swap is skipped but setEditable still runs.
					if (geoEditor == null) {
						geoEditor = (GeoEdit) inflater.inflate(R.layout.edit_coordinates_geo, null);
						geoEditor.setFormats(formats);
					}
					else if (currentEditor == geoEditor)
						break;
					editorFrame.removeAllViews();
					editorFrame.addView(geoEditor);
					currentEditor = geoEditor;
					break;							
				case Geocentric:
					if (xyzEditor == null) {
						// No formats are passed to the geocentric editor, and updateFormats does
						// not touch it either.
						xyzEditor = (XyzEdit) inflater.inflate(R.layout.edit_coordinates_xyz, null);
					}
					else if (currentEditor == xyzEditor)
						break;
					editorFrame.removeAllViews();
					editorFrame.addView(xyzEditor);
					currentEditor = xyzEditor;
					break;
				// Every representation other than Geodetic and Geocentric uses the GkEdit layout.
				default:
					if (gkEditor == null) {
						gkEditor = (GkEdit) inflater.inflate(R.layout.edit_coordinates_gk, null);
						gkEditor.setFormats(formats);
					}
					else if (currentEditor == gkEditor)
						break;
					editorFrame.removeAllViews();
					editorFrame.addView(gkEditor);
					currentEditor = gkEditor; 
					break;
			}
			currentEditor.setEditable(wasEditable);
		}
	}
	EditorPanel editorPanel;
	FormatSettings formats;
	
	/**
	 * Устанавливает новое представление координат
	 * @param newRepresentation - новое представление координат
	 */
	public void setRepresentation(CoordinateRepresentation newRepresentation) {
		// If the widget's setRepresentation returns false, the method returns without touching the
		// editor or the coordinates.
		if (!editorPanel.systemWidget.setRepresentation(newRepresentation))
			return;
		Datum oldSystem = editorPanel.systemWidget.getSystem();
		CoordinateConverter oldCoords = editorPanel.currentEditor.getCoordinate(oldSystem);
		editorPanel.refreshEditor();
		if (oldCoords != null) {
			editorPanel.currentEditor.setCoordinate(oldCoords, oldSystem);
		}
		else {
			editorPanel.currentEditor.reset();
		}
	}
	
	/**
	 * Изменяет текущие представление и систему координат
	 * @param system - новая система координат
	 * @param representation - новое представление
	 */
	public void updateSystemAndRepresentation(CoordinateConverter.Datum system,
			CoordinateRepresentation representation) {
		// The coordinate is captured before setSystem runs, so it is read in the old system and
		// then written back in the new system. The editor is rebuilt only if the representation
		// changed.
		CoordinateConverter oldCoords = editorPanel.currentEditor.getCoordinate(editorPanel.systemWidget.getSystem());
		boolean systemChanged = editorPanel.systemWidget.setSystem(system);
		boolean representationChanged = editorPanel.systemWidget.setRepresentation(representation);
		if (systemChanged || representationChanged) {
			if (representationChanged) {
				editorPanel.refreshEditor();
			}
			if (oldCoords != null) {
				editorPanel.currentEditor.setCoordinate(oldCoords, system);
			}
			else {
				editorPanel.currentEditor.reset();
			}
		}			
	}

	/**
	 * Устанавливает новую систему координат
	 * @param system - новая система координат
	 */
	public void setSystem(CoordinateConverter.Datum system) {
		CoordinateConverter oldCoords = editorPanel.currentEditor.getCoordinate(editorPanel.systemWidget.getSystem());
		// Nothing is rewritten when the widget's setSystem returns false.
		if (editorPanel.systemWidget.setSystem(system)) {
			if (oldCoords != null) {
				editorPanel.currentEditor.setCoordinate(oldCoords, system);
			}
			else {
				editorPanel.currentEditor.reset();
			}
		}
	}

	public void startListening() {
		// The flag guard keeps the GPS button from being removed or added twice. Listening means
		// the button is not among the locator's icon views, and not listening means it is added
		// there.
		if (listening) return;
		listening = true;
		locator.removeIconView(editorPanel.gpsButton);
	}

	public void stopListening() {
		if (!listening) return;
		listening = false;
		locator.addIconView(editorPanel.gpsButton);
	}

	/**
	 * Обновляет формат представления координат
	 */
	public void updateFormats() {
		formats = owner.getSettings().getFormats();
		if (editorPanel.geoEditor != null) editorPanel.geoEditor.setFormats(formats);
		if (editorPanel.gkEditor != null) editorPanel.gkEditor.setFormats(formats);
	}

	/**
	 * Убирает все введённые координаты.
	 */
	public void clearCoordinates() {
		// Dropping the stored fix stops getLocationData from returning it after a clear.
		locationData = null;
		editorPanel.currentEditor.reset();
	}
	
	public CoordinateConverter getCoordinates() {
		// May be null: the other methods in this class treat a null coordinate as "nothing
		// entered".
		return editorPanel.currentEditor.getCoordinate(editorPanel.systemWidget.getSystem());
	}

	/**
	 * Возвращает полученный через GPS фикс, если он есть и координаты не были изменены пользователем, или позицию, созданную из текущих координат
	 */
	public LocationFix getLocationData() {
		// The stored fix is returned only while the editor reports no user edits. For example,
		// after a GPS fix, changing one digit makes isEdited true, so a new User fix is built from
		// the edited fields. That fix has 0, Angle.ZERO, Distance.ZERO and the current time.
		if (locationData != null && !editorPanel.currentEditor.isEdited()) return locationData;
		CoordinateConverter currentCoords = editorPanel.currentEditor.getCoordinate(editorPanel.systemWidget.getSystem());
		if (currentCoords == null) return null;

		return new LocationFix(
			currentCoords, 0, Angle.ZERO, Distance.ZERO,
			LocationFix.FixSource.User,
			System.currentTimeMillis()
		);
	}

	public void setCoordinates(CoordinateConverter coords) {
		// Coordinates set directly replace any stored fix, so getLocationData later builds a User
		// fix from them.
		locationData = null;
		editorPanel.currentEditor.setCoordinate(coords, editorPanel.systemWidget.getSystem());
	}

	/**
	 * Включает или выключает возможность редактирования
	 */
	public void setEditable(boolean editable) {
		editorPanel.currentEditor.setEditable(editable);
		if (!editable) {
			// Any view in this window supplies a usable token for hiding the keyboard; the GPS
			// button is used here.
			inputMethodManager.hideSoftInputFromWindow(editorPanel.gpsButton.getWindowToken(), 0);					
		}
	}

	private LocationFix locationData;
	private boolean listening;
	
	/**
	 * receivedFix must not be null, because its coordinates are read on the next line and then
	 * written in the currently selected system.
	 */
	public void setLocationData(LocationFix receivedFix) {
		locationData = receivedFix;
		editorPanel.currentEditor.setCoordinate(this.locationData.getCoordinates(), editorPanel.systemWidget.getSystem());
	}
	
	/**
	 * Хранилище тостов для {@link CoordinatesEdit}
	 *
	 */
	public static class HintToasts {
		/**
		 * Builds the six toasts once. The buttons and handlers above reach them through
		 * owner.getCoordinatesEditToasts().
		 */
		public HintToasts(Context context, LayoutInflater inflater) {
			gpsHint = new HintToast(context, inflater, R.drawable.ic_action_location_green, R.string.edit_coordinates_gpsbutton_hint);
			pasteHint = new HintToast(context, inflater, R.drawable.ic_action_paste, R.string.edit_coordinates_pastebutton_hint);
			clearHint = new HintToast(context, inflater, R.drawable.ic_action_clear, R.string.edit_coordinates_clearbutton_hint);
			errorHint = new ErrorToast(context, inflater, R.string.edit_coordinates_error);
			outdatedHint = new WarningToast(context, inflater, R.string.edit_coordinates_warning_outdated);
			absenceHint = new ErrorToast(context, inflater, R.string.edit_coordinates_error_absence);
		}
		public final Toast gpsHint;
		public final Toast pasteHint;
		public final Toast clearHint;
		public final Toast errorHint;
		public final Toast outdatedHint;
		public final Toast absenceHint;
	}
}
