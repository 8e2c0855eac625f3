/*
 * Immutable length held in meters. valueIn multiplies the value by the factor for a unit, which is
 * how many of that unit make one meter, so converting out of meters needs no division. Equality
 * and hashing follow the meter value.
 */
package isak.geodesy;

public class Distance {

	/**
	 * Private, so instances come from fromMeters or ZERO.
	 */
	private Distance(double meters) {

		this.meters = meters;

	}

	public static Distance fromMeters(double meters) {

		return new Distance(meters);

	}

	public enum DistanceUnit {
		Meters, // Default SI Length
		Kilometers, // SI Multiple, 10^3
		Decimeters, // SI Submultiple, 10^-1
		Centimeters, // SI Submultiple, 10^-2
		Millimeters, // SI Submultiple, 10^-3
		Micrometers, // SI Submultiple, 10^-6
		Nanometers, // SI Submultiple, 10^-9
		Angstroms, // 10^-10
		// Imperial, US customary and nautical lengths
		Miles,
		NauticalMiles,
		Cables,
		Fathoms,
		Yards,
		Feet,
		Inches;

	}

	/**
	 * Factors are units per meter, e.g. Kilometers gives 0.001, so 1500 meters are 1.5 kilometers;
	 * the default branch returns 0.
	 */
	public static double factor(DistanceUnit unit) {
		switch (unit) {
		case Meters:
			return 1;
		case Kilometers:
			return 0.001;
		case Decimeters:
			return 10;
		case Centimeters:
			return 100;
		case Millimeters:
			return 1000;
		case Micrometers:
			return 1000000;
		case Nanometers:
			return 1000000000;
		case Angstroms:
			return 10000000000.0;
		case Miles:
			return 0.0006213711922;
		case NauticalMiles:
			return 0.0005399568035;
		case Cables:
			return 0.005399568035;
		case Fathoms:
			return 0.5468066492;
		case Yards:
			return 1.093613298;
		case Feet:
			return 3.280839895;
		case Inches:
			return 39.37007874;
		default:
			return 0;
		}
	}

	public double valueIn(DistanceUnit unit) {

		return meters * factor(unit);

	}

	public boolean equals(Object dist) {

		if (!(dist instanceof Distance))
			return false;

		if (this == dist)
			return true;

		// Uses ==, so 0.0 and -0.0 meters compare equal, matching the hashCode below.
		return (meters == ((Distance) dist).meters);

	}

	public int hashCode() {

		// Adding 0.0 turns -0.0 into 0.0, so distances that equals matches hash alike.
		return Double.hashCode(meters + 0.0);

	}

	public final double meters;

	public static final Distance ZERO = new Distance(0);

}
