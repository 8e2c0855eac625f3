/*
 * Tests that the map's marks and their accuracy circles follow the mark database, using helpers
 * from MapScreenTest to store marks, open the map and choose which marks to show. Each test stores
 * marks through the cache, chooses a subset and then reads markers and circles back from the app's
 * GoogleMap. The circle is found at its marker's position, so every check on a circle first needs
 * that marker to exist. One Start instance is shared by each test and stopped afterwards.
 */
package isak.geodesist.ui.overlay;

import static isak.geodesist.ui.calculations.MapScreenTest.cache;
import static isak.geodesist.ui.calculations.MapScreenTest.choose;
import static isak.geodesist.ui.calculations.MapScreenTest.circleAt;
import static isak.geodesist.ui.calculations.MapScreenTest.marker;
import static isak.geodesist.ui.calculations.MapScreenTest.openMap;
import static isak.geodesist.ui.calculations.MapScreenTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix;
import isak.geodesist.index.Waypoint;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.Distance;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the shown marks follow the mark database and the accuracy of their fixes. */
@RunWith(RobolectricTestRunner.class)
public class PlacesMapPresenterTest {
    /**
     * Expected fill colours for the three accuracy classes, compared as exact Android colour ints.
     */
    private static final int GREEN = 0x5500ff00, YELLOW = 0x7fffff00, RED = 0x55ff0000;
    private final Start app = new Start();

    @After
    public void stop() {
        // Stops the app after every test so that the next test starts from its own Start instance.
        app.stop();
    }

    /**
     * Collects marker titles in natural order, so assertions do not depend on the order in which
     * the map returned its markers.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        titles.sort(null);
        return titles;
    }

    private static Circle circleOf(GoogleMap map, String title) {
        // Finds a circle by the marker's position, so a moved marker must take its circle along
        // for this lookup to succeed.
        return circleAt(map, marker(map, title).getPosition());
    }

    @Test
    public void circleColourFollowsTheAccuracyClass() {
        openMap(app);
        // The last argument pins the class boundaries: 9 is green, 10 and 49 are yellow, and 50 is
        // red, so the classes switch at 10 and at 50.
        store("Fine9", 55.1, 37.1, 9);
        store("Medium10", 55.2, 37.2, 10);
        store("Medium49", 55.3, 37.3, 49);
        store("Bad50", 55.4, 37.4, 50);
        choose(app);
        GoogleMap map = app.map();
        assertEquals(GREEN, circleOf(map, "Fine9").getFillColor());
        // The stroke keeps the fill's hue but uses a different colour int; only the green and red
        // strokes are checked.
        assertEquals(0x1100ff00, circleOf(map, "Fine9").getStrokeColor());
        assertEquals(YELLOW, circleOf(map, "Medium10").getFillColor());
        assertEquals(YELLOW, circleOf(map, "Medium49").getFillColor());
        assertEquals(RED, circleOf(map, "Bad50").getFillColor());
        assertEquals(0x11ff0000, circleOf(map, "Bad50").getStrokeColor());
    }

    @Test
    public void shownMarksFollowUpdatesAndDeletionsInTheDatabase() {
        openMap(app);
        Waypoint.Builder alpha = store("Alpha", 55.75, 37.62, 8);
        Waypoint.Builder beta = store("Beta", 55.80, 37.70, 40);
        // Gamma is stored but never chosen, so any change to it must not make it appear on the
        // map.
        Waypoint.Builder gamma = store("Gamma", 10, 10, 5);
        choose(app, "Alpha", "Beta");
        GoogleMap map = app.map();

        LocationFix moved = new LocationFix(CoordinateConverter.ofGeodetic(CoordinateConverter.Datum.WGS84,
                new CoordinateConverter.GeodeticPoint(Angle.fromDegrees(56), Angle.fromDegrees(38), 0)),
                80, Angle.fromRadians(0), Distance.fromMeters(0), LocationFix.FixSource.Network, 0);
        // The update both renames Alpha and moves it to a network fix with a value of 80; the
        // shown marker has to follow both changes.
        assertTrue(cache().updateMark(new Waypoint.Builder(alpha).setName("Alpha2").setLocation(moved).build()));
        // Updating a mark that is not shown still succeeds, but it must not add a marker for it.
        assertTrue(cache().updateMark(new Waypoint.Builder(gamma).setName("Gamma2").build()));
        assertEquals(List.of("Alpha2", "Beta"), titles(map));
        Marker updated = marker(map, "Alpha2");
        assertEquals(new LatLng(56, 38), updated.getPosition());
        // The snippet joins the fix source and its accuracy; it is trimmed before the comparison.
        assertEquals("Network 80 m", updated.getSnippet().trim());
        // The circle radius equals the fix's accuracy in metres: 80 here.
        assertEquals(80.0, circleOf(map, "Alpha2").getRadius(), 0);
        // 80 is at least 50, so the moved mark changes from green to red.
        assertEquals(RED, circleOf(map, "Alpha2").getFillColor());

        assertTrue(cache().deleteMark(beta.getId()));
        assertEquals(List.of("Alpha2"), titles(map));
        // Deleting Beta also removes its circle, leaving one circle for Alpha2.
        assertEquals(1, map.getCircles().size());
        // deleteAll must clear every marker and every circle, not only those of marks that were
        // just touched.
        cache().deleteAll();
        assertTrue(map.getMarkers().isEmpty());
        assertTrue(map.getCircles().isEmpty());
    }

    @Test
    public void theShownSetIsKeptAcrossARestart() {
        openMap(app);
        store("Alpha", 55.75, 37.62, 8);
        store("Beta", 55.80, 37.70, 40);
        store("Gamma", 55.90, 37.80, 5);
        choose(app, "Alpha", "Beta");
        // After a restart, the chosen subset comes back, not every stored mark: Gamma stays
        // hidden.
        app.restart();
        assertEquals(List.of("Alpha", "Beta"), titles(app.map()));
        assertEquals(2, app.map().getCircles().size());
        // Opens the marks dialog, unchecks every mark and confirms, which leaves an empty
        // selection.
        app.tap("ic_action_expand");
        app.tap("ic_action_map_marks");
        app.tap("ic_action_uncheck_all");
        app.tap("ic_action_ok");
        assertTrue(app.map().getMarkers().isEmpty());
        app.restart();
        // The empty selection also survives a restart instead of falling back to showing all
        // marks.
        assertTrue(app.map().getMarkers().isEmpty());
        // With an empty selection, the restart opens no dialog.
        assertNull(app.dialog());
    }
}
