/*
 * Choice of UTC or device-local time for Formatter.formatTime. fromIndex maps 0 to UTC and any
 * other index to Local. getLabelResId names the string resource that Formatter uses as that mode's
 * SimpleDateFormat pattern, not as plain text.
 */
package isak.geodesist.format;

import isakov.android.isak.geodesist.R;

public enum TimeZoneMode {
    UTC,
    Local;

    public static TimeZoneMode fromIndex(int index) {
        switch (index) {
            default:
            case 1:
                return TimeZoneMode.Local;
            case 0:
                return TimeZoneMode.UTC;
        }
    }

    public int getLabelResId() {
        switch (this) {
            default:
            case Local:
                return R.string.timezone_formats_formater_local;
            case UTC:
                return R.string.timezone_formats_formater_utc;
        }
    }
}
