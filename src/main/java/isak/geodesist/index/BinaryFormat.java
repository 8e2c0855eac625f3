/*
 * Stores waypoints in a compact big-endian binary stream and reads them back. write emits a
 * version int of 1, then one fixed-layout record for each waypoint that has a location. read
 * checks that version and rebuilds waypoints record by record until the data runs out. The two
 * methods must keep the same field order. The byte codes must also map back through the matching
 * lookups: getSortOrder with datumAt for the datum, and ordinal with fromIndex for the coordinate
 * type and fix source.
 */
package isak.geodesist.index;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.Distance;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.data.LocationFix;

class BinaryFormat implements MarkFormat
{
	@Override
	public boolean read(Collection<Waypoint> ret, InputStream stream, String unused)
	{
		long id = 0;
		String name;
		CoordinateConverter crd;
		int acc;
		Angle bng;
		Distance spd;
		LocationFix.FixSource src;
		long stmp;
		double loc0, loc1, loc2;
		
		DataInputStream dis;
		Waypoint.Builder builder;
		
		try {
			dis = new DataInputStream(stream);
			// Only version 1 is accepted; any other value, or a stream too short to hold the int,
			// makes read return false before any waypoint is added.
			int version = dis.readInt();
			
			if (version > 1) {
				return false;
			}
			else if (version < 1) {
				return false;
			}
			
			// One builder serves every record; each record sets id, name and location before
			// build, so nothing carries over from the previous waypoint.
			builder = new Waypoint.Builder();
		}
		catch (Exception ex) {
			return false;
		}
		
		// Record: long id, UTF name, byte datum, byte type, [byte zone if projected], 3 doubles,
		// int accuracy, double bearing (rad), double speed (m), byte source, long stamp.
		while (true) {
			// Running out of data before a record starts ends the list
			try {
				// Any exception here counts as the end of the list, not only a clean end of
				// stream, so a partial id at the tail also ends the read with true.
				id = dis.readLong();
				name = dis.readUTF();
			}
			catch (Exception ex) { break; }
			
			// A record cut short or malformed fails the whole read
			try {
				CoordinateConverter.Datum datum = CoordinateSystemResources.datumAt(dis.readByte());
				CoordinateConverter.CoordinateType ctype = CoordinateConverter.CoordinateType.fromIndex(dis.readByte());
				
				switch (ctype) {
					case Geo:
						loc0 = dis.readDouble();
						loc1 = dis.readDouble();
						loc2 = dis.readDouble();
						crd = CoordinateConverter.ofGeodetic(datum, new CoordinateConverter.GeodeticPoint(loc0, loc1, loc2));
						break;
					case Xyz:
						loc0 = dis.readDouble();
						loc1 = dis.readDouble();
						loc2 = dis.readDouble();
						crd = CoordinateConverter.ofCartesian(datum, new CoordinateConverter.CartesianPoint(loc0, loc1, loc2));
						break;
					default:
						byte zone = dis.readByte();
						loc0 = dis.readDouble();
						loc1 = dis.readDouble();
						loc2 = dis.readDouble();
						crd = CoordinateConverter.ofProjected(datum, new CoordinateConverter.ProjectedPoint(zone, loc1, loc0, loc2));
						break;
				}
				
				acc = dis.readInt();
				bng = Angle.fromRadians(dis.readDouble());
				spd = Distance.fromMeters(dis.readDouble());
				src = LocationFix.FixSource.fromIndex(dis.readByte());
				stmp = dis.readLong();
				
				LocationFix fix = new LocationFix(crd, acc, bng, spd, src, stmp);
				// Waypoints from earlier records stay in ret even if a later record fails and read
				// returns false.
				ret.add(builder.setId(id).setName(name).setLocation(fix).build());
			}
			catch (Exception ex) { return false; }
		}
		
		return true;
	}
	
	@Override
	public boolean write(Collection<Waypoint> marks, OutputStream stream)
	{
		// An empty collection writes nothing and reports failure, while a collection whose
		// waypoints all lack locations still writes the version header and succeeds.
		if (marks.isEmpty()) {
			return false;
		}
		
		try {
			DataOutputStream dos = new DataOutputStream(stream);
			dos.writeInt(1);
			
			for (Waypoint mrk : marks) {
				LocationFix lf = mrk.getLocation();
				
				// Waypoints without a location are skipped entirely, so read never sees them.
				if (lf == null) {
					continue;
				}
				
				CoordinateConverter crd = lf.getCoordinates();
				dos.writeLong(mrk.getId());
				// writeUTF throws for a null name or one over 65535 encoded bytes; the catch then
				// returns false after earlier records were already written to the stream.
				dos.writeUTF(mrk.getName());
				dos.writeByte(CoordinateSystemResources.getSortOrder(crd.datum));
				dos.writeByte(crd.coordinateType.ordinal());
				
				double loc2;
				
				switch (crd.coordinateType) {
					case Geo:
						// Each point is taken in the coordinate's own datum, so the stored numbers
						// match the datum byte written above.
						CoordinateConverter.GeodeticPoint gpt = crd.geodeticOf(crd.datum);
						dos.writeDouble(gpt.latitude);
						dos.writeDouble(gpt.longitude);
						loc2 = gpt.height;
						break;
					case Xyz:
						CoordinateConverter.CartesianPoint cpt = crd.cartesianOf(crd.datum);
						dos.writeDouble(cpt.x);
						dos.writeDouble(cpt.y);
						loc2 = cpt.z;
						break;
					default:
						CoordinateConverter.ProjectedPoint ppt = crd.projectedOf(crd.datum);
						dos.writeByte(ppt.zone);
						dos.writeDouble(ppt.easting);
						dos.writeDouble(ppt.northing);
						loc2 = ppt.height;
						break;
				}
				
				dos.writeDouble(loc2);
				dos.writeInt(lf.getAccuracy());
				dos.writeDouble(lf.getBearing().radians);
				dos.writeDouble(lf.getSpeed().meters);
				dos.writeByte(lf.getSource().ordinal());
				dos.writeLong(lf.getTime());
			}
			
			// Flush pushes the bytes to the caller's stream, which is left open.
			dos.flush();
		}
		catch (Exception ex) {
			return false;
		}
		
		return true;
	}
}
