/*
 * Stores data connection events in the Data table and reads them back into DataEvent objects.
 * Writes first pass the event's network info to NetworkInfoTable and store the id it returns in
 * NetworkInfoId; reads copy each row by column position and then reload that network info by id.
 * Each instance holds one cursor: every GetFirst method closes the previous cursor and opens a new
 * query, and GetNextDataEvent advances it. Errors are logged through ALog and turned into false or
 * ignored rather than thrown, except from NetworkInfoTable.Add, which runs outside the try blocks.
 */
package com.jalmelio.client.samsung2client.temdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalmelio.client.samsung2client.tools.ALog;

class DataTable {
	
	/**
	 * Tag.
	 */
	private static final String TAG = "TEMDB";
	
	/**
	 * Table name of data event table.
	 */
	public static final String TABLE_NAME = "Data";
	
	/**
	 * Field names of data event table.
	 */
	private static final String COL_EVENT_ID = "EventId";
	/**
	 * GetCols reads columns by index 0 to 13 in this order, and queries select all columns, so the
	 * table's column order must match this list.
	 */
	private static final String COL_NETWORK_INFO_ID = "NetworkInfoId";
	private static final String COL_CONNECTION_NAME = "ConnectionName";
	private static final String COL_ACCESS_POINT_NAME = "AccessPointName";
	private static final String COL_BEARER_TYPE = "BearerType";
	private static final String COL_START_TIME = "StartTime";
	private static final String COL_DURATION = "Duration";
	private static final String COL_SENT = "Sent";
	private static final String COL_RECEIVED = "Received";
	private static final String COL_CELL_ID = "CellId";
	private static final String COL_LATITUDE = "Latitude";
	private static final String COL_LONGITUDE = "Longitude";
	private static final String COL_COMPLETED = "Completed";
	private static final String COL_EXPORTED_TIME = "ExportedTime";

	/**
	 * Cursor linked with query.
	 */
	private Cursor mCursor;
	
	/**
	 * Database.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Network info table.
	 */
	private NetworkInfoTable mNetworkInfoTable;
	
	/**
	 * Constructs a DataTable.
	 * @param database - Database.
	 * @param networkInfoTable - Network info table.
	 */
	DataTable(SQLiteDatabase database, NetworkInfoTable networkInfoTable) {
		mDatabase = database;
		mNetworkInfoTable = networkInfoTable;
	}
	
	/**
	 * Adds data event.
	 * @param dataEvent - DataEvent to add. DataEvent::mEventId will be assigned when added.
	 */
	boolean AddDataEvent(DataEvent dataEvent) {
		// Network info is stored before the event so its id can go into NetworkInfoId; this call
		// sits outside the try, so an exception from it reaches the caller.
		int networkInfoId = mNetworkInfoTable.Add(dataEvent.mNetworkInfo);
		try {
			boolean result = true;
			ContentValues values = new ContentValues();
			values.put(COL_NETWORK_INFO_ID, networkInfoId);
			values.put(COL_CONNECTION_NAME, dataEvent.mConnectionName);
			values.put(COL_ACCESS_POINT_NAME, dataEvent.mAccessPointName);
			values.put(COL_BEARER_TYPE, dataEvent.mBearerType);
			values.put(COL_START_TIME, dataEvent.mStartTime.toString());
			values.put(COL_DURATION, dataEvent.mDuration);
			values.put(COL_SENT, dataEvent.mBytesSent);
			values.put(COL_RECEIVED, dataEvent.mBytesReceived);
			values.put(COL_CELL_ID, dataEvent.mLocationInfo.mCellId);
			values.put(COL_LATITUDE, dataEvent.mLocationInfo.mLatitude);
			values.put(COL_LONGITUDE, dataEvent.mLocationInfo.mLongitude);
			values.put(COL_COMPLETED, dataEvent.mCompleted ? 1 : 0);
			values.put(COL_EXPORTED_TIME, dataEvent.mExportedTime.toString());
			// COL_CONNECTION_NAME is the null column hack for insert; insert returns -1 on
			// failure, which is reported as false, otherwise the new row id becomes mEventId
			// through an int cast.
			long id = mDatabase.insert(DataTable.TABLE_NAME, COL_CONNECTION_NAME, values);
			if (id < 0) {
				result = false;
			} else {
				dataEvent.mEventId = (int) id;
			}
			return result;
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
			return false;
		}
	}
	
	/**
	 * Closes the facade.
	 */
	void close() {
		// Only the cursor is released; the SQLiteDatabase stays open, because ConnectionLogDbImpl
		// closes it through ConnLogDb.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}
	
	/**
	 * Deletes all data events.
	 * @param completedExportedOnly - Flag indicating if only completed and exported events are deleted.
	 */
	void DeleteAllDataEvents(boolean completedExportedOnly) {
		try {
			SQLiteStatement stmt = null;
			if (completedExportedOnly) {
				// A row is deleted only if it is exported (IsoDate.toString stores the null date
				// as an empty string) and also completed, so pending or unexported events survive.
				stmt = mDatabase.compileStatement("DELETE FROM '" + DataTable.TABLE_NAME + "' WHERE " + COL_EXPORTED_TIME + " != '' AND " + COL_COMPLETED + " != 0");
			} else {
				stmt = mDatabase.compileStatement("DELETE FROM '" + DataTable.TABLE_NAME + "'");
			}
			stmt.execute();
			stmt.close();
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		}
	}

	/**
	 * Extracts the DataEvent fields from the cursor.
	 * @param dataEvent - DataEvent to load with values.
	 * @param cursor - Cursor.
	 */
	private void GetCols(DataEvent dataEvent, Cursor cursor) {
		try {
			// An exception on any column is logged and swallowed, leaving dataEvent partly filled,
			// and the GetFirst or GetNext caller still returns true.
			dataEvent.mEventId = cursor.getInt(0);
			dataEvent.mNetworkInfo.mNetworkInfoId = cursor.getInt(1);
			dataEvent.mConnectionName = cursor.getString(2);
			dataEvent.mAccessPointName = cursor.getString(3);
			dataEvent.mBearerType = cursor.getInt(4);
			dataEvent.mStartTime.fromString(cursor.getString(5));
			dataEvent.mDuration = cursor.getLong(6);
			dataEvent.mBytesSent = cursor.getLong(7);
			dataEvent.mBytesReceived = cursor.getLong(8);
			dataEvent.mLocationInfo.mCellId = cursor.getInt(9);
			dataEvent.mLocationInfo.mLatitude = cursor.getDouble(10);
			dataEvent.mLocationInfo.mLongitude = cursor.getDouble(11);
			dataEvent.mCompleted = cursor.getInt(12) != 0;
			dataEvent.mExportedTime.fromString(cursor.getString(13));
			// Network info
			if (dataEvent.mNetworkInfo.mNetworkInfoId >= 0) {
				mNetworkInfoTable.Get(dataEvent.mNetworkInfo.mNetworkInfoId, dataEvent.mNetworkInfo);
			}
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		}
	}
		
	/**
	 * Gets first non-completed data event.
	 */
	boolean GetFirstActiveDataEvent(DataEvent dataEvent) {
		boolean result = true;
		try {
			// Closing first releases any cursor left by an earlier iteration; the query has no
			// ORDER BY, so rows come in whatever order SQLite returns.
			close();
			mCursor = mDatabase.query(DataTable.TABLE_NAME, null, COL_COMPLETED + "= 0", null, null, null, null);
			if (mCursor.moveToFirst()) {
				GetCols(dataEvent, mCursor);
			} else {
				result = false;
			}
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Gets first data event.
	 */
	boolean GetFirstDataEvent(DataEvent dataEvent) {
		boolean result = true;
		try {
			close();
			mCursor = mDatabase.query(DataTable.TABLE_NAME, null, null, null, null, null, null);
			if (mCursor.moveToFirst()) {
				GetCols(dataEvent, mCursor);
			} else {
				result = false;
			}
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Gets first Data event for a network info id.
	 */
	boolean GetFirstDataEvent(DataEvent dataEvent, int networkInfoId) {
		boolean result = true;
		try {
			close();
			// The id is concatenated into the selection; for example, networkInfoId 7 gives the
			// clause NetworkInfoId=7.
			mCursor = mDatabase.query(DataTable.TABLE_NAME, null, COL_NETWORK_INFO_ID + "=" + String.valueOf(networkInfoId), null, null, null, null);
			if (mCursor.moveToFirst()) {
				GetCols(dataEvent, mCursor);
			} else {
				result = false;
			}
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Gets next Data event.
	 */
	boolean GetNextDataEvent(DataEvent dataEvent) {
		boolean result = true;
		try {
			// This needs a cursor from a GetFirst call; after close, or without one, mCursor is
			// null and the resulting exception is caught, so it returns false.
			if (mCursor.moveToNext()) {
				GetCols(dataEvent, mCursor);
			} else {
				result = false;
			}
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Updates data event.
	 */
	void UpdateDataEvent(DataEvent dataEvent) {
		// Add is called again on every update, and the id it returns replaces the stored
		// NetworkInfoId.
		int networkInfoId = mNetworkInfoTable.Add(dataEvent.mNetworkInfo);
		try {
			ContentValues values = new ContentValues();
			values.put(COL_NETWORK_INFO_ID, networkInfoId);
			values.put(COL_CONNECTION_NAME, dataEvent.mConnectionName);
			values.put(COL_ACCESS_POINT_NAME, dataEvent.mAccessPointName);
			values.put(COL_BEARER_TYPE, dataEvent.mBearerType);
			values.put(COL_START_TIME, dataEvent.mStartTime.toString());
			values.put(COL_DURATION, dataEvent.mDuration);
			values.put(COL_SENT, dataEvent.mBytesSent);
			values.put(COL_RECEIVED, dataEvent.mBytesReceived);
			values.put(COL_CELL_ID, dataEvent.mLocationInfo.mCellId);
			values.put(COL_LATITUDE, dataEvent.mLocationInfo.mLatitude);
			values.put(COL_LONGITUDE, dataEvent.mLocationInfo.mLongitude);
			// The exported time is not part of this update; it changes only through
			// UpdateDataEventExportedTime.
			values.put(COL_COMPLETED, dataEvent.mCompleted ? 1 : 0);
			// The row is chosen by mEventId, so an event that was never added (mEventId -1)
			// targets EventId=-1.
			mDatabase.update(DataTable.TABLE_NAME, values, COL_EVENT_ID + "=" + String.valueOf(dataEvent.mEventId), null);
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		}
	}
	
	/**
	 * Updates data event's exported time.
	 */
	void UpdateDataEventExportedTime(DataEvent dataEvent) {
		try {
			ContentValues values = new ContentValues();
			values.put(COL_EXPORTED_TIME, dataEvent.mExportedTime.toString());
			mDatabase.update(DataTable.TABLE_NAME, values, COL_EVENT_ID + "=" + String.valueOf(dataEvent.mEventId), null);
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		}
	}
	
	/**
	 * Marks all non-completed data events as completed.
	 */
	void UpdateDataEventsToCompleted() {
		try {
			ContentValues values = new ContentValues();
			values.put(COL_COMPLETED, 1);
			// The selection skips rows that are already completed; marking each open event 1 makes
			// it eligible for DeleteAllDataEvents(true) once it is also exported.
			mDatabase.update(DataTable.TABLE_NAME, values, COL_COMPLETED + "= 0", null);
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		}
	}
}
