/*
 * Exercises MarkDatabase through its cache. Inserts, updates, deletes, clears and imports are
 * checked in four places: the cache's MarkIndex, a fresh loadMarks from the table, the toast text
 * read through Start, and the events the MarkListener records in order. The fixes() and
 * assertSameFix helpers are shared with MarksFileTest. They check that a mark's datum, coordinate
 * type, own coordinates and fix fields survive storage exactly.
 */
package isak.geodesist.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.CartesianPoint;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;
import isak.geodesy.Distance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarkDatabaseTest {
    /**
     * Each test opens its own database on the Robolectric application and closes it in the After
     * hook.
     */
    private final MarkDatabase db = new MarkDatabase(RuntimeEnvironment.getApplication());
    /**
     * Each listener callback appends one line here, so the final assertion checks both which calls
     * happened and their order.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void close() {
        db.close();
    }

    /**
     * The fixes differ only in coordinates and time. The other fields are shared constants that
     * assertSameFix compares exactly.
     */
    static LocationFix fix(CoordinateConverter where, long time) {
        return new LocationFix(where, 7, Angle.fromRadians(0.25), Distance.fromMeters(3.5),
                LocationFix.FixSource.Satellites, time);
    }

    /** A geodetic SK-95, a projected (GK) SK-42 and a cartesian PZ-90.11 fix. */
    static LocationFix[] fixes() {
        return new LocationFix[] {
            fix(CoordinateConverter.ofGeodetic(Datum.SK95, new GeodeticPoint(0.97, 0.65, 150.25)), 1000),
            fix(CoordinateConverter.ofProjected(Datum.SK42, new ProjectedPoint((byte) 7, 6180000.5, 12345.6, 140)), 2000),
            fix(CoordinateConverter.ofCartesian(Datum.PZ9011, new CartesianPoint(2849875.4, 2195935.9, 5249088.7)), 3000)};
    }

    /** The coordinates in the point's own datum and type. */
    static double[] own(CoordinateConverter c) {
        // Reads the point back in the datum and coordinate type it was created with, so no
        // conversion runs and an exact comparison is possible. Any type other than Gk or Xyz is
        // read as geodetic.
        switch (c.coordinateType) {
            case Gk: ProjectedPoint p = c.projectedOf(c.datum); return new double[] {p.zone, p.northing, p.easting, p.height};
            case Xyz: CartesianPoint x = c.cartesianOf(c.datum); return new double[] {x.x, x.y, x.z};
            default: GeodeticPoint g = c.geodeticOf(c.datum); return new double[] {g.latitude, g.longitude, g.height};
        }
    }

    /** Same datum, type and stored coordinates, and the same fix fields. */
    static void assertSameFix(LocationFix expected, LocationFix actual) {
        assertSame(expected.getCoordinates().datum, actual.getCoordinates().datum);
        assertSame(expected.getCoordinates().coordinateType, actual.getCoordinates().coordinateType);
        // A tolerance of 0 demands identical values, so any round trip through another datum or
        // type fails here.
        assertArrayEquals(own(expected.getCoordinates()), own(actual.getCoordinates()), 0);
        assertEquals(expected.getAccuracy(), actual.getAccuracy());
        assertEquals(expected.getBearing().radians, actual.getBearing().radians, 0);
        assertEquals(expected.getSpeed().meters, actual.getSpeed().meters, 0);
        assertSame(expected.getSource(), actual.getSource());
        assertEquals(expected.getTime(), actual.getTime());
    }

    /**
     * The import test calls this only after its setup insert, so that insert is not recorded.
     */
    private void listen() {
        db.cache.addListener(new MarkDatabase.MarkListener() {
            public void onInserted(Collection<Waypoint> inserted) { events.add("inserted " + names(inserted)); }
            public void onUpdated(Collection<Waypoint> updated) { events.add("updated " + names(updated)); }
            public void onDeleted(long[] ids) { events.add("deleted " + Arrays.toString(ids)); }
            public void onCleared() { events.add("cleared"); }
        });
    }

    private static String names(Collection<Waypoint> marks) {
        return marks.stream().map(Waypoint::getName).collect(Collectors.joining(","));
    }

    private Waypoint.Builder insert(String name, LocationFix fix) {
        Waypoint.Builder builder = new Waypoint.Builder(name, fix);
        // On success insertMark fills in the builder's id, which callers read back from the
        // returned builder.
        assertTrue(db.cache.insertMark(builder));
        return builder;
    }

    private static String toast() {
        // A new Start is created here only to reach lastToast.
        return new Start().lastToast();
    }

    @Test
    public void insertUpdateAndDeleteReachTheTableTheCacheAndTheListeners() {
        listen();
        LocationFix[] fixes = fixes();
        String[] names = {"geo", "gk", "xyz"};
        for (int i = 0; i < 3; i++)
            assertEquals(i + 1, insert(names[i], fixes[i]).getId());
        assertEquals("Mark saved.", toast());

        // The table gives back each mark as stored: datum, type and its own coordinates.
        MarkIndex stored = db.loadMarks(null);
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], stored.getById(i + 1).getName());
            assertSameFix(fixes[i], stored.getById(i + 1).getLocation());
        }

        // Mark 2 is renamed "a" and moved to the first fix. "a" now sorts first by name ascending,
        // ahead of "geo" and "xyz".
        assertTrue(db.cache.updateMark(new Waypoint.Builder(stored.getById(2)).setName("a").setLocation(fixes[0]).build()));
        assertEquals("Mark updated.", toast());
        assertEquals("a", db.cache.marks.getIndex(MarkIndex.SortSpec.SortField.Name)
                .getMark(MarkIndex.SortSpec.SortOrder.Ascending, 0).getName());
        // Reloading from the table confirms that the update was stored, not only applied to the
        // cache.
        stored = db.loadMarks(stored);
        assertEquals("a", stored.getById(2).getName());
        assertSameFix(fixes[0], stored.getById(2).getLocation());
        // Updating id 42, which was never inserted, fails with the database error toast and adds
        // no event.
        assertFalse(db.cache.updateMark(MarkIndexTest.mark(42, "none", 0)));
        assertEquals("Mark database error.", toast());

        assertTrue(db.cache.deleteMark(1));
        assertEquals("Mark deleted.", toast());
        // A second delete of the same id returns false, and no extra deleted event appears in the
        // final list.
        assertFalse(db.cache.deleteMark(1));
        // Of 2, 3 and the missing 9, two go; the missing one is reported as an error.
        assertArrayEquals(new long[] {2, 3}, db.cache.deleteMarks(new long[] {2, 9, 3}));
        assertEquals("Mark database error.", toast());
        assertEquals(0, db.cache.marks.count());
        assertEquals(0, db.loadMarks(null).count());
        insert("again", fixes[1]);
        // deleteAll returns the number of marks removed, 1 here, and fires onCleared rather than
        // onDeleted.
        assertEquals(1, db.cache.deleteAll());
        assertEquals("Marks deleted.", toast());

        assertEquals(Arrays.asList("inserted geo", "inserted gk", "inserted xyz", "updated a", "deleted [1]",
                "deleted [2, 3]", "inserted again", "cleared"), events);
    }

    @Test
    public void importMatchesByNameAndOverwritesOrSkips() {
        LocationFix[] fixes = fixes();
        // "A" is inserted before listen, so its insert is not in the events list.
        long a = insert("A", fixes[0]).getId();
        listen();
        List<Waypoint> file = Arrays.asList(MarkIndexTest.mark(100, "A", 5), MarkIndexTest.mark(101, "B", 6),
                MarkIndexTest.mark(102, "B", 7));

        // Without overwrite, a name that already exists is skipped. The file's "A" is skipped and
        // the first "B" is added. The second "B" is skipped because the first one now holds the
        // name. That gives Added 1 and Skipped 2.
        db.cache.importMarks(file, false);
        assertEquals("Added: 1\nSkipped: 2", toast());
        assertEquals(2, db.cache.marks.count());
        assertSameFix(fixes[0], db.cache.marks.getByName("A").getLocation());
        assertEquals(6, db.cache.marks.getByName("B").getLocation().getTime());

        // With overwrite, each of the three entries updates the mark carrying its name. "B" is
        // written twice and ends with time 7, nothing new is inserted, and the count stays at 2.
        db.cache.importMarks(file, true);
        assertEquals("Updated: 3\n", toast());
        assertEquals(2, db.loadMarks(null).count());
        // Overwritten in place: same id, the file's fix, the last "B" winning.
        Waypoint overwritten = db.loadMarks(null).getByName("A");
        assertEquals(a, overwritten.getId());
        assertSameFix(file.get(0).getLocation(), overwritten.getLocation());
        assertEquals(7, db.cache.marks.getByName("B").getLocation().getTime());
        // The file's own id 100 is never used. Marks keep the ids the database gave them.
        assertNull(db.cache.marks.getById(100));

        // The whole second import arrives as one updated event that lists all three entries,
        // duplicates included.
        assertEquals(Arrays.asList("inserted B", "updated A,B,B"), events);
    }
}
