/*
 * Bit-mask tests: hasFlag is true when any bit of flag is set in source, and hasAllFlags only when
 * every bit of flags is set.
 */
package isak.geodesist.flags;

public class BitUtils {

    public static boolean hasFlag(int source, int flag) {
        return (source & flag) != 0;
    }

    public static boolean hasAllFlags(long source, long flags) {
        return (source & flags) == flags;
    }
}
