/*
 * Checks the coordinate conversions and geodesic solutions of CoordinateConverter against external
 * reference values, at the millimetre and sub-arcsecond level. Points are built in degrees and
 * converted to radians. Comparisons are done in metres on the ground, so a tolerance means the
 * same distance at every latitude. Each conversion is also run back to its starting point, to
 * check that the inverse matches the forward step.
 */
package isak.geodesy;

import static org.junit.Assert.assertEquals;

import isak.geodesy.CoordinateConverter.CartesianPoint;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodesicDirect;
import isak.geodesy.CoordinateConverter.GeodesicInverse;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Reference values come from PROJ 9.1.1 (Debian proj-bin): cct, proj and geod.
 * Gauss-Kruger references use +proj=tmerc +lat_0=0 +k=1 +x_0=0 +y_0=0, because the app keeps
 * eastings without the 500 000 m false easting and without the zone prefix.
 */
public class CoordinateConverterTest {

    /** Moscow, 55.7522 N 37.6156 E, 150 m above the WGS-84 ellipsoid. */
    private static final GeodeticPoint MOSCOW = geo(55.7522, 37.6156, 150.0);

    /**
     * Tolerances: one millimetre in metres, and one arcsecond in radians.
     */
    private static final double MM = 0.001;
    private static final double ARCSEC = Math.toRadians(1.0 / 3600.0);

    private static GeodeticPoint geo(double latDeg, double lonDeg, double height) {
        return new GeodeticPoint(Math.toRadians(latDeg), Math.toRadians(lonDeg), height);
    }

    /** Compares two geodetic points by their north, east and up separation in metres. */
    private static void assertSamePlace(GeodeticPoint expected, GeodeticPoint actual, double toleranceMeters) {
        double radius = 6378137.0;
        // A latitude difference times the equatorial radius approximates the ground distance: 1"
        // is about 30.9 m, so 1 mm is about 3e-5".
        assertEquals("north", 0.0, (actual.latitude - expected.latitude) * radius, toleranceMeters);
        assertEquals("east", 0.0,
                (actual.longitude - expected.longitude) * radius * Math.cos(expected.latitude), toleranceMeters);
        assertEquals("height", expected.height, actual.height, toleranceMeters);
    }

    private static void assertProjected(int zone, double northing, double easting, ProjectedPoint actual, double tol) {
        // The zone is checked exactly; northing and easting are checked within tol.
        assertEquals("zone", zone, actual.zone);
        assertEquals("northing", northing, actual.northing, tol);
        assertEquals("easting", easting, actual.easting, tol);
    }

    // --- Representations within one datum ---

    @Test
    public void geodeticToCartesianMatchesProjAndConvertsBack() {
        // echo "37.6156 55.7522 150" | cct -d 4 +proj=cart +ellps=WGS84
        CartesianPoint xyz = CoordinateConverter.ofGeodetic(Datum.WGS84, MOSCOW).cartesianOf(Datum.WGS84);
        assertEquals(2849875.4024, xyz.x, MM);
        assertEquals(2195935.8902, xyz.y, MM);
        assertEquals(5249088.7119, xyz.z, MM);

        GeodeticPoint back = CoordinateConverter.ofCartesian(Datum.WGS84, xyz).geodeticOf(Datum.WGS84);
        assertSamePlace(MOSCOW, back, MM);
    }

    @Test
    public void geodeticToGaussKrugerMatchesProjAndConvertsBack() {
        // 37.6156 E lies in zone 7 (central meridian 39 E).
        // proj -f %.4f +proj=tmerc +lat_0=0 +lon_0=39 +k=1 +x_0=0 +y_0=0 +ellps=WGS84
        ProjectedPoint gk = CoordinateConverter.ofGeodetic(Datum.WGS84, MOSCOW).projectedOf(Datum.WGS84);
        assertProjected(7, 6181841.2090, -86925.3170, gk, MM);
        // The projection leaves the height unchanged, so it is compared with zero tolerance.
        assertEquals("height passes through", 150.0, gk.height, 0.0);

        GeodeticPoint back = CoordinateConverter.ofProjected(Datum.WGS84, gk).geodeticOf(Datum.WGS84);
        assertSamePlace(MOSCOW, back, MM);
    }

    // --- Between datums ---

    /**
     * WGS-84 -> SK-42 with the app's own parameters (SK-42 -> PZ-90.02 -> WGS-84 composed into one
     * position-vector Helmert: shift 23.93-0.36, -141.03+0.08, -79.98+0.18 m, ry = 1.6968e-6 rad,
     * rz = 3.83e-6 rad, scale -0.22 ppm), so the comparison checks the math, not the parameters:
     * cct -d 10 +proj=pipeline +step +proj=cart +ellps=WGS84
     *   +step +inv +proj=helmert +x=23.57 +y=-140.95 +z=-79.80 +rx=0 +ry=0.3499901232400731
     *   +rz=0.789994207926379 +s=-0.22 +convention=position_vector
     *   +step +inv +proj=cart +ellps=krass [+step +proj=tmerc +lat_0=0 +lon_0=39 +k=1 +x_0=0 +ellps=krass]
     * The app inverts the Helmert to first order only (transposed matrix), which costs about 0.6 mm;
     * hence the 2 mm tolerance.
     */
    @Test
    public void wgs84ToSk42MatchesProjAndConvertsBack() {
        CoordinateConverter fromWgs = CoordinateConverter.ofGeodetic(Datum.WGS84, MOSCOW);
        // The datum shift moves the point by about 0.1 km and lowers it by about 4.5 m on the
        // Krassovsky ellipsoid.
        assertSamePlace(geo(55.7521573938, 37.6174742683, 145.4542), fromWgs.geodeticOf(Datum.SK42), 2 * MM);

        ProjectedPoint sk42Gk = fromWgs.projectedOf(Datum.SK42);
        assertProjected(7, 6181942.4263, -86809.1776, sk42Gk, 2 * MM);

        // Converts from the SK-42 projected point all the way back to WGS-84 geodetic, so both the
        // projection and the datum shift are inverted.
        GeodeticPoint back = CoordinateConverter.ofProjected(Datum.SK42, sk42Gk).geodeticOf(Datum.WGS84);
        assertSamePlace(MOSCOW, back, 2 * MM);
    }

    // --- Gauss-Kruger zones ---

    @Test
    public void changeZoneMovesPointIntoNeighbouringZone() {
        // Zone 7 point from proj (lon_0=39); zone 6 reference from
        // proj -f %.4f +proj=tmerc +lat_0=0 +lon_0=33 +k=1 +x_0=0 +y_0=0 +ellps=WGS84
        ProjectedPoint zone7 = new ProjectedPoint((byte) 7, 6181841.2090, -86925.3170, 150.0);
        // Zone 6 has central meridian 33°, so the same point gets a large positive easting there
        // instead of a negative one.
        ProjectedPoint zone6 = CoordinateConverter.changeZone(Datum.WGS84, zone7, (byte) 6);
        assertProjected(6, 6190627.2983, 289704.9851, zone6, MM);
        assertEquals(150.0, zone6.height, 0.0);
    }

    @Test
    public void meridianConvergenceIsFirstOrderLSinB() {
        // proj -V +proj=tmerc +lat_0=0 +lon_0=39 +k=1 +ellps=WGS84: "Convergence : -1d8'39.954"".
        // The app uses the first-order l*sin(B), good to well under 1" this close to the meridian.
        double convergence = CoordinateConverter.ofGeodetic(Datum.WGS84, MOSCOW).meridianConvergence(Datum.WGS84);
        // -1.14443175° is -1° 8.6659', which is -1° 8' 39.954".
        assertEquals(Math.toRadians(-1.14443175), convergence, ARCSEC);

        // West of Greenwich and across 0°: (L - L0)·sin(B) with L - L0 reduced, not near ±360°.
        GeodeticPoint newYork = geo(40.6892, -74.0445, 0.0);
        // 74.0445° W lies in the zone whose central meridian is 75° W, so L - L0 = 0.9555°.
        assertEquals(Math.toRadians(0.9555 * Math.sin(newYork.latitude)),
                CoordinateConverter.ofGeodetic(Datum.WGS84, newYork).meridianConvergence(Datum.WGS84), ARCSEC);
        // Zone 60 has central meridian 357°; L - L0 = 0.0003 - 357 = -356.9997, which reduces to
        // +3.0003°.
        assertEquals(Math.toRadians(3.0003 * Math.sin(newYork.latitude)),
                CoordinateConverter.meridianConvergence(newYork.latitude, Math.toRadians(0.0003), (byte)60), ARCSEC);
    }

    // --- Geodesic problems on WGS-84 ---

    @Test
    public void inverseGeodesicBetweenMoscowAndStPetersburgBothWays() {
        // echo "55.7522 37.6156 59.9386 30.3141" | geod -I -f %.10f -F %.6f +ellps=WGS84
        //   -> az12 -39.8733896636, az21 133.9385499396, 636018.874517 m
        // Both directions, so each azimuth is once a start and once an end azimuth.
        GeodeticPoint stPetersburg = geo(59.9386, 30.3141, 20.0);
        // The reference azimuth -39.87° is turned into the 0 to 360 range the app returns.
        double towardsPetersburg = Math.toRadians(360 - 39.8733896636);
        double towardsMoscow = Math.toRadians(133.9385499396);

        GeodesicInverse.InverseResult there = GeodesicInverse.inverseGeodesic(Datum.WGS84,
                new GeodesicInverse.PointPair(MOSCOW, stPetersburg), 0.001);
        assertEquals(636018.8745, there.distance.meters, MM);
        assertEquals(towardsPetersburg, there.startAzimuth.radians, 0.001 * ARCSEC);
        assertEquals(towardsMoscow, there.endAzimuth.radians, 0.001 * ARCSEC);
        // The height change is the end height minus the start height: 20 - 150 = -130, exactly.
        assertEquals(-130.0, there.heightDelta.meters, 0.0);

        GeodesicInverse.InverseResult back = GeodesicInverse.inverseGeodesic(Datum.WGS84,
                new GeodesicInverse.PointPair(stPetersburg, MOSCOW), 0.001);
        assertEquals(636018.8745, back.distance.meters, MM);
        assertEquals(towardsMoscow, back.startAzimuth.radians, 0.001 * ARCSEC);
        assertEquals(towardsPetersburg, back.endAzimuth.radians, 0.001 * ARCSEC);
    }

    /**
     * The app refines the arc length in a single step, which leaves an error of a few millimetres
     * that does not grow with distance (about 6 mm along a meridian, even at distance 0); hence 1 cm.
     */
    @Test
    public void directGeodesicTenKilometresNorthEast() {
        // echo "55.7522 37.6156 45 10000" | geod -f %.10f +ellps=WGS84
        //   -> 55.8156582947 37.7283952456, back azimuth -134.9067270064
        GeodesicDirect.DirectResult r = GeodesicDirect.directGeodesic(Datum.WGS84,
                new GeodesicDirect.DirectInput(MOSCOW, Distance.fromMeters(10000.0),
                        Angle.fromUnit(45.0, Angle.AngleUnit.Degrees), Distance.fromMeters(5.0)));
        // The end height is the start height plus the 5 m height change: 150 + 5 = 155.
        assertSamePlace(geo(55.8156582947, 37.7283952456, 155.0), r.point, 10 * MM);
        // The reference back azimuth is negative, so the result is normalised and compared against
        // 360 minus 134.9067°.
        assertEquals(Math.toRadians(360 - 134.9067270064), Angle.normalize(r.azimuth.radians), 0.001 * ARCSEC);
    }

    @Test
    public void equalDistancesAreOneHashKey() {
        // Two 5 m values and the pair 0.0 and -0.0 must each collapse into one key, which gives 2.
        // Unlike Double, Distance's equals and hashCode must treat -0.0 and 0.0 as the same key.
        assertEquals(2, new HashSet<>(Arrays.asList(Distance.fromMeters(5.0), Distance.fromMeters(5.0),
                Distance.fromMeters(0.0), Distance.fromMeters(-0.0))).size());
    }
}
