/*
 * Lists the three coordinate representations and maps each one to its Android label, icon and
 * array resource ids. The index lookup falls back to Geodetic.
 */
package isak.geodesist.data;

import isakov.android.isak.geodesist.R;

public enum CoordinateRepresentation {
    Geodetic,
    GaussKruger,
    Geocentric;

    /**
     * Any index outside 0..COUNT-1, such as -1 or 3, yields Geodetic instead of throwing.
     */
    public static CoordinateRepresentation fromIndex(int index) {
        return (index >= 0) && (index < COUNT)
                ? CoordinateRepresentation.values()[index]
                : CoordinateRepresentation.Geodetic;
    }

    public int getLabelResId() {
        // Geocentric has no case here, so it reaches the final return, as it does in getIconResId.
        switch (this) {
        case Geodetic:
            return R.string.representations_geo;
        case GaussKruger:
            return R.string.representations_gk;
        }
        return R.string.representations_xyz;
    }

    public int getIconResId() {
        switch (this) {
        case Geodetic:
            return R.drawable.ic_representation_geo;
        case GaussKruger:
            return R.drawable.ic_representation_gk;
        }
        return R.drawable.ic_representation_xyz;
    }

    public static int getArrayResId() {
        return R.array.representations;
    }

    public static int getGeoGkArrayResId() {
        return R.array.representations_geo_gk;
    }

    public static int getIconsArrayResId() {
        return R.array.representations_icons;
    }

    public static int getGeoGkIconsArrayResId() {
        return R.array.representations_geo_gk_icons;
    }

    /**
     * Equals 3, the number of constants; ConversionCache sizes its table with this value.
     */
    public static final int COUNT = CoordinateRepresentation.values().length;
}
