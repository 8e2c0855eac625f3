/*
 * Speed units for Formatter.formatSpeed, each tied to a suffix string resource. fromIndex maps 0
 * through 3 to the units in declaration order and any other index to KT. getLabelResId gives the
 * resource id that Formatter's labels read.
 */
package isak.geodesist.format;

import isakov.android.isak.geodesist.R;

public enum SpeedUnit {
    MPS,
    KMPH,
    MPH,
    KT;

    public static SpeedUnit fromIndex(int index) {
        switch (index) {
            case 0:
                return SpeedUnit.MPS;
            case 1:
                return SpeedUnit.KMPH;
            case 2:
                return SpeedUnit.MPH;
            default:
            case 3:
                return SpeedUnit.KT;
        }
    }

    /**
     * The default label is never reached for the four constants, but it lets the switch return on
     * every path.
     */
    public int getLabelResId() {
        switch (this) {
            default:
            case KT:
                return R.string.velocity_formats_suffix_kt;
            case MPH:
                return R.string.velocity_formats_suffix_mph;
            case KMPH:
                return R.string.velocity_formats_suffix_kmph;
            case MPS:
                return R.string.velocity_formats_suffix_mps;
        }
    }
}
