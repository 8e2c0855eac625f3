/*
 * Accuracy circle styling tables, indexed by a fix's accuracy class ordinal; all three arrays need
 * equal length.
 */
package isak.geodesist.ui.overlay;

public final class CircleStyles {
    public static final float[] zIndices =
            new float[] {1.f/1000, 2.f/1000, 3.f/1000};

    public static final int[] fillColors =
            new int[] {0x55ff0000, 0x7fffff00, 0x5500ff00};

    public static final int[] strokeColors=
            new int[] {0x11ff0000, 0x11ffff00, 0x1100ff00};
}
