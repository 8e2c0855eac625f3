/*
 * Maps each Datum to a name string and a flag drawable by its ordinal. Positions in the systems
 * array resource are translated to Datum values, and back, through a separate display order.
 */
package isak.geodesist.data;

import isakov.android.isak.geodesist.R;

import isak.geodesy.CoordinateConverter.Datum;

public class CoordinateSystemResources {

    public static int getArrayResId() {
        return R.array.systems;
    }

    /**
     * The lookup arrays below are read by Datum ordinal, so their entries must follow the order in
     * which Datum declares its constants.
     */
    public static int getNameResId(Datum datum) {
        return nameResIds[datum.ordinal()];
    }

    /**
     * The index is a position in display order; any out-of-range value falls back to WGS84.
     */
    public static Datum datumAt(int index) {
        return ((index >= 0) && (index < datums.length))
                ? datums[index]
                : Datum.WGS84;
    }

    public static int getIconsArrayResId() {
        return R.array.systems_icons;
    }

    public static int getFlagResId(Datum datum) {
        return flagResIds[datum.ordinal()];
    }

    public static int getSortOrder(Datum datum) {
        return sortOrder[datum.ordinal()];
    }

    private static final int nameResIds[] = {
        R.string.systems_wgs84,
        R.string.systems_pz90,
        R.string.systems_pz9002,
        R.string.systems_pz9011,
        R.string.systems_sk42,
        R.string.systems_sk95,
        R.string.systems_gsk2011};

    private static final int flagResIds[] = {
        R.drawable.ic_flag_usa,
        R.drawable.ic_flag_russia,
        R.drawable.ic_flag_russia,
        R.drawable.ic_flag_russia,
        R.drawable.ic_flag_russia,
        R.drawable.ic_flag_russia,
        R.drawable.ic_flag_russia};

    /**
     * Gives each datum's position in datums. For example, the fourth entry, beside pz9011 in
     * nameResIds, is 5, which is where datums holds PZ9011.
     */
    private static final int sortOrder[] = {0, 1, 2, 5, 3, 4, 6};
    private static final Datum datums[] = {
        Datum.WGS84, Datum.PZ90, Datum.PZ9002, Datum.SK42, Datum.SK95, Datum.PZ9011, Datum.GSK2011};
}
