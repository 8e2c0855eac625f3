/*
 * Immutable snapshot of all display options, compared through diff to find which options changed
 * between two snapshots.
 */
package isak.geodesist.format;

public class FormatSettings {
    public final CoordinateFormat coordinateFormat;
    public final AngleFormat angleFormat;
    public final boolean compact;
    public final SignStyle signStyle;
    public final SignMode signMode;
    public final TimeZoneMode timeZoneMode;
    public final SpeedUnit speedUnit;

    public FormatSettings(CoordinateFormat coordinateFormat, AngleFormat angleFormat, boolean compact, SignStyle signStyle, SignMode signMode, TimeZoneMode timeZoneMode, SpeedUnit speedUnit) {
        this.coordinateFormat = coordinateFormat;
        this.angleFormat = angleFormat;
        this.compact = compact;
        this.signStyle = signStyle;
        this.signMode = signMode;
        this.timeZoneMode = timeZoneMode;
        this.speedUnit = speedUnit;
    }

    /**
     * Returns a bit mask with one bit per differing field, or 0 when all fields match; enums are
     * compared by identity and right must be non-null. For example, differing only in compact and
     * speedUnit gives 0x04 | 0x20 = 0x24. timeZoneMode uses 0x40 and speedUnit uses 0x20, so bit
     * tests such as BitUtils.hasFlag must use these values and not the field order.
     */
    public int diff(FormatSettings right) {
        int changes = 0;
        if (coordinateFormat != right.coordinateFormat)
            changes |= 0x01;
        if (angleFormat != right.angleFormat)
            changes |= 0x02;
        if (compact != right.compact)
            changes |= 0x04;
        if (signStyle != right.signStyle)
            changes |= 0x08;
        if (signMode != right.signMode)
            changes |= 0x10;
        if (timeZoneMode != right.timeZoneMode)
            changes |= 0x40;
        if (speedUnit != right.speedUnit)
            changes |= 0x20;

        return changes;
    }
}
