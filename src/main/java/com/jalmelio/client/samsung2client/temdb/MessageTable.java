package com.jalmelio.client.samsung2client.temdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Wraps the Message table. One cursor is held open between GetFirstMessageEvent and
 * GetNextMessageEvent, so only one walk can run at a time. A new GetFirst call, or close(), ends
 * the current walk.
 */
class MessageTable
{
	private static final String COL_EVENT_ID 		= "EventId";
	private static final String COL_NETWORK_INFO_ID  = "NetworkInfoId";
	private static final String COL_REMOTE_PARTY 	= "RemoteParty";
	private static final String COL_DATE_TIME 		= "DateTime";
	private static final String COL_DIRECTION       = "Direction";
	private static final String COL_TYPE            = "Type";
	private static final String COL_CELL_ID         = "CellId";
	private static final String COL_LATITUDE        = "Latitude";
	private static final String COL_LONGITUDE       = "Longitude";
	private static final String COL_EXPORTED_TIME   = "ExportedTime";
	
	public static final String TABLE_NAME = "Message";
	private static final String TAG = "TEMDB";
	
	private NetworkInfoTable mNetworkInfoTable;
	private SQLiteDatabase 	 mDatabase;
	private Cursor mCursor;
	
	MessageTable(SQLiteDatabase database, NetworkInfoTable networkInfoTable)
	{
		mDatabase = database;
		mNetworkInfoTable = networkInfoTable;
	}
	
	boolean AddMessageEvent(final MessageEvent event)
	{
		boolean bRet = false;
		
		// The network info row is found or added before the message is inserted. It may come back
		// as -1 when no subscriber or MCC is known, and -1 is then stored as the NetworkInfoId.
		int networkInfoId = mNetworkInfoTable.Add(event.mNetworkInfo);
	
		try
		{
			ContentValues cv = new ContentValues();
			cv.put(COL_NETWORK_INFO_ID, networkInfoId);
			cv.put(COL_REMOTE_PARTY, event.mRemoteParty);
			cv.put(COL_DATE_TIME, event.mDateTime.toString());
			cv.put(COL_DIRECTION, event.mDirection);
			cv.put(COL_TYPE, event.mType);
			cv.put(COL_CELL_ID, event.mLocationInfo.mCellId);
			cv.put(COL_LATITUDE, event.mLocationInfo.mLatitude);
			cv.put(COL_LONGITUDE, event.mLocationInfo.mLongitude);
			cv.put(COL_EXPORTED_TIME, event.mExportedTime.toString());
				
			// insert returns -1 on failure. In that case the event keeps its old id and the method
			// returns false.
			long id = mDatabase.insert(TABLE_NAME, COL_REMOTE_PARTY, cv);
			if(id >= 0)
			{
				event.mEventId = (int)id;
				bRet = true;
			}		
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}		
		
		return bRet;
	}
	
	void close()
	{
		if(mCursor != null)
		{
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * A NULL ExportedTime makes "!= ''" NULL rather than true, so rows with a NULL ExportedTime
	 * are kept when exportedOnly is set.
	 */
	void DeleteAllMessageEvents(boolean exportedOnly) {
		// delete all message events, or only the exported ones
		try {
			SQLiteStatement st;
			if (exportedOnly)
			  st = mDatabase.compileStatement("DELETE FROM '" + TABLE_NAME + "' WHERE " + COL_EXPORTED_TIME + " != ''");
			else
				st = mDatabase.compileStatement("DELETE FROM '" + TABLE_NAME + "'");
			st.execute(); 
			st.close();	
		} 		
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
	}

	/**
	 * Reads by column position 0 to 9, so the table's column order must match EventId,
	 * NetworkInfoId, RemoteParty, DateTime, Direction, Type, CellId, Latitude, Longitude,
	 * ExportedTime. If an exception occurs, the event is left partly filled.
	 */
	private void GetCols(MessageEvent event, Cursor cursor)
	{
		try
		{
			event.mEventId 					= cursor.getInt(0);
			event.mNetworkInfo.mNetworkInfoId = cursor.getInt(1);
			event.mRemoteParty 				= cursor.getString(2);
			event.mDateTime.fromString(cursor.getString(3));
			event.mDirection                = cursor.getInt(4);
			event.mType						= cursor.getInt(5);
			event.mLocationInfo.mCellId     = cursor.getInt(6);
			event.mLocationInfo.mLatitude   = cursor.getDouble(7);
			event.mLocationInfo.mLongitude  = cursor.getDouble(8);
			event.mExportedTime.fromString(cursor.getString(9));
			
			// A negative id means no network info row is linked, so the nested object is left as
			// it was.
			if (event.mNetworkInfo.mNetworkInfoId >= 0)
      {
        mNetworkInfoTable.Get(event.mNetworkInfo.mNetworkInfoId, event.mNetworkInfo);
      }			
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
	}
	
	boolean GetFirstMessageEvent(MessageEvent event)
	{
		boolean bRet = false;
		
		try
		{
			close();
			
			mCursor = mDatabase.query										
			(
				TABLE_NAME, 
				null,
				null, 
				null, 
				null, 
				null, 
				null
			);
			
			if(mCursor.moveToFirst()) 
			{
				GetCols(event, mCursor);
				bRet = true;
			}

		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}

		
		return bRet;
	}
	
	boolean GetFirstMessageEvent(MessageEvent event, int networkInfoId)
	{
		boolean bRet = false;
		
		try
		{
			close();
			
			mCursor = mDatabase.query										
			(
				TABLE_NAME, 
				null,
				"" + COL_NETWORK_INFO_ID + "=" + String.valueOf(networkInfoId),
				null, 
				null, 
				null, 
				null
			);
			
			if(mCursor.moveToFirst()) 
			{
				GetCols(event, mCursor);
				bRet = true;
			}
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}

		
		return bRet;
	}
	
	/**
	 * Needs an earlier GetFirstMessageEvent call. If mCursor is null, the exception is logged and
	 * false is returned.
	 */
	boolean GetNextMessageEvent(MessageEvent event)
	{
		boolean bRet = false;
		
		try
		{
			if(mCursor.moveToNext()) 
			{
				GetCols(event, mCursor);
				bRet = true;
			}
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
		
		return bRet;
	}		
	
	/**
	 * ExportedTime is not written here. UpdateMessageEventExportedTime changes it on its own, so
	 * editing an event never clears its export mark.
	 */
	void UpdateMessageEvent(final MessageEvent event)
	{
		int networkInfoId = mNetworkInfoTable.Add(event.mNetworkInfo);
	  // update the message event
    try 
    {
      ContentValues cv = new ContentValues();
      cv.put(COL_NETWORK_INFO_ID, networkInfoId);
  	  cv.put(COL_REMOTE_PARTY, event.mRemoteParty);
  	  cv.put(COL_DATE_TIME, event.mDateTime.toString());
  	  cv.put(COL_DIRECTION, event.mDirection);
  	  cv.put(COL_TYPE, event.mType);
    	cv.put(COL_CELL_ID, event.mLocationInfo.mCellId);
    	cv.put(COL_LATITUDE, event.mLocationInfo.mLatitude);
    	cv.put(COL_LONGITUDE, event.mLocationInfo.mLongitude);
      
      // Rows are matched by EventId only. An id that was never stored changes no row and gives no
      // error.
      mDatabase.update(TABLE_NAME, cv, COL_EVENT_ID + "=" + event.mEventId, null);        
    }     
    catch (Exception e) 
    {
      ALog.e(TAG, "Exception: ", e);
    }		
	}
  void UpdateMessageEventExportedTime(final MessageEvent event)
  {
    try 
    {
      ContentValues cv = new ContentValues();
      cv.put(COL_EXPORTED_TIME, event.mExportedTime.toString());         
      mDatabase.update(TABLE_NAME, cv, COL_EVENT_ID + "=" + event.mEventId, null);        
    }     
    catch (Exception e) 
    {
      ALog.e(TAG, "Exception: ", e);
    }   
  }
}
