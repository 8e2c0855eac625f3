/*
 * Display choice for Formatter.formatCoordinate; fromIndex maps 0 to Degrees, 1 to DMS and any
 * other index, negatives included, to Alidad.
 */
package isak.geodesist.format;

public enum CoordinateFormat {
    Degrees,
    DMS,
    Alidad;

    public static CoordinateFormat fromIndex(int index) {
        switch (index) {
            default:
            case 2:
                return CoordinateFormat.Alidad;
            case 0:
                return CoordinateFormat.Degrees;
            case 1:
                return CoordinateFormat.DMS;
        }
    }
}
