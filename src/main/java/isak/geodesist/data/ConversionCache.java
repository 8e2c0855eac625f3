/*
 * Holds one converted value per pair of datum and coordinate representation in a fixed table
 * indexed by the two enums' ordinals. A null slot means nothing is cached. clear empties every
 * slot, and clearRepresentation empties one representation's column across all datums.
 */
package isak.geodesist.data;

import isak.geodesy.CoordinateConverter.Datum;

public class ConversionCache {
    public ConversionCache() {
        this.cache = new Object[Datum.COUNT][CoordinateRepresentation.COUNT];
    }

    public Object get(Datum datum, CoordinateRepresentation representation) {
        // Returns null when nothing was put for this pair or when the slot was cleared.
        return cache[datum.ordinal()][representation.ordinal()];
    }

    public void clear() {
        for (int indDatum = 0; indDatum < Datum.COUNT; ++indDatum) {
            for (int indRepr = 0; indRepr < CoordinateRepresentation.COUNT; ++indRepr) {
                cache[indDatum][indRepr] = null;
            }
        }
    }

    public void put(Datum datum, CoordinateRepresentation representation, Object value) {
        cache[datum.ordinal()][representation.ordinal()] = value;
    }

    public void clearRepresentation(CoordinateRepresentation representation) {
        int indRepr = representation.ordinal();
        for (int indDatum = 0; indDatum < Datum.COUNT; ++indDatum) {
            cache[indDatum][indRepr] = null;
        }
    }

    private final Object[][] cache;
}
