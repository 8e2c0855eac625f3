/*
 * Wraps one position report as WGS84 coordinates plus rounded accuracy, bearing, speed, source,
 * wall-clock time and a monotonic timestamp. The package constructor builds it from an Android
 * Location. The public constructor takes ready-made values and leaves the monotonic timestamp at
 * 0.
 */
package isak.geodesist.data;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import isak.geodesy.Angle;
import isak.geodesy.Angle.AngleUnit;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.Distance;

public final class LocationFix {
    public enum AccuracyClass {
        Bad,
        Medium,
        Fine
    }

    public enum FixSource {
        Satellites,
        Network,
        User;

        /**
         * 0 maps to Satellites, 1 to Network, and every other index, negative ones included, to
         * User.
         */
        public static FixSource fromIndex(int index) {
            switch (index) {
                case 0: return Satellites;
                case 1: return Network;
            }
            return User;
        }
    }

    LocationFix(Location location, long sysTime) {
        coordinates = CoordinateConverter.ofGeodetic(
                Datum.WGS84,
                new CoordinateConverter.GeodeticPoint(Angle.fromDegrees(location.getLatitude()),
                        Angle.fromDegrees(location.getLongitude()), location.getAltitude()));
        // Rounds to the nearest meter, so 9.6 becomes 10 and is classed Medium. A fix without
        // accuracy counts as 1000 meters, so it is classed Bad.
        accuracy = (int)(location.hasAccuracy() ? (location.getAccuracy() + 0.5) : 1000);
        // Must come after the accuracy assignment, because the class is derived from it.
        updateAccuracyClass();
        bearing = Angle.fromUnit(location.getBearing(), AngleUnit.Degrees);
        speed = Distance.fromMeters(location.getSpeed());
        String provider = location.getProvider();
        // A null or non-GPS provider is treated as Network, so this constructor never yields User.
        source = (provider != null) && (provider.equals(LocationManager.GPS_PROVIDER))
                ? FixSource.Satellites
                : FixSource.Network;
        timeMillis = location.getTime();
        elapsedRealtime = sysTime;
    }

    public LocationFix(CoordinateConverter coordinates, int accuracyMeters,
                       Angle bearing, Distance speed,
                       FixSource source, long timeMillis) {
        this.coordinates = coordinates;
        this.accuracy = accuracyMeters;
        updateAccuracyClass();
        this.bearing = bearing;
        this.speed = speed;
        this.source = source;
        this.timeMillis = timeMillis;
        elapsedRealtime = 0;
    }

    /**
     * Returns the milliseconds of monotonic time from fix1 to fix2; the result is negative if fix2
     * came first.
     */
    static long elapsedBetween(LocationFix fix1, LocationFix fix2) {
        return fix2.elapsedRealtime - fix1.elapsedRealtime;
    }

    private void updateAccuracyClass() {
        // The thresholds are in meters: 50 and above is Bad, 10 to 49 is Medium, and below 10 is
        // Fine.
        this.accuracyClass = (this.accuracy >= 50)
                ? AccuracyClass.Bad
                : (this.accuracy >= 10)
                ? AccuracyClass.Medium
                : AccuracyClass.Fine;
    }

    public CoordinateConverter getCoordinates() {
        return coordinates;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public LocationFix.AccuracyClass getAccuracyClass() {
        return accuracyClass;
    }

    public Angle getBearing() {
        return bearing;
    }

    public Distance getSpeed() {
        return speed;
    }

    public LocationFix.FixSource getSource() {
        return source;
    }

    public long getTime() {
        return timeMillis;
    }

    public boolean isRecent() {
        // A fix counts as recent for 5000 ms after its monotonic timestamp. A fix stamped 0 is
        // recent only while uptime is below 5 seconds.
        return elapsedRealtime > SystemClock.elapsedRealtime() - 5000L;
    }

    public long timeUntilStale() {
        // Returns the milliseconds left until isRecent turns false: a fix stamped 100000, checked
        // at 103000, gives 2000. The value is negative once the fix is stale.
        return elapsedRealtime + 5000L - SystemClock.elapsedRealtime();
    }

    ///////
    private CoordinateConverter coordinates;
    private int accuracy;
    private LocationFix.AccuracyClass accuracyClass;
    private Angle bearing;
    private Distance speed;
    private LocationFix.FixSource source;
    private long timeMillis;
    private long elapsedRealtime;
}
