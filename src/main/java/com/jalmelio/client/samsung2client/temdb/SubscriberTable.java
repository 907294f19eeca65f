package com.jalmelio.client.samsung2client.temdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Wraps the Subscriber table. Rows are keyed by IMSI together with the own phone number.
 */
class SubscriberTable
{
  private static final String COL_SUBSCRIBER_ID  = "SubscriberId";
	private static final String COL_IMSI 			 = "Imsi";
	private static final String COL_OWN_TEL_NUMBER = "OwnTelNumber";
	
	public static final String TABLE_NAME = "Subscriber";	
	private static final String TAG = "TEMDB";
	
	SQLiteDatabase mDatabase;
	private Cursor mCursor;
	
	SubscriberTable(SQLiteDatabase database)
	{
		mDatabase = database;		
	}
	
    /**
     * Reuses a matching row when there is one. A new row is inserted only for a non-empty IMSI,
     * otherwise -1 is returned, and -1 is also returned on insert failure.
     */
    int Add(Subscriber subscriber)
    {
        int subscriberId = -1;
        
    	subscriberId = Find(subscriber);
    	
    	if(subscriberId < 0 && subscriber.mImsi != null && subscriber.mImsi.length() > 0)
    	{
    		try
    		{
    			ContentValues cv = new ContentValues();
    			cv.put(COL_IMSI, subscriber.mImsi);
    			cv.put(COL_OWN_TEL_NUMBER, subscriber.mOwnTelNumber);
                    
    			subscriber.mSubscriberId = (int)mDatabase.insert(TABLE_NAME, COL_IMSI, cv);
    			subscriberId = subscriber.mSubscriberId;
    		}         
    		catch (Exception e) 
    		{
    			ALog.e(TAG, "Exception: ", e);
    			subscriberId = -1;
    		}
    	}
    	
    	return subscriberId; 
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
     * Keeps only the currentSubscriberId row. Rows for other SIMs are removed, even if NetworkInfo
     * still points at them.
     */
    void CleanupSubscribers(int currentSubscriberId)
    {
      // delete all but currentSubscriber
      try 
      {       
        SQLiteStatement st = mDatabase.compileStatement("DELETE FROM '" + TABLE_NAME + "' WHERE " + 
                                                        COL_SUBSCRIBER_ID + "<> " + currentSubscriberId);
        st.execute(); 
        st.close();       
      }     
      catch (Exception e) 
      {
        ALog.e(TAG, "Exception: ", e);
      }   
    }
    
	void DeleteAllSubscribers(boolean byCheckingIntegrity)
	{
	  // delete all subscribers, or only those no longer referenced by network info
      try 
      {       
    	SQLiteStatement st;
    	// Run this after NetworkInfo is pruned, otherwise rows it no longer needs still count as
    	// referenced.
    	if(byCheckingIntegrity) {
		  st = mDatabase.compileStatement("DELETE FROM '" + TABLE_NAME + "' " +
		  		"WHERE (SELECT " + "'" + COL_SUBSCRIBER_ID + "' FROM '" + NetworkInfoTable.TABLE_NAME + "' " +
		  					"WHERE '" + NetworkInfoTable.TABLE_NAME + "'.'" + COL_SUBSCRIBER_ID + "'" + 
		  					"='" + TABLE_NAME + "'.'" + SubscriberTable.COL_SUBSCRIBER_ID + "') " +
		  		"IS NULL");
    	}
    	else {
    	  st = mDatabase.compileStatement("DELETE FROM '" + TABLE_NAME + "'");
    	}
    	
        st.execute(); 
        st.close();       
      }     
      catch (Exception e) 
      {
        ALog.e(TAG, "Exception: ", e);
      }
	}

	/**
	 * String.valueOf turns a null IMSI into the text "null", so a null IMSI matches only rows
	 * whose Imsi is "null".
	 */
	int Find(Subscriber subscriber) {
		int nSubscriberId = -1;
	
		try 
		{
			Cursor cursor = mDatabase.query
			(
				TABLE_NAME, 
				null,
				"" + COL_IMSI + "= ?",
				new String[] { String.valueOf(subscriber.mImsi) }, 
				null, 
				null, 
				null
			);
			
			if(cursor.moveToFirst()) 
			{
				do {
					String phoneNumber = cursor.getString(2);
					// && binds tighter than ||. A row matches when the numbers are equal, or when
					// the stored number is null or empty and the given one is null. For example, a
					// stored null with a given "" does not match.
					if (phoneNumber != null && phoneNumber.equals(subscriber.mOwnTelNumber) || (phoneNumber == null || phoneNumber.equals("")) && (subscriber.mOwnTelNumber == null)) {
						nSubscriberId = cursor.getInt(0);
						break;
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}		
		return nSubscriberId;
	}

	public void Get(int id, Subscriber subscriber) 
	{
		try
		{
			Cursor cursor = mDatabase.query
			(
				TABLE_NAME, 
				null,
				"" + COL_SUBSCRIBER_ID + "=" + String.valueOf(id),
				null, 
				null, 
				null, 
				null
			);

			if(cursor.moveToFirst())
			{
				GetCols(subscriber, cursor);
			}
			
			cursor.close();
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
	}

	private void GetCols(Subscriber subscriber, Cursor cursor) {
		try
		{
		  subscriber.mSubscriberId = cursor.getInt(0);
		  subscriber.mImsi = cursor.getString(1);
		  subscriber.mOwnTelNumber = cursor.getString(2);
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
	}
		
	boolean GetFirstSubscriber(Subscriber subscriber)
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
				GetCols(subscriber, mCursor);
				bRet = true;
			}

		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
		
		return bRet;
	}
	
	boolean GetNextSubscriber(Subscriber subscriber)
	{
		boolean bRet = false;
		
		try
		{
			if(mCursor.moveToNext()) 
			{
				GetCols(subscriber, mCursor);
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
	 * No ORDER BY is given, so "last" is the final row in the order SQLite returns. This replaces
	 * the walk cursor and ends any GetFirst/GetNext loop. The cursor stays open until close().
	 */
	boolean GetLastSubscriber(Subscriber subscriber)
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
            
            if(mCursor.moveToLast()) 
            {               
                GetCols(subscriber, mCursor);
                bRet = true;
            }
        } 
        catch (Exception e) 
        {
            ALog.e(TAG, "Exception: ", e);
        }
        
        return bRet;       
    }
    
}
