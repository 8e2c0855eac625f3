/*
 * Converts one point's coordinates between seven datums and three forms: geodetic latitude,
 * longitude and height with angles in radians, geocentric Cartesian X, Y, Z in metres, and
 * Gauss–Krüger coordinates in 6° zones. Inside an instance, a datum change passes through WGS-84
 * Cartesian coordinates by Helmert transforms, and SK42 and SK95 are chained through PZ-90.02.
 * Each instance comes from one of three factories. It stores its input and the WGS-84 Cartesian
 * form at once, then fills a per-datum cache on demand in its synchronized getters. Static nested
 * classes solve the ellipsoidal direct and inverse geodesic problems and plain grid or Cartesian
 * offsets, reusing the same point types and projection helpers.
 */
package isak.geodesy;

/**
 * <pre>
 * Преобразования координат между геодезическими, геоцентрическими прямоугольными
 * и плоскими координатами проекции Гаусса — Крюгера для нескольких датумов.
 * </pre>
 */
public class CoordinateConverter {
    /**
     * Each ellipsoid is built once here, and its constructor precomputes the projection series, so
     * datums sharing an ellipsoid share those coefficients. The second argument is the flattening
     * f itself, not its inverse.
     */
    private static final Ellipsoid WGS84_ELLIPSOID = new Ellipsoid(6378137.0, 3.352810664747481E-3);
    private static final Ellipsoid PZ90_ELLIPSOID = new Ellipsoid(6378136.0, 0.0033528037351842955);
    private static final Ellipsoid SK42_ELLIPSOID = new Ellipsoid(6378245.0, 0.003352329869259135);
    private static final Ellipsoid GSK2011_ELLIPSOID = new Ellipsoid(6378136.5, 0.003352819752979053);

    /**
     * Parameters of one similarity transform, which applyTransform applies as (1 +
     * scale)·(rotation·p) + translation. scale is the offset from unity, so 0 leaves lengths
     * unchanged, and translation is in metres along X, Y and Z.
     */
    private static class HelmertParams {
        public HelmertParams(double scale, double[][] rotation, double[] translation) {
            this.scale = scale;
            this.rotation = rotation;
            this.translation = translation;
        }

        public double scale;
        public double[][] rotation;
        public double[] translation;
    }

    //СК-42 => ПЗ-90.02
    private static final double[][] ROT_SK42_FWD = {
            {1, -0.00000383, 0.0000016968},
            {0.00000383, 1, 0},
            {-0.0000016968, 0, 1}
    };
    private static final double[] SHIFT_SK42_FWD = {23.93, -141.03, -79.98};
    /**
     * Each rotation here is in small-angle form: ones on the diagonal and antisymmetric
     * off-diagonal terms in radians. Each _INV set below transposes the rotation and negates the
     * shift and scale of its _FWD set. That undoes the forward set only to first order in these
     * small values.
     */
    private static final HelmertParams PARAMS_SK42_FWD = new HelmertParams(-2.2E-7, ROT_SK42_FWD, SHIFT_SK42_FWD);

    //ПЗ-90.02 => СК-42
    private static final double[][] ROT_SK42_INV = {
            {1.0, 0.00000383, -0.0000016968},
            {-0.00000383, 1, 0},
            {0.0000016968, 0, 1}
    };
    private static final double[] SHIFT_SK42_INV = {-23.93, 141.03, 79.98};
    private static final HelmertParams PARAMS_SK42_INV = new HelmertParams(2.2E-7, ROT_SK42_INV, SHIFT_SK42_INV);

    //СК-95 => ПЗ-90.02
    private static final double[][] ROT_SK95_FWD = {
            {1.0, -0.0000006302, 0.0},
            {0.0000006302, 1, 0},
            {0, 0, 1}
    };
    private static final double[] SHIFT_SK95_FWD = {24.83, -130.97, -81.74};
    private static final HelmertParams PARAMS_SK95_FWD = new HelmertParams(-2.2E-7, ROT_SK95_FWD, SHIFT_SK95_FWD);

    //ПЗ-90.02 => СК-95
    private static final double[][] ROT_SK95_INV = {
            {1.0, 0.0000006302, 0.0},
            {-0.0000006302, 1, 0},
            {0, 0, 1}
    };
    private static final double[] SHIFT_SK95_INV = {-24.83, 130.97, 81.74};
    private static final HelmertParams PARAMS_SK95_INV = new HelmertParams(2.2E-7, ROT_SK95_INV, SHIFT_SK95_INV);

    //ПЗ-90.02 => WGS-84
    private static final double[][] ROT_PZ9002_FWD = {
            {1, 0, 0},
            {0, 1, 0},
            {0, 0, 1}
    };
    private static final double[] SHIFT_PZ9002_FWD = {-0.36, 0.08, 0.18};
    /**
     * With the identity rotation and scale 0, applyTransform multiplies by exactly 1, so this pair
     * of datums differs only by the metre shift.
     */
    private static final HelmertParams PARAMS_PZ9002_FWD = new HelmertParams(0, ROT_PZ9002_FWD, SHIFT_PZ9002_FWD);

    //WGS-84 => ПЗ-90.02
    private static final double[][] ROT_PZ9002_INV = {
            {1, 0, 0},
            {0, 1, 0},
            {0, 0, 1}
    };
    private static final double[] SHIFT_PZ9002_INV = {0.36, -0.08, -0.18};
    private static final HelmertParams PARAMS_PZ9002_INV = new HelmertParams(0, ROT_PZ9002_INV, SHIFT_PZ9002_INV);

    //ПЗ-90 => WGS-84
    private static final double[][] ROT_PZ90_FWD = {
            {1.0, -0.00000096960, 0},
            {0.00000096960, 1, 0},
            {0, 0, 1}
    };
    private static final double[] SHIFT_PZ90_FWD = {-1.1, -0.3, -0.9};
    private static final HelmertParams PARAMS_PZ90_FWD = new HelmertParams(-0.12E-6, ROT_PZ90_FWD, SHIFT_PZ90_FWD);

    //WGS-84 => ПЗ-90
    private static final double[][] ROT_PZ90_INV = {
            {1.0, 0.00000096960, 0},
            {-0.00000096960, 1, 0},
            {0, 0, 1}
    };
    private static final double[] SHIFT_PZ90_INV = {1.1, 0.3, 0.9};
    private static final HelmertParams PARAMS_PZ90_INV = new HelmertParams(0.12E-6, ROT_PZ90_INV, SHIFT_PZ90_INV);

    //ПЗ-90.11 => WGS-84
    private static final double[][] ROT_PZ9011_FWD = {
            {1.0, 2.04106559747e-08, 1.71624043113e-08},
            {-2.04106559747e-08, 1.0, 1.11507146655e-08},
            {-1.71624043113e-08, -1.11507146655e-08, 1.0}
    };
    private static final double[] SHIFT_PZ9011_FWD = {0.013, -0.106, -0.022};
    private static final HelmertParams PARAMS_PZ9011_FWD = new HelmertParams(0.008E-6, ROT_PZ9011_FWD, SHIFT_PZ9011_FWD);

    //WGS-84 => ПЗ-90.11
    private static final double[][] ROT_PZ9011_INV = {
            {1.0, -2.04106559747e-08, -1.71624043113e-08},
            {2.04106559747e-08, 1.0, -1.11507146655e-08},
            {1.71624043113e-08, 1.11507146655e-08, 1.0}
    };
    private static final double[] SHIFT_PZ9011_INV = {-0.013, 0.106, 0.022};
    private static final HelmertParams PARAMS_PZ9011_INV = new HelmertParams(-0.008E-6, ROT_PZ9011_INV, SHIFT_PZ9011_INV);

    //ГСК-2011 => WGS-84
    private static final double[][] ROT_GSK2011_FWD = {
            {1.0, -3.18701969551e-07, 1.72545189107e-08},
            {3.18701969551e-07, 1.0, 8.42606177768e-09},
            {-1.72545189107e-08, -8.42606177768e-09, 1.0}
    };
    private static final double[] SHIFT_GSK2011_FWD = {0.343, -0.47, -1.13};
    private static final HelmertParams PARAMS_GSK2011_FWD = new HelmertParams(1.074E-7, ROT_GSK2011_FWD, SHIFT_GSK2011_FWD);

    //WGS-84 => ГСК-2011
    private static final double[][] ROT_GSK2011_INV = {
            {1.0, 3.18701969551e-07, -1.72545189107e-08},
            {-3.18701969551e-07, 1.0, -8.42606177768e-09},
            {1.72545189107e-08, 8.42606177768e-09, 1.0}
    };
    private static final double[] SHIFT_GSK2011_INV = {-0.343, 0.47, 1.13};
    private static final HelmertParams PARAMS_GSK2011_INV = new HelmertParams(-1.074E-7, ROT_GSK2011_INV, SHIFT_GSK2011_INV);

    /**
     * Holds a and f plus every series coefficient the projection and its inverse need. The
     * constructor fills all of them, and afterwards the outer class's methods only read the
     * private fields directly.
     */
    public static class Ellipsoid {
        public final double semiMajorAxis;
        public final double flattening;

        public Ellipsoid(double semiMajorAxis, double flattening) {
            this.semiMajorAxis = semiMajorAxis;
            this.flattening = flattening;
            initCoefficients();
        }

        /**
         * Радиус спрямляющей сферы
         */
        private double meridianRadius;

        /**
         * The alpha terms turn geodetic latitude into conformal latitude in geodeticToProjected.
         * The beta terms turn conformal latitude back into geodetic latitude in
         * projectedToGeodetic.
         */
        private double alpha0;
        private double alpha2;
        private double alpha4;
        private double alpha6;
        private double beta0;
        private double beta2;
        private double beta4;
        private double beta6;
        /**
         * delta2..delta8 are the forward Krüger series coefficients and inverseCoef1..4 the
         * inverse ones. Both are used with harmonics of 2, 4, 6 and 8 times the angle.
         */
        private double delta2;
        private double delta4;
        private double delta6;
        private double delta8;
        private double inverseCoef1;
        private double inverseCoef2;
        private double inverseCoef3;
        private double inverseCoef4;

        /**
         * Reads only semiMajorAxis and flattening, so those must be assigned before the call, as
         * the constructor does.
         */
        private void initCoefficients() {
            // e² = f(2 − f) and n = f/(2 − f). With f near 0.00335, n is about 0.00168, so the n⁴
            // terms, about 8e-12, are the last ones kept.
            double eccentricitySquared = flattening * (2 - flattening);
            double eccentricitySquared2 = eccentricitySquared * eccentricitySquared;
            double eccentricitySquared3 = eccentricitySquared2 * eccentricitySquared;
            double eccentricitySquared4 = eccentricitySquared3 * eccentricitySquared;
            double n = flattening / (2.0 - flattening);
            double n2 = n * n;
            double n3 = n2 * n;
            double n4 = n3 * n;

            // Rectifying radius A = a/(1 + n)·(1 + n²/4 + n⁴/64). Projected northing and easting
            // are divided by A in projectedToGeodetic, and the forward series result is multiplied
            // by it in geodeticToProjected.
            meridianRadius = semiMajorAxis / (n + 1) * (1 + n2 / 4.0 + n4 / 64.0);

            alpha0 = eccentricitySquared;
            alpha2 = (5 * eccentricitySquared2 - eccentricitySquared3) / 6.0;
            alpha4 = (104 * eccentricitySquared3 - 45.0 * eccentricitySquared4) / 120.0;
            alpha6 = 1237.0 * eccentricitySquared4 / 1260.0;

            // a1 is shared by the first forward and the first inverse coefficient; the two series
            // differ only from the n³ term on.
            double a1 = n / 2.0 - 2.0 * n2 / 3.0;
            delta2 = a1 + 5.0 * n3 / 16.0 + 41.0 * n4 / 180.0;
            delta4 = 13.0 * n2 / 48.0 - 3 * n3 / 5.0 + 557.0 * n4 / 1440.0;
            delta6 = 61.0 * n3 / 240.0 - 103.0 * n4 / 140.0;
            delta8 = 49561.0 * n4 / 161280.0;

            inverseCoef1 = a1 + 37.0 * n3 / 96.0 - n4 / 360.0;
            inverseCoef2 = n2 / 48.0 + n3 / 15.0 - 437.0 * n4 / 1440.0;
            inverseCoef3 = 17.0 * n3 / 480.0 - 37.0 * n4 / 840.0;
            inverseCoef4 = 4397.0 * n4 / 161280.0;

            // Both the alpha and beta corrections are multiplied by sinφ·cosφ where they are used.
            // They vanish at latitude 0 and at ±90°, so there geodetic and conformal latitude
            // agree.
            beta0 = eccentricitySquared + eccentricitySquared2 + eccentricitySquared3 + eccentricitySquared4;
            beta2 = -(7 * eccentricitySquared2 + 17 * eccentricitySquared3 + 30 * eccentricitySquared4) / 6.0;
            beta4 = (224.0 * eccentricitySquared3 + 889.0 * eccentricitySquared4) / 120.0;
            beta6 = -4279.0 * eccentricitySquared4 / 1260.0;
        }
    }

    /**
     * ELLIPSOIDS and the converter's cache are both indexed by ordinal(). Adding or reordering a
     * constant without the matching ELLIPSOIDS entry gives a datum the wrong ellipsoid.
     */
    public enum Datum {
        WGS84,
        PZ90,
        PZ9002,
        PZ9011,
        SK42,
        SK95,
        GSK2011;

        public static final Datum[] VALUES = Datum.values();
        public static final int COUNT = VALUES.length;
        /**
         * PZ90, PZ9002 and PZ9011 share one ellipsoid, and SK42 and SK95 share another. Within
         * each group they differ only by their Helmert parameters.
         */
        private static final Ellipsoid[] ELLIPSOIDS = new Ellipsoid[]{
                WGS84_ELLIPSOID,
                PZ90_ELLIPSOID,
                PZ90_ELLIPSOID,
                PZ90_ELLIPSOID,
                SK42_ELLIPSOID,
                SK42_ELLIPSOID,
                GSK2011_ELLIPSOID,
        };

        public Ellipsoid ellipsoid() {
            return ELLIPSOIDS[ordinal()];
        }

        /**
         * i must not be negative. Only a value at or above COUNT falls back to WGS84.
         */
        public static Datum fromIndex(int i) {
            if (i < COUNT)
                return VALUES[i];
            else return Datum.WGS84;
        }
    }

    /**
     * Latitude and longitude are in radians, since every method here passes them straight to
     * Math.sin and Math.cos. Height is in metres along the ellipsoid normal.
     */
    public static class GeodeticPoint {
        public final double latitude;
        public final double longitude;
        public final double height;

        public GeodeticPoint(double latitude, double longitude, double height) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.height = height;
        }
    }

    /**
     * Geocentric coordinates in metres in the frame of whichever datum produced them; the point
     * itself does not record that datum.
     */
    public static class CartesianPoint {
        public final double x;
        public final double y;
        public final double z;

        public CartesianPoint(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Northing is measured from the equator and easting from the zone's central meridian, (zone −
     * 0.5)·6°, with no 500000 m false easting. create strips that offset and withFalseEasting adds
     * it back.
     */
    public static class ProjectedPoint {
        public final byte zone;
        public final double northing;
        public final double easting;
        public final double height;

        public ProjectedPoint(byte zone, double northing, double easting, double height) {
            this.zone = zone;
            this.northing = northing;
            this.easting = easting;
            this.height = height;
        }

        /**
         * Maps any zone byte into 1..60 before storing: 0 becomes 60, −1 gives −1 % 60 + 60 = 59,
         * and 61 gives 1. With withFalseEasting true, an easting of 500250 is stored as 250,
         * metres east of the central meridian.
         */
        public static ProjectedPoint create(byte zone, double northing, double easting, boolean withFalseEasting, double height) {
            if (zone == 0) zone = 60;
            else if (zone < 0) zone = (byte)(zone % 60 + 60);
            else if (zone > 60) zone = (byte)(zone % 60);
            double resultEasting = withFalseEasting ? easting - 500000.0 : easting;
            return new ProjectedPoint(zone, northing, resultEasting, height);
        }

        /**
         * Returns a new value and leaves the point unchanged. For example, a stored easting of
         * −1200 gives 498800 when the flag is true.
         */
        public double withFalseEasting(boolean withFalseEasting) {
            return withFalseEasting ? easting + 500000.0 : easting;
        }
    }

    //<editor-fold desc="Вспомогательные функции">
    private static byte zoneOf(double longitude) {
        // The byte cast truncates the quotient. For example, 37.6° gives 37.6/6 + 1 = 7.27, so
        // zone 7, whose central meridian is 39°.
        return (byte)(Angle.toDegrees(Angle.normalize(longitude)) / 6.0 + 1.0);
    }

    /**
     * (L - L0) * sin(B) относительно осевого меридиана зоны
     */
    public static double meridianConvergence(double latitude, double longitude, byte zone) {
        // The central meridian of zone n is (n − 0.5)·6°, e.g. 39° for zone 7. Latitude and
        // longitude are in radians; L - L0 is reduced to (-π, π], so a west longitude or a zone
        // across 0° gives a small angle.
        return Angle.normalizeSigned(longitude - Angle.fromDegrees((zone - 0.5) * 6.0)) * Math.sin(latitude);
    }

    /**
     * Normalizes newZone the same way as ProjectedPoint.create, then reprojects through geodetic
     * coordinates only when the zone really differs. Scale 1 and zero false offsets require the
     * point's easting to be relative to its central meridian already.
     */
    public static ProjectedPoint changeZone(Datum datum, ProjectedPoint projectedPoint, byte newZone) {
        if (newZone == 0) newZone = 60;
        else if (newZone < 0) newZone = (byte) (newZone % 60 + 60);
        else if (newZone > 60) newZone = (byte) (newZone % 60);

        // Returns the same object, not a new point, when the normalized zone already matches.
        if (projectedPoint.zone == newZone) return projectedPoint;

        // Both projection steps copy the height through, so only northing, easting and zone
        // change.
        GeodeticPoint geodeticPoint = projectedToGeodetic(datum, projectedPoint, 1, 0, 0);
        return geodeticToProjected(datum, geodeticPoint, newZone, 1, 0, 0);
    }

    /**
     * Гиперболический арктангенс
     */
    private static double atanh(double z) {
        // Finite only for |z| < 1. In geodeticToProjected, cos φ·sin λ reaches 1 only on the
        // equator 90° from the central meridian, where this becomes infinite.
        return Math.log((1.0 + z) / (1.0 - z)) / 2.0;
    }
    //</editor-fold>

    //<editor-fold desc="Вспомогательные функции преобразования">
    /**
     * Применение преобразования Хельмерта
     *
     * @param sourceCoords исходные прямоугольные координаты
     * @param params       Параметры преобразования Хельмерта
     * @return преобразованные прямоугольные координаты
     */
    private static CartesianPoint applyTransform(CartesianPoint sourceCoords, HelmertParams params) {
        // Rotates first, then scales, then translates. Row i of params.rotation dotted with the
        // source vector gives target axis i.
        double tmpX = params.rotation[0][0] * sourceCoords.x + params.rotation[0][1] * sourceCoords.y + params.rotation[0][2] * sourceCoords.z;
        double tmpY = params.rotation[1][0] * sourceCoords.x + params.rotation[1][1] * sourceCoords.y + params.rotation[1][2] * sourceCoords.z;
        double tmpZ = params.rotation[2][0] * sourceCoords.x + params.rotation[2][1] * sourceCoords.y + params.rotation[2][2] * sourceCoords.z;
        // scale is an offset from 1. For example, −2.2e-7 shortens a 6378000 m radius vector by
        // about 1.4 m.
        tmpX *= params.scale + 1.0;
        tmpY *= params.scale + 1.0;
        tmpZ *= params.scale + 1.0;
        tmpX += params.translation[0];
        tmpY += params.translation[1];
        tmpZ += params.translation[2];

        return new CartesianPoint(tmpX, tmpY, tmpZ);
    }
    //</editor-fold>

    //<editor-fold desc="Преобразование диапазона координат">
    /**
     * Переход от плоских координат проекции Гаусса — Крюгера к геодезическим
     */
    public static GeodeticPoint projectedToGeodetic(Datum datum, ProjectedPoint projectedPoint, double coordinateSystemScale, double falseNorthing, double falseEasting) {
        /*
            коэффициенты эллипсоида и обратных преобразований
         */
        Ellipsoid ellipsoid = datum.ellipsoid();

        // Northing and easting, less the false offsets, become angles ξ′ and η′ on the rectifying
        // sphere. For example, 6000000 m with A near 6367500 m and scale 1 gives ξ′ ≈ 0.942 rad.
        double xi0 = (projectedPoint.northing - falseNorthing) / (ellipsoid.meridianRadius * coordinateSystemScale);
        double xi2 = 2.0 * xi0;
        double xi4 = 4.0 * xi0;

        double eta0 = (projectedPoint.easting - falseEasting) / (coordinateSystemScale * ellipsoid.meridianRadius);
        double eta2 = eta0 * 2.0;
        double eta4 = eta0 * 4.0;
        double eta6 = eta0 * 6.0;
        double eta8 = eta0 * 8.0;

        // The inverse Krüger series subtracts the inverseCoef harmonics to get ξ and η. Every
        // harmonic uses the uncorrected xi0 and eta0, so these subtractions can run in any order.
        double xi = xi0;
        xi -= ellipsoid.inverseCoef1 * Math.sin(xi2) * Math.cosh(eta2);
        xi -= ellipsoid.inverseCoef2 * Math.sin(xi4) * Math.cosh(eta4);
        xi -= ellipsoid.inverseCoef3 * Math.sin(6.0 * xi0) * Math.cosh(eta6);
        xi -= ellipsoid.inverseCoef4 * Math.sin(8.0 * xi0) * Math.cosh(eta8);

        double eta = eta0;
        eta -= ellipsoid.inverseCoef1 * Math.cos(xi2) * Math.sinh(eta2);
        eta -= ellipsoid.inverseCoef2 * Math.cos(xi4) * Math.sinh(eta4);
        eta -= ellipsoid.inverseCoef3 * Math.cos(6.0 * xi0) * Math.sinh(eta6);
        eta -= ellipsoid.inverseCoef4 * Math.cos(8.0 * xi0) * Math.sinh(eta8);

        // phi is the conformal latitude and lam the longitude from the central meridian. atan2
        // keeps lam negative for points west of the meridian.
        double phi = Math.asin(Math.sin(xi) / Math.cosh(eta));
        double lam = Math.atan2(Math.sinh(eta), Math.cos(xi));

        double sinPhi = Math.sin(phi);
        double sinSquPhi = sinPhi * sinPhi;
        double sinQuPhi = sinSquPhi * sinSquPhi;
        // The beta series turns conformal latitude into geodetic latitude. At the equator sinPhi
        // is 0, so latitude equals phi.
        double latitude = phi + sinPhi * Math.cos(phi) * (ellipsoid.beta0 + ellipsoid.beta2 * sinSquPhi + ellipsoid.beta4 * sinQuPhi + ellipsoid.beta6 * (sinQuPhi * sinSquPhi));
        // Adds the central meridian, for example (7 − 0.5)·6 = 39° for zone 7. The sum is not
        // reduced, so zone 60, centred at 357°, can give more than 360° for a point east of its
        // centre.
        double longitude = lam + Angle.fromDegrees((projectedPoint.zone - 0.5) * 6.0);

        return new GeodeticPoint(latitude, longitude, projectedPoint.height);
    }

    /**
     * Преобразование геоцентрических прямоугольных координат в геодезические
     */
    private static GeodeticPoint cartesianToGeodetic(Datum datum, CartesianPoint cartesianPoint) {
        double latitude = 0.0;
        double longitude = 0.0;
        double height;
        double s; //квадрат эксцентриситета
        int iterationCount;

        Ellipsoid ellipsoid = datum.ellipsoid();
        double coordinateSystemFlatness = ellipsoid.flattening;
        double coordinateSystemRadius = ellipsoid.semiMajorAxis;

        double x = cartesianPoint.x;
        double y = cartesianPoint.y;
        double z = cartesianPoint.z;

        // s = 2f − f² is e², the same value Ellipsoid computes as f·(2 − f).
        s = coordinateSystemFlatness * 2.0 - coordinateSystemFlatness * coordinateSystemFlatness;
        double r2 = x * x + y * y;
        double r = Math.sqrt(r2);
        // Within 1 mm of the polar axis the longitude is undefined, so the point is taken as a
        // pole with longitude 0. a·√(1 − e²) is the semi-minor axis b, so the height is |z| − b.
        if (r < 1.0E-3) {
            if (cartesianPoint.z >= 0.0) {
                latitude = 0.5 * Math.PI;
                height = z - coordinateSystemRadius * Math.sqrt(1.0 - s);
            } else {
                latitude = -0.5 * Math.PI;
                height = -z - coordinateSystemRadius * Math.sqrt(1.0 - s);
            }
            //[0°, +/-90°]
            return new GeodeticPoint(latitude, 0.0, height);
        }

        //ДОЛГОТА
        // a. ABS ASIN(Y/R)
        longitude = Math.abs(Math.asin(y / r));
        // Б. ПРИБАВИТЬ В ЗАВИСИМОСТИ от ЧЕТВЕРТИ
        if (y < 0 && x >= 0) {
            // The quadrant tests put longitude in [0, 2π). For x = −1, y = −1, asin gives −45° and
            // its absolute value is 45°; the third-quadrant branch adds 180° to give 225°. When y
            // is exactly 0, the sign of x alone picks 0 or π.
            longitude = 2.0 * Math.PI - longitude; // 4-ая четв
        } else if (y < 0 && x < 0) {
            longitude += Math.PI; // 3-я четв
        } else if (y > 0 && x < 0) {
            longitude = Math.PI - longitude; // 2-ая четв
        } else if (y > 0 && x >= 0) {
            // 1-ая четв: без изменений
        } else if (x > 0) {
            longitude = 0.0;
        } else {
            longitude = Math.PI;
        }

        //ШИРОТА и ВЫСОТА
        if (Math.abs(z) < 1.0E-3) {
            // Within 1 mm of the equatorial plane, latitude stays 0 and the height is the
            // horizontal distance minus a.
            height = r - coordinateSystemRadius;
        } else {
            // Starts from the geocentric latitude asin(z/R) and repeatedly recomputes the
            // correction dPhi = asin(c·sin 2(φ + dPhi)/W) with c = a·e²/(2R). Each pass uses the
            // latest dPhi, and the loop ends once two successive corrections differ by less than
            // the tolerance.
            double sqrtRz2 = Math.sqrt(r2 + z * z);
            latitude = Math.asin(z / sqrtRz2);
            double c = coordinateSystemRadius * s / (2 * sqrtRz2);
            double dPhi = 0.0;
            iterationCount = 0;
            while (true) {
                double Phi1 = latitude + dPhi;
                double sinPhi = Math.sin(Phi1);
                double cPhied2 = c * Math.sin(2 * Phi1);
                double wPhi = 1.0 - s * sinPhi * sinPhi;
                double dPhiNew = Math.asin(cPhied2 / Math.sqrt(wPhi));
                if (Math.abs(dPhiNew - dPhi) < 4.85e-10) {
                    latitude = Phi1;
                    // Height is r·cos φ + z·sin φ − a·W at the converged latitude, which is the
                    // distance along the normal from the ellipsoid.
                    height = r * Math.cos(Phi1) + z * sinPhi - coordinateSystemRadius * Math.sqrt(wPhi);
                    break;
                }
                iterationCount++;
                // After more than 1000 passes the method returns a point with latitude, longitude
                // and height all 0 instead of throwing.
                if (iterationCount > 1000) {
                    // нет сходимости
                    return new GeodeticPoint(0.0, 0.0, 0.0);
                }
                dPhi = dPhiNew;
            }
        }

        return new GeodeticPoint(latitude, longitude, height);
    }

    /**
     * Переход от геодезических координат к плоским координатам проекции Гаусса — Крюгера
     */
    public static ProjectedPoint geodeticToProjected(Datum datum, GeodeticPoint geodeticPoint, byte zone, double coordinateSystemScale, double falseNorthing, double falseEasting) {
        // коэфициэты для прямой задачи
        Ellipsoid ellipsoid = datum.ellipsoid();

        double latitude = geodeticPoint.latitude;
        double longitude = geodeticPoint.longitude;

        // A zone outside 1..60, such as the 0 that projectedOf and Destination pass, means the
        // natural zone from zoneOf. Any in-range zone is used as given, even far from its central
        // meridian.
        if (zone < 1 || zone > 60) {
            zone = zoneOf(longitude);
        }

        double sinLat = Math.sin(latitude);
        double sinLatSquared = sinLat * sinLat;
        double sinLatQuart = sinLatSquared * sinLatSquared;
        // The alpha series gives the conformal latitude, the counterpart of the beta step in
        // projectedToGeodetic.
        double phi = latitude - sinLat * Math.cos(latitude) * (ellipsoid.alpha0 + ellipsoid.alpha2 * sinLatSquared + ellipsoid.alpha4 * sinLatQuart + ellipsoid.alpha6 * (sinLatQuart * sinLatSquared));
        // lam is not reduced, but it only enters sin and cos, so whole turns do not matter. In
        // zone 60 (357°), a longitude given as −3° yields lam = −360°, which acts exactly like 0.
        double lam = longitude - Angle.fromDegrees((zone - 0.5) * 6.0);
        // t and tt are ξ′ and η′ on the conformal sphere, and the delta harmonics plus the factor
        // A·scale give the grid values. On the central meridian tt is 0, every sinh term vanishes,
        // and easting equals falseEasting.
        double t = Math.atan2(Math.tan(phi), Math.cos(lam));
        double t2 = t * 2.0;
        double t4 = t * 4.0;
        double tt = atanh(Math.cos(phi) * Math.sin(lam));
        double tt2 = 2.0 * tt;
        double t8 = t * 8.0;
        double tt8 = tt * 8.0;
        double northing = ellipsoid.meridianRadius * coordinateSystemScale * (t + ellipsoid.delta2 * Math.sin(t2) * Math.cosh(tt2) + ellipsoid.delta4 * Math.sin(t4) * Math.cosh(tt * 4.0) + ellipsoid.delta6 * Math.sin(t * 6.0) * Math.cosh(tt * 6.0) + ellipsoid.delta8 * Math.sin(t8) * Math.cosh(tt8)) + falseNorthing;
        double easting = coordinateSystemScale * ellipsoid.meridianRadius * (tt + ellipsoid.delta2 * Math.cos(t2) * Math.sinh(tt2) + ellipsoid.delta4 * Math.cos(t4) * Math.sinh(tt * 4.0) + ellipsoid.delta6 * Math.cos(t * 6.0) * Math.sinh(tt * 6.0) + ellipsoid.delta8 * Math.cos(t8) * Math.sinh(tt8)) + falseEasting;

        // A false easting is in the result only if passed in; projectedOf passes 0, so its points
        // stay relative to the central meridian.
        return new ProjectedPoint(zone, northing, easting, geodeticPoint.height);
    }

    /**
     * Преобразование геодезических координат в геоцентрические прямоугольные
     */
    private static CartesianPoint geodeticToCartesian(Datum datum, GeodeticPoint geodeticPoint) {
        Ellipsoid ellipsoid = datum.ellipsoid();
        double coordinateSystemFlatness = ellipsoid.flattening;
        double coordinateSystemRadius = ellipsoid.semiMajorAxis;

        double cosLatit = Math.cos(geodeticPoint.latitude);
        double sinLatit = Math.sin(geodeticPoint.latitude);
        double s = coordinateSystemFlatness * 2.0 - coordinateSystemFlatness * coordinateSystemFlatness;
        // w is W = √(1 − e²·sin²B) and n = a/W. On the equator W = 1, so latitude 0, longitude 0
        // and height 0 land at (a, 0, 0).
        double w = Math.sqrt(1.0 - s * sinLatit * sinLatit);
        double n = coordinateSystemRadius / w; //радиус кривизны первого вертикала
        double x = (geodeticPoint.height + n) * cosLatit * Math.cos(geodeticPoint.longitude);
        double y = (geodeticPoint.height + n) * cosLatit * Math.sin(geodeticPoint.longitude);
        // Z uses n·(1 − e²) rather than n. At latitude 90° with height 0 this gives a·√(1 − e²) =
        // b, the point that cartesianToGeodetic treats as height 0 at the pole.
        double z = (n * (1.0 - s) + geodeticPoint.height) * sinLatit;
        return new CartesianPoint(x, y, z);
    }

    /**
     * Uses one Helmert set per datum, or two for SK42 and SK95, whose sets lead only to PZ-90.02.
     * A WGS84 input is returned as the same object.
     */
    private static CartesianPoint toWgs84(Datum datum, CartesianPoint cartesianPoint) {
        switch (datum) {
            case WGS84:
                return cartesianPoint;
            case PZ90:
                return applyTransform(cartesianPoint, PARAMS_PZ90_FWD);
            case PZ9002:
                return applyTransform(cartesianPoint, PARAMS_PZ9002_FWD);
            case PZ9011:
                return applyTransform(cartesianPoint, PARAMS_PZ9011_FWD);
            case SK42:
                //СК-42 => ПЗ-90.02 => WGS-84
                return applyTransform(applyTransform(cartesianPoint, PARAMS_SK42_FWD), PARAMS_PZ9002_FWD);
            case SK95:
                //СК-95 => ПЗ-90.02 => WGS-84
                return applyTransform(applyTransform(cartesianPoint, PARAMS_SK95_FWD), PARAMS_PZ9002_FWD);
            case GSK2011:
                return applyTransform(cartesianPoint, PARAMS_GSK2011_FWD);
        }
        // The switch lists all seven constants, so this line is reached for none of them.
        return null;
    }

    /**
     * Mirror of toWgs84. Chained datums apply the PZ-90.02 inverse first and their own inverse
     * second, the reverse of the forward order, so each step undoes its matching forward step.
     */
    private static CartesianPoint fromWgs84(Datum datum, CartesianPoint cartesianPoint) {
        switch (datum) {
            case WGS84:
                return cartesianPoint;
            case PZ90:
                return applyTransform(cartesianPoint, PARAMS_PZ90_INV);
            case PZ9002:
                return applyTransform(cartesianPoint, PARAMS_PZ9002_INV);
            case PZ9011:
                return applyTransform(cartesianPoint, PARAMS_PZ9011_INV);
            case SK42:
                //WGS-84 => ПЗ-90.02 => СК-42
                return applyTransform(applyTransform(cartesianPoint, PARAMS_PZ9002_INV), PARAMS_SK42_INV);
            case SK95:
                //WGS-84 => ПЗ-90.02 => СК-95
                return applyTransform(applyTransform(cartesianPoint, PARAMS_PZ9002_INV), PARAMS_SK95_INV);
            case GSK2011:
                return applyTransform(cartesianPoint, PARAMS_GSK2011_INV);
        }
        return null;
    }
    //</editor-fold>

    //<editor-fold desc="Вспомогательные классы и методы">
    public enum CoordinateType {
        /**
         * Records which of the three forms the converter was built from.
         */
        Geo,
        Xyz,
        Gk;

        public static final CoordinateType[] VALUES = CoordinateType.values();
        public static final int COUNT = VALUES.length;
        /**
         * i must not be negative; only an index at or above COUNT falls back to Geo.
         */
        public static CoordinateType fromIndex(int i){
            if (i < COUNT) return VALUES[i]; else return Geo;
        }
    }

    /**
     * Кэш координат точки в одном датуме
     */
    private class DatumCache {
        /**
         * A null field means that form has not yet been derived for this datum. geodeticOf,
         * cartesianOf and projectedOf fill the fields on first request and then return the cached
         * object.
         */
        public DatumCache() {
            geodetic = null;
            cartesian = null;
            projected = null;
        }
        public GeodeticPoint geodetic;
        public CartesianPoint cartesian;
        public ProjectedPoint projected;
    }
    //</editor-fold>

    public final Datum datum;
    public final CoordinateType coordinateType;
    /**
     * One slot per Datum, indexed by ordinal(). Every constructor sets the WGS84 slot's cartesian,
     * and every other datum is derived from it.
     */
    private DatumCache[] datumCache = new DatumCache[Datum.COUNT];

    /**
     * Creates every slot before the other constructors store anything, so later lookups never meet
     * a null slot.
     */
    private CoordinateConverter(Datum datum, CoordinateType coordinateType) {
        for (int i = 0; i < Datum.COUNT; i++)
            datumCache[i] = new DatumCache();
        this.datum = datum;
        this.coordinateType = coordinateType;
    }

    /**
     * Keeps the given object as this datum's geodetic value, so geodeticOf(datum) returns it
     * rather than a recomputed one. Only the Cartesian forms are derived here.
     */
    private CoordinateConverter(Datum datum, GeodeticPoint geodeticPoint){
        this(datum, CoordinateType.Geo);
        datumCache[datum.ordinal()].geodetic = geodeticPoint;
        datumCache[datum.ordinal()].cartesian = geodeticToCartesian(datum, geodeticPoint);
        if (datum != Datum.WGS84){
            datumCache[Datum.WGS84.ordinal()].cartesian = toWgs84(datum, datumCache[datum.ordinal()].cartesian);
        }
    }

    /**
     * Keeps the given point, with its zone, as this datum's projected value, so projectedOf(datum)
     * returns it even outside its natural zone. The inverse projection uses scale 1 and no false
     * offsets, so its easting must be relative to the central meridian.
     */
    private CoordinateConverter(Datum datum, ProjectedPoint projectedPoint){
        this(datum, CoordinateType.Gk);
        datumCache[datum.ordinal()].projected = projectedPoint;
        datumCache[datum.ordinal()].geodetic = projectedToGeodetic(datum, projectedPoint, 1, 0, 0);
        datumCache[datum.ordinal()].cartesian = geodeticToCartesian(datum, datumCache[datum.ordinal()].geodetic);
        if (datum != Datum.WGS84){
            datumCache[Datum.WGS84.ordinal()].cartesian = toWgs84(datum, datumCache[datum.ordinal()].cartesian);
        }
    }

    /**
     * For a WGS84 input both assignments hit the same slot, and toWgs84 returns the same object,
     * so the slot holds the input.
     */
    private CoordinateConverter(Datum datum, CartesianPoint cartesianPoint){
        this(datum, CoordinateType.Xyz);
        datumCache[datum.ordinal()].cartesian = cartesianPoint;
        datumCache[Datum.WGS84.ordinal()].cartesian = toWgs84(datum, cartesianPoint);
    }

    /**
     * The three factories are the only way to build a converter, and each takes the datum in which
     * the given point is expressed.
     */
    public static CoordinateConverter ofGeodetic(Datum datum, GeodeticPoint geodeticPoint){
        return new CoordinateConverter(datum, geodeticPoint);
    }

    public static CoordinateConverter ofProjected(Datum datum, ProjectedPoint projectedPoint){
        return new CoordinateConverter(datum, projectedPoint);
    }

    public static CoordinateConverter ofCartesian(Datum datum, CartesianPoint cartesianPoint){
        return new CoordinateConverter(datum, cartesianPoint);
    }

    /**
     * Returns the cached value when present. Otherwise it derives this datum's Cartesian from the
     * WGS-84 hub if needed and then runs the iterative solution. For the source datum of a
     * Cartesian-built converter, only the iteration runs. The instance lock keeps two threads from
     * filling a slot at the same time.
     */
    public synchronized GeodeticPoint geodeticOf(Datum datum){
        if (datumCache[datum.ordinal()].geodetic != null) return datumCache[datum.ordinal()].geodetic;
        if (datumCache[datum.ordinal()].cartesian == null){
            datumCache[datum.ordinal()].cartesian = fromWgs84(datum, datumCache[Datum.WGS84.ordinal()].cartesian);
        }
        datumCache[datum.ordinal()].geodetic = cartesianToGeodetic(datum, datumCache[datum.ordinal()].cartesian);
        return datumCache[datum.ordinal()].geodetic;
    }

    /**
     * The hub slot is always set, so cartesianOf(WGS84) never computes. Any other datum is derived
     * once by fromWgs84.
     */
    public synchronized CartesianPoint cartesianOf(Datum datum){
        if (datumCache[datum.ordinal()].cartesian != null) return datumCache[datum.ordinal()].cartesian;
        datumCache[datum.ordinal()].cartesian = fromWgs84(datum, datumCache[Datum.WGS84.ordinal()].cartesian);
        return datumCache[datum.ordinal()].cartesian;
    }

    /**
     * Fills each missing level from projected back to the WGS-84 hub. Zone 0 lets
     * geodeticToProjected choose the natural zone, and the result has no false easting.
     */
    public synchronized ProjectedPoint projectedOf(Datum datum){
        if (datumCache[datum.ordinal()].projected != null) return datumCache[datum.ordinal()].projected;
        if (datumCache[datum.ordinal()].geodetic == null){
            if (datumCache[datum.ordinal()].cartesian == null){
                datumCache[datum.ordinal()].cartesian = fromWgs84(datum, datumCache[Datum.WGS84.ordinal()].cartesian);
            }
            datumCache[datum.ordinal()].geodetic = cartesianToGeodetic(datum, datumCache[datum.ordinal()].cartesian);
        }
        datumCache[datum.ordinal()].projected = geodeticToProjected(datum, datumCache[datum.ordinal()].geodetic, (byte)0, 1, 0, 0);
        return datumCache[datum.ordinal()].projected;
    }

    /**
     * Returns the meridian convergence for the point's own zone. It goes through geodeticOf, so it
     * fills the cache the same way.
     */
    public double meridianConvergence(Datum datum){
        // The zone comes from the longitude through zoneOf, not from any cached projected point. A
        // point given in a neighbouring zone still gets the convergence of its natural zone.
        GeodeticPoint geodeticPoint = geodeticOf(datum);
        return meridianConvergence(geodeticPoint.latitude, geodeticPoint.longitude, zoneOf(geodeticPoint.longitude));
    }

    /**
     * theta is measured from +z and phi from +x toward +y. measureSegment on the original and
     * displaced points returns this distance, with its elevation equal to theta.
     */
    public static class Displacement {
        public static class DisplacementInput {
            public final CartesianPoint origin;
            public final Distance distance;
            public final Angle theta;
            public final Angle phi;

            public DisplacementInput(CartesianPoint origin, Distance distance, Angle theta, Angle phi) {
                this.origin = origin;
                this.distance = distance;
                this.theta = theta;
                this.phi = phi;
            }
        }

        public static class DisplacedPoint {
            public final CartesianPoint point;

            public DisplacedPoint(CartesianPoint point) {
                this.point = point;
            }
        }

        /**
         * z moves by d·cos(theta), and the remaining d·sin(theta) is split between x and y by phi.
         * For example, d = 100 with theta 90° and phi 0 adds 100 to x only.
         */
        public static DisplacedPoint displace(DisplacementInput input) {
            double s = input.distance.meters * Math.sin(input.theta.radians);
            // With theta 0 or π, s is zero or within rounding of it, so phi has no effect.
            double x = input.origin.x + Math.cos(input.phi.radians) * s;
            double y = input.origin.y + s * Math.sin(input.phi.radians);
            double z = input.origin.z + input.distance.meters * Math.cos(input.theta.radians);
            return new DisplacedPoint(new CartesianPoint(x, y, z));
        }
    }

    /**
     * <pre>
     * Длина и углы отрезка между двумя точками в прямоугольных координатах.
     * </pre>
     */
    public static class SegmentMeasure {
        public static class Segment {
            public final CartesianPoint start;
            public final CartesianPoint end;

            public Segment(CartesianPoint start, CartesianPoint end) {
                this.start = start;
                this.end = end;
            }
        }

        public static class Measure {
            public final Distance length;
            public final Angle elevation;
            public final Angle azimuth;

            public Measure(Distance length, Angle elevation, Angle azimuth) {
                this.length = length;
                this.elevation = elevation;
                this.azimuth = azimuth;
            }
        }

        /*
         * Приращения по модулю меньше zeroDistance считаются нулевыми
         */
        public static Measure measureSegment(Segment segment, double zeroDistance) {
            // Increments strictly inside (−zeroDistance, zeroDistance) become 0 before any square
            // or angle is taken; a zeroDistance of 0 or less disables this.
            double dx = segment.end.x - segment.start.x;
            if ((dx > -zeroDistance) && (dx < zeroDistance)) dx = 0.0;
            double dy = segment.end.y - segment.start.y;
            if ((dy > -zeroDistance) && (dy < zeroDistance)) dy = 0.0;
            double dz = segment.end.z - segment.start.z;
            if ((dz > -zeroDistance) && (dz < zeroDistance)) dz = 0.0;

            double lhsq = dx * dx + dy * dy;
            double dsq = dz * dz + lhsq;
            double l = Math.sqrt(dsq);
            double h = Math.sqrt(lhsq);

            double elevAtan;

            // elevation is measured from the +z axis. For example, from the origin to (3, 4, 0): h
            // = 5, length 5, elevation π/2 and azimuth atan2(4, 3) ≈ 0.927 rad from +x toward +y.
            // Coincident ends give length 0 and both angles 0.
            elevAtan = Math.atan2(h, dz);

            double azimuth = Math.atan2(dy, dx);

            return new Measure(Distance.fromMeters(l), Angle.fromRadians(elevAtan), Angle.fromRadians(azimuth));
        }
    }

    public static class GeodesicInverse {
        public static class PointPair {
            public final GeodeticPoint start;
            public final GeodeticPoint end;

            public PointPair(GeodeticPoint start, GeodeticPoint end) {
                this.start = start;
                this.end = end;
            }
        }

        public static class InverseResult {
            public final Distance distance;
            /**
             * Исходный передний азимут, нормализованный
             */
            public final Angle startAzimuth;
            /**
             * Конечный обратный азимут, нормализованный
             */
            public final Angle endAzimuth;
            public final Distance heightDelta;

            public InverseResult(Distance distance, Angle startAzimuth, Angle endAzimuth, Distance heightDelta) {
                this.distance = distance;
                this.startAzimuth = startAzimuth;
                this.endAzimuth = endAzimuth;
                this.heightDelta = heightDelta;
            }
        }

        /**
         * Iterates on the auxiliary sphere of reduced latitudes until the spherical longitude
         * difference settles. The arc is then turned into a length by a series in u² = e′²·cos²α0.
         */
        public static InverseResult inverseGeodesic(Datum datum, PointPair points, double zeroDistance) {
            Ellipsoid ellipsoid = datum.ellipsoid();
            double polarRadius = ellipsoid.semiMajorAxis * (1 - ellipsoid.flattening);
            double eqSq = ellipsoid.semiMajorAxis * ellipsoid.semiMajorAxis;
            double plSq = polarRadius * polarRadius;

            double eqMplSq = eqSq - plSq;
            double e1sq = eqMplSq / eqSq;
            double e1quad = e1sq * e1sq;

            double sinStartLat = Math.sin(points.start.latitude);
            double sinEndLat = Math.sin(points.end.latitude);
            // e1sq = (a² − b²)/a² is e² and e2sq = (a² − b²)/b² is e′². w1 and w2 are W = √(1 −
            // e²·sin²B) at each end.
            double w1 = Math.sqrt(1.0 - sinStartLat * sinStartLat * e1sq);
            double e2sq = eqMplSq / plSq;
            double w2 = Math.sqrt(1.0 - sinEndLat * sinEndLat * e1sq);
            double e1sext = e1quad * e1sq;
            double sqrtea;
            sqrtea = Math.sqrt(1.0 - e1sq);
            // sinbeta and k are sin β and cos β of the reduced latitude, with tan β = √(1 −
            // e²)·tan B; sqrtea and sqrteb hold the same value.
            double sinbeta1 = sinStartLat * sqrtea / w1;
            double sqrteb;
            sqrteb = Math.sqrt(1.0 - e1sq);
            double sinbeta2 = sinEndLat * sqrteb / w2;
            double k1 = Math.cos(points.start.latitude) / w1;
            double k2 = Math.cos(points.end.latitude) / w2;
            double l = points.end.longitude - points.start.longitude;
            // These products are reused in every pass: cos σ = p + q·cos λ, and the azimuth
            // numerator and denominator are built from k2, s and t.
            double p = sinbeta1 * sinbeta2;
            double q = k1 * k2;
            double s = sinbeta2 * k1;
            double t = sinbeta1 * k2;

            double lambdaCorrection = 0.0;
            double cossq = 0.0;
            double cosLambdaIter = 0.0;
            double sinLambdaIter = 0.0;
            double azimuthStart = 0.0;
            double sigma = 0.0;
            double sigmaStart = 0.0;
            double sinSigma = 0.0;
            int i = 0;
            // If the correction has not settled after 70 passes, the values from the last pass are
            // used with no signal.
            while (i < 70) {
                // The spherical longitude difference is the ellipsoidal l plus the previous
                // correction; the first pass starts from l itself.
                double lambdaIter = l + lambdaCorrection;
                cosLambdaIter = Math.cos(lambdaIter);
                sinLambdaIter = Math.sin(lambdaIter);
                double supn = k2 * sinLambdaIter;
                double supp = s - t * cosLambdaIter;
                // azimuthStart is moved into [0, 2π). sinSigma projects (supp, supn) onto that
                // direction, which equals its length √(supn² + supp²), the sine of the arc.
                azimuthStart = Math.atan2(supn, supp);
                if (azimuthStart < 0) azimuthStart += Math.PI * 2;
                double sn = Math.sin(azimuthStart);
                double cs = Math.cos(azimuthStart);
                sinSigma = supp * cs + supn * sn;
                // The absolute value keeps sigma in [0, π].
                sigma = Math.abs(Math.atan2(sinSigma, q * cosLambdaIter + p));
                // Arc from the equator crossing to the start point, normalized to [0, 2π).
                // sinalpha0 is sin α0 and cossq is cos² α0.
                sigmaStart = Math.atan2(sinbeta1, cs * k1);
                if (sigmaStart < 0.0) sigmaStart += Math.PI * 2;
                double sinalpha0 = sn * k1;
                cossq = 1.0 - sinalpha0 * sinalpha0;
                double quadcos = cossq * cossq;
                double e1sext16 = e1sext / 16.0;
                // lambdaNew is sinα0 times B1·σ plus a C1 term in sin 2(σ1 + σ) − sin 2σ1. On the
                // equator cos²α0 is 0 and sinα0 is 1, so only the e² series in B1 remains.
                double C1 = (e1quad / 32.0 + e1sext / 32.0) * cossq - e1sext / 64.0 * quadcos;
                double B1 = (e1sq / 2.0 + e1quad / 8.0 + e1sext16 - (e1quad / 16.0 + e1sext16) * cossq + e1sext * 3.0 / 128.0 * quadcos) * sigma;
                double lambdaNew = (B1 + C1 * (Math.sin((sigmaStart + sigma) * 2.0) - Math.sin(sigmaStart * 2.0))) * sinalpha0;
                i++;
                if (Math.abs(lambdaNew - lambdaCorrection) < 1e-10) {
                    break;
                }
                lambdaCorrection = lambdaNew;
            }

            // On the equator u² is 0, so the length is b·σ, while the iteration drives σ to l/(1 −
            // e²/2 − e⁴/8 − e⁶/16) ≈ l/√(1 − e²); the result is about a·l.
            double u2 = e2sq * cossq;
            double u4 = u2 * u2;
            double u6 = u4 * u2;
            double BB = (u4 / 128.0 - u6 * 3.0 / 512.0) * polarRadius;
            double AA = (u2 / 4.0 + 1.0 - u4 * 3.0 / 64.0 + 5.0 * u6 / 256.0) * polarRadius * sigma
                    - (u2 / 8.0 - u4 / 32.0 + 15.0 * u6 / 1024.0) * polarRadius * 2.0 * sinSigma * Math.cos(sigmaStart * 2.0 + sigma);
            double sigma2 = sigma * 2.0;
            double geodesicLength = AA - BB * Math.sin(sigma2) * Math.cos(sigmaStart * 4.0 + sigma2);

            Distance resultDistance;
            Angle resultStartAzimuth;
            Angle resultEndAzimuth;
            // Below zeroDistance the points count as coincident and both azimuths become 0, but
            // heightDelta is still end height minus start height.
            if (geodesicLength >= zeroDistance) {
                // Negating both atan2 arguments of the forward azimuth at the end adds π, giving
                // the back azimuth toward the start in [0, 2π).
                double azimuthEnd = Math.atan2(-(k1 * sinLambdaIter), -(s * cosLambdaIter - t));
                if (azimuthEnd < 0.0) azimuthEnd += Math.PI * 2;
                resultDistance = Distance.fromMeters(geodesicLength);
                resultStartAzimuth = Angle.fromRadians(azimuthStart);
                resultEndAzimuth = Angle.fromRadians(azimuthEnd);
            } else {
                resultDistance = Distance.ZERO;
                resultStartAzimuth = Angle.ZERO;
                resultEndAzimuth = Angle.ZERO;
            }
            return new InverseResult(resultDistance, resultStartAzimuth, resultEndAzimuth, Distance.fromMeters(points.end.height - points.start.height));
        }
    }

    public static class GeodesicDirect {
        public static class DirectInput {
            public final GeodeticPoint origin;
            public final Distance distance;
            /**
             * Исходный передний азимут
             */
            public final Angle azimuth;
            public final Distance heightDelta;

            public DirectInput(GeodeticPoint origin, Distance distance, Angle azimuth, Distance heightDelta) {
                this.origin = origin;
                this.distance = distance;
                this.azimuth = azimuth;
                this.heightDelta = heightDelta;
            }
        }

        public static class DirectResult {
            public final GeodeticPoint point;
            /**
             * Конечный обратный азимут
             */
            public final Angle azimuth;

            public DirectResult(GeodeticPoint point, Angle azimuth) {
                this.point = point;
                this.azimuth = azimuth;
            }
        }

        /**
         * Non-iterative: it takes one estimate of the arc from the distance and one refinement,
         * then finds the end point and azimuth on the auxiliary sphere and converts them to the
         * ellipsoid.
         */
        public static DirectResult directGeodesic(Datum datum, DirectInput input) {
            Ellipsoid ellipsoid = datum.ellipsoid();
            double semiMinor = ellipsoid.semiMajorAxis * (1 - ellipsoid.flattening);
            double semiMajorSq = ellipsoid.semiMajorAxis * ellipsoid.semiMajorAxis;
            double semiMinorSq = semiMinor * semiMinor;

            double aMb = semiMajorSq - semiMinorSq;
            double e1sq = aMb / semiMajorSq;
            double e1quad = e1sq * e1sq;
            double e2sq = aMb / semiMinorSq;
            double sinLat = Math.sin(input.origin.latitude);
            double e1sext = e1quad * e1sq;
            double w = Math.sqrt(1.0 - sinLat * sinLat * e1sq);
            double oneMinusE1sq = 1.0 - e1sq;
            double sinbeta1 = sinLat * Math.sqrt(oneMinusE1sq) / w;
            double cosbeta1 = Math.cos(input.origin.latitude) / w;
            double cosalpha1 = Math.cos(input.azimuth.radians);
            double sinalpha1 = Math.sin(input.azimuth.radians);
            // sinalpha0 = cos β1·sin α1 is Clairaut's constant along the geodesic, and cossq is
            // cos²α0.
            double sinalpha0 = cosbeta1 * sinalpha1;
            double cosbeta1cosalpha1 = cosbeta1 * cosalpha1;
            // twoSigma1 is twice the arc from the equator crossing to the origin.
            double twoSigma1 = Math.atan2(sinbeta1, cosbeta1cosalpha1) * 2.0;
            double sin2sigma1 = Math.sin(twoSigma1);
            double cos2sigma1 = Math.cos(twoSigma1);
            double cossq = 1.0 - sinalpha0 * sinalpha0;
            double quadcos = cossq * cossq;
            double u2 = e2sq * cossq;
            double u4 = u2 * u2;
            double u6 = u4 * u2;
            double k1 = (u2 / 4.0 + 1.0 - u4 * 3.0 / 64.0 + u6 * 5.0 / 256.0) * semiMinor;
            double C1 = (u2 / 8.0 - u4 / 32.0 + 15.0 * u6 / 1024.0) * semiMinor;
            double k2 = semiMinor * (u4 / 128.0 - u6 * 3.0 / 512.0);
            double e1sext16 = e1sext / 16.0;
            // The first estimate takes the distance, removes the start-point harmonic, and divides
            // by k1, the length per radian of arc.
            double sigma0 = (input.distance.meters - (C1 + k2 * cos2sigma1) * sin2sigma1) / k1;
            double twoSigma0 = sigma0 * 2.0;
            double sin2sigma0 = Math.sin(twoSigma0);
            double cos2sigma0 = Math.cos(twoSigma0);
            // By the angle-sum formula p = sin(2σ1 + 2σ0), and the bracket multiplied by 5·k2
            // below is cos(2σ1 + 2σ0).
            double p = sin2sigma1 * cos2sigma0 + cos2sigma1 * sin2sigma0;
            // уточнение угловой длины дуги
            double sigma = sigma0 + (C1 + k2 * 5.0 * (cos2sigma1 * cos2sigma0 - sin2sigma0 * sin2sigma1)) * p / k1;
            double cosSigma = Math.cos(sigma);
            double sinSigma = Math.sin(sigma);
            double sinbeta2 = sinbeta1 * cosSigma + cosbeta1cosalpha1 * sinSigma;
            double cosSigmaCosbeta1 = cosSigma * cosbeta1;
            // lambda is the spherical longitude difference. The correction below uses the same e²
            // series as inverseGeodesic, with p − sin2σ1 standing for sin 2(σ1 + σ0) − sin 2σ1.
            double lambda = Math.atan2(sinalpha1 * sinSigma, cosSigmaCosbeta1 - sinbeta1 * cosalpha1 * sinSigma);
            // beta2 is the geodetic latitude: atan2 of sin β2 and √(1 − e²)·cos β2 inverts tan β =
            // √(1 − e²)·tan B.
            double beta2 = Math.atan2(sinbeta2, Math.sqrt(oneMinusE1sq) * Math.sqrt(1.0 - sinbeta2 * sinbeta2));
            // The end longitude is not reduced to any range.
            double longitude = input.origin.longitude + lambda - ((e1sq / 2.0 + e1quad / 8.0 + e1sext16 - (e1quad / 16.0 + e1sext16) * cossq + e1sext * 3.0 / 128.0 * quadcos)
                    * sigma + ((e1quad / 32.0 + e1sext / 32.0) * cossq - e1sext / 64.0 * quadcos) * (p - sin2sigma1)) * sinalpha0;
            // Adding π to the forward azimuth at the end gives the back azimuth, a value in (0,
            // 2π] passed on as is.
            Angle alpha2 = Angle.fromRadians(Math.atan2(sinalpha0, cosSigmaCosbeta1 * cosalpha1 - sinbeta1 * sinSigma) + Math.PI);
            return new DirectResult(new GeodeticPoint(beta2, longitude, input.origin.height + input.heightDelta.meters), alpha2);
        }
    }

    public static class Offset3D {
        public static class PointPair3D {
            public final ProjectedPoint from;
            public final ProjectedPoint to;

            public PointPair3D(ProjectedPoint from, ProjectedPoint to) {
                this.from = from;
                this.to = to;
            }
        }

        public static class Offset3DResult {
            public final Distance horizontal;
            public final Distance length;
            public final Angle azimuth;
            public final Angle elevation;
            public final Distance vertical;

            public Offset3DResult(Distance horizontal, Distance length, Angle azimuth, Angle elevation, Distance vertical) {
                this.horizontal = horizontal;
                this.length = length;
                this.azimuth = azimuth;
                this.elevation = elevation;
                this.vertical = vertical;
            }
        }

        /*
         * Конечная точка переводится в зону начальной; приращения по модулю меньше zeroDistance считаются нулевыми
         */
        public static Offset3DResult offsetBetween(Datum datum, PointPair3D points, double zeroDistance) {
            // Only a differing zone byte triggers reprojection, and the start point is never
            // moved. A pair across a zone edge is therefore measured on the start zone's grid.
            ProjectedPoint toZoned = points.from.zone == points.to.zone ? points.to : changeZone(datum, points.to, points.from.zone);
            double dx = toZoned.northing - points.from.northing;
            if ((dx > -zeroDistance) && (dx < zeroDistance)) dx = 0.0;
            double dy = toZoned.easting - points.from.easting;
            if ((dy > -zeroDistance) && (dy < zeroDistance)) dy = 0.0;
            double dz = toZoned.height - points.from.height;
            if ((dz > -zeroDistance) && (dz < zeroDistance)) dz = 0.0;

            // s is the horizontal grid distance and l the slope distance. For example, from
            // (northing 0, easting 0, height 0) to (0, 100, 100): s = 100, l ≈ 141.4, azimuth π/2
            // (grid east), elevation π/4 and vertical 100.
            double s = Math.hypot(dx, dy);
            double l = Math.hypot(s, dz);

            // atan2(easting delta, northing delta) counts from grid north toward east, and the
            // result then passes through Angle.normalize.
            double azimuth = Math.atan2(dy, dx);
            azimuth = Angle.normalize(azimuth);

            // Elevation here is above the horizontal, the convention destinationPoint also uses;
            // SegmentMeasure instead measures from the vertical.
            double eleAtan = Math.atan2(dz, s);

            return new Offset3DResult(Distance.fromMeters(s), Distance.fromMeters(l), Angle.fromRadians(azimuth), Angle.fromRadians(eleAtan), Distance.fromMeters(dz));
        }
    }

    public static class Destination {
        public static class DestinationInput {
            public final ProjectedPoint origin;
            public final Distance distance;
            public final Angle azimuth;
            public final Angle elevation;

            public DestinationInput(ProjectedPoint origin, Distance distance, Angle azimuth, Angle elevation) {
                this.origin = origin;
                this.distance = distance;
                this.azimuth = azimuth;
                this.elevation = elevation;
            }
        }

        public static class DestinationPoints {
            public final ProjectedPoint destination;
            public final ProjectedPoint origin;

            public DestinationPoints(ProjectedPoint destination, ProjectedPoint origin) {
                this.destination = destination;
                this.origin = origin;
            }
        }

        /**
         * Reverses offsetBetween: it adds the three increments in the origin's zone and then
         * checks the result against that zone's central meridian.
         */
        public static DestinationPoints destinationPoint(Datum datum, DestinationInput input) {

            double azimuthRads = input.azimuth.valueIn(Angle.AngleUnit.Radians);
            double elevationRads = input.elevation.valueIn(Angle.AngleUnit.Radians);
            // The elevation is the vertical angle: d·cos is split horizontally by azimuth and d·sin
            // adds height. For example, d = 1000 with azimuth 0 and elevation 0 adds 1000 m to
            // northing.
            double cosBeta = Math.cos(elevationRads);
            double northing = input.origin.northing + input.distance.meters * cosBeta * Math.cos(azimuthRads);
            double easting = input.origin.easting + input.distance.meters * cosBeta * Math.sin(azimuthRads);
            double height = input.origin.height + input.distance.meters * Math.sin(elevationRads);

            // output stays in the origin's zone and is always returned as the second field.
            ProjectedPoint output = new ProjectedPoint(input.origin.zone, northing, easting, height);
            // если точка ушла дальше 3° от осевого меридиана зоны, пересчитать её в свою зону
            GeodeticPoint geoPnt = projectedToGeodetic(datum, output, 1, 0, 0);
            // longDegs − midMeridian is the lam that projectedToGeodetic computed, in degrees, so
            // the unreduced longitude causes no wrap problem.
            double longDegs = Angle.toDegrees(geoPnt.longitude);
            double midMeridian = (input.origin.zone - 0.5) * 6.0;
            ProjectedPoint zoned = output;
            // For example, zone 7 has midMeridian 39°, and an output at 42.5° lies 3.5° away. Zone
            // 0 then lets zoneOf pick 42.5/6 + 1 = 8.08, so zone 8. Within 3°, both returned
            // fields are the same object.
            if (Math.abs(longDegs - midMeridian) > 3.0) {
                zoned = geodeticToProjected(datum, geoPnt, (byte) 0, 1, 0, 0);
            }
            return new Destination.DestinationPoints(zoned, output);
        }
    }
}
