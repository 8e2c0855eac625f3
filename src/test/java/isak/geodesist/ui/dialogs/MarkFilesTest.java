/*
 * Tests exporting and importing mark files in a Geodesist folder inside a temporary directory,
 * which the "storage" system property names. Marks are put straight into the app's mark cache and
 * GPX files are written by hand. Results are checked through toasts, through the list rows between
 * the first name and the toast, and through the files on disk. The tests cover a round trip
 * through both formats, the import file list and its filter, the export name and overwrite checks,
 * and import errors and updating by name.
 */
package isak.geodesist.ui.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.Distance;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Marks exported to and imported from the folder Geodesist of the external storage. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-mdpi")
public class MarkFilesTest {
    @Rule public final TemporaryFolder storage = new TemporaryFolder();
    private final Start app = new Start();
    private File folder;

    @Before
    public void mountStorage() {
        // Set before any test starts the app and cleared in stop, so each test uses its own
        // temporary folder.
        System.setProperty("storage", storage.getRoot().getPath());
        folder = new File(storage.getRoot(), "Geodesist");
        folder.mkdirs();
    }

    @After
    public void stop() {
        app.stop();
        System.clearProperty("storage");
    }

    private void openMarksPage() {
        app.startAccepted();
        app.tap("ic_action_marks");
        app.tap("ic_action_expand");
    }

    private void store(String name, CoordinateConverter coordinates) {
        LocationFix fix = new LocationFix(coordinates, 3, Angle.fromRadians(0), Distance.fromMeters(0),
                LocationFix.FixSource.User, 1600000000000L);
        UiController.getInstance().getMarkDatabase().cache.insertMark(new Waypoint.Builder(name, fix));
        // Lets the list refresh before the next dump is read.
        app.settle();
    }

    private void gpx(String file, String waypoints) throws Exception {
        // Wraps the given wpt elements in a GPX 1.1 document and writes it as UTF-8.
        Files.write(new File(folder, file).toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\">" + waypoints + "</gpx>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The list's rows: from the first name to the toast. */
    private String rows() {
        String dump = app.dump();
        // Needs both a mark name and a toast in the dump; if either is missing, indexOf returns −1
        // and substring throws.
        return dump.substring(dump.indexOf("markNameTextView"), dump.indexOf("toast:"));
    }

    private void checkAll(String toggle) {
        // The first tap enters check mode and the second acts on the checked marks, opening the
        // export dialog or the delete question.
        app.tap(toggle);
        app.tap("ic_action_check_all");
        app.tap(toggle);
    }

    private void importAll(String icon) {
        app.tap("ic_action_import");
        // Opens the file shown with that format icon, checks all of its marks and imports them.
        app.tap(icon);
        app.tap("ic_action_check_all");
        app.tap("ic_action_ok");
    }

    @Test
    public void marksExportedToGmrksAndGpxImportBackWithTheirCoordinates() {
        openMarksPage();
        store("Geo", CoordinateConverter.ofGeodetic(Datum.WGS84, new CoordinateConverter.GeodeticPoint(0.97, 0.65, 150)));
        // Y is stored as −100 000 and is shown later as 400 000, that is, with 500 000 added.
        store("Gk", CoordinateConverter.ofProjected(Datum.SK42, new CoordinateConverter.ProjectedPoint((byte) 7, 6160000, -100000, 120)));
        store("Xyz", CoordinateConverter.ofCartesian(Datum.PZ9011, new CoordinateConverter.CartesianPoint(2872158.291, 2197010.897, 5236532.334)));
        String before = rows();
        checkAll("ic_action_export");
        assertTrue(app.dump().contains("countTextView: 3 marks to export\n"));
        app.type("nameEditText", "trip");
        app.tap("positiveButton");
        assertEquals("Marks exported.", app.lastToast());
        checkAll("ic_action_export");
        app.type("nameEditText", "trip");
        app.tap("formatButton");
        app.tap("GPX (.gpx)");
        // Deleting after the export empties the list, which the next assertion checks.
        app.tap("deleteCheckBox");
        app.tap("positiveButton");
        assertTrue(new File(folder, "trip.gmrks").isFile() && new File(folder, "trip.gpx").isFile());
        assertFalse(app.dump().contains("markNameTextView"));

        app.tap("ic_action_orderable_field");
        // Sorting by name gives the imported rows a fixed order to compare with the list from
        // before the export.
        app.tap("Name");
        importAll("ic_marks_file_internal");
        assertEquals(before, rows());
        app.tap("Gk");
        assertTrue(app.dump().contains("gkXTextView: 6 160 000.000 m\nY\ngkYTextView: 400 000.000 m"));
        app.back();
        checkAll("ic_action_delete");
        app.tap("positiveButton");
        importAll("ic_marks_file_gpx");
        // After the deletion every GPX mark is new, so all three count as added.
        assertEquals("Added: 3\n", app.lastToast());
        assertEquals(before, rows());
    }

    @Test
    public void importListsFilesFiltersThemAndAddsTheCheckedMarks() throws Exception {
        gpx("hand.gpx", "<wpt lat=\"59.9386\" lon=\"30.3141\"><ele>5</ele><name>Hermitage</name></wpt>"
                + "<wpt lat=\"-33.8568\" lon=\"151.2153\"><name>Opera</name></wpt>"
                + "<wpt lat=\"48.8584\" lon=\"2.2945\"><ele>35.5</ele></wpt>");
        gpx("notes.gpx", "<wpt lat=\"1\" lon=\"2\"><name>Note</name></wpt>");
        openMarksPage();
        app.tap("ic_action_import");
        String files = app.dump();
        // Each file row shows its format icon, its name without the extension and a time made of
        // two parts without spaces; hand is listed before notes.
        assertTrue(files, files.matches("(?s).*<ic_marks_file_gpx>\nnameTextView: hand\ntimeTextView: \\S+ \\S+\n"
                + "formatImageView: <ic_marks_file_gpx>\nnameTextView: notes\n.*"));
        app.type("searchEditText", "ha");
        // The test waits a second before checking that the filter has left out notes.
        app.waitSeconds(1);
        assertFalse(app.dump().contains("notes"));
        app.tap("hand");
        // The waypoint without a name is named after its file plus a four-digit number.
        assertTrue(app.dump().contains("markNameTextView: hand #0001"));
        app.tap("Opera");
        app.tap("hand #0001");
        app.tap("ic_action_ok");
        assertEquals("Added: 2\n", app.lastToast());
        String list = rows();
        assertTrue(list, list.contains("markNameTextView: Opera"));
        assertTrue(list, list.contains("markNameTextView: hand #0001"));
        // 0.8584° × 60 = 51.504', and 0.504' × 60 = 30.24".
        assertTrue(list, list.contains("geoLatitudeTextView: N 48° 51' 30.24\""));
        // Hermitage was left unchecked, so it is not added.
        assertFalse(list, list.contains("Hermitage"));
    }

    @Test
    public void exportRefusesAnEmptyNameAndAsksBeforeOverwriting() throws Exception {
        openMarksPage();
        store("Geo", CoordinateConverter.ofGeodetic(Datum.WGS84, new CoordinateConverter.GeodeticPoint(0.97, 0.65, 150)));
        File file = new File(folder, "trip.gmrks");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        checkAll("ic_action_export");
        assertTrue(app.dump().contains("countTextView: 1 mark to export\n"));
        app.tap("positiveButton");
        assertEquals("Enter a file name.", app.lastToast());
        app.type("nameEditText", "trip");
        app.tap("positiveButton");
        assertTrue(app.dump().contains("messageTextView: The file exists. Replace it?"));
        app.tap("Cancel");
        // Cancel on the replace question leaves the old three bytes untouched.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        app.tap("positiveButton");
        app.tap("Replace");
        assertEquals("Marks exported.", app.lastToast());
        assertTrue(file.length() > 3);
        assertTrue(app.dump().startsWith("[MainActivity]"));
    }

    @Test
    public void importSaysWhenFilesAreMissingUnreadableOrEmptyAndOverwritesMarksByName() throws Exception {
        // With the folder gone, the import finds no files at all.
        folder.delete();
        openMarksPage();
        app.tap("ic_action_import");
        assertEquals("No mark files found.", app.lastToast());
        Files.write(new File(folder, "bad.gmrks").toPath(), "garbage".getBytes(StandardCharsets.UTF_8));
        gpx("empty.gpx", "");
        gpx("opera.gpx", "<wpt lat=\"-33.8568\" lon=\"151.2153\"><name>Opera</name></wpt>");
        store("Opera", CoordinateConverter.ofGeodetic(Datum.WGS84, new CoordinateConverter.GeodeticPoint(0.97, 0.65, 150)));
        app.tap("ic_action_import");
        app.tap("bad");
        assertEquals("The file cannot be read.", app.lastToast());
        app.tap("empty");
        assertEquals("The file has no marks.", app.lastToast());
        app.tap("opera");
        app.tap("ic_action_ok");
        // Confirming a file without checking any of its marks is refused.
        assertEquals("No marks selected.", app.lastToast());
        app.tap("opera");
        app.tap("Opera");
        app.tap("ic_action_ok");
        // A mark named Opera already exists, so the imported one overwrites it instead of adding a
        // second.
        assertEquals("Updated: 1\n", app.lastToast());
        String list = rows();
        assertEquals(list, 1, list.split("markNameTextView").length - 1);
        // 0.8568° × 60 = 51.408', and 0.408' × 60 = 24.48"; the negative latitude shows as south.
        assertTrue(list, list.contains("geoLatitudeTextView: S 33° 51' 24.48\""));
    }
}
