/*
 * Stores CallEvent objects as rows of the SQLite 'Call' table and reads them back. Writes first
 * save the event's network info through NetworkInfoTable.Add and keep the returned id in the
 * NetworkInfoId column. Reads map each row by column position and then fill the nested NetworkInfo
 * through NetworkInfoTable.Get. Iteration uses one cursor: a GetFirstCallEvent overload opens it,
 * GetNextCallEvent advances it and close releases it. Failures are logged and reported as false or
 * ignored, not thrown.
 */
package com.jalmelio.client.samsung2client.temdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalmelio.client.samsung2client.tools.ALog;

class CallTable
{
	private static final String TAG = "TEMDB";

	public static final String TABLE_NAME = "Call";

	// common
	private static final String COL_EVENT_ID = "EventId";
	private static final String COL_NETWORK_INFO_ID = "NetworkInfoId";
	private static final String COL_EXPORTED_TIME = "ExportedTime";

	// call
	private static final String COL_REMOTE_PARTY = "RemoteParty";	
	private static final String COL_START_DATE_TIME = "StartDateTime";
	private static final String COL_DIRECTION = "Direction";
	private static final String COL_DURATION = "Duration";
	private static final String COL_CELL_ID = "CellId";	
	private static final String COL_LATITUDE = "Latitude";
	private static final String COL_LONGITUDE = "Longitude";	
	private static final String COL_COMPLETED = "Completed";

	/**
	 * Shared by the GetFirst and GetNext methods; a new GetFirst call closes and replaces it, so
	 * two interleaved iterations on one instance lose the first position.
	 */
	private Cursor mCursor;
	private SQLiteDatabase mDatabase;
	private NetworkInfoTable mNetworkInfoTable;


	/**
	 *  Constructor.
	 */
	CallTable( SQLiteDatabase db, NetworkInfoTable networkInfoTable )
	{
		mDatabase = db;
		mNetworkInfoTable = networkInfoTable;
	}


	/**
	 *  Closes the table.
	 */
	void close()
	{
		if( mCursor != null )
		{
			mCursor.close();
			mCursor = null;
		}
	}


	/**
	 *  Adds an event to the TEM Database.
	 */
	boolean AddCallEvent( CallEvent event )
	{
		boolean ret = true;

		// This runs outside the try, so an exception from Add leaves the method instead of
		// returning false. The network row is kept even when the insert below fails.
		int netId = mNetworkInfoTable.Add( event.mNetworkInfo );

		try
		{
			ContentValues values = new ContentValues();
			values.put( COL_NETWORK_INFO_ID, Integer.valueOf( netId ) );
			values.put( COL_REMOTE_PARTY, event.mRemoteParty );
			values.put( COL_START_DATE_TIME, event.mStartTime.toString() );
			values.put( COL_DIRECTION, Integer.valueOf( event.mDirection ) );
			values.put( COL_DURATION, Long.valueOf( event.mDuration ) );
			values.put( COL_CELL_ID, Integer.valueOf( event.mLocationInfo.mCellId ) );
			values.put( COL_LATITUDE, Double.valueOf( event.mLocationInfo.mLatitude ) );
			values.put( COL_LONGITUDE, Double.valueOf( event.mLocationInfo.mLongitude ) );
			values.put( COL_COMPLETED, Integer.valueOf( event.mCompleted ? 1 : 0 ) );
			values.put( COL_EXPORTED_TIME, event.mExportedTime.toString() );

			// insert returns the new row id, or -1 on error. Because EventId is the autoincrement
			// integer primary key, that row id is the EventId. The second argument matters only
			// when values is empty.
			long id = mDatabase.insert( TABLE_NAME, COL_REMOTE_PARTY, values );

			// On failure mEventId keeps its old value, which is -1 for a newly constructed
			// CallEvent. On success the long id is narrowed to int.
			if( id< 0 )
				ret = false;
			else
				event.mEventId = (int) id;
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
			ret = false;
		}

		return ret;
	}


	/**
	 *  Deletes all events in the TEM Database.
	 */
	void DeleteAllCallEvents( boolean deleteOnlyExported )
	{
		try
		{
			SQLiteStatement stmt;
			// With deleteOnlyExported, only rows whose ExportedTime text is non-empty are deleted.
			// Rows holding '' or NULL there stay, since NULL != '' is not true in SQL. Otherwise
			// every row is removed.
			if( deleteOnlyExported == true )
				stmt= mDatabase.compileStatement( "DELETE FROM '" + TABLE_NAME + "' WHERE " + COL_EXPORTED_TIME + " != ''" );
			else
				stmt= mDatabase.compileStatement( "DELETE FROM '" + TABLE_NAME + "'" );
			stmt.execute();
			stmt.close();
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}
	}


	/**
	 *  Gets the columns from cursor.
	 */
	private void GetCols( CallEvent event, Cursor cursor )
	{
		try
		{
			// Indexes 0 to 10 follow the Call table's column order (EventId, NetworkInfoId,
			// RemoteParty, StartDateTime, Direction, Duration, CellId, Latitude, Longitude,
			// Completed, ExportedTime), because the queries pass a null projection. Adding or
			// reordering columns means renumbering these.
			event.mEventId = cursor.getInt( 0 );
			event.mNetworkInfo.mNetworkInfoId = cursor.getInt( 1 );
			event.mRemoteParty = cursor.getString( 2 );
			event.mStartTime.fromString( cursor.getString( 3 ) );
			event.mDirection = cursor.getInt( 4 );
			event.mDuration = cursor.getInt( 5 );
			event.mLocationInfo.mCellId = cursor.getInt( 6 );
			event.mLocationInfo.mLatitude = cursor.getDouble( 7 );
			event.mLocationInfo.mLongitude = cursor.getDouble( 8 );
			event.mCompleted = cursor.getInt( 9 ) != 0;			// Marks if the event is completed (disconnected)
			event.mExportedTime.fromString( cursor.getString( 10 ) );		// Marks if the event is exported

			// The nested NetworkInfo is filled from its own table only for non-negative ids;
			// otherwise it keeps just the id read above.
			if( event.mNetworkInfo.mNetworkInfoId >= 0 )
				mNetworkInfoTable.Get( event.mNetworkInfo.mNetworkInfoId, event.mNetworkInfo );
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}
	}


	/**
	 *  Reads the first event from the TEM Database.
	 */
	boolean GetFirstCallEvent( CallEvent event )
	{
		boolean ret = false;

		try
		{
			// Releases any earlier cursor before mCursor is replaced.
			close();
			// There is no selection or ordering, so rows come back in whatever order SQLite
			// returns them.
			mCursor= mDatabase.query( TABLE_NAME, null, null, null, null, null, null );
			if( mCursor.moveToFirst() )
			{
				GetCols( event, mCursor );
				ret = true;
			}
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}

		return ret;
	}



	/**
	 *  Reads the first event from the TEM Database for the given network id.
	 */
	boolean GetFirstCallEvent( CallEvent event, int networkInfoId )
	{
		boolean ret = false;

		try
		{
			close();
			// The id is concatenated into the WHERE clause, so networkInfoId 7 gives the selection
			// NetworkInfoId=7.
			mCursor= mDatabase.query( TABLE_NAME, null, COL_NETWORK_INFO_ID + "=" + String.valueOf( networkInfoId ), null, null, null, null );
			if( mCursor.moveToFirst() )
			{
				GetCols( event, mCursor );
				ret = true;
			}
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}

		return ret;
	}


	/**
	 *  Reads the next event from the TEM Database - must follow a call by GetFirstCallEvent().
	 */
	boolean GetNextCallEvent( CallEvent event )
	{
		boolean ret = false;

		try
		{
			// Needs mCursor from a GetFirstCallEvent call. Before that, or after close, mCursor is
			// null; the NullPointerException is logged and false is returned.
			if( mCursor.moveToNext() )
			{
				GetCols( event, mCursor );
				ret = true;
			}
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}

		return ret;
	}


	/**
	 *  Updates an event in the TEM Database.
	 */
	void UpdateCallEvent( CallEvent event )
	{
		int netId = mNetworkInfoTable.Add( event.mNetworkInfo );

		try
		{
			ContentValues values = new ContentValues();
			values.put( COL_NETWORK_INFO_ID, Integer.valueOf( netId ) );
			values.put( COL_REMOTE_PARTY, event.mRemoteParty );
			values.put( COL_START_DATE_TIME, event.mStartTime.toString() );
			values.put( COL_DIRECTION, Integer.valueOf( event.mDirection ) );
			values.put( COL_DURATION, Long.valueOf( event.mDuration ) );
			values.put( COL_CELL_ID, Integer.valueOf( event.mLocationInfo.mCellId ) );
			values.put( COL_LATITUDE, Double.valueOf( event.mLocationInfo.mLatitude ) );
			values.put( COL_LONGITUDE, Double.valueOf( event.mLocationInfo.mLongitude ) );
			values.put( COL_COMPLETED, Integer.valueOf( event.mCompleted ? 1 : 0 ) );
			// ExportedTime is not among these columns; it changes only through
			// UpdateCallEventExportedTime. An mEventId of -1 matches no row, so an event that was
			// never inserted writes nothing.
			mDatabase.update( TABLE_NAME, values, COL_EVENT_ID + "=" + String.valueOf( event.mEventId ), null );
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}
	}


	/**
	 *  Updates the 'time exported' column in the TEM Database.
	 */
	void UpdateCallEventExportedTime( CallEvent event )
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put( COL_EXPORTED_TIME, event.mExportedTime.toString() );
			// Only ExportedTime changes; every other column of the row stays as it is.
			mDatabase.update( TABLE_NAME, values, COL_EVENT_ID + "=" + String.valueOf( event.mEventId ), null );
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}
	}


	/**
	 *  Marks all Call Events as completed.
	 */
	void UpdateCallEventsToCompleted()
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put( COL_COMPLETED, Integer.valueOf( 1 ) );
			// Only rows with Completed = 0 match; rows already 1, or NULL there, are left alone.
			mDatabase.update( TABLE_NAME, values, COL_COMPLETED + "= 0", null );
		}
		catch( Exception e )
		{
			ALog.e( TAG, "Exception: ", e );
		}
	}

}
