/*
 * Imports and exports waypoints as GPX 1.1 XML through Android's pull parser and serializer. read
 * walks parser events with a small state machine: it waits for the gpx element, opens a waypoint
 * on each wpt that carries coordinates, and routes the text of the ele, name, pdop, src and time
 * children into local fields. It then builds a WGS84 waypoint on the closing wpt tag. write
 * converts each located waypoint to WGS84 latitude, longitude and height and emits the same child
 * element names that read looks for.
 */
package isak.geodesist.index;

import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.Distance;
import isak.geodesist.data.LocationFix;

class GpxFormat implements MarkFormat
{
	/**
	 * Tracks which element the parser is inside; each Wpt* state collects its child's text and
	 * falls back to Wpt at that child's end tag.
	 */
	private enum ParseState
	{
		Initial,
		Gpx,
		Wpt,
		WptEle,
		WptName,
		WptPdop,
		WptSrc,
		WptTime
	}
	
	/**
	 * With a separator of \n, newlineIndent is \n plus one tab, used before the closing wpt, and
	 * indent is \n plus two tabs, used before each child element.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");
	private static final String newlineIndent = lineSeparator + "\t";
	private static final String indent = newlineIndent + "\t";
	
	@Override
	public boolean read(Collection<Waypoint> ret, InputStream stream, String prefix)
	{
		double lat = 0.0;
		double lon = 0.0;
		double ele = 0.0;
		int pdop = 0;
		
		LocationFix.FixSource src = LocationFix.FixSource.User;
		String name = null;
		long time = 0;
		// n counts only waypoints given a generated name, so it numbers them 1, 2, 3 in file
		// order.
		int n = 0;
		
		// One builder is reused; build() copies its fields into a new Waypoint, so earlier results
		// are unaffected. Its id stays -1, and the fix carries the time.
		Waypoint.Builder builder = new Waypoint.Builder();
		
		try {
			// The pattern has no zone suffix, and parse(String) stops after the seconds field, so
			// a trailing Z or fractional seconds are ignored and the rest is read as UTC.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
			
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			ParseState state = ParseState.Initial;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, "UTF-8");
			int event = parser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (state) {
					// An unexpected state is handled like Initial, which ignores everything until
					// a gpx start tag.
					default:
					case Initial:
						if (event == XmlPullParser.START_TAG && "gpx".equals(parser.getName())) {
							state = ParseState.Gpx;
						}
						break;
					case Gpx:
						switch (event) {
							case XmlPullParser.START_TAG:
								if ("wpt".equals(parser.getName())) {
									String latStr = parser.getAttributeValue(null, "lat");
									String lonStr = parser.getAttributeValue(null, "lon");
									
									// A missing or non-numeric attribute makes parseDouble throw;
									// the break then leaves the state at Gpx, so that waypoint and
									// all its children are skipped.
									if (latStr != null || lonStr != null) {
										try {
											lat = Angle.fromDegrees(Double.parseDouble(latStr));
											lon = Angle.fromDegrees(Double.parseDouble(lonStr));
										}
										catch (Exception ex) {
											break;
										}
										
										// Reset the optional fields so a waypoint lacking some
										// child element gets the defaults, not the previous
										// waypoint's values.
										ele = 0.0;
										pdop = 0;
										src = LocationFix.FixSource.User;
										name = null;
										time = 0;
										state = ParseState.Wpt;
									}
								}
								break;
							case XmlPullParser.END_TAG:
								if ("gpx".equals(parser.getName())) {
									state = ParseState.Initial;
								}
								break;
						}
						break;
					case Wpt:
						switch (event) {
							// Child elements other than these five are ignored, as is their text,
							// since the state stays Wpt.
							case XmlPullParser.START_TAG:
								if ("ele".equals(parser.getName())) {
									state = ParseState.WptEle;
								}
								else if ("name".equals(parser.getName())) {
									state = ParseState.WptName;
								}
								else if ("pdop".equals(parser.getName())) {
									state = ParseState.WptPdop;
								}
								else if ("src".equals(parser.getName())) {
									state = ParseState.WptSrc;
								}
								else if ("time".equals(parser.getName())) {
									state = ParseState.WptTime;
								}
								
								break;
							case XmlPullParser.END_TAG:
								if ("wpt".equals(parser.getName())) {
									if (name == null || name.isEmpty()) {
										// An empty or missing name becomes the caller's prefix
										// plus a four-digit counter: with prefix Import, the
										// second unnamed waypoint becomes Import #0002.
										name = prefix + " #" + String.format(Locale.US,"%04d", ++n);
									}
									
									// A time of zero, whether absent, unparsable or literally the
									// epoch, is replaced with the current clock.
									if (time == 0) {
										time = System.currentTimeMillis();
									}
									
									// The fix is geodetic WGS84 with zero bearing and speed, and
									// pdop becomes its accuracy.
									ret.add(builder.setName(name).setLocation(new LocationFix(CoordinateConverter.ofGeodetic(CoordinateConverter.Datum.WGS84, new CoordinateConverter.GeodeticPoint(lat, lon, ele)), pdop, Angle.ZERO, Distance.ZERO, src, time)).build());
									state = ParseState.Gpx;
								}
								
								break;
						}
						
						break;
					case WptEle:
						switch (event) {
							case XmlPullParser.TEXT:
								if (!parser.isWhitespace()) {
									// Bad numbers are ignored and the height stays 0.0.
									try { ele = Double.parseDouble(parser.getText()); } catch (Exception ex) { }
								}
								
								break;
							case XmlPullParser.END_TAG:
								if ("ele".equals(parser.getName())) {
									state = ParseState.Wpt;
								}
								
								break;
						}
						
						break;
					case WptName:
						switch (event) {
							case XmlPullParser.TEXT:
								if (!parser.isWhitespace()) {
									name = parser.getText();
								}
								
								break;
							case XmlPullParser.END_TAG:
								if ("name".equals(parser.getName())) {
									state = ParseState.Wpt;
								}
								
								break;
						}
						
						break;
					case WptPdop:
						switch (event) {
							case XmlPullParser.TEXT:
								if (!parser.isWhitespace()) {
									// Integer.parseInt rejects decimal text such as 1.5, leaving
									// pdop at 0.
									try { pdop = Integer.parseInt(parser.getText()); } catch (Exception ex) { }
								}
								
								break;
							case XmlPullParser.END_TAG:
								if ("pdop".equals(parser.getName())) {
									state = ParseState.Wpt;
								}
								
								break;
						}
						
						break;
					case WptSrc:
						switch (event) {
							case XmlPullParser.TEXT:
								if (!parser.isWhitespace()) {
									// valueOf matches the enum constant name exactly; any other
									// text keeps the User default.
									try { src = LocationFix.FixSource.valueOf(parser.getText()); } catch (Exception ex) { }
								}
								
								break;
							case XmlPullParser.END_TAG:
								if ("src".equals(parser.getName())) {
									state = ParseState.Wpt;
								}
								
								break;
						}
						
						break;
					case WptTime:
						switch (event) {
							case XmlPullParser.TEXT:
								if (!parser.isWhitespace()) {
									try { time = sdf.parse(parser.getText()).getTime(); } catch (Exception ex) { }
								}
								
								break;
							case XmlPullParser.END_TAG:
								if ("time".equals(parser.getName())) {
									state = ParseState.Wpt;
								}
								
								break;
						}
						
						break;
				}
				
				// The loop ends at END_DOCUMENT; any parser or I/O exception returns false, with
				// earlier waypoints already in ret.
				event = parser.next();
			}
		}
		catch (Exception ex) { return false; }
		return true;
	}
	
	@Override
	public boolean write(Collection<Waypoint> marks, OutputStream stream)
	{
		try {
			// One Date is reused for every waypoint by resetting its time.
			Date date = new Date();
			// Times are written in UTC with a literal Z and no milliseconds, so reading a file
			// back gives each time truncated to whole seconds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(stream, "UTF-8");
			serializer.startDocument("UTF-8", null);
			serializer.ignorableWhitespace(lineSeparator);
			serializer.startTag(null, "gpx");
			// Line separator in front of the attribute names puts each attribute on its own line
			serializer.attribute(null, lineSeparator + "xmlns", "http://www.topografix.com/GPX/1/1");
			serializer.attribute(null, lineSeparator + "version", "1.1");
			serializer.attribute(null, lineSeparator + "creator", "Geodesist");
			serializer.ignorableWhitespace(lineSeparator);
			
			// Unlike the binary format, an empty collection still produces a gpx element and
			// counts as success.
			for (Waypoint m : marks) {
				// Waypoints without a location are left out of the file, as in the binary format.
				if (m.getLocation() == null) {
					continue;
				}
				
				CoordinateConverter.GeodeticPoint pt = m.getLocation().getCoordinates().geodeticOf(CoordinateConverter.Datum.WGS84);
				date.setTime(m.getLocation().getTime());
				
				serializer.ignorableWhitespace("\t");
				serializer.startTag(null, "wpt");
				// Latitude and longitude go out in degrees with ten decimals and height with
				// three, always with dots as decimal separators because of Locale.US.
				serializer.attribute(null, "lat", String.format(Locale.US, "%1$.10f", Angle.toDegrees(pt.latitude)));
				serializer.attribute(null, "lon", String.format(Locale.US, "%1$.10f", Angle.toDegrees(pt.longitude)));
				serializer.ignorableWhitespace(indent);
				serializer.startTag(null, "ele");
				serializer.text(String.format(Locale.US, "%1$.3f", pt.height));
				serializer.endTag(null, "ele");
				serializer.ignorableWhitespace(indent);
				serializer.startTag(null, "name");
				serializer.text(m.getName());
				serializer.endTag(null, "name");
				serializer.ignorableWhitespace(indent);
				serializer.startTag(null, "time");
				serializer.text(sdf.format(date));
				serializer.endTag(null, "time");
				serializer.ignorableWhitespace(indent);
				serializer.startTag(null, "pdop");
				serializer.text(String.format(Locale.US, "%1$d", m.getLocation().getAccuracy()));
				serializer.endTag(null, "pdop");
				serializer.ignorableWhitespace(indent);
				serializer.startTag(null, "src");
				// src is written with toString, which read parses back only if it yields the
				// constant name.
				serializer.text(m.getLocation().getSource().toString());
				serializer.endTag(null, "src");
				serializer.ignorableWhitespace(newlineIndent);
				serializer.endTag(null, "wpt");
				serializer.ignorableWhitespace(lineSeparator);
			}
			
			serializer.endTag(null, "gpx");
			serializer.endDocument();
			serializer.flush();
		}
		catch (Exception ex) { return false; }
		return true;
	}
}
