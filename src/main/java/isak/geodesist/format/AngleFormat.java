/*
 * Angle display choice for latitude and longitude; fromIndex maps index 0 to Degrees and any other
 * index to DMS.
 */
package isak.geodesist.format;

public enum AngleFormat {
    Degrees,
    DMS;

    public static AngleFormat fromIndex(int index) {
        switch (index) {
            case 0:
                return AngleFormat.Degrees;
            default:
            case 1:
                return AngleFormat.DMS;
        }
    }
}
