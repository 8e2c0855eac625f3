/*
 * Tests MarksFile in both of its formats. Robolectric mounts a temporary folder as external
 * storage, and the files live under its Geodesist subfolder. Each test writes the three marks
 * built in mount, which use the database test's geodetic, projected and cartesian fixes, and reads
 * them back. The .gmrks format must keep ids, names, datums, types and exact coordinates. GPX
 * keeps the WGS84 position and the fix fields checked here. Hand-made files cover the failure
 * results and the handling of malformed or unnamed GPX waypoints.
 */
package isak.geodesist.index;

import static isak.geodesist.index.MarkDatabaseTest.assertSameFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import isak.geodesist.data.LocationFix;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** .gmrks and .gpx files written to and read from the device's Geodesist folder. */
@RunWith(RobolectricTestRunner.class)
public class MarksFileTest {
    @Rule
    public final TemporaryFolder storage = new TemporaryFolder();

    private final List<Waypoint> marks = new ArrayList<>();

    @Before
    public void mount() {
        // Points external storage at the temporary folder and marks it mounted. listFiles with
        // true must then report Success before anything is written.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertSame(MarksFile.Result.Success, MarksFile.listFiles(new ArrayList<MarksFile>(), true));
        LocationFix[] fixes = MarkDatabaseTest.fixes();
        String[] names = {"geo", "gk", "xyz"};
        for (int i = 0; i < 3; i++)
            marks.add(new Waypoint.Builder(names[i], fixes[i]).setId(i + 1).build());
    }

    private List<Waypoint> read(MarksFile file) {
        List<Waypoint> result = new ArrayList<>();
        // Fails the test unless read reports Success, then returns what read appended.
        assertSame(MarksFile.Result.Success, file.read(result));
        return result;
    }

    private File file(String name) {
        // Path of a file directly in the Geodesist folder, used to write or copy raw bytes beside
        // the files MarksFile creates.
        return new File(storage.getRoot(), "Geodesist/" + name);
    }

    @Test
    public void gmrksKeepsEachMarkInItsOwnDatumAndType() throws Exception {
        MarksFile file = new MarksFile("trip", MarksFile.Format.Internal);
        assertSame(MarksFile.Result.Success, file.write(marks));
        List<MarksFile> listed = new ArrayList<>();
        // listFiles with false finds the single written file, and isSameAs matches it to the
        // MarksFile that wrote it.
        MarksFile.listFiles(listed, false);
        assertEquals(1, listed.size());
        assertTrue(listed.get(0).isSameAs(file));

        // Projected marks come back with northing and easting in place (slip 3).
        List<Waypoint> back = read(listed.get(0));
        assertEquals(3, back.size());
        for (int i = 0; i < 3; i++) {
            // The ids set in mount come back unchanged.
            assertEquals(i + 1, back.get(i).getId());
            assertEquals(marks.get(i).getName(), back.get(i).getName());
            assertSameFix(marks.get(i).getLocation(), back.get(i).getLocation());
        }

        // Writing an empty list is reported as WriteError.
        assertSame(MarksFile.Result.WriteError, new MarksFile("empty", MarksFile.Format.Internal).write(new ArrayList<Waypoint>()));
        // A file holding only a leading int of 2 must read as ReadError.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file("v2.gmrks")))) {
            out.writeInt(2);
        }
        assertSame(MarksFile.Result.ReadError, new MarksFile("v2", MarksFile.Format.Internal).read(new ArrayList<Waypoint>()));
        // A good file with its last 5 bytes cut off must also fail with ReadError.
        byte[] bytes = Files.readAllBytes(file("trip.gmrks").toPath());
        Files.write(file("cut.gmrks").toPath(), java.util.Arrays.copyOf(bytes, bytes.length - 5));
        assertSame(MarksFile.Result.ReadError, new MarksFile("cut", MarksFile.Format.Internal).read(new ArrayList<Waypoint>()));
    }

    @Test
    public void gpxKeepsTheWgs84PlaceAndNamesUnnamedPointsAfterTheFile() throws Exception {
        MarksFile file = new MarksFile("trip", MarksFile.Format.GPX);
        // Four marks are written, but the one without a location is skipped, so only three come
        // back.
        marks.add(new Waypoint.Builder(9).build()); // a mark without a location is left out
        assertSame(MarksFile.Result.Success, file.write(marks));
        // The file is located again from its full name, extension included, and read in the GPX
        // format.
        List<Waypoint> back = read(MarksFile.fromFileName("trip.gpx"));
        assertEquals(3, back.size());
        for (int i = 0; i < 3; i++) {
            LocationFix want = marks.get(i).getLocation(), got = back.get(i).getLocation();
            // Both sides are compared in WGS84, and the read fix comes back in WGS84 even for the
            // SK-95, SK-42 and PZ-90.11 originals. Latitude and longitude must match within 1e-10
            // degree, and height within half a millimetre.
            GeodeticPoint p = want.getCoordinates().geodeticOf(Datum.WGS84);
            GeodeticPoint q = got.getCoordinates().geodeticOf(Datum.WGS84);
            assertSame(Datum.WGS84, got.getCoordinates().datum);
            assertEquals(marks.get(i).getName(), back.get(i).getName());
            assertEquals(Angle.toDegrees(p.latitude), Angle.toDegrees(q.latitude), 1e-10);
            assertEquals(Angle.toDegrees(p.longitude), Angle.toDegrees(q.longitude), 1e-10);
            assertEquals(p.height, q.height, 0.0005);
            // Accuracy, source and time must survive the GPX round trip exactly.
            assertEquals(want.getAccuracy(), got.getAccuracy());
            assertSame(want.getSource(), got.getSource());
            assertEquals(want.getTime(), got.getTime());
        }

        // There are four waypoints: one without a name, one with a non-numeric lat, one named, and
        // one with an empty name. The one with the bad lat is dropped, and the two nameless ones
        // are named after the file with numbers #0001 and #0002 in order.
        String gpx = "<?xml version=\"1.0\"?><gpx version=\"1.1\">"
                + "<wpt lat=\"55.5\" lon=\"37.25\"><ele>12.5</ele><time>2023-11-14T22:13:20Z</time></wpt>"
                + "<wpt lat=\"x\" lon=\"1\"><name>bad</name></wpt>"
                + "<wpt lat=\"1\" lon=\"2\"><name>named</name></wpt>"
                + "<wpt lat=\"-1\" lon=\"-2\"><name></name></wpt></gpx>";
        Files.write(file("field.gpx").toPath(), gpx.getBytes(StandardCharsets.UTF_8));
        back = read(new MarksFile("field", MarksFile.Format.GPX));
        assertEquals(3, back.size());
        assertEquals("field #0001", back.get(0).getName());
        assertEquals("named", back.get(1).getName());
        assertEquals("field #0002", back.get(2).getName());
        // The first waypoint keeps its lat and ele, its time element becomes epoch milliseconds,
        // and a point read from GPX counts as a User fix.
        GeodeticPoint first = back.get(0).getLocation().getCoordinates().geodeticOf(Datum.WGS84);
        assertEquals(55.5, Angle.toDegrees(first.latitude), 1e-12);
        assertEquals(12.5, first.height, 0);
        assertEquals(1700000000000L, back.get(0).getLocation().getTime());
        assertSame(LocationFix.FixSource.User, back.get(0).getLocation().getSource());
    }
}
