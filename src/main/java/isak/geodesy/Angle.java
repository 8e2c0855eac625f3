/*
 * Immutable angle held in radians, with static helpers that scale radians to and from degrees, arc
 * minutes, arc seconds and DU, and that wrap values into a full or signed turn. Instances come
 * only from static factories, which convert their input to radians with these helpers, and valueIn
 * converts back. toDms splits the degree value into signed parts and stores the result on the
 * instance.
 */
package isak.geodesy;

/**
 * ANGLE NUMERIC DATA TYPE
 * <p>
 * Immutable angle value stored in radians.
 * Supports conversions to <i>Degrees</i>, arc <i>Minutes</i>, arc <i>Seconds</i> and <i>DU</i> (angular mils, 6000 per full turn).
 */
public class Angle
{   
  
    /**
     * Units in which angles can be measured.
     */
    public enum AngleUnit {
	    /** Radians */ Radians,
	    /** Degrees */ Degrees,
	    /** Arc minutes */ Minutes,
	    /** Arc seconds */ Seconds,
	    /** Angular mils, 6000 per full turn */ DU
    }
    
    
    /**
     * Angle split into degrees, minutes and seconds.
     * For negative angles each part carries the sign.
     *
     */
	static public class Dms {
    	
		
        /**
         * For a negative angle all three parts are negative, e.g. -10.5125 degrees gives -10, -30,
         * -45.0.
         */
        public final int degrees;
        public final int minutes;
        public final double seconds;
        
        
		public Dms(int degrees, int minutes, double seconds) {  
			this.degrees = degrees;
			this.minutes = minutes;
			this.seconds = seconds;
		}
		
		
    }


    public static final Angle ZERO = new Angle(0d);
    
    
    /**
     * Private so that every instance comes from a factory that has already turned its input into
     * radians.
     */
    private Angle(double radians) {
    	
	    this.radians = radians;
	    this.cachedDms = null;
	    
    }
    
    
    public static Angle fromRadians(double radians) {
    	
    	return new Angle(radians);
    	
    }
    
    
    public static Angle fromUnit(double unitValue, AngleUnit unit) {
    	
    	return Angle.fromRadians(toRadians(unitValue, unit));
    	
    }
    
    
    /**
     * The parts are summed as degrees + (minutes + seconds/60)/60, so for a negative angle each
     * part must carry the sign; 10, 30, 45.0 gives 10.5125 degrees.
     */
    public static Angle fromDms(int degrees, int minutes, double seconds) {
    	
    	return new Angle(Angle.fromDegrees(degrees + Angle.minutesToDegrees(minutes + Angle.secondsToMinutes(seconds))));
    	
    }
    
    
    public static double toUnit(double angle, AngleUnit unit) {
    	
		switch (unit) {
			
			case Radians:
				return angle;
			case Degrees:
				return toDegrees(angle);
			case Minutes:
				return toArcminutes(angle);
			case Seconds:
				return toArcseconds(angle);
			case DU:
				return toDu(angle);
			default:
				return angle;
			
		}
		
    }
    
    
    /**
     * Wraps into [0, 2π): 5π/2 gives π/2, and -π/2 gives 2π - π/2 = 3π/2.
     */
    public static double normalize(double angle) {
    	
    	if (angle >= 2 * Math.PI)
			angle = angle % (2 * Math.PI);
		else if (angle < 0)
		{
			angle = 2 * Math.PI - (-angle % (2 * Math.PI));
			
			// A negative exact multiple of a full turn leaves a remainder of 0, so the subtraction
			// yields 2π, which is outside the range and is folded to 0; e.g. -2π gives 0.
			if (angle >= 2 * Math.PI)
				angle = 0;
		}
		
		return angle;
    	
    }
    
    
    public static double toRadians(double angle, AngleUnit unit) {
    	
		switch (unit) {
			
			case Radians:
				return angle;
			case Degrees:
				return fromDegrees(angle);
			case Minutes:
				return fromArcminutes(angle);
			case Seconds:
				return fromArcseconds(angle);
			case DU:
				return fromDu(angle);
			default:
				return angle;
			
		}
		
    }
    
    
    /**
     * Maps into (-π, π] by wrapping to [0, 2π) first and then moving the upper half down one turn,
     * so 3π/2 becomes -π/2 while π stays π.
     */
    public static double normalizeSigned(double angle) {
    	
    	angle = normalize(angle);
		
		if (angle > Math.PI)
			angle -= 2 * Math.PI;
		
		return angle;
    	
    }
    
    
    public static double toDegrees(double angle) {
    	
    	angle = (angle * 57.2957795130823208767981548141052);
    	
    	return angle;
        
    }
    
    
    public static double toArcminutes(double angle) {
    	
    	angle = (angle * 3437.74677078493925260788888484634);
    	
    	return angle;
    	
    }
    
    
    public static double toArcseconds(double angle) {
    	
    	angle = (angle * 206264.806247096355156473333090781);
    	
    	return angle;
    	
    }
    
    
    public static double toDu(double angle) {
    	
    	// A full turn of 2π radians maps to 6000 DU, so the factor is 6000/(2π) per radian.
    	angle = (angle * 954.929658551372087734313147047028);
    	
    	return angle;
    	
    }
    
    
    public static double fromDegrees(double angle) {
    	
    	angle = (angle * 0.0174532925199432954743716805978693);
    	
    	return angle;
    	
    }


	public static double fromArcminutes(double angle) {
		
    	angle = (angle * 0.000290888208665721581678870494796789);
    	
    	return angle;
    	
	}
	
	
	public static double minutesToDegrees(double angle) {
		
    	angle = (angle / 60.0);
    	
    	return angle;
		
	}
	
	
	public static double fromArcseconds(double angle) {
		
    	angle = (angle * 4.84813681109535993589914102357127e-6);
    	
    	return angle;
    	
	}
	
	
	public static double secondsToMinutes(double angle) {
		
    	angle = (angle / 60.0);
    	
    	return angle;
		
	}
	
	
	public static double fromDu(double angle) {
		
    	angle = (angle * 0.00104719755119659774615421446109316);
    	
    	return angle;
    	
	}
	
	
	public double valueIn(AngleUnit unit) {
		
    	return toUnit(this.radians, unit);
    	
    }
    
	
	public boolean isNegative() {
		
		return (this.radians < 0d);
		
	}
	
    
	/**
	 * decimalPrecision sets how close to 60 the seconds may get before they round up into the next
	 * minute.
	 */
	public Dms toDms(double decimalPrecision) {
		
		// Calculated only when first requested, then cached.
    	
        if (this.cachedDms == null)
        {
        	double degrees = toDegrees(this.radians);
        	boolean negative = false;
			int fullDegrees;
			int fullMinutes;
			double fullSeconds;
        	
        	// The sign is stripped so that the casts below truncate a positive value, and it is
        	// put back on every part at the end.
        	if (degrees < 0)
        	{
        		negative = true;
        		
        		degrees = -degrees;
        		
        	}
        	
        	fullDegrees = (int) degrees;
        	fullMinutes = (int) ((degrees - fullDegrees) * 60);
        	// With 10.5125 degrees, the fraction 0.5125 times 60 is 30.75, so minutes are 30 and
        	// seconds are (30.75 - 30) * 60 = 45.
        	fullSeconds = (((degrees - fullDegrees) * 60) - fullMinutes) * 60;
        	
        	// Check for seconds rounding issues
        	if ((fullSeconds + decimalPrecision) >= 60)
        	{
        		// Overflow +1 minute	      		
        		fullMinutes++;
        		// With 59.9996 seconds and a precision of 0.001 the sum reaches 60, so the minute
        		// is bumped and the seconds reset; 60 minutes in turn carry into the degree.
        		fullSeconds = 0;
        		
        		if (fullMinutes == 60)
        		{
        			// Overflow +1 degree
        			fullDegrees++;
        			fullMinutes = 0;
        			
        		}
        		
        	}
        	
        	if (negative)
        	{
        		// Negative fix by minus over each part
        		
        		fullDegrees = -fullDegrees;
        		fullMinutes = -fullMinutes;
        		fullSeconds = -fullSeconds;
        		
        	}
        	
        	// Stored on the first call, and later calls return this object whatever
        	// decimalPrecision they pass.
        	this.cachedDms = new Dms(fullDegrees, fullMinutes, fullSeconds);
        	
        }
        
        // Should not be modified as its just the cached memory of the property
        return this.cachedDms;
                
    }
    
	
	public boolean equals(Object angle) {
		
		if (!(angle instanceof Angle))
			return false;
		
		if (this == angle)
			return true;
		
		// Compares with ==, so 0.0 and -0.0 are equal, and NaN radians are equal only to the same
		// instance through the check above.
		return (this.radians == ((Angle) angle).radians);
		
	}
	
	
	public int hashCode() {
		
		// Adding 0.0 turns -0.0 into 0.0, so angles that equals matches hash alike.
		return Double.hashCode(this.radians + 0.0);
		
	}
	
	
	public final double radians;
	
	private Dms cachedDms;
    
}
