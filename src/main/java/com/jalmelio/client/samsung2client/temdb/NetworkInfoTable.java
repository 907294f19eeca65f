package com.jalmelio.client.samsung2client.temdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Wraps the NetworkInfo table. Each row links an MCC, MNC and roaming flag to one Subscriber row.
 */
class NetworkInfoTable
{
  private static final String COL_NETWORK_INFO_ID  = "NetworkInfoId";
	private static final String COL_SUBSCRIBER_ID  = "SubscriberId";
	private static final String COL_MCC 			 = "Mcc";
	private static final String COL_MNC 			 = "Mnc";
	private static final String COL_ROAMING        = "Roaming";
	
	public static final String TABLE_NAME = "NetworkInfo";	
	private static final String TAG = "TEMDB";
	
	SubscriberTable mSubscriberTable;
	SQLiteDatabase mDatabase;
	private Cursor mCursor;
	
	NetworkInfoTable(SQLiteDatabase database, SubscriberTable subscriberTable)
	{
		mDatabase = database;
		mSubscriberTable = subscriberTable;		
	}
	
    
    /**
     * Returns the id of a matching row, or inserts a new row. Returns -1 when no subscriber can be
     * set, when the MCC is null or empty, or when the insert fails.
     */
    int Add(NetworkInfo networkInfo)
    {
        int networkInfoId = -1;
        
        // A null IMSI makes the last stored subscriber fill networkInfo.mSubscriber in place. That
        // call also replaces SubscriberTable's walk cursor, so Add must not run during a
        // GetFirstSubscriber/GetNextSubscriber loop. An empty Subscriber table means nothing is
        // stored.
        if(networkInfo.mSubscriber.mImsi != null ||
           mSubscriberTable.GetLastSubscriber(networkInfo.mSubscriber))
        {
        	networkInfoId = Find(networkInfo);
        
        	if(networkInfoId < 0 && networkInfo.mMcc != null && networkInfo.mMcc.length() > 0)
        	{
        		// This gives -1 when the IMSI is empty and no match exists. The row is still
        		// inserted, with SubscriberId -1.
        		int subscriberId = mSubscriberTable.Add(networkInfo.mSubscriber);
    		
        		try
        		{
        			ContentValues cv = new ContentValues();
        			cv.put(COL_SUBSCRIBER_ID, subscriberId);
        			cv.put(COL_MCC, networkInfo.mMcc);
        			cv.put(COL_MNC, networkInfo.mMnc);
        			cv.put(COL_ROAMING, networkInfo.mRoaming?1:0);
        			networkInfo.mNetworkInfoId = (int)mDatabase.insert(TABLE_NAME, COL_MCC, cv);
        			networkInfoId = networkInfo.mNetworkInfoId;
        		}         
        		catch (Exception e) 
        		{
        			ALog.e(TAG, "Exception: ", e);
        			networkInfoId = -1;
        		}
        	}
        }
    	
    	return networkInfoId; 
    }

  /**
   * Rows with SubscriberId -1 are deleted as well, unless -1 is the current id.
   */
  void CleanupNetworkInfo(int currentSubscriberId)
  {
    // delete the network info of all but the current subscriber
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

  void close()
	{
		if(mCursor != null)
		{
			mCursor.close();
			mCursor = null;
		}
	}
	
	void DeleteAllNetworkInfo(boolean byCheckingIntegrity)
	{
		// delete all network info, or only the entries no longer referenced by call, data or message events
		try 
		{			
			SQLiteStatement st;
			// Run this after the Call, Data and Message rows are pruned, so the freed rows go. Run
			// it before SubscriberTable.DeleteAllSubscribers(true), which keys on NetworkInfo
			// references.
			if(byCheckingIntegrity) {
			  st = mDatabase.compileStatement("DELETE FROM '" + TABLE_NAME + "' " +
				  			"WHERE (SELECT " + "'" + COL_NETWORK_INFO_ID + "' FROM '" + "Call" + "' " +
				  					"WHERE '" + "Call" + "'.'" + COL_NETWORK_INFO_ID + "'" + 
				  					"='" + TABLE_NAME + "'.'" + NetworkInfoTable.COL_NETWORK_INFO_ID + "') " +
				  					"IS NULL AND " +
					  			"(SELECT " + "'" + COL_NETWORK_INFO_ID + "' FROM '" + "Data" + "' " +
					  				"WHERE '" + "Data" + "'.'" + COL_NETWORK_INFO_ID + "'" + 
					  				"='" + TABLE_NAME + "'.'" + NetworkInfoTable.COL_NETWORK_INFO_ID + "') " +
					  			"IS NULL AND " +
					  			"(SELECT " + "'" + COL_NETWORK_INFO_ID + "' FROM '" + MessageTable.TABLE_NAME + "' " +
					  				"WHERE '" + MessageTable.TABLE_NAME + "'.'" + COL_NETWORK_INFO_ID + "'" + 
					  				"='" + TABLE_NAME + "'.'" + NetworkInfoTable.COL_NETWORK_INFO_ID + "') " +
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
	 * Matching starts at the subscriber. Without a stored subscriber, -1 is returned even when an
	 * equal MCC/MNC row exists. Columns 2, 3 and 4 are MCC, MNC and roaming, and roaming is stored
	 * as 0 or 1.
	 */
	private int Find(NetworkInfo networkInfo) {

		int nNetworkInfoId = -1;
		
		int subscriberId = mSubscriberTable.Find(networkInfo.mSubscriber);
		
		try 
		{
		  if (subscriberId >= 0) 
		  {
			Cursor cursor = mDatabase.query
			  (
				TABLE_NAME, 
				null,
				"" + COL_SUBSCRIBER_ID + "=" + String.valueOf(subscriberId),
				null, 
				null, 
				null, 
				null
			  );
			
			if (cursor.moveToFirst()) 
			{
				do {
					if (cursor.getString(2).equals(networkInfo.mMcc) && cursor.getString(3).equals(networkInfo.mMnc) && 
						(cursor.getInt(4) != 0) == networkInfo.mRoaming) {
						nNetworkInfoId = cursor.getInt(0);
						break;
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		  }
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
						
		return nNetworkInfoId;
	}

	/**
	 * If no row has this id, networkInfo is left unchanged.
	 */
	public void Get(int id, NetworkInfo networkInfo) 
	{
		try
		{
			Cursor cursor = mDatabase.query
			(
				TABLE_NAME, 
				null,
				
        COL_NETWORK_INFO_ID + "=" + String.valueOf(id),
				null, 
				null, 
				null, 
				null
			);

			if(cursor.moveToFirst())
			{
				GetCols(networkInfo, cursor);
			}
			
			cursor.close();
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
	}

	/**
	 * Column order must be NetworkInfoId, SubscriberId, Mcc, Mnc, Roaming.
	 */
	private void GetCols(NetworkInfo networkInfo, Cursor cursor) {
		try
		{
		  networkInfo.mNetworkInfoId = cursor.getInt(0);
		  networkInfo.mSubscriber.mSubscriberId = cursor.getInt(1);
		  networkInfo.mMcc = cursor.getString(2);
		  networkInfo.mMnc = cursor.getString(3);
		  networkInfo.mRoaming = cursor.getInt(4) != 0;
      
		  // -1 means no subscriber row is linked.
		  if (networkInfo.mSubscriber.mSubscriberId >= 0) {
	  	  mSubscriberTable.Get(networkInfo.mSubscriber.mSubscriberId, networkInfo.mSubscriber);
		  }        
		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}
	}
		
	boolean GetFirstNetworkInfo(NetworkInfo networkInfo)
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
				GetCols(networkInfo, mCursor);
				bRet = true;
			}

		} 
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: ", e);
		}

		
		return bRet;
	}

	boolean GetFirstNetworkInfo(NetworkInfo networkInfo, int subscriberId)
    {
        boolean bRet = false;
        
        try
        {
            close();
            
            mCursor = mDatabase.query                                       
            (
                TABLE_NAME, 
                null, 
                "" + COL_SUBSCRIBER_ID + "=" + String.valueOf(subscriberId),
                null, 
                null, 
                null, 
                null
            );
            
            if(mCursor.moveToFirst()) 
            {
               GetCols(networkInfo, mCursor);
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
	 * Needs an earlier GetFirstNetworkInfo call on this object.
	 */
	boolean GetNextNetworkInfo(NetworkInfo networkInfo)
	{
		boolean bRet = false;
		
		try
		{
			if(mCursor.moveToNext()) 
			{
				GetCols(networkInfo, mCursor);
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
