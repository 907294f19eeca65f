/*
 * Runs as a sticky Android service that starts and stops the connection monitors through a shared
 * MonitorController, and passes enrollment intents to an EnrollmentManager. A static in-memory
 * started flag is paired with a "started" boolean kept in private shared preferences. If the
 * stored flag says started but the in-memory one is false, the previous process died without a
 * normal stop. In that case onCreate asks for a restart, and onStartCommand sets
 * START_MODE_RESTORE, which DataMonitor reads through startMode(). onDestroy and the shutdown
 * broadcast clear the stored flag, so a normal stop or power-off is not taken for a kill.
 */
package com.jalmelio.client.samsung2client.tem;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.jalmelio.client.samsung2client.core.request.TemSettings;

public class ConnectionMonitorService extends Service
{
	public static final String ACTION_NEW_SETTINGS = "jalmelio.intent.action.NEW_SETTINGS";
	public static final String ACTION_RESTART_MONITORS = "jalmelio.intent.action.RESTART_MONITORS";
	public static final String ACTION_STARTED_SERVICE_ON_BOOT = "jalmelio.intent.action.STARTED_ON_BOOT";
	public static final String ACTION_PROMPT_FOR_ENROLLMENT = "jalmelio.intent.action.PROMPT_FOR_ENROLLMENT";
	public static final String ACTION_RESPONSE_FOR_ENROLLMENT = "jalmelio.intent.action.RESPONSE_FOR_ENROLLMENT";
	private MonitorController mMonitorController;	
	public static final String SHARED_PREFERENCES_NAME = "ConnectionMonitorService";
	public static final String STARTED_FLAG = "started";
	/**
	 * In-memory half of the kill check; static, so the static started() and restartService() can
	 * read it without an instance.
	 */
	private static volatile boolean mStarted = false;
	private EnrollmentManager mEnrollmentManager;
	
	public static final int START_MODE_NORMAL =  0;
	public static final int START_MODE_ONBOOT =  1;
	public static final int START_MODE_RESTORE = 2;
	/**
	 * Read by the monitors through startMode() when they start, to choose between plain start,
	 * first start after boot and restoring a session left active.
	 */
	private volatile int mStartMode = START_MODE_NORMAL;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		setForeground(true);
		TelephonyInfo.getInstance(this);			// ensure telephony information is initialised 
		mMonitorController = MonitorController.getInstance(this);
		// Cleared before the comparison below, so a stored true against this false means the last
		// process ended without onDestroy or the shutdown receiver running.
		mStarted = false;
		TemLog.append("ConnectionMonitorService::onCreate", TemLogLevel.TemLog_Debug);
		
		mEnrollmentManager = new EnrollmentManager(this); 
		
		IntentFilter shutdownFilter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
		registerReceiver(mShutdownReceiver, shutdownFilter);
		
		// restartService only sends ACTION_RESTART_MONITORS when not started and temEnabled says
		// so; onStartCommand handles that action like any other unmatched one and starts the
		// monitors.
		if (startedFlag()!= mStarted)
			restartService(this); 					// service was killed 			
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		TemLog.append("ConnectionMonitorService::onDestroy", TemLogLevel.TemLog_Debug);
		unregisterReceiver(mShutdownReceiver);
		mMonitorController.stopMonitors();
		stopForeground(true);
		mStarted = false;
		setStartedFlag(mStarted);
		TemLog.setTemLoggingLevel(TemLogLevel.TemLog_None);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try 
		{
			// Reset on every command; the restore and on-boot branches below may override it
			// before the monitors read it.
			mStartMode = START_MODE_NORMAL;
			if (!mStarted)
			{	
				TemProperties temProps = new TemProperties(this);
				TemLog.ConfigureTemLogging(temProps);
				
				// Must run before setStartedFlag(true) overwrites the stored value, or the kill
				// could no longer be detected.
				if (startedFlag()!= mStarted)
				{
					TemLog.append("ConnectionMonitorService::onStartCommand was KILLED ", TemLogLevel.TemLog_Debug); // service was killed
					mStartMode = START_MODE_RESTORE;
				}
				mStarted = true;
				setStartedFlag(mStarted);
			}
			TemLog.append("ConnectionMonitorService::onStartCommand: Thread id: " + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
			if (intent != null)
			{
				String action = intent.getAction();
				if (action != null)
				{
					if (action.equals(ACTION_PROMPT_FOR_ENROLLMENT))
					{
						// A prompt stops the monitors and returns without restarting them.
						mEnrollmentManager.handleEnrollmentPrompt();
						stopMonitors(); 
						return START_STICKY;
					}
					else if (action.equals(ACTION_RESPONSE_FOR_ENROLLMENT))
					{
						// Returns early, so a response does not start the monitors either.
						mEnrollmentManager.handleEnrollmentResponse();
						return START_STICKY;
					}
					else if (action.equals(ACTION_NEW_SETTINGS) || action.equals(ACTION_STARTED_SERVICE_ON_BOOT))
						mEnrollmentManager.handleEnrollmentPrompt();
					// On boot the mode becomes ONBOOT, replacing RESTORE if both were set;
					// NEW_SETTINGS and on-boot also fall through to startMonitors below.
					if (action.equals(ACTION_STARTED_SERVICE_ON_BOOT))
					{
						mStartMode = START_MODE_ONBOOT; 
					}
				}	
			}
			TemLog.append("ConnectionMonitorService mMonitorController.startMonitors", TemLogLevel.TemLog_Debug);
			// Passes the service so the monitors can call startMode() and restartHandler().
			mMonitorController.startMonitors(this);
		}
		catch (Exception e)
   	  	{
		   // Failures are only logged; START_STICKY is still returned below.
		   TemLog.append("ConnectionMonitorService.onStartCommand exception: " + e.getMessage(), TemLogLevel.TemLog_Error);
    	}
		return START_STICKY;
	}

	@Override
	public void onLowMemory()
	{
		TemLog.append("ConnectionMonitorService::onLowMemory", TemLogLevel.TemLog_Debug);		
	}
	
	public static void restartService(Context context)
	{
		if (!started() && TemSettings.temEnabled(context))
		{ 
			Intent intent = new Intent(context, ConnectionMonitorService.class);
			intent.setAction(ACTION_RESTART_MONITORS);                  		            
			context.startService(intent);
		}
	}

	public static boolean started()
	{
		return mStarted;
	}
	
	public int startMode()
	{
		return mStartMode;
	}
	
	/**
	 * Each message clears the start mode to NORMAL before starting the monitor thread, so a thread
	 * started this way never restores or initialises.
	 */
	private Handler mRestartHandler = new Handler()
	{
	    public void handleMessage(Message msg) 
	    {
   	    	TemLog.append("ConnectionMonitorService restart handleMessage", TemLogLevel.TemLog_Debug);
	    	mStartMode = START_MODE_NORMAL; 
	    	mMonitorController.startMonitorThread();	               	        
	    }  
	}; 
	
	public Handler restartHandler()
	{
		return mRestartHandler;
	}
	
	public void startMonitors()
	{
		try 
		{
			mStartMode = START_MODE_NORMAL;
			TemLog.append("ConnectionMonitorService startMonitors", TemLogLevel.TemLog_Debug);
			mMonitorController.startMonitors(this);
		}
		catch (Exception e)
   	  	{
		   TemLog.append("ConnectionMonitorService::startMonitors : Exception " + e.getMessage(), TemLogLevel.TemLog_Error);
    	}
	}

	public void stopMonitors()
	{
		mMonitorController.stopMonitors();
	}

	private boolean startedFlag()
	{
		// The private preferences file keeps the started flag across process deaths; a missing key
		// reads as false.
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(STARTED_FLAG, false);
	}
	
	private void setStartedFlag(boolean flag)
	{
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(STARTED_FLAG, flag);
		// commit writes synchronously, so the flag is persisted before this method returns.
		editor.commit();
	}

    final BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() 
    { 
	 @Override 
	 public void onReceive(Context c, Intent i) 
	 { 
		 TemLog.append("Service Shutdown event", TemLogLevel.TemLog_Debug);
		 // Clears only the stored flag, so the next boot is not mistaken for a killed service.
		 setStartedFlag(false);
	 } 	
	};
}
