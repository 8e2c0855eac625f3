/*
 * Latitude sign display for Formatter.formatLatitude; fromIndex maps 0 to Signed and any other
 * index to Prefixed.
 */
package isak.geodesist.format;

public enum SignStyle {
    Signed,
    Prefixed;

    public static SignStyle fromIndex(int index) {
        switch (index) {
            case 0:
                return SignStyle.Signed;
            default:
            case 1:
                return SignStyle.Prefixed;
        }
    }
}
