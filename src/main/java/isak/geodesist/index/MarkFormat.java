/*
 * Declares a format that reads waypoints from a stream into a collection and writes a collection
 * to a stream.
 */
package isak.geodesist.index;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public interface MarkFormat {
	boolean read(Collection<Waypoint> list, InputStream input, String prefix);
	boolean write(Collection<Waypoint> list, OutputStream output);
}
