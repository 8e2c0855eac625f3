/*
 * Lists, reads and writes waypoint files kept in a "Geodesist" folder on external storage. Each
 * file is identified by a bare name plus a Format, whose extension is appended to build the path
 * and stripped when a file name is parsed. A Format's ordinal selects its extension, icon, label
 * and codec from parallel arrays. listFiles checks the storage state, creates the folder if needed
 * and collects the recognized files with their modification times. read and write open the path
 * and hand the stream to the format's codec, and report the outcome as a Result.
 */
package isak.geodesist.index;

import android.os.Environment;

import isakov.android.isak.geodesist.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;

public class MarksFile
{
	public static enum Result
	{
		Success,
		NotReadable,
		NotWritable,
		NoDirectory,
		ListFailed,
		ReadError,
		WriteError;
		
		/**
		 * Indexed by ordinal, so the entries must stay in the same order as the constants above; a
		 * new constant without a string here makes getMessageId throw.
		 */
		private final static int[] messageIds = {
				R.string.marks_file_result_success,
				R.string.marks_file_result_not_readable,
				R.string.marks_file_result_not_writable,
				R.string.marks_file_result_no_directory,
				R.string.marks_file_result_list_failed,
				R.string.marks_file_result_read_error,
				R.string.marks_file_result_write_error };

		public boolean isFailure() { return this != Success; }
		public boolean isSuccess() { return this == Success; }

		public int getMessageId() { return messageIds[ordinal()]; }
	}
	
	public static enum Format
	{
		Internal(),
		GPX();
		
		private final static String[] extensions = {".gmrks", ".gpx"};
		private final static int[] icons = {R.drawable.ic_marks_file_internal, R.drawable.ic_marks_file_gpx};
		private final static int[] labels = {R.string.marks_file_format_internal, R.string.marks_file_format_gpx};
		private final static MarkFormat[] codecs = {new BinaryFormat(), new GpxFormat()};

		public static Format fromOrdinal(int ordinal)
		{
			// Out-of-range ordinals fall back to Internal, so both -1 and 2 give Internal.
			return ordinal < 0 || ordinal >= values().length? Internal: values()[ordinal];
		}
		
		static Format fromFileName(String fileName)
		{
			// Suffixes are compared case-sensitively in array order: "trip.gpx" maps to GPX, while
			// "TRIP.GPX" or "trip.txt" returns null and is skipped by listFiles.
			for (int i=0; i < extensions.length; i++)
				if (fileName.endsWith(extensions[i]))
					return values()[i];
			return null;
		}
		
		public static int formatsArrayId()
		{
			return R.array.marks_file_formats;
		}
		public static int iconsArrayId()
		{
			return R.array.marks_file_format_icons;
		}
		
		public String getExtension() { return extensions[ordinal()]; }
		public int getIcon() { return icons[ordinal()]; }
		public int  getLabel() { return labels[ordinal()]; }
		MarkFormat getCodec() { return codecs[ordinal()]; }
	}

	private Format format;
	private String name;
	private long time;
	
	public MarksFile(String name, Format format)
	{
		this.format = format;
		this.name = name;
		this.time = 0;
	}
	
	public MarksFile()
	{
		this("", Format.Internal);
	}

	public static Result listFiles(Collection<MarksFile> markFiles, boolean writable)
	{
		markFiles.clear();
		
		String state = Environment.getExternalStorageState();
		// Writing requires a fully mounted medium; reading also accepts a read-only mount.
		if (writable)
		{
			if (!state.equals(Environment.MEDIA_MOUNTED))
				return Result.NotWritable;
		}
        else
		if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY))
			return Result.NotReadable;
		
		File file = new File(Environment.getExternalStorageDirectory(), "Geodesist");
		// A missing folder is created with its parents. A failing or throwing mkdirs, or an
		// existing path that is not a directory, gives NoDirectory.
		if (!file.exists())
		{
			boolean result = false;
			try { result = file.mkdirs(); } catch (Exception e) {}
			if (!result)
				return Result.NoDirectory;
		}
		else
		if (!file.isDirectory())
			return Result.NoDirectory;
		
		File files[] = null;
		// File.listFiles returns null on an I/O error, and a caught exception also leaves files
		// null; both cases are reported as ListFailed.
		try { files = file.listFiles(); } catch (Exception e) {}
		if (files == null)
			return Result.ListFailed;
		
		for (File f: files)
		{
			if (f.isFile())
			{
				MarksFile gmrfile = MarksFile.fromFileName(f.getName());
				if (gmrfile != null)
					markFiles.add(gmrfile.setTime(f.lastModified()));
			}
		}	
		
		return Result.Success;
	}

	public static MarksFile fromFileName(String name)
	{
		Format format = Format.fromFileName(name);
		if (format == null)
			return null;
		// Only the extension is cut off, so "trip.gpx" becomes the name "trip" with GPX, and
		// getPath appends ".gpx" again.
		return new MarksFile(name.substring(0, name.length() - format.getExtension().length()), format);
	}

	public Format getFormat() { return format; }
	public MarksFile setTime(long time) { this.time = time; return this; }
	public MarksFile setFormat(Format format) { this.format = format; return this; }
	
	public boolean isSameAs(MarksFile file)
	{
		// Compares only format and name; the modification time is ignored.
		return format == file.format && name.equals(file.name);
	}
	
	public boolean containsFile(Collection<MarksFile> fileCollection)
	{
		for (MarksFile file : fileCollection)
			if (isSameAs(file))
				return true;
		return false;
	}

	/**
	 * A missing file, any other exception, or a false result from the codec all yield ReadError.
	 * The bare name is passed to the codec along with the stream.
	 */
	public Result read(Collection<Waypoint> result)
	{
		try {
			String path = getPath();
			BufferedInputStream input = new BufferedInputStream(new FileInputStream(path));
			
			if (format.getCodec().read(result, input, name))
				return Result.Success;
		} catch (Exception e) {}
		
		return Result.ReadError;
	}
	
	public MarksFile setName(String name) { this.name = name; return this; }
	public String getName() { return name; }
	public long getTime() { return time; }

	/**
	 * FileOutputStream replaces any existing file at the path. Exceptions and a false result from
	 * the codec both yield WriteError.
	 */
	public Result write(Collection<Waypoint> markCollection)
	{
		try {
			String path = getPath();			
			BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(path));
			if (format.getCodec().write(markCollection, output))
				return Result.Success;
		} catch (Exception e) {}

		return Result.WriteError;
	}
	
	public String getPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Geodesist" + File.separator + name + format.getExtension();
	}
}
