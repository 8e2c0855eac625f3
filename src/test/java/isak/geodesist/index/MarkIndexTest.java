/*
 * Tests MarkIndex, the in-memory set of marks kept sorted by id, name and fix time, with each
 * order readable from either end. It also tests Selections, which hold selected marks against one
 * sort field and must stay on the same marks as the index changes. The mark helper, also used by
 * the database test, builds a WGS84 User mark in which only id, name and fix time vary.
 */
package isak.geodesist.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import isak.geodesist.data.LocationFix;
import isak.geodesist.index.MarkIndex.Selection;
import isak.geodesist.index.MarkIndex.SortSpec.SortField;
import isak.geodesist.index.MarkIndex.SortSpec.SortOrder;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.Distance;

import java.util.Arrays;

import org.junit.Test;

public class MarkIndexTest {

    static Waypoint mark(long id, String name, long fixTime) {
        // Every mark shares the same place and the same other fix fields, so the orders depend
        // only on id, name and time.
        LocationFix fix = new LocationFix(CoordinateConverter.ofGeodetic(Datum.WGS84, new GeodeticPoint(1, 0.5, 10)),
                5, Angle.ZERO, Distance.ZERO, LocationFix.FixSource.User, fixTime);
        return new Waypoint.Builder(name, fix).setId(id).build();
    }

    /** Names in the order the field's index shows them. */
    private static String order(MarkIndex index, SortField field, SortOrder order) {
        StringBuilder names = new StringBuilder();
        // Walks positions 0 to count-1 of the field's index in the given order. In descending
        // order, position 0 is the last mark of the ascending order.
        for (int i = 0; i < index.count(); i++)
            names.append(index.getIndex(field).getMark(order, i).getName()).append(' ');
        return names.toString().trim();
    }

    /** Ids 1..3 named b, A, c with fix times 30, 10, 20. */
    private static MarkIndex three() {
        MarkIndex index = new MarkIndex();
        // The marks go in as ids 2, 3, 1, so the Id and Name orders both differ from insertion
        // order.
        index.add(mark(2, "A", 10));
        index.add(mark(3, "c", 20));
        index.add(mark(1, "b", 30));
        return index;
    }

    @Test
    public void sortsByIdNameAndTimeBothWays() {
        MarkIndex index = three();
        assertEquals("b A c", order(index, SortField.Id, SortOrder.Ascending));
        assertEquals("c A b", order(index, SortField.Id, SortOrder.Descending));
        assertEquals("A b c", order(index, SortField.Name, SortOrder.Ascending));
        assertEquals("c b A", order(index, SortField.Name, SortOrder.Descending));
        assertEquals("A c b", order(index, SortField.Time, SortOrder.Ascending));
        assertEquals("b c A", order(index, SortField.Time, SortOrder.Descending));

        // Name lookups sort without case but match with it.
        assertTrue(index.containsName("c"));
        assertFalse(index.containsName("C"));
        assertNull(index.getByName("a"));
        // A name counts as taken when another id holds it exactly. "A", held by id 2, is taken for
        // id 3 but free for id 2 itself.
        assertTrue(index.isNameTakenByOther("A", 3));
        assertFalse(index.isNameTakenByOther("A", 2));

        // The unknown id 99 is ignored, and the remaining orders close up around the gap left by
        // id 3.
        index.removeByIds(new long[] {3, 99});
        assertEquals("A b", order(index, SortField.Name, SortOrder.Ascending));
        assertEquals("b A", order(index, SortField.Time, SortOrder.Descending));
        assertNull(index.getById(3));
    }

    @Test
    public void selectionFollowsItsMarksThroughInsertsRemovalsAndResorting() {
        MarkIndex index = three();
        Selection byName = index.createSelection(SortField.Name);
        // The selection follows the Name order. Without the unknown 42 it holds "A" and "c", which
        // are position 0 ascending and position 0 descending.
        byName.select(new long[] {2, 3, 42});  // A and c; 42 is unknown
        assertTrue(byName.isSelected(SortOrder.Ascending, 0));
        assertTrue(byName.isSelected(SortOrder.Descending, 0));

        // "B" sorts between b and c (A b B c); the flags move with their marks.
        index.add(mark(4, "B", 5));
        // After the insert the order is A b B c. Position 1 is "b", which is not selected, and
        // position 3 is "c", which still is.
        assertFalse(byName.isSelected(SortOrder.Ascending, 1));
        assertTrue(byName.isSelected(SortOrder.Ascending, 3));
        // In descending order, c B b A, position 1 is "B". toggle returns true here and selects
        // it.
        assertTrue(byName.toggle(SortOrder.Descending, 1)); // "B" seen from the far end
        // Removing "A" also drops it from the selection, leaving ids 3 and 4.
        index.removeByIds(new long[] {2});
        assertSelected(byName, 3, 4);

        // Sorting by another field: the same ids selected in the time order.
        Selection byTime = index.createSelection(SortField.Time);
        // The ids are copied into the time selection, and the name selection is then detached, so
        // the time selection must stand alone.
        byTime.select(byName.getIds());
        byName.remove();
        assertSelected(byTime, 3, 4);
        assertTrue(byTime.isSelected(SortOrder.Ascending, 0)); // B, fix time 5
        assertFalse(byTime.isSelected(SortOrder.Descending, 0)); // b, fix time 30

        // selectAll returns true only when it changes something, so the second call returns false.
        // After clearAll an empty selection reports null ids, not an empty array.
        assertTrue(byTime.selectAll());
        assertFalse(byTime.selectAll());
        assertTrue(byTime.clearAll());
        assertNull(byTime.getIds());
    }

    private static void assertSelected(Selection selection, long... ids) {
        long[] selected = selection.getIds();
        // No order of the returned ids is assumed, so they are sorted before comparing.
        // getMarks(null) must agree on the count.
        Arrays.sort(selected);
        assertArrayEquals(ids, selected);
        assertEquals(ids.length, selection.getMarks(null).size());
    }

    @Test
    public void updateResortsTheNameAndTimeIndexes() {
        MarkIndex index = new MarkIndex();
        index.add(mark(1, "A", 10));
        index.add(mark(2, "C", 20));
        Selection byId = index.createSelection(SortField.Id);
        // Selecting "C" by id checks that updating another mark leaves this selection on id 2.
        byId.select(new long[] {2});

        // Renaming A to D and moving its fix time past C's.
        assertTrue(index.update(mark(1, "D", 30)));
        assertEquals("C D", order(index, SortField.Name, SortOrder.Ascending));
        assertEquals("C D", order(index, SortField.Time, SortOrder.Ascending));
        // The Id order is unchanged, with 1 before 2, so "D" comes first.
        assertEquals("D C", order(index, SortField.Id, SortOrder.Ascending));
        assertTrue(index.containsName("C"));
        assertEquals(2, index.getByName("C").getId());
        // The old name "A" is gone from name lookup, and "C" counts as taken for id 1.
        assertNull(index.getByName("A"));
        assertTrue(index.isNameTakenByOther("C", 1));
        assertArrayEquals(new long[] {2}, byId.getIds());

        // Updating an id that is not in the index returns false and adds nothing.
        assertFalse(index.update(mark(7, "X", 0)));
        assertEquals(2, index.count());
    }
}
