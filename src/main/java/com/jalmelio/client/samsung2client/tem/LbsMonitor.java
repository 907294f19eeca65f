/*
 * Reports changes in whether the network location provider is enabled by starting a session.
 * start() registers a location listener and an alarm receiver and arms a 30-second alarm; provider
 * enable or disable events re-arm it. When the alarm fires, the provider's current state is
 * compared with the state last stored in the "LbsMonitor" preferences. A session starts on the
 * first check or on any change. stop() resets the stored state to unknown so the next start
 * reports again.
 */
package com.jalmelio.client.samsung2client.tem;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

public class LbsMonitor 
{
	/**
	 * Holds the context from the first getInstance call; contexts passed later are ignored.
	 */
	private static LbsMonitor singleton = null;
	
	private Context mContext;
	/**
	 * Keeps start() and stop() from registering or unregistering the listener and receiver twice.
	 */
	private boolean mStarted = false;
	
	private JalmelioSession mJalmelioSession = null;
	private LocationManager mLocationManager;
	private BroadcastReceiver mLatencyAlarmReceiver = null;
	
	public static final String ACTION_LBS_LATENCY_PERIOD_ALARM = "jalmelio.intent.action.LBS_LATENCY_PERIOD_ALARM";

	private static final String SHARED_PREFERENCES_NAME = "LbsMonitor";
	private static final String LBSENABLED_FLAG = "lbsenabled";

	/**
	 * Stored tri-state of unknown, disabled and enabled; LBSNONE is also the default when nothing
	 * is stored.
	 */
	private static final int LBSNONE = -1;
	private static final int LBSDISABLED = 0;
	private static final int LBSENABLED = 1;	
	
	public class LatencyAlarmReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) 
		{
			String action;
		
			if (intent != null)
			{
				action = intent.getAction();

				if (action != null && action.equals(LbsMonitor.ACTION_LBS_LATENCY_PERIOD_ALARM))
				{
					handleLbsEnabledChange();
				}
			}
		}
	}
	
	/**
	 * Location fixes are only logged; this listener matters for its provider enable and disable
	 * callbacks.
	 */
	private LocationListener mLocationListener = new LocationListener() 
	{
	    public void onLocationChanged(Location location) 
	    {
	    	TemLog.append("LBS LocationListener.onLocationChanged", TemLogLevel.TemLog_Debug);
	    }

	    public void onProviderDisabled(String provider) 
	    {
	    	TemLog.append("LBS LocationListener.onProviderDisabled " + provider, TemLogLevel.TemLog_Debug);

	    	// Events from other providers are ignored.
	    	if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
	    		startLatencyTimer();
			}	  
	   }

	    public void onProviderEnabled(String provider) 
	    {
	    	TemLog.append("LBS LocationListener.onProviderEnabled " + provider, TemLogLevel.TemLog_Debug);

			if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
				startLatencyTimer();
			}	    
	    }

	    public void onStatusChanged(String provider, int status, Bundle extras) 
	    {
	    	TemLog.append("LBS LocationListener.onStatusChanged", TemLogLevel.TemLog_Debug);
	    }
	  };
	      
	public static LbsMonitor getInstance(Context context)
	{
		if (singleton == null)
		{
			singleton = new LbsMonitor(context);
		}

		return singleton;
	}
	   
	private LbsMonitor(Context context) 
	{
		mContext = context;
		
		mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		
		mJalmelioSession = new JalmelioSession(context);		

		mLatencyAlarmReceiver = new LatencyAlarmReceiver();
	}
		      
	public void start() 
	{
		if (!mStarted)
		{
			TemLog.append("LbsMonitor start()", TemLogLevel.TemLog_Debug);
			
			// 86,400,000 ms, which is 24 hours.
			int minTime = 24 * 60 * 60 * 1000; // Triggered by latency timer only not automatically
			float minDistance = 1000000f; // very large number for disable
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, mLocationListener);

			// Registered before the alarm is armed below, so the first broadcast has a receiver.
			mContext.registerReceiver(mLatencyAlarmReceiver, new IntentFilter(ACTION_LBS_LATENCY_PERIOD_ALARM));
				
			mStarted = true;
			
			startLatencyTimer();
		}
	}
		 
	public void stop() 
	{
		if (mStarted)
		{
			TemLog.append("LbsMonitor stop()", TemLogLevel.TemLog_Debug);

			mContext.unregisterReceiver(mLatencyAlarmReceiver);
		
			mLocationManager.removeUpdates(mLocationListener);
	
			// Resetting to LBSNONE makes the first alarm after a restart start a session whatever
			// the provider state.
			setLbsEnabledFlag(LBSNONE);

			mStarted = false;
		}
	}
	
	private int getLbsEnabledFlag()
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
						
		return sharedPreferences.getInt(LBSENABLED_FLAG, LBSNONE);
	}
	
	private void setLbsEnabledFlag(int value)
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putInt(LBSENABLED_FLAG, value);
		
		editor.commit();
	}
	
	private void handleLbsEnabledChange()
	{
		boolean enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		
		// For example, a stored LBSDISABLED with the provider now enabled stores LBSENABLED and
		// starts a session. A stored LBSENABLED with the provider still enabled does nothing.
		switch (getLbsEnabledFlag())
		{
			case LBSNONE:
				if (enabled)
				{
					setLbsEnabledFlag(LBSENABLED);
				}
				else
				{
					setLbsEnabledFlag(LBSDISABLED);
				}
				mJalmelioSession.startSession();
				break;
			case LBSDISABLED:
				if (enabled)
				{
					setLbsEnabledFlag(LBSENABLED);
					mJalmelioSession.startSession();
				}
				break;
			case LBSENABLED:
				if (!enabled)
				{
					setLbsEnabledFlag(LBSDISABLED);
					mJalmelioSession.startSession();
				}
				break;
		}
	}
	
	private PendingIntent getLatencyIntent()
	{
		Intent intent = new Intent(ACTION_LBS_LATENCY_PERIOD_ALARM);
		
		// Request code 0 and flags 0 yield an equal PendingIntent on each call. Each new alarm
		// therefore replaces any pending one, and rapid provider toggles lead to one check 30
		// seconds after the last toggle.
		return PendingIntent.getBroadcast(mContext, 0, intent, 0);
	}
	
	private void startLatencyTimer()
	{
		// The elapsed-realtime clock ignores wall-clock changes, and the WAKEUP type fires even
		// while the device sleeps.
		int type = AlarmManager.ELAPSED_REALTIME_WAKEUP;
		int timeout = 30000; // 30 seconds

		// Schedule the latency period alarm
		AlarmManager am = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

		am.set(type, SystemClock.elapsedRealtime() + timeout, getLatencyIntent());
	}
}
