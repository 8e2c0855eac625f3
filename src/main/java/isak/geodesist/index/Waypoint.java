/*
 * Holds a waypoint's id, name and location fix in protected fields exposed through getters.
 * Builder is the mutable subclass: its setters and clearers change fields in place and return the
 * builder for chaining. build copies the current fields into a new plain Waypoint.
 */
package isak.geodesist.index;

import isak.geodesist.data.LocationFix;

/**
 * An id of -1 means no id, an empty name means no name, and a null location means no location.
 */
public class Waypoint
{
	protected long id;
	protected String name;
	protected LocationFix location;
	
	protected Waypoint(long id, String name, LocationFix location)
	{
		this.id = id;
		this.name = name;
		this.location = location;
	}
	
	protected Waypoint(Waypoint mark)
	{
		this(mark.id, mark.name, mark.location);
	}
	
	public long getId()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public LocationFix getLocation()
	{
		return location;
	}
	
	/**
	 * Any negative id, not just -1, counts as no id.
	 */
	public boolean hasId() { return id >= 0; }
	public boolean hasName() { return !name.isEmpty(); }
	public boolean hasLocation() { return location != null; }
	
	public static final class Builder extends Waypoint
	{
		public Builder()
		{
			// Starts empty: no id, empty name, no location.
			super(-1L, "", null);
		}
		
		public Builder(long id)
		{
			super(id, "", null);
		}
		
		/**
		 * Starts from another waypoint's fields; the LocationFix object is shared, not copied.
		 */
		public Builder(Waypoint mark)
		{
			super(mark);
		}
		
		public Builder(String name, LocationFix location)
		{
			super(-1L, name, location);
		}
		
		public Builder setId(long id)
		{
			this.id = id;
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
		
		public Builder clearId()
		{
			this.id = -1L;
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
			this.id = -1L;
			this.name = "";
			this.location = null;
			return this;
		}
		
		public Builder copyFrom(Waypoint mark)
		{
			this.id = mark.id;
			this.name = mark.name;
			this.location = mark.location;
			return this;
		}
		
		/**
		 * Returns a snapshot, so later setter calls on this builder leave built waypoints
		 * unchanged, which lets the readers reuse one builder.
		 */
		public Waypoint build()
		{
			return new Waypoint(this);
		}
	}
}
