/*
 * Checks the solar position for one fixed Moscow observer against reference azimuths and
 * altitudes, including a local-time case with a UTC offset. A helper fills an
 * Astronomy.Observation and passes it to computeSolarPosition. That call writes azimuth and
 * altitude back into the same object, in radians.
 */
package isak.geodesy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Sun position in Moscow (55.7522 N 37.6156 E) against two independent computations: the NOAA
 * solar position algorithm (throwaway Python script) and suncalc 2.0.2 (npm; its altitude with
 * refraction removed). The two agree within 0.01 deg; the app's low-precision orbit (epoch 1980,
 * no nutation or aberration) is held to 0.1 deg. Angles are geometric (no refraction).
 */
public class AstronomyTest {

    /**
     * 0.1° in radians, the bound the app's orbit is held to.
     */
    private static final double TOLERANCE = Math.toRadians(0.1);

    /**
     * Month, day and hour are narrowed to byte because the Observation fields are bytes; hour is a
     * whole hour with no minutes.
     */
    private static Astronomy.Observation observeMoscow(int year, int month, int day, int hour, double utcOffset) {
        Astronomy.Observation obs = new Astronomy.Observation();
        obs.year = year;
        obs.month = (byte) month;
        obs.day = (byte) day;
        obs.hour = (byte) hour;
        // Offset in hours, subtracted from the local hour to get UTC: 12 with offset 3 is 09 UTC.
        obs.utcOffset = utcOffset;
        obs.latitude = Math.toRadians(55.7522);
        obs.longitude = Math.toRadians(37.6156);
        Astronomy.computeSolarPosition(obs);
        return obs;
    }

    @Test
    public void summerMorningSunEastOfSouth() {
        // 2026-06-21 09:00 UTC. NOAA: az 166.663, el 57.173; suncalc: az 166.656, el 57.173.
        Astronomy.Observation obs = observeMoscow(2026, 6, 21, 9, 0);
        // An azimuth of about 167° is a little east of south, before local solar noon.
        assertEquals(Math.toRadians(166.66), obs.azimuth, TOLERANCE);
        assertEquals(Math.toRadians(57.173), obs.altitude, TOLERANCE);
    }

    @Test
    public void leapYearFebruaryAfternoonSunWestOfSouth() {
        // 2024-02-10 12:00 UTC: January/February and leap-year branches, hour angle past noon.
        // NOAA: az 214.026, el 14.221; suncalc: az 214.034, el 14.219.
        Astronomy.Observation obs = observeMoscow(2024, 2, 10, 12, 0);
        // An azimuth of about 214° is west of south, after local noon.
        assertEquals(Math.toRadians(214.03), obs.azimuth, TOLERANCE);
        assertEquals(Math.toRadians(14.22), obs.altitude, TOLERANCE);
    }

    @Test
    public void localClockTimeLessItsUtcOffsetIsTheSameMoment() {
        // 12:00 Moscow time (UTC+3) is the summer case's 09:00 UTC.
        Astronomy.Observation obs = observeMoscow(2026, 6, 21, 12, 3);
        // The expected values are the same as in the summer UTC case, because both describe the
        // same moment.
        assertEquals(Math.toRadians(166.66), obs.azimuth, TOLERANCE);
        assertEquals(Math.toRadians(57.173), obs.altitude, TOLERANCE);
    }
}
