package isak.geodesy;

import static java.lang.Math.acos;
import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Astrodynamics toolkit, solar position module
 */
public final class Astronomy {

	public static double siderealTimeConstant(int year)
	{
		// Day 0 of January, i.e. the last day of the previous year. T counts Julian centuries from
		// JD 2415020.0.
		double jd = julianDay(year, (byte) 1, 0.0);
		double T = (jd - 2415020.0) / 36525.0;
		double EC = 2400.051262 * T + 6.6460656 + 2.581E-05 * T * T - (year - 1900.0) * 24.0;
		
		// The result is in hours; siderealTime subtracts it.
		return 24 - EC;
		
	}

	
	public static double localSiderealTime(double greenwichSidereal, double longitudeRadians)
	{
		double LST;
		
		if (longitudeRadians >= 2 * Math.PI)
			longitudeRadians = longitudeRadians % (2 * Math.PI);
		else if (longitudeRadians < 0)
		{
			longitudeRadians = 2 * Math.PI - (-longitudeRadians % (2 * Math.PI));
			
			if (longitudeRadians >= 2 * Math.PI)
				longitudeRadians = 0;
		}
		
		// Folds longitude into (-π, π]. 3.8197… is 12/π hours per radian.
		if (longitudeRadians > Math.PI)
			longitudeRadians = (longitudeRadians - (2.0 * Math.PI));
		
		// 3.819718634205488 hours per radian
		LST = (greenwichSidereal + longitudeRadians * 3.819718634205488);
		
		// Only one 24-hour correction is applied, so inputs must stay within a day of the range.
		// Exactly 24 is kept.
		if (LST > 24)
			LST = (LST - 24);
		else if (LST < 0)
			LST = (LST + 24);
		
		return LST;
		
	}

	
	public static double siderealTime(int year, byte month, byte day, double hour)
	{
		// 0.0657098 hours per day and 1.002738 scale solar to sidereal time. The same single wrap
		// applies.
		double GMST = dayOfYear(month, day, isLeapYear(year)) * 0.0657098 - siderealTimeConstant(year) + hour * 1.002738;  // multiplication factor converts solar time to sidereal time
		
		if (GMST > 24)
			GMST = (GMST - 24);
		else if (GMST < 0)
			GMST = (GMST + 24);
		
		return GMST;
	}
	
	
	public static double julianDay(int year, byte month, double day)
	{
		int iY = year;
		int iM = month;
		double dD = day;
		double A;
		double B;
		double fJd;
		
		// January and February count as months 13 and 14 of the previous year.
		if (iM <= 2)
		{
			iY -= 1;
			iM += 12;
		}
		
		// The calendar test uses the caller's year and month, not the shifted ones. Dates from
		// 1582-10-16 onward get the Gregorian term B.
		if (year > 1582 || (year == 1582 && month > 10) || (year == 1582 && month == 10 && dD >= 16))
		{
			A = (int) (iY / 100.0);
			B = 2 - A + (int) (A / 4.0);
			
		}
		else
			B = 0;
		
		// For 2000-01-01.5: B = -13, 730134 + 428 + 1.5 + 1720994.5 - 13 = 2451545.0.
		fJd = B + (int) (365.25 * iY) + (int) (30.6001 * (iM + 1)) + dD + 1720994.5;
		
		return fJd;
	}
	
	
	public static int dayOfYear(byte month, byte day, boolean isLeapYear)
	{
		// A month outside 1..12 yields 0. The day is not checked.
		if (month <= 0)
			return 0;
		
		if (month > 12)
			return 0;
		
		int[] imon = { 0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334 };
		int iDay;
		byte zeroIndexedMonth = (byte) (month - 1);
		
		iDay = imon[zeroIndexedMonth] + day;
		
		// The leap day is added from March on, so 1 March of a leap year is 61.
		if (isLeapYear && zeroIndexedMonth > 1)
			iDay += 1;
		
		return iDay;
		
	}
	
	
	/**
	 * Day number of the given date counted from the start of the reference year.
	 */
	public static int daysBetween(int year, byte month, byte day, int referenceYear)
	{
		// The first day of referenceYear is 1. With reference 1980, 1981-01-01 is 367 because 1980
		// is a leap year.
		int days = dayOfYear(month, day, isLeapYear(year));
		
		if (year > referenceYear)
		{
			for (int y = referenceYear; y < year; y++)
			{
				if (isLeapYear(y))
					days += 366;
				else
					days += 365;
			}
		}
		else if (year < referenceYear)
		{
			for (int y = year; y < referenceYear; y++)
			{
				if (isLeapYear(y))
					days -= 366;
				else
					days -= 365;
			}
		}
		
		return days;
		
	}


	public static boolean isLeapYear(int year)
	{		
		if (year % 400 == 0)
			return true;
		
	    if(year % 100 == 0)
	    	return false;
	    
	    if(year % 4 == 0)
	    	return true;
	    
	    return false;
	    
	}
	
	
	/**
	 * True anomaly from the eccentric anomaly.
	 * @param anomalyRadians	Eccentric anomaly, in radians.
	 * @param e				Orbital eccentricity.
	 * @return				True anomaly, in radians.
	 */
	public static double trueAnomaly(double anomalyRadians, double e)
	{
		// Normalize
		if (anomalyRadians >= 2 * Math.PI)
			anomalyRadians = anomalyRadians % (2 * Math.PI);
		else if (anomalyRadians < 0)
		{
			anomalyRadians = 2 * Math.PI - (-anomalyRadians % (2 * Math.PI));

			if (anomalyRadians >= 2 * Math.PI)
				anomalyRadians = 0;
			
		}

		// tan(E/2) diverges at E = π, so π is returned directly.
		if (Math.abs(anomalyRadians - Math.PI) < 0.0000001)
			return anomalyRadians;

		// tan(v/2) = sqrt((1 + e) / (1 - e)) * tan(E/2), shifted into the quadrant of E
		double ctgK = Math.sqrt((1 + e) / (1 - e));
		double tanK = Math.tan(anomalyRadians / 2.0);
		double arccotK = Math.atan(ctgK * tanK) * 2.0;

		// atan yields (-π/2, π/2), so the doubled value is shifted into [0, 2π) on the same half
		// as E.
		if (arccotK < 0.0)
		{
			if (anomalyRadians > Math.PI)
				arccotK += (2 * Math.PI);
			else
				arccotK += Math.PI;
		}
		else
		{
			if (anomalyRadians > Math.PI)
				arccotK += Math.PI;
		}

		return arccotK;
	}


	/**
	 * Solves Kepler's equation M = E - e sin E by Newton iteration.
	 * @param anomalyRadians Mean anomaly in radians.
	 * @param e				 Orbital eccentricity.
	 * @return					 Eccentric anomaly in radians.
	 */
	public static double solveKepler(double anomalyRadians, double e)
	{
		double E0;
		double delta;

		E0 = (anomalyRadians);

		// There is no iteration cap; the loop ends only when the residual is within 1e-7. It
		// starts from E = M.
		while (true)
		{
			delta = E0 - (e * Math.sin(E0)) - anomalyRadians;

			if (Math.abs(delta) <= 0.0000001)
				return E0;

			E0 -= delta / (1.0 - (e * Math.cos(E0)));
		}
	}
	
	
	/*
	 * Translate Equatorial System into Horizontal System.
	 */
	public static void toHorizontal(double delta, double localHourAngle, double latitude, HorizontalCoord coord)
	{
		double sine;

		sine = sin(delta) * sin(latitude) + cos(delta) * cos(latitude) * cos(localHourAngle);

		// Rounding can push the value just past ±1, where asin would return NaN.
		if (sine > 1.0)
			sine = 1.0;
		else if (sine < -1.0)
			sine = -1.0;

		coord.altitude = asin(sine);

		double cosine, quotient;
		cosine = cos(coord.altitude);

		if (Math.abs(cosine) < 0.0000001 || Math.abs(cos(latitude)) < 0.0000001)
		{
			/* altitude or latitude = +-90 deg */
			coord.azimuth = 0.0;
			return;
		}

		quotient = (sin(delta) - sin(latitude) * sine) / (cos(latitude) * cosine);

		// acos gives [0, π]. A positive sin(H) mirrors the result so azimuth spans the full
		// circle.
		coord.azimuth = (acos(quotient));

		if (sin(localHourAngle) > 0.0)
			coord.azimuth = ((2 * Math.PI) - coord.azimuth);
		
	}
	
	public static void toEquatorial(double latitude, double longitude, double obliquity, EquatorialCoord coord)
	{
		double sinB, cosB, sinL, cosL;
		double sinE, cosE;
		double sine;
		
		cosB = cos(latitude);
		sinB = sin(latitude);
		cosL = cos(longitude);
		sinL = sin(longitude);
		cosE = cos(obliquity);
		sinE = sin(obliquity);
		
		// Latitude and longitude here are ecliptic. atan2 returns (-π, π], which is shifted to [0,
		// 2π).
		coord.rightAscension = atan2((sinL * cosE * cosB - sinB * sinE), (cosL * cosB));
		
		if (coord.rightAscension < 0)
			coord.rightAscension += (2 * Math.PI);
		
		sine = sinB * cosE + cosB * sinE * sinL;
		
		if (sine > 1)
			sine = 1;
		else if (sine < -1)
			sine = -1;
		
		coord.declination = asin(sine);
		
	}
	
	/**
	 * Obliquity of the ecliptic for a Julian day, radians.
	 */
	public static double obliquity(double jd)
	{
		double T = (jd - 2415020.0) / 36525.0;
		// A cubic in centuries from JD 2415020.0. The constant term is about 23.45°.
		return 0.40931975520272995 - 0.00022711096891576214 * T - 2.8604007185462623e-08 * T * T + 8.779975764893698e-09 * T * T * T;
	}
	
	
	public static class Observation
	{
		
		public int year;
		public byte month;
		public byte day;
		public byte hour;
		public byte minute;
		public byte second;
		/**
		 * Observer longitude, radians.
		 */
		public double longitude;
		/**
		 * Observer latitude, radians.
		 */
		public double latitude;
		/**
		 * Offset of the clock time above from UTC, hours.
		 */
		public double utcOffset;
		
		/**
		 * Solar azimuth measured from north, radians.
		 */
		public double azimuth;
		/**
		 * Solar altitude above the horizon, radians.
		 */
		public double altitude;
		
		public double distanceKm;
		/**
		 * Apparent angular diameter of the Sun, radians.
		 */
		public double angularDiameter;
		
	}
	
	
	public static void computeSolarPosition(Observation obs)
	{
		double jd, 
		st, 
		ha, 
		eclipticLongitude, 
		ma, 
		v, 
		e = 0.016718, // orbital eccentricity
		distance, 
		omega = 4.9322376866427815; // ecliptic longitude of perigee, radians
		
		// ma is reused for days since 1980 day 0 plus the day fraction (the clock time less the
		// UTC offset, hours), then for mean anomaly, then for eccentric anomaly.
		ma = (daysBetween(obs.year, obs.month, obs.day, 1980) + (obs.hour/24.0 + obs.minute/1440.0 + obs.second/86400.0 - obs.utcOffset/24.0));
		// 2π/365.2422 radians per day. The epoch ecliptic longitude minus the perigee longitude
		// turns this into mean anomaly.
		ma = Astronomy.normalizeAngle(ma * (2*Math.PI) / 365.2422 + 4.86656333799131 - omega);
		ma = Astronomy.solveKepler(ma, e);
		v = Astronomy.trueAnomaly(ma, e);
		eclipticLongitude = Astronomy.normalizeAngle(omega + v);
		
		EquatorialCoord equatorial = new EquatorialCoord();
		HorizontalCoord horizontal = new HorizontalCoord();
		
		jd = julianDay(obs.year, obs.month, obs.day);
		
		// The Sun is taken to lie on the ecliptic, so ecliptic latitude is 0.
		toEquatorial(0.0, eclipticLongitude, obliquity(jd), equatorial);
		
		st = (siderealTime(obs.year, obs.month, obs.day, obs.hour + obs.minute/60.0 + obs.second/3600.0 - obs.utcOffset));
		// π/12 radians per hour.
		st = (localSiderealTime(st, obs.longitude) * 0.26179938779914946); // hours to radians
		
		// The hour angle is left unnormalized; toHorizontal only takes its sine and cosine.
		ha = (st - equatorial.rightAscension); // hourAngle
		
		toHorizontal(equatorial.declination, ha, obs.latitude, horizontal);
		
		obs.azimuth = horizontal.azimuth;
		obs.altitude = horizontal.altitude;
		
		// This is 1 + e·cos v. The km constant is a(1 - e²), and 0.99972… is 1 - e² for e =
		// 0.016718. At v = 0 the distance is about 1.471e8 km.
		distance = Math.cos(v) * e + 1.0;
		obs.distanceKm = 1.495566884872469e8 / distance;
		obs.angularDiameter = distance * 0.009304838934572329 / 0.999720508476;
		
	}
	
	
	private static double normalizeAngle(double radians)
	{
		// Ensure angle in [0, 2pi)
		if (radians >= 2 * Math.PI)
			radians %= 2 * Math.PI;
		else if (radians < 0)
		{
			radians = 2 * Math.PI - (-radians % (2 * Math.PI));

			if (radians >= 2 * Math.PI)
				radians = 0;
		}
		
		return radians;
		
	}
	
	
	public static class HorizontalCoord
	{
		public double altitude;
		public double azimuth;

		public HorizontalCoord()
		{
			altitude = 0.0;
			azimuth = 0.0;
		}
		
	}
	
	
	public static class EquatorialCoord
	{
		
		public EquatorialCoord()
		{
			rightAscension = 0.0;
			declination = 0.0;
		}
		
		/**
		 * Right ascension, radians.
		 */
		public double rightAscension;
		/**
		 * Declination, radians.
		 */
		public double declination;
		
	}
	
}
