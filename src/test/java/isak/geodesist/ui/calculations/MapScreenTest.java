/*
 * Tests the map page through Start as a user would. Each test opens the map, puts marks straight
 * into the app's mark cache, chooses them in the marks dialog and then reads the GoogleMap's
 * markers, circles, camera and flags. Several tests stop the app and open it again to check that
 * the map type, the layer toggles and the camera survive a restart. The helpers are public and
 * static, so any test can reach the map and the cache the same way.
 */
package isak.geodesist.ui.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix;
import isak.geodesist.index.MarkDatabase;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.Distance;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map page's jobs, driven through the start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    /** Starts the app (or starts it again), closes the first-start dialogs and opens the map page's tools. */
    public static void openMap(Start app) {
        app.start();
        // Runs at most four rounds. While a dialog is up, it ticks the privacy policy if that box
        // is still unchecked and otherwise taps outside to dismiss the dialog. The bound stops a
        // dialog that never closes from looping forever.
        for (int i = 0; i < 4 && app.dialog() != null; i++) {
            app.tap(app.dump().contains("[ ] I accept the privacy policy") ? "I accept the privacy policy" : "outside");
        }
        app.tap("ic_action_map");
        // The tools are expanded only when they are collapsed, so calling this again after a
        // restart does not fold them away.
        if (app.dump().contains("<ic_action_expand>")) app.tap("ic_action_expand");
    }

    public static MarkDatabase.MarkCache cache() {
        // Reached through the UiController singleton, so this is the same cache the running app
        // lists from.
        return UiController.getInstance().getMarkDatabase().cache;
    }

    /** Stores a satellite-sourced mark through the app's own cache. */
    public static Waypoint.Builder store(String name, double lat, double lon, int accuracy) {
        // Altitude is 100 m, bearing and speed are zero and the time is fixed; only the name,
        // position and accuracy vary between calls.
        Waypoint.Builder mark = new Waypoint.Builder().setName(name).setLocation(new LocationFix(
                CoordinateConverter.ofGeodetic(CoordinateConverter.Datum.WGS84, new CoordinateConverter.GeodeticPoint(
                        Angle.fromDegrees(lat), Angle.fromDegrees(lon), 100)),
                accuracy, Angle.fromRadians(0), Distance.fromMeters(0), LocationFix.FixSource.Satellites, 1_700_000_000_000L));
        // insertMark must report success, so storing the same name twice in one test fails here.
        assertTrue(cache().insertMark(mark));
        return mark;
    }

    /** Opens the marks choice, checks all marks (or taps the named rows) and confirms. */
    public static void choose(Start app, String... names) {
        app.tap("ic_action_map_marks");
        // With no names, the whole list is checked; named rows are tapped instead, which checks
        // them one by one.
        if (names.length == 0) app.tap("ic_action_check_all");
        for (String name : names) app.tap(name);
        app.tap("ic_action_ok");
    }

    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        return null;
    }

    public static Circle circleAt(GoogleMap map, LatLng center) {
        // Matches by exact LatLng equality, so a mark's accuracy circle is found only if it sits
        // at exactly the marker's position.
        for (Circle circle : map.getCircles()) if (center.equals(circle.getCenter())) return circle;
        return null;
    }

    @Test
    public void mapTypeChoiceIsSetOnTheMapAndKept() {
        openMap(app);
        // GoogleMap type constants: 1 is normal and 4 is hybrid.
        assertEquals(1, app.map().getMapType());
        app.tap("ic_action_map_type");
        assertTrue(app.dump().contains("[ ] None\ntext1: [x] Normal\ntext1: [ ] Hybrid\ntext1: [ ] Satellite\ntext1: [ ] Terrain"));
        app.tap("Hybrid");
        assertNull(app.dialog());
        assertEquals(4, app.map().getMapType());
        app.stop();
        openMap(app);
        assertEquals(4, app.map().getMapType());
    }

    @Test
    public void myLocationAndAccuracyTogglesSetTheMapAndAreKept() {
        openMap(app);
        store("Alpha", 55.75, 37.62, 8);
        choose(app);
        assertTrue(app.map().isMyLocationEnabled());
        assertTrue(app.map().getCircles().get(0).isVisible());
        app.tap("ic_action_my_location");
        app.tap("ic_action_map_accuracy");
        assertFalse(app.map().isMyLocationEnabled());
        assertFalse(app.map().getCircles().get(0).isVisible());
        // Both toggles were turned off before the stop, so they must still read off after
        // reopening; tapping them again turns both back on.
        app.stop();
        openMap(app);
        assertFalse(app.map().isMyLocationEnabled());
        assertFalse(app.map().getCircles().get(0).isVisible());
        app.tap("ic_action_my_location");
        app.tap("ic_action_map_accuracy");
        assertTrue(app.map().isMyLocationEnabled());
        assertTrue(app.map().getCircles().get(0).isVisible());
    }

    @Test
    public void chosenMarksBecomeMarkersWithCirclesTheCameraFitsThemAndATapOpensTheMark() {
        openMap(app);
        store("Alpha", 55.75, 37.62, 8);
        store("Beta", 55.80, 37.70, 40);
        store("Gamma", 10, 10, 5);
        // Gamma is stored but left unchecked, so it gets no marker and takes no part in the camera
        // fit.
        choose(app, "Alpha", "Beta");
        GoogleMap map = app.map();
        assertEquals(2, map.getMarkers().size());
        Marker alpha = marker(map, "Alpha");
        assertEquals("Satellites 8 m", alpha.getSnippet().trim());
        assertEquals(55.75, alpha.getPosition().latitude, 1e-9);
        assertEquals(37.62, alpha.getPosition().longitude, 1e-9);
        assertEquals(8.0, circleAt(map, alpha.getPosition()).getRadius(), 0);
        assertEquals(40.0, circleAt(map, marker(map, "Beta").getPosition()).getRadius(), 0);
        // The camera centres between the two chosen marks: (55.75 + 55.80) / 2 = 55.775 and (37.62
        // + 37.70) / 2 = 37.66.
        assertEquals(55.775, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(37.66, map.getCameraPosition().target.longitude, 1e-9);
        app.tapMarker("Beta");
        assertTrue(app.dump().contains("markNameTextView: Beta"));
    }

    @Test
    public void aMapTapPlacesThePinAndTheNamedMarkIsStoredAndShownWhileBackLeavesPinMode() {
        openMap(app);
        app.tapMap(55.70, 37.50);
        // Outside pin mode, a map tap adds nothing.
        assertTrue(app.map().getMarkers().isEmpty());
        app.tap("ic_action_map_new_mark");
        app.tapMap(55.70, 37.50);
        // In pin mode each tap moves the single pin instead of adding one, so only the last place
        // tapped is kept.
        app.tapMap(55.71, 37.55);
        assertEquals(1, app.map().getMarkers().size());
        assertEquals(new LatLng(55.71, 37.55), marker(app.map(), "\u2295").getPosition());
        // A second tap on the same button while a pin is placed opens the save dialog for the pin.
        app.tap("ic_action_map_new_mark");
        assertTrue(app.dump().contains("titleTextView: Save as a mark"));
        app.type("markNameEditText", "Pinned");
        app.tap("positiveButton");
        assertNull(app.dialog());
        Waypoint stored = cache().marks.getByName("Pinned");
        assertEquals(55.71, Angle.toDegrees(stored.getLocation().getCoordinates()
                .geodeticOf(CoordinateConverter.Datum.WGS84).latitude), 1e-9);
        List<Marker> markers = app.map().getMarkers();
        assertEquals(1, markers.size());
        // The saved mark's marker takes the pin's place, so there is still only one marker.
        assertEquals(new LatLng(55.71, 37.55), marker(app.map(), "Pinned").getPosition());
        assertFalse(app.map().getCircles().get(0).isVisible());

        app.tap("ic_action_map_new_mark");
        app.tapMap(55.60, 37.40);
        // Back leaves pin mode but stays on the map page, so the next map tap places nothing.
        app.back();
        assertEquals(1, app.map().getMarkers().size());
        app.tapMap(55.60, 37.40);
        assertEquals(1, app.map().getMarkers().size());
        assertTrue(app.dump().contains("captionTextView: Map"));
    }

    @Test
    public void theCameraIsKeptAcrossARestart() {
        openMap(app);
        store("Alpha", 55.75, 37.62, 8);
        store("Beta", 55.80, 37.70, 40);
        choose(app);
        app.stop();
        openMap(app);
        // The tolerance is looser than right after choosing, to allow for rounding in the restored
        // camera.
        assertEquals(55.775, app.map().getCameraPosition().target.latitude, 1e-5);
        assertEquals(37.66, app.map().getCameraPosition().target.longitude, 1e-5);
    }
}
