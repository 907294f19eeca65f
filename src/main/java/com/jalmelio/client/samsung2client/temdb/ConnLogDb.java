/*
 * Owns the SQLite file ConnLog.db through a nested SQLiteOpenHelper and hands out its writable
 * database. One shared instance is kept: getConnLogDb creates it on first use and counts each
 * caller, and close decrements the count and closes the helper at zero, so every get needs a
 * matching close. When the file is first created, the helper builds the Data, NetworkInfo,
 * Subscriber, Message and Call tables, each with a unique index on its key and a second lookup
 * index. The column names here must match those CallTable uses.
 */
package com.jalmelio.client.samsung2client.temdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.jalmelio.client.samsung2client.tools.ALog;

class ConnLogDb
{
	private static final String TAG= "TEMDB";
	private static final String DATABASE_NAME = "ConnLog.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for existing files. onUpgrade makes no
	 * changes, so schema edits reach only newly created databases.
	 */
	private static final int DATABASE_VERSION = 1;	

	// common
	private static final String COL_EVENT_ID = "EventId";
	/**
	 * These names are duplicated in CallTable; a renamed column must change in both places, or the
	 * inserts and updates there fail.
	 */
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

	// data
	private static final String COL_CONNECTION_NAME = "ConnectionName";
	private static final String COL_ACCESS_POINT_NAME = "AccessPointName";
	private static final String COL_BEARER_TYPE = "BearerType";
	private static final String COL_START_TIME = "StartTime";
	private static final String COL_SENT = "Sent";
	private static final String COL_RECEIVED = "Received";
	
	// message
	private static final String COL_TYPE = "Type";
	private static final String COL_DATE_TIME = "DateTime";

	// networkInfo
	private static final String COL_SUBSCRIBER_ID = "SubscriberId";
	private static final String COL_MCC = "Mcc";
	private static final String COL_MNC = "Mnc";
	private static final String COL_ROAMING = "Roaming";

	// subscriber
	private static final String COL_IMSI = "Imsi";
	private static final String COL_OWN_TEL_NUMBER = "OwnTelNumber";


	private DatabaseHelper mOpenHelper = null;	// An open helper that can be used to open or create the database
	
	// singleton
	private static ConnLogDb instance = null;
	/**
	 * Counts getConnLogDb calls not yet balanced by close. The singleton itself is never reset;
	 * only its helper is closed.
	 */
	private static int mRefCount = 0;

	
	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context they pass. Example: two callers get it (count 2), one closes (count 1), and
	 * the database stays open until the other closes.
	 */
	public static synchronized ConnLogDb getConnLogDb( Context context ) {
		if(instance == null) {
			instance = new ConnLogDb( context );
		}
		
		mRefCount++;
		
		return instance;
	}

	
	/**
	 *  Closes the TEM Database.
	 */
	synchronized void close()
	{
		mRefCount--;
		
		// At zero the helper is closed but instance stays set. A later getConnLogDb returns it
		// with count 1, and the next GetDatabase reopens the file through the helper.
		if(mRefCount == 0) {
			try
			{
				// A failure while closing is ignored and not logged.
				mOpenHelper.close();
			}
			catch( Exception e)
			{
				// ok
			}
		}
	}


	/**
	 *  Constructor.
	 */
	private ConnLogDb( Context context )
	{
		// Private, so instances come only from getConnLogDb. Creating the helper does not yet open
		// or create the file.
		mOpenHelper = new DatabaseHelper( context );
	}

	
    /**
     *  Gets the database.
     */
    public SQLiteDatabase GetDatabase()
    {
        // getWritableDatabase opens the file on demand and runs onCreate when the file is new. The
        // same database object is returned while it stays open.
        return mOpenHelper.getWritableDatabase();
    }


	/**
	 * This class helps open, create, and upgrade the database file.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper
	{

		/**
		 * A null cursor factory selects the default cursors. DATABASE_VERSION is compared with the
		 * version stored in the file to choose between onCreate and onUpgrade.
		 */
		public DatabaseHelper(Context context)
		{
			super( context, DATABASE_NAME, null, DATABASE_VERSION );
		}


		/**
		 * Creates the 'Call' table.
		 */
		private void CreateTableCall( SQLiteDatabase db )
		{
			// Each statement has its own try, so a failure is logged and the following statements
			// still run.
			try
			{
				// This column order fixes the positions 0 to 10 that CallTable.GetCols reads, so a
				// column inserted or moved here must be matched there.
				SQLiteStatement stmt= db.compileStatement(
					"CREATE TABLE 'Call' ( " +
						"'" + COL_EVENT_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"'" + COL_NETWORK_INFO_ID + "' INTEGER, " +
						"'" + COL_REMOTE_PARTY + "' TEXT, " +
						"'" + COL_START_DATE_TIME + "' TEXT, " +
						"'" + COL_DIRECTION + "' INTEGER, " +
						"'" + COL_DURATION + "' INTEGER, " +
						"'" + COL_CELL_ID + "' INTEGER, " +
						"'" + COL_LATITUDE + "' REAL, " +
						"'" + COL_LONGITUDE + "' REAL, " +
						"'" + COL_COMPLETED + "' INTEGER, " +
						"'" + COL_EXPORTED_TIME + "' TEXT" +
						" )"
					);

				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}

			try
			{
				SQLiteStatement stmt = db.compileStatement(	"CREATE UNIQUE INDEX 'CallTableIndex' ON 'Call' ( '" + COL_EVENT_ID + "' )" );
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
			try
			{
				// Orders by NetworkInfoId then EventId, serving queries that filter by network id,
				// such as CallTable's GetFirstCallEvent with a networkInfoId.
				SQLiteStatement stmt = db.compileStatement(	"CREATE INDEX 'CallTableNetworkIndex' ON 'Call' ( '" + COL_NETWORK_INFO_ID + "', '" + COL_EVENT_ID + "' )" );
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
		}


		/**
		 * Creates the 'Data' table.
		 */
		private void CreateTableData( SQLiteDatabase db )
		{
			try
			{
				// Shares the EventId, NetworkInfoId, location, Completed and ExportedTime columns
				// with Call, and adds connection-specific columns.
				SQLiteStatement stmt= db.compileStatement(
					"CREATE TABLE 'Data' ( " +
						"'" + COL_EVENT_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"'" + COL_NETWORK_INFO_ID + "' INTEGER, " +
						"'" + COL_CONNECTION_NAME + "' TEXT, " +
						"'" + COL_ACCESS_POINT_NAME + "' TEXT, " +
						"'" + COL_BEARER_TYPE + "' INTEGER, " +
						"'" + COL_START_TIME + "' TEXT, " +
						"'" + COL_DURATION + "' INTEGER, " +
						"'" + COL_SENT + "' INTEGER, " +
						"'" + COL_RECEIVED + "' INTEGER, " +
						"'" + COL_CELL_ID + "' INTEGER, " +
						"'" + COL_LATITUDE + "' REAL, " +
						"'" + COL_LONGITUDE + "' REAL, " +
						"'" + COL_COMPLETED + "' INTEGER, " +
						"'" + COL_EXPORTED_TIME + "' TEXT" +
						" )"
					);

				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}

			try
			{
				SQLiteStatement stmt = db.compileStatement( "CREATE UNIQUE INDEX 'DataTableIndex' ON 'Data' ( '" + COL_EVENT_ID + "' )"	);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
			try
			{
				SQLiteStatement stmt= db.compileStatement( "CREATE INDEX 'DataTableNetworkIndex' ON 'Data' ( '" + COL_NETWORK_INFO_ID + "', '" + COL_EVENT_ID + "' )"	);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
		}


		/**
		 * Creates the 'Message' table.
		 */
		private void CreateTableMessage( SQLiteDatabase db )
		{
			try
			{
				// Unlike Call and Data, Message has no Completed column, and a single DateTime
				// stands in place of a start time and duration.
				SQLiteStatement stmt= db.compileStatement(
					"CREATE TABLE 'Message' ( " +
						"'" + COL_EVENT_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"'" + COL_NETWORK_INFO_ID + "' INTEGER, " +
						"'" + COL_REMOTE_PARTY + "' TEXT, " +
						"'" + COL_DATE_TIME + "' TEXT, " +
						"'" + COL_DIRECTION + "' INTEGER, " +
						"'" + COL_TYPE + "' INTEGER, " +
						"'" + COL_CELL_ID + "' INTEGER, " +
						"'" + COL_LATITUDE + "' REAL, " +
						"'" + COL_LONGITUDE + "' REAL, " +
						"'" + COL_EXPORTED_TIME + "' TEXT" +
						" )"
					);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}

			try
			{
				SQLiteStatement stmt= db.compileStatement( "CREATE UNIQUE INDEX 'MessageTableIndex' ON 'Message' ( '" + COL_EVENT_ID + "' )" );
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
			try
			{
				SQLiteStatement stmt= db.compileStatement( "CREATE INDEX 'MessageTableNetworkIndex' ON 'Message' ( '" + COL_NETWORK_INFO_ID + "', '" + COL_EVENT_ID + "' )" );
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
		}


		/**
		 * Creates the 'NetworkInfo' table.
		 */
		private void CreateTableNetworkInfo( SQLiteDatabase db )
		{
			try
			{
				// No foreign key is declared, so nothing ties SubscriberId to an existing
				// Subscriber row.
				SQLiteStatement stmt= db.compileStatement(
					"CREATE TABLE 'NetworkInfo' ( " +
						"'" + COL_NETWORK_INFO_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"'" + COL_SUBSCRIBER_ID + "' INTEGER, " +
						"'" + COL_MCC + "' TEXT, " +
						"'" + COL_MNC + "' TEXT, " +
						"'" + COL_ROAMING + "' INTEGER" +
						" )"
					);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}

			try
			{
				SQLiteStatement stmt= db.compileStatement( "CREATE UNIQUE INDEX 'NetworkInfoTableIdIndex' ON 'NetworkInfo' ( '" + COL_NETWORK_INFO_ID + "' )"	);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
			try
			{
				// Orders by SubscriberId then NetworkInfoId, so the rows of one subscriber are
				// found without scanning the table.
				SQLiteStatement stmt= db.compileStatement(
					"CREATE INDEX 'NetworkInfoTableSubscriberIndex' ON 'NetworkInfo' ( '" + COL_SUBSCRIBER_ID + "', '" + COL_NETWORK_INFO_ID + "' )"
				);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
		}


		/**
		 * Creates the 'Subscriber' table.
		 */
		private void CreateTableSubscriber( SQLiteDatabase db )
		{
			try
			{
				SQLiteStatement stmt= db.compileStatement(
					"CREATE TABLE 'Subscriber' ( " +
						"'" + COL_SUBSCRIBER_ID + "' INTEGER PRIMARY KEY AUTOINCREMENT, " +
						"'" + COL_IMSI + "' TEXT, " +
						"'" + COL_OWN_TEL_NUMBER + "' TEXT" +
						" )"
					);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}

			try
			{
				SQLiteStatement stmt= db.compileStatement( "CREATE UNIQUE INDEX 'SubscriberTableIdIndex' ON 'Subscriber' ( '" + COL_SUBSCRIBER_ID + "' )"	);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
			try
			{
				// Not unique, so the same Imsi may appear in several Subscriber rows.
				SQLiteStatement stmt= db.compileStatement( "CREATE INDEX 'SubscriberTableImsiIndex' ON 'Subscriber' ( '" + COL_IMSI + "' )"	);
				stmt.execute();
				stmt.close();
			}
			catch( Exception e )
			{
				ALog.e( TAG, "Exception: ", e );
			}
		}


		/**
		 * Creates all tables.
		 */
		private void CreateTables( SQLiteDatabase db)
		{
			// No foreign keys are declared, so the creation order has no effect.
			CreateTableData( db );
			CreateTableNetworkInfo( db );
			CreateTableSubscriber( db );
			CreateTableMessage( db );
			CreateTableCall( db );
		}


		/**
		 * Called when the database is created for the first time.
		 */
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Runs only when the file does not exist yet. Every statement catches its own
			// exception, so this returns normally and any tables that were made are kept.
			CreateTables( db );
		}


		/**
		 * Called when the database need to be upgraded.
		 */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
        
        
        /**
         * No extra setup is applied each time the database opens.
         */
        @Override
        public void onOpen(SQLiteDatabase db)
        {
        }
	}

}
