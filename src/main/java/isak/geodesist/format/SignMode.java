/*
 * Longitude sign display for Formatter.formatLongitude; fromIndex maps 0 to Unsigned, 1 to Signed
 * and any other index to Prefixed.
 */
package isak.geodesist.format;

public enum SignMode {
    Unsigned,
    Signed,
    Prefixed;

    public static SignMode fromIndex(int index) {
        switch (index) {
            case 0:
                return SignMode.Unsigned;
            case 1:
                return SignMode.Signed;
            default:
            case 2:
                return SignMode.Prefixed;
        }
    }
}
