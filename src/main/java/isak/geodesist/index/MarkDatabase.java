package isak.geodesist.index;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.LayoutInflater;

import isak.geodesy.Angle;
import isak.geodesy.CoordinateConverter;
import isak.geodesy.CoordinateConverter.CartesianPoint;
import isak.geodesy.CoordinateConverter.CoordinateType;
import isak.geodesy.CoordinateConverter.Datum;
import isak.geodesy.CoordinateConverter.GeodeticPoint;
import isak.geodesy.CoordinateConverter.ProjectedPoint;
import isak.geodesy.Distance;
import isak.geodesist.data.CoordinateSystemResources;
import isak.geodesist.data.LocationFix;
import isak.geodesist.ui.hint2.ErrorToast;
import isak.geodesist.ui.hint2.SuccessToast;
import isakov.android.isak.geodesist.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;

/**
 * Database and cache to store and manage waypoints ("marks").
 */
public final class MarkDatabase {
	
	
	/**
	 * Columns to remember during the cursor iteration for speeding up the search.
	 */
	private static class MarkColumns {
		/**
		 * Indices are looked up once per cursor instead of once per row. getColumnIndex gives -1
		 * for an absent column.
		 */
		int idIndex, nameIndex;
		int coordSIndex, coordPIndex, coordZIndex;	// coordinate system columns
		int coord1Index, coord2Index, coord3Index;	// coordinate position columns
		int accuracyIndex;
		int bearingIndex;
		int velocityIndex;
		int providerIndex;
		int timeIndex;

		MarkColumns(Cursor cursor) {
			idIndex = cursor.getColumnIndex("id");
			nameIndex = cursor.getColumnIndex("name");
			coordSIndex = cursor.getColumnIndex("coord_s");
			coordPIndex = cursor.getColumnIndex("coord_p");
			coordZIndex = cursor.getColumnIndex("coord_z");
			coord1Index = cursor.getColumnIndex("coord_1");
			coord2Index = cursor.getColumnIndex("coord_2");
			coord3Index = cursor.getColumnIndex("coord_3");
			accuracyIndex = cursor.getColumnIndex("accuracy");
			bearingIndex = cursor.getColumnIndex("bearing");
			velocityIndex = cursor.getColumnIndex("velocity");
			providerIndex = cursor.getColumnIndex("provider");
			timeIndex = cursor.getColumnIndex("time");
		}
	}
	/**
	 * Columns to remember during the cursor iteration for speeding up.
	 */
	private static class MarkIdColumns {
		int markIdIndex;
		
		MarkIdColumns(Cursor cursor) {
			markIdIndex = cursor.getColumnIndex("markId");
		}
	}
	
	
	/**
	 * Contains the receiver to be informed about marks database changes.
	 */
	public static interface MarkListener {
		/** Called when new marks are inserted. */
		public void onInserted(Collection<Waypoint> inserted);
		/** Called when existing marks are updated. */
		public void onUpdated(Collection<Waypoint> updated);
		/** Called when marks with the given underlying IDs are deleted. */
		public void onDeleted(long[] deletedIds);
		/** Called when all the marks are deleted. */
		public void onCleared();
	}
	
	
	/**
	 * Cache of the database content.
	 */
	public static class MarkCache {
		/** Read-only iterable of all the cached marks. The list is not thread-safe.
		 * For thread-safety use the synchronization block synchronized(markDatabase) */
		public final MarkIndex marks;
		/** Database to access. */
		private MarkDatabase database;
		/** Marks database event notifier for the user. */
		private CacheNotifier notifier;
		/** Registered listeners to inform about database changes. */
		private ArrayList<MarkListener> listeners;
		

		private MarkCache(MarkDatabase database) {
			this.database = database;
			marks = database.loadMarks(null);
			notifier = new CacheNotifier(database.context);
			listeners = new ArrayList<MarkListener>();
		}
		
		
		private void release() {
			listeners.clear();
			marks.clear();
			notifier = null;
			listeners = null;
			database = null;
		}
		
		
		/**
		 * Updates the cache and notifies listeners about the insertion
		 * of the newly created mark from the given builder.
		 * @param builder the builder used in MarkDatabase.insertMark().
		 */
		private void notifyInserted(Waypoint.Builder builder) {
			// The builder already holds the row ID set by MarkDatabase.insertMark.
			Waypoint mark = builder.build();
			
			// add to the cache
			marks.add(mark);
			
			// notify
			ArrayList<Waypoint> inserted = new ArrayList<Waypoint>(1);
			inserted.add(mark);
			for (MarkListener listener : listeners)
				listener.onInserted(inserted);
		}
		
		
		/**
		 * Updates the cache and notifies listeners about the update
		 * of the given mark.
		 * @param mark the replacement mark for the one which existed before the update.
		 */
		private void notifyUpdated(Waypoint mark) {			
			// update the cache
			marks.update(mark);
			
			// notify
			ArrayList<Waypoint> updated = new ArrayList<Waypoint>(1);
			updated.add(mark);
			for (MarkListener listener : listeners)
				listener.onUpdated(updated);
		}
		
		private void notifyDeleted(long[] markIds) {
			// update the cache
			marks.removeByIds(markIds);
			
			// notify
			for (MarkListener listener : listeners)
				listener.onDeleted(markIds);
		}

		private void notifyAllDeleted() {
			// update the cache
			marks.clear();
			
			// notify
			for (MarkListener listener : listeners)
				listener.onCleared();
		}
		
		
		/**
		 * Removes all the marks from the database.
		 * Does nothing in case of a failure or if the database was empty.
		 * @return the number of deleted marks.
		 */
		public int deleteAll() {
			// On success, database.deleteAll has already cleared the cache and notified listeners;
			// this method only adds the user message.
			int deletedCount = database.deleteAll();
			if (deletedCount > 0)
				notifier.showMarksDeleted();
			return deletedCount;
		}


		public Collection<Waypoint> findByKey(String key) {
			// ids is null when nothing is stored under the key.
			long[] ids = database.loadMarkIds(key);
			return marks.getByIds(ids, null);
		}


		public void addListener(MarkListener listener) {
			// A listener already registered is not added twice.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}


		public void saveMarkIds(String key, long[] markIds) {
			database.saveMarkIds(key, markIds);
		}


		/**
		 * Imported marks are matched to cached marks by name only. The cache is updated inside the
		 * loop, so a second import with the same name counts as existing: it overwrites the first
		 * or is skipped. The database is called with notify=false, so listeners get one batched
		 * event per kind instead of one per mark.
		 */
		public void importMarks(Collection<Waypoint> importMarks, boolean overwrite) {
			// marks inserted, updated, skipped and failed
			LinkedList<Waypoint> inserted = new LinkedList<Waypoint>();
			LinkedList<Waypoint> updated  = new LinkedList<Waypoint>();
			int skipped    = 0;
			int failed     = 0;
			
			Waypoint.Builder builder = new Waypoint.Builder();
			for (Waypoint importMark : importMarks) {
				builder.copyFrom(importMark);
				Waypoint existingMark = marks.getByName(importMark.getName());
				if (existingMark == null) {
					// insert a new mark into the database
					if (database.insertMark(builder, false)) {
						Waypoint mark = builder.build();
						inserted.add(mark);
						marks.add(mark);
					} else
						++failed;
				}
				else if (overwrite) {
					// overwrite the existing mark in the database
					Waypoint mark = builder.setId(existingMark.getId()).build();
					if (database.updateMark(mark, false)) {
						updated.add(mark);
						marks.update(mark);
					} else
						++failed;
				}					
				else
					++skipped;
			}
			
			if (!inserted.isEmpty())
				for (MarkListener listener : listeners)
					listener.onInserted(inserted);
			if (!updated.isEmpty())
				for (MarkListener listener : listeners)
					listener.onUpdated(updated);

			// inform about the import results
			notifier.showImportResult(inserted.size(), updated.size(), skipped);
			if (failed > 0)
				notifier.showErrorCount(failed);
		}


		/**
		 * Removes a mark with the given ID from the database.
		 * @param markId the underlying mark ID.
		 * @return true on success.
		 */
		public boolean deleteMark(long markId) {
			// On success, database.deleteMark has already updated the cache and listeners.
			boolean deleted = database.deleteMark(markId);
			
			// notify the user
			if (deleted)
				notifier.showDeleted();
			else
				notifier.showDbError();
			
			return deleted;
		}


		/**
		 * Inserts the new mark into the mark database.
		 * @param builder the builder holding the mark to insert.
		 * @return true on success.
		 */
		public boolean insertMark(Waypoint.Builder builder) {
			boolean inserted = database.insertMark(builder, true);
			
			// notify the user
			if (inserted)
				notifier.showSaved();
			else
				notifier.showDbError();
			
			return inserted;
		}


		/**
		 * Updates an existing mark in the database with the new location.
		 * @param mark the mark to update with the given ID.
		 * @return true on success.
		 */
		public boolean updateMark(Waypoint mark) {
			boolean updated = database.updateMark(mark, true);
			
			// notify the user
			if (updated)
				notifier.showUpdated();
			else
				notifier.showDbError();
			
			return updated;
		}


		/**
		 * Deletes marks with all the underlying IDs. If some ID is not present,
		 * there is no error, this ID is simply ignored and omitted in the result.
		 * Sends out a single onDeleted() event to the listeners in the end.
		 * 
		 * @param markIds the underlying unique mark IDs 
		 * @return all the successfully deleted IDs, an empty array if nothing
		 * was deleted. WARNING: the returned array may have
		 * different size than the given one, expect the arrays not to be identical!
		 */
		public long[] deleteMarks(long[] markIds) {
			// Any ID that was not deleted gives the error toast, even when others were deleted. An
			// empty input gives two zero lengths and so the plural message.
			long[] deletedIds = database.deleteMarks(markIds);
			
			// notify the user
			if (deletedIds.length == markIds.length)
				if (deletedIds.length == 1)
					notifier.showDeleted();
				else
					notifier.showMarksDeleted();
			else
				notifier.showDbError();

			return deletedIds;
		}


		public void removeListener(MarkListener listener) {
			listeners.remove(listener);
		}

		
		private static class CacheNotifier {
			private final SuccessToast toast;
			private final ErrorToast   errorToast;
			private final String savedText;
			private final String updatedText;
			private final String deletedText;
			private final String marksDeletedText;
			private final String dbErrorText;
			private final String addedText;
			private final String updatedMarksText;
			private final String skippedText;
			private final String dbErrorsText;
			
			
			CacheNotifier(Context context) {
				Resources res = context.getResources();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// for messages to the user
				toast      = new SuccessToast(context, inflater);
				errorToast = new ErrorToast(context, inflater);
				// texts shown on database events
				savedText          = res.getString(R.string.marksdb_mark_saved);
				updatedText        = res.getString(R.string.marksdb_mark_updated);
				deletedText        = res.getString(R.string.marksdb_mark_deleted);
				marksDeletedText   = res.getString(R.string.marksdb_marks_deleted);
				dbErrorText        = res.getString(R.string.marksdb_db_error);
				addedText          = res.getString(R.string.marksdb_marks_added);
				updatedMarksText   = res.getString(R.string.marksdb_marks_updated);
				skippedText        = res.getString(R.string.marksdb_marks_skipped);
				dbErrorsText       = res.getString(R.string.marksdb_db_errors);
			}
			
			
			void showSaved() {
				toast.setText(savedText);
				toast.show();
			}
			
			void showErrorCount(int count) {
				// The count is appended right after the text with no separator.
				errorToast.setText(dbErrorsText + count);
				errorToast.show();
			}
			
			void showImportResult(int inserted, int updated, int skipped) {
				// Nothing is shown when all three counts are zero. For example, 2 added and 1
				// skipped gives two lines.
				if (inserted != 0 || updated != 0 || skipped != 0) {
					StringBuilder text = new StringBuilder(64);
					if (inserted > 0) {
						text.append(addedText).append(inserted).append("\n");
					}
					if (updated > 0) {
						text.append(updatedMarksText).append(updated).append("\n");
					}
					if (skipped > 0) {
						text.append(skippedText).append(skipped);
					}
					toast.setText(text);
					toast.show();
				}
			}
			
			void showUpdated() {
				toast.setText(updatedText);
				toast.show();
			}
			
			void showDeleted() {
				toast.setText(deletedText);
				toast.show();
			}
			
			void showMarksDeleted() {
				toast.setText(marksDeletedText);
				toast.show();
			}
			
			void showDbError() {
				errorToast.setText(dbErrorText);
				errorToast.show();
			}			
		}

	}
	
	
	/**
	 * Helper to know about the database structure.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// database version
		private static final int DATABASE_VERSION = 2;
		// the database file name
	    private static final String DATABASE_NAME = "isak.geodesist.marks.db";
	    
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * The version argument is a schema step, not the stored database version. Step 0 creates
		 * 'marks' and step 1 creates 'markIds'; any other step creates nothing. A new table needs
		 * a new case at the next index and a higher DATABASE_VERSION.
		 */
		private void createTable(SQLiteDatabase database, int version) {
			String createQuery;
			
			switch(version) {
			case 0:
				createQuery = "CREATE TABLE 'marks' ("
						+ "'id' INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ "'name' TEXT NOT NULL, "
						+ "'coord_s' INTEGER NOT NULL, "
						+ "'coord_p' INTEGER NOT NULL, "
						+ "'coord_z' INTEGER, "
						+ "'coord_1' REAL NOT NULL, "
						+ "'coord_2' REAL NOT NULL, "
						+ "'coord_3' REAL NOT NULL, "
						+ "'accuracy' INTEGER NOT NULL, "
						+ "'bearing' REAL NOT NULL, "
						+ "'velocity' REAL NOT NULL, "
						+ "'provider' INTEGER NOT NULL, "
						+ "'time' INTEGER NOT NULL, "
						+ "'systemtime' INTEGER NOT NULL"
						+ ");";
				break;
				
			case 1:
				// UNIQUE(key,markId) keeps each ID at most once per key.
				createQuery = "CREATE TABLE 'markIds' ("	
						+ "'key' TEXT NOT NULL, "
						+ "'markId' INTEGER NOT NULL, "
						+ "UNIQUE(key,markId)"
						+ ");";
				break;
				
			default:
				return;
			}
			
			database.execSQL(createQuery);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// A fresh database runs every step from 0 to DATABASE_VERSION - 1.
			for (int version = 0; version < DATABASE_VERSION; version++)
				createTable(database, version);
		}
 
		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			// create the tables introduced by each newer version
			for (int version = oldVersion; version < newVersion; version++)
				createTable(database, version);
		}

	}

	
	/** The database to use. */
	private SQLiteDatabase database;
	/** Database helper in use. */
	private DatabaseHelper dbHelper;
	/** Database-related context. */
	private Context context;
	/** Cache of the database content. The cached marks are not thread-safe.
	 * For thread-safety use the synchronization block synchronized(markDatabase). */
	public final MarkCache cache;
	
	
	/**
	 * Opens the database for reading and writing.
	 * 
	 * @param context the context to open the database in.
	 */
	public MarkDatabase(Context context) {
		this.context = context;
	    dbHelper = new DatabaseHelper(context);
	    database = dbHelper.getWritableDatabase();
	    // The cache must be created last: its constructor loads all marks through this object and
	    // reads the context, so both must already be set.
	    cache = new MarkCache(this);
	}
	

	/**
	 * Constructs the record representation of a mark to save in the database.
	 * @param mark the mark to convert.
	 * @return the column values of the mark.
	 */
	private ContentValues toContentValues(Waypoint mark) {
		ContentValues values = new ContentValues();
		values.put("name", mark.getName());
		LocationFix location = mark.getLocation();
		CoordinateConverter coordinates = location.getCoordinates();
		// coordinate system fields
		Datum                 datum       = coordinates.datum;
		CoordinateType        coordType   = coordinates.coordinateType;
		// readMark maps this value back with CoordinateSystemResources.datumAt, so the two
		// mappings must stay consistent.
		values.put("coord_s", CoordinateSystemResources.getSortOrder(datum));
		// The enum ordinal is stored and read back through CoordinateType.fromIndex, so reordering
		// the CoordinateType constants changes the meaning of existing rows.
		values.put("coord_p", coordType.ordinal());
		// coordinate position fields
		switch (coordType) {
		case Geo:
			GeodeticPoint geo = coordinates.geodeticOf(datum);
			values.put("coord_1", geo.latitude);
			values.put("coord_2", geo.longitude);
			values.put("coord_3", geo.height);
			break;
		case Xyz:
			CartesianPoint xyz = coordinates.cartesianOf(datum);
			values.put("coord_1", xyz.x);
			values.put("coord_2", xyz.y);
			values.put("coord_3", xyz.z);
			break;
		// Every type other than Geo and Xyz is stored as projected. coord_1 holds northing and
		// coord_2 holds easting, the order in which readMark passes them to ProjectedPoint. Only
		// this branch writes coord_z, the one nullable coordinate column.
		default:
			ProjectedPoint gk = coordinates.projectedOf(datum);
			values.put("coord_1", gk.northing);
			values.put("coord_2", gk.easting);
			values.put("coord_3", gk.height);
			values.put("coord_z", Integer.valueOf(gk.zone));
			break;
		}
		// location fix fields
		values.put("accuracy", location.getAccuracy());
		values.put("bearing", location.getBearing().radians);
		values.put("velocity", location.getSpeed().meters);
		// The source enum is stored by ordinal, read back through FixSource.fromIndex.
		values.put("provider", location.getSource().ordinal());
		values.put("time", location.getTime());
		// The column is NOT NULL, so a constant 0 is written; nothing here reads it.
		values.put("systemtime", 0L);
		return values;
	}


	/**
	 * Fills only the ID, name and location of the given builder.
	 */
	private static void readMark(MarkColumns columns, Cursor cursor, Waypoint.Builder builder) {
		// position
		CoordinateType type = CoordinateType.fromIndex(cursor.getInt(columns.coordPIndex));
		Datum datum = CoordinateSystemResources.datumAt(cursor.getInt(columns.coordSIndex));
		CoordinateConverter coordinates;
		switch (type) {
		case Geo: // constructing geodetic coordinates
			coordinates = CoordinateConverter.ofGeodetic(datum, new GeodeticPoint(
					cursor.getDouble(columns.coord1Index),
					cursor.getDouble(columns.coord2Index),
					cursor.getDouble(columns.coord3Index)));
			break;
		case Xyz: // constructing cartesian coordinates
			coordinates = CoordinateConverter.ofCartesian(datum, new CartesianPoint(
					cursor.getDouble(columns.coord1Index),
					cursor.getDouble(columns.coord2Index),
					cursor.getDouble(columns.coord3Index)));
			break;
		default: // constructing projected coordinates
			coordinates = CoordinateConverter.ofProjected(datum, new ProjectedPoint(
					(byte) cursor.getInt(columns.coordZIndex),
					cursor.getDouble(columns.coord1Index),
					cursor.getDouble(columns.coord2Index),
					cursor.getDouble(columns.coord3Index)));
			break;
		}
		// construct the location fix using the reference coordinates
		LocationFix fix = new LocationFix(
				coordinates,
				cursor.getInt(columns.accuracyIndex),
				Angle.fromRadians(cursor.getDouble(columns.bearingIndex)),
				Distance.fromMeters(cursor.getDouble(columns.velocityIndex)),
				LocationFix.FixSource.fromIndex(cursor.getInt(columns.providerIndex)),
				cursor.getLong(columns.timeIndex));
		
		builder.setId(cursor.getLong(columns.idIndex))
		        .setName(cursor.getString(columns.nameIndex))
		        .setLocation(fix);
	}


	/**
	 * Loads marks saved in the database.
	 * When passed a null-pointer argument, it returns a newly created
	 * collection with all the marks data. If the collection exists,
	 * it gets cleared and filled with the most actual data from the database.
	 * 
	 * @param marks the collection to fill with data, or null.
	 * @return the collection that has been filled with data.
	 */
	public synchronized MarkIndex loadMarks(MarkIndex marks) {
		// A passed index is cleared and refilled, so its identity is kept for holders such as the
		// cache.
		if (marks == null)
			marks = new MarkIndex();
		else
			marks.clear();
		
		Cursor cursor = database.query("marks", null,
				null, null,
				null,
				null,
				null);
		
		// An empty table skips the loop and returns an empty index.
		if (cursor.moveToFirst()) {
			// remember the column indices of the result set
			MarkColumns columns = new MarkColumns(cursor);
			// reuse the builder for all the loaded marks
			Waypoint.Builder builder = new Waypoint.Builder();
			// read all data from the result set
			do {
				// read the current row into the builder
				// and add the built mark to the result
				readMark(columns, cursor, builder);
				marks.add(builder.build());
				// The builder is cleared between rows so no field carries over to the next mark.
				builder.clear();
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return marks;
	}
	
	
	/**
	 * Closes the underlying database.
	 */
	public void close() {
		// The cache is released first, so listeners are dropped before the helper closes.
		cache.release();
	    dbHelper.close();
	    dbHelper = null;
	    context = null;
	}


	/**
	 * This replaces the whole ID set stored under the key, and a null array just clears the key.
	 * One ContentValues is reused, with only markId changing per row. A repeated ID breaks
	 * UNIQUE(key,markId), and that insert's result is ignored.
	 */
	public synchronized void saveMarkIds(String key, long[] markIds) {
		database.delete("markIds", "key=?", keyArgs(key));
		if (markIds != null) {
			ContentValues values = new ContentValues();
			values.put("key", key);
			for (long markId : markIds) {
				values.put("markId", markId);
				database.insert("markIds", null, values);
			}
		}
	}


	/**
	 * Removes a mark with the given ID from the database.
	 * @param markId the underlying mark ID.
	 * @return true on success
	 */
	public synchronized boolean deleteMark(long markId) {
		if (database.delete("marks", "id=?", idArgs(markId)) > 0) {
			cache.notifyDeleted(new long[] {markId});
			return true;
		}
		else
			return false;
	}


	/**
	 * Inserts the new mark into the mark database and sets its new ID in the builder.
	 * @param builder the builder holding the mark to insert.
	 * @param notify whether to update the cache and notify the listeners.
	 * @return true on success
	 */
	public synchronized boolean insertMark(Waypoint.Builder builder, boolean notify) {
		// The builder is passed where a Waypoint is expected, so its current fields are what gets
		// stored.
		ContentValues values = toContentValues(builder);
		long markId = database.insert("marks", null, values);
		// SQLiteDatabase.insert returns -1 on failure; the builder ID is then left unchanged and
		// nothing is notified.
		if (markId < 0)
			return false;
		builder.setId(markId);
		if (notify)
			cache.notifyInserted(builder);
		return true;
	}


	/**
	 * Updates an existing mark in the database with the new location.
	 * @param mark the mark with the given ID to update.
	 * @param notify whether to update the cache and notify the listeners.
	 * @return true on success
	 */
	public synchronized boolean updateMark(Waypoint mark, boolean notify) {
		ContentValues values = toContentValues(mark);

		// Zero affected rows means no row has this ID; this gives false with no notification.
		if (database.update("marks", values, "id=?", idArgs(mark.getId())) > 0) {
			if (notify)
				cache.notifyUpdated(mark);
			return true;
		}
		else
			return false;
	}
	
	
	private static String[] keyArgs(String key) {
		return new String[] { key };
	}

	
	private static String[] idArgs(long markId) {
		return new String[] { String.valueOf(markId) };
	}


	/**
	 * Returns null, not an empty array, when the key has no rows.
	 */
	public synchronized long[] loadMarkIds(String key) {
		Cursor cursor = database.query("markIds", null, "key=?", keyArgs(key), null, null, null);
		long[] markIds = null;
		if (cursor.moveToFirst()) {
			markIds = new long[cursor.getCount()];
			MarkIdColumns columns = new MarkIdColumns(cursor);
			for (int i=0; ; i++) {
				markIds[i] = cursor.getLong(columns.markIdIndex);
				if (!cursor.moveToNext())
					break;
			}
		}
		cursor.close();
		return markIds;
	}


	/**
	 * Deletes marks with all the underlying IDs. If some ID is not present,
	 * there is no error, this ID is simply ignored and omitted in the result.
	 * Sends out a single onDeleted() event to the listeners in the end.
	 * 
	 * @param markIds the underlying unique mark IDs 
	 * @return all the successfully deleted IDs, an empty array if nothing
	 * was deleted. WARNING: the returned array may have
	 * different size than the given one!
	 */
	public synchronized long[] deleteMarks(long[] markIds) {
		// deleted marks as per ID, their number and final IDs
		boolean[] deleted = new boolean[markIds.length];
		int deletedCount = 0;
		long[] deletedIds;
		
		for (int i=0; i < markIds.length; i++) {
			deleted[i] = database.delete("marks", "id=?", idArgs(markIds[i])) > 0;
			if (deleted[i])
				++deletedCount;
		}
		
		// collect the deleted IDs into the dedicated result array
		deletedIds = new long[deletedCount];
		deletedCount = 0;
		for (int i=0; i < markIds.length; i++)
			if (deleted[i])
				deletedIds[deletedCount++] = markIds[i];

		// notify the cache about the deletion of (possibly not all) marks
		if (deletedIds.length > 0)
			cache.notifyDeleted(deletedIds);

		return deletedIds;
	}


	/**
	 * Removes all the marks from the database.
	 * 
	 * @return the number of deleted marks.
	 */
	public synchronized int deleteAll() {
		int deletedCount = database.delete("marks", "1", null);
		// The cache and listeners are updated only when a positive count comes back.
		if (deletedCount > 0)
			cache.notifyAllDeleted();
		return deletedCount;
	}

	
}
