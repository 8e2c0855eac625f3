/*
 * Tests the Marks page from a fresh start with its tools expanded. Marks are entered through the
 * new-mark form, and the list is read back from the dump, either as raw text or as names in order
 * with checked rows starred. The tests cover entry as Gauss–Krüger or from a live fix, the detail
 * page in every datum, the context menu, a sort order that survives a restart, and deleting in
 * check mode.
 */
package isak.geodesist.ui.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Marks page's jobs, driven as a user does from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class MarksPageTest {
    private final Start app = new Start();

    @Before
    public void openMarksPage() {
        // Each test starts here with the privacy policy already accepted and the page's tools
        // expanded.
        app.startAccepted();
        app.tap("ic_action_marks");
        app.tap("ic_action_expand");
    }

    @After
    public void stop() {
        app.stop();
    }

    /** New mark typed in decimal degrees (WGS-84). */
    static void newMark(Start app, String name, String lat, String lon) {
        app.tap("ic_action_marks_new");
        app.type("markNameEditText", name);
        app.tap("geoDegrRadioButton");
        app.type("geoLatitudeDegrEditText", lat);
        app.type("geoLongitudeDegrEditText", lon);
        app.tap("Save");
    }

    /** The names the list shows, in order; a checked row's name is prefixed by "*". */
    static List<String> names(Start app) {
        List<String> names = new ArrayList<>();
        // A "[x]" line marks the next name as checked. The flag resets after every name, so a
        // check counts only for its own row.
        boolean checked = false;
        for (String line : app.dump().split("\n")) {
            if (line.equals("[x]")) checked = true;
            if (line.startsWith("markNameTextView: ")) {
                // 18 is the length of "markNameTextView: ".
                names.add((checked ? "*" : "") + line.substring(18));
                checked = false;
            }
        }
        return names;
    }

    @Test
    public void newMarkTypedAsGkOrTakenFromFixIsStoredAndListed() {
        app.tap("ic_action_marks_new");
        app.type("markNameEditText", "Gk");
        app.tap("representationButton");
        app.tap("Gauss–Krüger");
        app.tap("systemButton");
        app.tap("SK-42");
        app.type("gkZoneEditText", "7");
        app.type("gkXEditText", "6160000");
        app.type("gkYEditText", "400000");
        app.tap("Save");
        app.fix(55.75, 37.62, 140, 5, 0, 0, "gps");
        app.tap("ic_action_marks_new");
        app.type("markNameEditText", "Fix");
        // The fix just fed makes the location icon green, and tapping it in the form takes the
        // fix's position for the new mark.
        app.tap("ic_action_location_green");
        app.tap("Save");
        String list = app.dump();
        assertEquals("Mark saved.", app.lastToast());
        // Until a sort field is chosen, the list keeps creation order.
        assertEquals(Arrays.asList("Gk", "Fix"), names(app));
        assertTrue(list, list.contains("geoLatitudeTextView: N 55° 33' 9.52688\"")); // SK-42 point shown in WGS-84
        // 0.62° × 60 = 37.2', which gives 37° 37' 12"; 55.75° gives 45' 0".
        assertTrue(list, list.contains("geoLatitudeTextView: N 55° 45' 0\"\nLongitude\ngeoLongitudeTextView: E 37° 37' 12\""));
    }

    @Test
    public void tappingAMarkShowsItsCoordinatesInEveryDatum() {
        newMark(app, "Alpha", "55.5", "37.25");
        app.tap("Alpha");
        String info = app.dump();
        assertTrue(info, info.contains("markNameTextView: Alpha"));
        assertTrue(info, info.contains("locationProviderTextView: User"));
        for (String datum : new String[] {"WGS-84", "PZ-90", "PZ-90.02", "PZ-90.11", "SK-42", "SK-95", "GSK-2011"}) {
            // Each of the seven datums gets its own geodetic block. The two counts below check
            // that each also gets a Gauss–Krüger and a geocentric block; a split's length minus
            // one is the number of occurrences.
            assertTrue(datum, info.contains("locationSystemTextView: " + datum + "\ntitleTextView: Geodetic"));
        }
        assertEquals(7, info.split("titleTextView: Gauss–Krüger").length - 1);
        assertEquals(7, info.split("xyzZTextView").length - 1);
        assertTrue(info, info.contains("geoLatitudeTextView: N 55° 30' 0\"\nLongitude\ngeoLongitudeTextView: E 37° 15' 0\""));
    }

    @Test
    public void contextMenuCopiesRenamesEditsAndDeletes() {
        newMark(app, "Alpha", "55.5", "37.25");
        app.longPress("Alpha");
        app.tap("Copy");
        assertEquals("Copied.", app.lastToast());
        app.tap("ic_action_marks_new");
        app.type("markNameEditText", "Pasted");
        app.tap("ic_action_paste");
        app.tap("Save");
        assertEquals(Arrays.asList("Alpha", "Pasted"), names(app));
        // Both marks show the same latitude, so the paste carried the copied coordinates.
        assertEquals(2, app.dump().split("geoLatitudeTextView: N 55° 30' 0\"").length - 1);

        app.longPress("Alpha");
        app.tap("Rename");
        app.type("markNameEditText", "Bravo");
        app.tap("positiveButton");
        assertEquals(Arrays.asList("Bravo", "Pasted"), names(app));

        app.longPress("Pasted");
        app.tap("Edit");
        assertTrue(app.dump().contains("titleTextView: Edit mark\nmarkNameEditText: Pasted"));
        app.type("geoAltitudeEditText", "250");
        app.tap("Save");
        assertEquals("Mark updated.", app.lastToast());
        // Altitude is shown with three decimals.
        assertTrue(app.dump().contains("geoAltitudeTextView: 250.000 m"));

        app.longPress("Bravo");
        app.tap("Delete");
        assertTrue(app.dump().contains("titleTextView: Delete this mark?\nmessageTextView: Bravo"));
        app.tap("positiveButton");
        assertEquals(Arrays.asList("Pasted"), names(app));
        assertEquals("Mark deleted.", app.lastToast());
    }

    @Test
    public void sortFieldAndDirectionReorderTheListAndOutlastARestart() {
        newMark(app, "Bravo", "55", "37");
        newMark(app, "Charlie", "56", "38");
        newMark(app, "Alpha", "57", "39");
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), names(app));
        app.tap("ic_action_orderable_field");
        app.tap("Name");
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), names(app));
        app.tap("ic_action_order_asc");
        // Tapping the ascending icon flips the order to descending.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(app));
        app.restart();
        // The field and direction are kept across the restart, and the icon shows descending once
        // the tools are expanded again.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), names(app));
        app.tap("ic_action_expand");
        assertTrue(app.dump().contains("<ic_action_order_desc>"));
    }

    @Test
    public void deleteToggleChecksMarksAsksWithTheCountAndDeletes() {
        newMark(app, "Alpha", "55", "37");
        newMark(app, "Bravo", "56", "38");
        newMark(app, "Charlie", "57", "39");
        // The first tap enters check mode. A second tap on the same icon, once rows are checked,
        // asks for confirmation and names the count.
        app.tap("ic_action_delete");
        app.tap("ic_action_check_all");
        assertEquals(Arrays.asList("*Alpha", "*Bravo", "*Charlie"), names(app));
        app.tap("ic_action_uncheck_all");
        app.tap("Alpha");
        app.tap("Charlie");
        assertEquals(Arrays.asList("*Alpha", "Bravo", "*Charlie"), names(app));
        app.tap("ic_action_delete");
        assertTrue(app.dump().contains("messageTextView: 2 marks will be deleted."));
        app.tap("positiveButton");
        assertEquals(Arrays.asList("Bravo"), names(app));
        assertEquals("Marks deleted.", app.lastToast());

        app.tap("ic_action_delete");
        app.tap("Bravo");
        // Back leaves check mode without deleting the checked row, and the check-all button goes
        // away.
        app.back();
        assertEquals(Arrays.asList("Bravo"), names(app));
        assertTrue(!app.dump().contains("ic_action_check_all"));
    }
}
