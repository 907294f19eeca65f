/*
 * Tracks mobile-data and WiFi sessions and feeds byte statistics into the NetworkDevice objects
 * that AndroidDevice supplies. Cellular state arrives through a PhoneStateListener and WiFi state
 * through supplicant broadcasts. Each path keeps a small state machine that decides whether to
 * start counting, open an event, update it or complete it. start() must run first: it resets all
 * state and reads the service's start mode. Depending on that mode it completes stale events,
 * marks the first counts after boot for initialisation, or re-attaches to an event left active
 * after a kill, and only then registers listeners. stop() undoes the registrations and completes
 * every active event. While WiFi is connected a handler updates the counts every 30 seconds; this
 * pauses when the screen turns off and resumes one second after it turns on.
 */
package com.jalmelio.client.samsung2client.tem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.tem.device.AndroidDevice;
import com.jalmelio.client.samsung2client.tem.device.net.NetworkDevice;
import com.jalmelio.client.samsung2client.temdb.ConnectionLogDb;
import com.jalmelio.client.samsung2client.temdb.ConnectionLogDbFactory;
import com.jalmelio.client.samsung2client.temdb.DataEvent;

public class DataMonitor
{
	private ConnectionMonitorService mContext;
	private AndroidDevice mDevice;
	private TelephonyManager mTelephonyManager;
	
	private Handler mWifiHandler;
	
	private static final int START_MODE_NORMAL =  0;
	private static final int START_MODE_INITIALISE = 1;
	private static final int START_MODE_RESTORE = 2;
	/**
	 * Per-path mode. INITIALISE makes the next startStatistics call pass true. RESTORE means an
	 * event survived a kill, so the next connect or disconnect continues that event instead of
	 * opening a new one.
	 */
	private int mCellStartMode;
	private int mWifiStartMode;
	/**
	 * Guard flags: unregistering a receiver that is not registered throws
	 * IllegalArgumentException, and registering twice would deliver each broadcast twice.
	 */
	private boolean mScreenOffRegistered;
	private boolean mScreenOnRegistered;

	/**
	 * Delays in milliseconds for postDelayed on mWifiHandler.
	 */
	private static final int WIFI_REFRESH_NORMAL = 30000; // 30 seconds
	private static final int WIFI_REFRESH_SCREEN_ON = 1000; // 1 second
	
	private NetworkDevice mCellDevice;
	private NetworkDevice mWifiDevice;
	private int mCellConnectionState;
	private int mWifiConnectionState;
	private static final int CELL_STATE_NONE = 0;
	private static final int CELL_STATE_CONNECTING = 1;
	private static final int CELL_STATE_CONNECTED = 2;
	private static final int CELL_STATE_DISCONNECTED = 3;
	
	private static final int WIFI_STATE_NONE = 0;
	private static final int WIFI_STATE_SCANNING = 1;
	private static final int WIFI_STATE_ASSOCIATING = 2;
	private static final int WIFI_STATE_COMPLETED = 3;
	
	public DataMonitor(ConnectionMonitorService context, LocationMonitor locationMonitor)
	{
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mDevice = AndroidDevice.instance(context, locationMonitor);
		mContext = context;
		// Created on the constructing thread's looper, so mWifiUpdater runs on that thread.
		mWifiHandler = new Handler();
		mScreenOffRegistered = false;
		mScreenOnRegistered = false;
		mCellDevice = null;
		mCellConnectionState = CELL_STATE_NONE;
		mWifiConnectionState = WIFI_STATE_NONE;
	}
	
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		@Override
		public void onServiceStateChanged(ServiceState serviceState)
		{
			super.onServiceStateChanged(serviceState);			
		}
		
		@Override
	    public void onDataActivity(int direction)
		{
			switch(direction)  
			{  
				case TelephonyManager.DATA_ACTIVITY_IN:  
				case TelephonyManager.DATA_ACTIVITY_OUT:
				case TelephonyManager.DATA_ACTIVITY_INOUT:
					// Each in, out or in-out activity report updates the cell counts on a fresh
					// thread. Other directions are ignored. If mCellDevice is still null when the
					// thread runs, only a log line results.
					new Thread()
					{
						public void run()
						{
							updateCount(mCellDevice, false);	
						}
					}.start(); 
				break;	
			}  
	    }
		
		public void onDataConnectionStateChanged (int state, int networkType)
		{	
			// Callbacks with an unknown network type are ignored entirely.
			if (networkType!= TelephonyManager.NETWORK_TYPE_UNKNOWN)
			{
				switch (state)
				{
					case TelephonyManager.DATA_DISCONNECTED:
					{
						TemLog.append("DATA_DISCONNECTED network: " + networkType + "Thread id: " + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
						// Completes the event only if one is open, or if a restored event is still
						// pending, so a session restored after a kill and lost before any
						// CONNECTED callback still gets closed.
						if (mCellConnectionState == CELL_STATE_CONNECTED || mCellStartMode == START_MODE_RESTORE)
						{
							updateCount(mCellDevice, true);
							mCellConnectionState = CELL_STATE_DISCONNECTED; 
							mCellStartMode = START_MODE_NORMAL; 
						}
						break;	
					}
					case TelephonyManager.DATA_CONNECTING:	
					{
						mCellConnectionState = CELL_STATE_CONNECTING; 
						TemLog.append("DATA_CONNECTING network: " + networkType, TemLogLevel.TemLog_Debug);
						// Starts statistics now, but the event itself is added only when
						// DATA_CONNECTED follows.
						startCellCount(); 
						break;	
					}
					case TelephonyManager.DATA_CONNECTED:	
					{
						TemLog.append("DATA_CONNECTED network: " + networkType + "mCellConnectionState: " + mCellConnectionState, TemLogLevel.TemLog_Debug);
						// A restored session is continued with an update instead of being opened
						// again.
						if (mCellStartMode == START_MODE_RESTORE)
						{
							updateCount(mCellDevice, false);
							mCellStartMode = START_MODE_NORMAL; 
						}
						else if (mCellConnectionState == CELL_STATE_NONE || mCellConnectionState == CELL_STATE_DISCONNECTED || mCellDevice == null)
						{
							startCellCount();
							addEvent(mCellDevice); 
						}
						else if (mCellConnectionState == CELL_STATE_CONNECTING)
							addEvent(mCellDevice);
						else if (mCellConnectionState == CELL_STATE_CONNECTED)
							updateCount(mCellDevice, false);
							
						// Set whatever the branch, so a repeated CONNECTED callback only updates
						// the counts.
						mCellConnectionState = CELL_STATE_CONNECTED; 
						break;	
					}
				}
			}
		}
	};
	
	final BroadcastReceiver mWifiReceiver = new BroadcastReceiver() 
    { 
		 @Override 
		 public void onReceive(Context c, Intent intent) 
		 { 
			boolean notConnected = false;
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			String action = intent.getAction();
			TemLog.append("WiFi action: " + action + " state: " + wifiState, TemLogLevel.TemLog_Debug);
			// Enabling WiFi marks the next startWifiCount for initialisation. Supplicant
			// broadcasts carry no wifi-state extra and read as WIFI_STATE_UNKNOWN.
			if (wifiState == WifiManager.WIFI_STATE_ENABLING)
			{
				mWifiStartMode = START_MODE_INITIALISE;
			}
			if (action.equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
			{		
				// A missing "connected" extra reads as false, so it is handled as a disconnect.
				notConnected = !intent.getBooleanExtra("connected", false);		
			}
			else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))
			{		
				SupplicantState state = (SupplicantState)intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);  
				TemLog.append("Wifi sup state: " + state, TemLogLevel.TemLog_Debug);
				// DISCONNECTED and DORMANT are both handled by the shared notConnected block after
				// this chain.
				if (state == SupplicantState.DISCONNECTED || state == SupplicantState.DORMANT)
					notConnected = true;
				else if (state == SupplicantState.SCANNING)
				{
					startWifiCount();							 
					mWifiConnectionState = WIFI_STATE_SCANNING;  
				}
				else if (state == SupplicantState.ASSOCIATING)
				{
					if (mWifiConnectionState != WIFI_STATE_SCANNING)
						startWifiCount();						 // when added as network rather than discovered
					mWifiConnectionState = WIFI_STATE_ASSOCIATING; 
				}
				else if (state == SupplicantState.COMPLETED)
				{
					// After a kill, the restored WiFi event is continued and periodic updates
					// restart only if a device was found; mode then returns to NORMAL.
					if (mWifiStartMode == START_MODE_RESTORE)
					{
						updateCount(mWifiDevice, false);
						if (mWifiDevice != null)
							startWifiUpdate();
						mWifiStartMode = START_MODE_NORMAL; 
					}
					else if (mWifiConnectionState == WIFI_STATE_NONE || mWifiDevice == null)
					{
						startWifiCount();
						addEvent(mWifiDevice); 
						if (mWifiDevice != null)
							startWifiUpdate();
					}
					else if (mWifiConnectionState == WIFI_STATE_SCANNING || WIFI_STATE_ASSOCIATING == mWifiConnectionState)
					{
						addEvent(mWifiDevice);	
						if (mWifiDevice != null)
							startWifiUpdate();
					}
					mWifiConnectionState = WIFI_STATE_COMPLETED;	
				}
			}
			// Stops the periodic updater before completing the event, so a pending run cannot
			// update a closed session; the screen receivers are then dropped.
			if (notConnected)
			{
				TemLog.append("Wifi not connected", TemLogLevel.TemLog_Debug);
				mWifiHandler.removeCallbacks(mWifiUpdater);
				updateCount(mWifiDevice, true);
				unregisterScreenReceivers();
			}
		 } 	
		};
		
	/**
	 * Reposts itself every 30 seconds until removeCallbacks is called, which happens in
	 * startWifiUpdate, on screen off, on disconnect and in stop().
	 */
	private Runnable mWifiUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			TemLog.append("Wifi update", TemLogLevel.TemLog_Debug);
			updateCount(mWifiDevice, false);	
			mWifiHandler.postDelayed(mWifiUpdater, WIFI_REFRESH_NORMAL);
		}
	};
	
    final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() 
    { 
	 @Override 
	 public void onReceive(Context c, Intent i) 
	 { 
		 TemLog.append("Shutdown event", TemLogLevel.TemLog_Debug);
		 // Completes only the current WiFi event on power-off.
		 updateCount(mWifiDevice, true);     
	 } 	
	};	
	
	final BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() 
    { 
	 @Override 
	 public void onReceive(Context c, Intent i) 
	 { 
		 TemLog.append("Screen off event", TemLogLevel.TemLog_Debug);
		 // No WiFi updates run while the screen is off; this receiver is swapped for the screen-on
		 // receiver.
		 mWifiHandler.removeCallbacks(mWifiUpdater);
		 unregisterScreenOffReceiver();
		 registerScreenOnReceiver(); 
	 } 	
	};
		
	final BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() 
    { 
	 @Override 
	 public void onReceive(Context c, Intent i) 
	 { 
		 TemLog.append("Screen on event", TemLogLevel.TemLog_Debug);
		 unregisterScreenOnReceiver();
		 registerScreenOffReceiver(); 
		 // The first update after the screen turns on comes after one second; mWifiUpdater then
		 // reposts itself at 30 seconds.
		 mWifiHandler.postDelayed(mWifiUpdater, WIFI_REFRESH_SCREEN_ON);
	 } 	
	};
		
	private void addEvent(NetworkDevice device)
	{
		if (device != null)
			device.addEvent();
		else
			TemLog.append("addEvent: No mobile data device found", TemLogLevel.TemLog_Debug);
	}

	private void completeActiveEvents()
	{
		// Marks every active data event in the log database as completed; close runs after the
		// try, so a caught Exception still closes the database.
		ConnectionLogDb connLogDb = ConnectionLogDbFactory.NewConnectionLogDb(mContext);
		try
		{
	 		connLogDb.UpdateDataEventsToCompleted();
		}
		catch (Exception e)
   	  	{
			TemLog.append("completeActiveEvents" + e.getMessage(), TemLogLevel.TemLog_Error);
		}
		connLogDb.close();
	}
	
	private void startWifiUpdate()
	{
		 // Removing first keeps at most one pending updater, however often COMPLETED arrives.
		 mWifiHandler.removeCallbacks(mWifiUpdater);
		 mWifiHandler.postDelayed(mWifiUpdater, WIFI_REFRESH_NORMAL);
		 registerScreenOffReceiver();
	}
	
	private void registerScreenOffReceiver()
	{
		if (!mScreenOffRegistered)
			mContext.registerReceiver(mScreenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF)); 
		mScreenOffRegistered = true;
	}
	
	private void unregisterScreenOffReceiver()
	{
		if (mScreenOffRegistered)
			mContext.unregisterReceiver(mScreenOffReceiver);
		mScreenOffRegistered = false;
	}
		
	private void registerScreenOnReceiver()
	{
		if (!mScreenOnRegistered)
			mContext.registerReceiver(mScreenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON)); 
		mScreenOnRegistered = true;
	}
	
	private void unregisterScreenOnReceiver()
	{
		if (mScreenOnRegistered)
			mContext.unregisterReceiver(mScreenOnReceiver);
		mScreenOnRegistered = false;
	}
	
	private void startCellCount()
	{
		mCellDevice = mDevice.getCellDataDevice();
		// Passes initialise only for the first count after boot. Mode returns to NORMAL only when
		// a device was found. For example, a boot with no cell device leaves INITIALISE for the
		// next attempt. A found device also clears a pending RESTORE, so DATA_CONNECTING after a
		// kill starts fresh counting.
		startCount(mCellDevice, mCellStartMode == START_MODE_INITIALISE); 
		if (mCellDevice != null)
			mCellStartMode = START_MODE_NORMAL; 
	}
	
	private void startWifiCount()
	{
		mWifiDevice = mDevice.getWifiDevice();
		startCount(mWifiDevice, mWifiStartMode == START_MODE_INITIALISE); 
		if (mWifiDevice != null)
			mWifiStartMode = START_MODE_NORMAL; 
	}
	
    private void startCount(NetworkDevice device, boolean initialise)
    {
 		if (device != null)
		{
 			device.startStatistics(initialise);
 			TemLog.append("startCount: start Statistics", TemLogLevel.TemLog_Debug);
 		}
 		else
 			TemLog.append("startCount: No mobile data device found", TemLogLevel.TemLog_Debug);
    }
	
	private void updateCount(NetworkDevice device, boolean completed)
    {
 		if (device != null)
 			device.updateStatistics(completed);
 		else
 			TemLog.append("updateCount: No mobile data device found", TemLogLevel.TemLog_Debug);
    }
	
	/**
	 * Must be called before the callbacks, since it sets every state and start mode the listeners
	 * rely on.
	 */
	public void start()
    {
		TemLog.append("DataMonitor start thread id: " + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
		mCellDevice = null;
		mCellConnectionState = CELL_STATE_NONE;
		mWifiConnectionState = WIFI_STATE_NONE;
		mWifiStartMode = START_MODE_NORMAL;
		mCellStartMode = START_MODE_NORMAL;
		
		//start up may be initialisation or restart so cater for both + handle kills or reboots
		switch (mContext.startMode())
		{	
			case ConnectionMonitorService.START_MODE_NORMAL:		
			default:
			{
				// Closes events left active by an abnormal end.
				completeActiveEvents(); // in case not shut down normally
				break;
			}
			case ConnectionMonitorService.START_MODE_ONBOOT:		
			{
				// Both paths start their first count with initialise set, and stale events are
				// completed as in normal mode.
				mWifiStartMode = START_MODE_INITIALISE; 
				mCellStartMode = START_MODE_INITIALISE; 
				completeActiveEvents(); // in case not shut down normally
				break;
			}
			case ConnectionMonitorService.START_MODE_RESTORE:		
			{
				// Active events are not completed here, so a matching one can be continued.
				restoreDataEvent();
				break;
			}
		}			
		TemLog.append("DataMonitor: start mode cell: " + mCellStartMode + " wifi: " + mWifiStartMode, TemLogLevel.TemLog_Debug);
		// Registers for data activity, data connection and service state callbacks.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_DATA_ACTIVITY | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE  | 
				PhoneStateListener.LISTEN_SERVICE_STATE );

		final IntentFilter wifilFilter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		wifilFilter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
		wifilFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mContext.registerReceiver(mWifiReceiver, wifilFilter);
		
		final IntentFilter shutdownFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
		mContext.registerReceiver(mShutdownReceiver, shutdownFilter);	
		
	}
	
	/**
	 * Must follow start(): it unregisters both receivers unconditionally, and unregistering one
	 * that was never registered throws. Active events are completed last, after all callbacks are
	 * removed.
	 */
	public void stop()
    {
		TemLog.append("DataMonitor stop thread id: " + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		mContext.unregisterReceiver(mWifiReceiver);
		mContext.unregisterReceiver(mShutdownReceiver);	
		mWifiHandler.removeCallbacks(mWifiUpdater);
		unregisterScreenReceivers();
		completeActiveEvents();
    }
    
    private void unregisterScreenReceivers()
	{
    	unregisterScreenOffReceiver();
    	unregisterScreenOnReceiver();
	}
    
    /**
     * Walks the active events, reusing one DataEvent as the buffer that GetFirstActiveDataEvent
     * and GetNextDataEvent fill. Each event is offered first to the cell device and then to the
     * WiFi device. A device matches only if restore succeeds and its start time equals the
     * event's. The first match sets that path to RESTORE and ends the walk, so at most one path is
     * restored.
     */
    private void restoreDataEvent()
    {
		ConnectionLogDb connLogDb = ConnectionLogDbFactory.NewConnectionLogDb(mContext);
		try
		{
			DataEvent dataEvent = new DataEvent();
			if (connLogDb.GetFirstActiveDataEvent(dataEvent)) 
			{
				do  
				{
					TemLog.append("Active data event: " + dataEvent.mEventId, TemLogLevel.TemLog_Debug);
					mCellDevice = mDevice.getCellDataDevice();
					if (mCellDevice != null && mCellDevice.restore(dataEvent) && dataEvent.mStartTime.equals(mCellDevice.getStartTime()))
					{
						TemLog.append("Active data cell MATCH ", TemLogLevel.TemLog_Debug);
						mCellStartMode = START_MODE_RESTORE; 
						break;
					}
					mWifiDevice = mDevice.getWifiDevice();
					if (mWifiDevice != null && mWifiDevice.restore(dataEvent) && dataEvent.mStartTime.equals(mWifiDevice.getStartTime()))
					{
						TemLog.append("Active data wifi MATCH ", TemLogLevel.TemLog_Debug);
						mWifiStartMode = START_MODE_RESTORE; 
						break;
					}
				}	
				while (connLogDb.GetNextDataEvent(dataEvent));	
			}
		}
		catch (Exception e)
   	  	{
			TemLog.append("restoreDataEvent " + e.getMessage(), TemLogLevel.TemLog_Error);
		}
		connLogDb.close();    	
    }

}
