/*
 * Checks that datumAt reverses getSortOrder for every Datum value, and that -1 and Datum.COUNT
 * both give WGS84.
 */
package isak.geodesist.data;

import static org.junit.Assert.assertEquals;

import isak.geodesy.CoordinateConverter.Datum;

import org.junit.Test;

public class CoordinateSystemResourcesTest {
    /** The datum is stored as its sort order and read back with datumAt. */
    @Test
    public void everyDatumSurvivesItsStoredSortOrderAndStrayIndexesGiveWgs84() {
        // Every datum must map back to itself, so no two datums can share a sort order.
        for (Datum datum : Datum.values()) {
            assertEquals(datum, CoordinateSystemResources.datumAt(CoordinateSystemResources.getSortOrder(datum)));
        }
        assertEquals(Datum.WGS84, CoordinateSystemResources.datumAt(-1));
        assertEquals(Datum.WGS84, CoordinateSystemResources.datumAt(Datum.COUNT));
    }
}
