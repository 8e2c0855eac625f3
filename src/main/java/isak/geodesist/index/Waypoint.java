package isak.geodesist.index;

import isak.geodesist.data.LocationFix;

/**
 * A time of -1 means no time, an empty name means no name, and a null location means no location.
 */
public class Waypoint
{
	protected long time;
	protected String name;
	protected LocationFix location;
	
	protected Waypoint(long t, String n, LocationFix loc)
	{
		time = t;
		name = n;
		location = loc;
	}
	
	/**
	 * Copies field references; the LocationFix is shared, not duplicated.
	 */
	protected Waypoint(Waypoint mark)
	{
		this(mark.time, mark.name, mark.location);
	}
	
	public long getTime()
	{
		return time;
	}
	
	public String getName()
	{
		return name;
	}
	
	public LocationFix getLocation()
	{
		return location;
	}
	
	public boolean hasTime() { return time >= 0; }
	public boolean hasName() { return !name.isEmpty(); }
	public boolean hasLocation() { return location != null; }
	
	/**
	 * Mutable subclass. build() returns a plain Waypoint snapshot, so later setter calls on the
	 * builder do not change waypoints already built.
	 */
	public static final class Builder extends Waypoint
	{
		public Builder()
		{
			// Starts empty: no time, empty name, no location.
			super(-1L, "", null);
		}
		
		public Builder(long time)
		{
			super(time, "", null);
		}
		
		public Builder(Waypoint mark)
		{
			super(mark);
		}
		
		public Builder(String name, LocationFix location)
		{
			super(-1L, name, location);
		}
		
		public Builder setTime(long time)
		{
			this.time = time;
			return this;
		}
		
		public Builder setName(String name)
		{
			this.name = name;
			return this;
		}
		
		public Builder setLocation(LocationFix location)
		{
			this.location = location;
			return this;
		}
		
		public Builder clearTime()
		{
			this.time = -1L;
			return this;
		}
		
		public Builder clearName()
		{
			this.name = "";
			return this;
		}
		
		public Builder clearLocation()
		{
			this.location = null;
			return this;
		}
		
		public Builder clear()
		{
			this.time = -1L;
			this.name = "";
			this.location = null;
			return this;
		}
		
		public Builder copyFrom(Waypoint mark)
		{
			this.time = mark.time;
			this.name = mark.name;
			this.location = mark.location;
			return this;
		}
		
		public Waypoint build()
		{
			return new Waypoint(this);
		}
	}
}
