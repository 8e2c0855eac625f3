/*
 * Puts three marks straight into the mark database's cache and lets the Marks page settle. It then
 * reads the list adapter's rows for every sort field in both directions, by concatenating the mark
 * names in row order. Finally it selects two rows in multi-choice mode and checks that re-sorting
 * keeps the same selected ids and the same selected marks.
 */
package isak.geodesist.ui.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import isak.geodesist.Start;
import isak.geodesist.data.LocationFix;
import isak.geodesist.index.MarkIndex.SortSpec.SortField;
import isak.geodesist.index.MarkIndex.SortSpec.SortOrder;
import isak.geodesist.index.Waypoint;
import isak.geodesist.ui.app.UiController;
import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.Distance;

import isakov.android.isak.geodesist.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Marks page's adapter: its rows in each sort field and direction, and its selection across sorting. */
@RunWith(RobolectricTestRunner.class)
public class MarksAdapterTest {
    private final Start app = new Start();

    @After
    public void stop() {
        app.stop();
    }

    private String rows(MarksAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        // Produces one letter per row in adapter order, so "BCA" means B is in the first row.
        for (int i = 0; i < adapter.getCount(); i++) rows.append(((Waypoint) adapter.getItem(i)).getName());
        return rows.toString();
    }

    @Test
    public void rowsFollowEachFieldAndDirectionAndTheSelectionSurvivesSorting() {
        app.startAccepted();
        app.tap("ic_action_marks");
        // Inserted in id order B, C, A; their fix times give the order C, A, B.
        long[] times = {3000, 1000, 2000};
        String[] names = {"B", "C", "A"};
        for (int i = 0; i < 3; i++) {
            // All three marks share one point and differ only in name and fix time, so insertion
            // order, name and time alone decide each sort.
            LocationFix fix = new LocationFix(CoordinateConverter.ofGeodetic(CoordinateConverter.Datum.WGS84,
                    new CoordinateConverter.GeodeticPoint(1, 0.6, 0)), 0, Angle.fromRadians(0),
                    Distance.fromMeters(0), LocationFix.FixSource.User, times[i]);
            UiController.getInstance().getMarkDatabase().cache.insertMark(new Waypoint.Builder(names[i], fix));
        }
        // Lets the page pick up the inserted marks before its adapter is read.
        app.settle();
        MarksAdapter adapter = (MarksAdapter) ((ListView) app.activity().findViewById(R.id.marksListView)).getAdapter();
        // Each entry gives a field, its ascending order and its descending order. For Time, the
        // times 1000, 2000 and 3000 belong to C, A and B, so ascending is CAB and descending BAC.
        String[][] expected = {{"Id", "BCA", "ACB"}, {"Name", "ABC", "CBA"}, {"Time", "CAB", "BAC"}};
        for (String[] field : expected) {
            adapter.setOrderField(SortField.valueOf(field[0]));
            // The direction is set after the field each time. The loop ends on Time descending
            // (BAC), which the clicks below rely on.
            adapter.setOrderDirection(SortOrder.Ascending);
            assertEquals(field[0], field[1], rows(adapter));
            adapter.setOrderDirection(SortOrder.Descending);
            assertEquals(field[0], field[2], rows(adapter));
        }

        adapter.setSelectionMode(MarksAdapter.SelectionMode.MultiChoice);
        ListView list = (ListView) app.activity().findViewById(R.id.marksListView);
        list.performItemClick(adapter.getView(0, null, list), 0, 0); // B, first row of Time descending
        list.performItemClick(adapter.getView(2, null, list), 2, 0); // C
        // Sorted so that the comparisons after each re-sort treat the ids as a set, not an order.
        long[] selected = adapter.getSelectedIds();
        Arrays.sort(selected);
        for (String field : new String[] {"Name", "Id"}) {
            adapter.setOrderField(SortField.valueOf(field));
            adapter.setOrderDirection(SortOrder.Ascending);
            long[] ids = adapter.getSelectedIds();
            Arrays.sort(ids);
            assertArrayEquals(field, selected, ids);
        }
        // The last order set is Id ascending, so the first two rows are B and C.
        assertEquals("BC", ((Waypoint) adapter.getItem(0)).getName() + ((Waypoint) adapter.getItem(1)).getName());
        // Passing null returns the selected marks; their names are sorted so the check ignores
        // order.
        assertEquals("[B, C]", names(adapter.filterSelected(null)));
    }

    private static String names(java.util.Collection<Waypoint> marks) {
        String[] names = marks.stream().map(Waypoint::getName).sorted().toArray(String[]::new);
        return Arrays.toString(names);
    }
}
