/*
 * Runs the periodic heartbeat check-in with the Jalmelio server from an alarm-driven intent
 * service. kickOffHB and changeHBInterval set a repeating wakeup alarm to OnAlarmReceiver. Each
 * delivered intent either starts a session directly or goes to checkHeartbeat. checkHeartbeat
 * compares the current day and hour against the last recorded checkup and the configured heartbeat
 * hour before calling performHeartbeatCheckup. Heartbeat state lives in ClientProperties:
 * timestamps, the retry counters and the connectivity-failure count. startSession reads and
 * updates these to run the retry cycle and reschedule the alarm.
 */
package com.jalmelio.client.samsung2client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jalmelio.client.samsung2client.core.SessionStatus;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.Calendar;
import java.util.Date;

public class JalmelioCronService extends CronIntentService {
/**
 * Sentinel returned by parse and parseLastHeartbeatCheckupDoy when no usable number is found; for
 * the last checkup it means no valid checkup exists this year.
 */
private static final int INVALID_PARSE_VALUE = -1;
	
	private static final String TAG = "Heartbeat";

	private static final int FIVE_MINUTES = (5 /*min*/ * 60 /*sec*/ * 1000 /*ms*/);
	private static final int HALF_HOUR = (30 /*min*/ * 60 /*sec*/ * 1000 /*ms*/);
	
	public static final int DEFAULT_INTERVAL = HALF_HOUR;

	/**
	 * Fallback hour, compared against Calendar.HOUR_OF_DAY (0-23), used when the stored heartbeat
	 * hour is missing or not numeric.
	 */
	private static final int DEFAULT_HEARTBEAT_HOUR = 2;
	
	/**
	 * Boolean intent extra; when true, onHandleIntent runs a session straight away and skips the
	 * heartbeat-hour and day checks.
	 */
	public static final String START_SESSION_EXTRA = "startSessionExtra";

	public static String CRON_LOG_FILENAME = "JalmelioCronLog.txt";
	
	public JalmelioCronService()
	{
		super("JalmelioCronService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Initialize runs before any ClientProperties access in this service; the wake lock taken
		// here is held for the service's lifetime and released in onDestroy.
		Jalmelio.Initialize(getApplicationContext());
		ALog.i(TAG, "onCreate");
		DeviceLocks.acquireWakeLock(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		ALog.i(TAG, "onDestroy");
		releaseStaticLock(this);
		DeviceLocks.releaseWakeLock(this);
		DeviceLocks.releaseWifiLock(this);
	}
	
	 @Override
	  protected void onHandleIntent(Intent intent) 
	  {
	      if( null != intent )
	      {
	          StringBuilder sbDt = new StringBuilder();
	          JalmelioCronService.getCurrentDateTime(sbDt);
	          ALog.i(TAG, sbDt.toString());
	          // A connectivity-triggered intent runs a session on channel 0 without touching the
	          // heartbeat timestamp or retry counters; every other intent goes through
	          // checkHeartbeat.
	          if(intent.getBooleanExtra(START_SESSION_EXTRA, false))
	          {
	        	  ALog.d(TAG, "Cron Service starting session due to connectivity gain...");
	        	  int sessionStatus = Core.executeSynchronousSession(0); 
	        	  ALog.d(TAG, "Connectivity Gain Session COMPLETE: " + sessionStatus);
	          }
	          else
	          {
	        	  Context ctx = getApplication().getApplicationContext();
	        	  checkHeartbeat(ctx);
	          }
	      } 
	      // Reached for every intent, including a null one, after this class's own handling.
	      super.onHandleIntent(intent);
    }
	
	
	public static int getInterval() {
		int INTERVAL;
		
		// When ALog.On reports the Heartbeat_5min switch as on, the interval drops from 30 minutes
		// (1,800,000 ms) to 5 minutes (300,000 ms).
		if (ALog.On("Heartbeat_5min")) {
			INTERVAL = FIVE_MINUTES;
		} else {
			INTERVAL = HALF_HOUR;
		}
		ALog.i(TAG, "getInterval: " + INTERVAL + " ms");
		return INTERVAL;
	}
	
	/**
	 * Stores the current timestamp under cron_startup and logs it with the caller's label, or with
	 * TAG if the label is empty; returns false only when ctx is null.
	 */
	public static boolean setCronStartup(Context ctx, String sStartupMsg) {
		boolean ret = false;
		
		if (null != ctx) {
			ClientProperties.Initialize(ctx);
			StringBuilder sbDt = new StringBuilder();
			getCurrentDateTime(sbDt);
			
			ClientProperties.set(ctx.getString(R.string.cron_startup), sbDt.toString());
			
			String sTmp;

			if (isNotNullOrEmpty(sStartupMsg)) {
				sTmp = sStartupMsg + "\t-\t" + sbDt.toString();
			} else {
				sTmp = TAG + "\t-\t" + sbDt.toString();
			}
			ALog.i(TAG, sTmp);
			ret = true;
		} else {
			ALog.e(TAG, "Context null ret: " + ret);
		}
		return ret;
	}
	
	
	private boolean getCronEnabled(Context ctx) {
		boolean ret = false;
		
		if (null != ctx) {
			ClientProperties.Initialize(ctx);
			ret = ClientProperties.get(ctx.getString(R.string.cron_enabled), false);
			ALog.i(TAG, "getCronEnabled: " + ret);
		} else {
			ALog.e(TAG, "Context null ret: " + ret);
		}
		return ret;
	}
	
	/**
	 * Decides whether a checkup is due. Example: with heartbeat hour 2 and the last checkup on day
	 * 99, a run at 01:00 on day 100 is reported as current, and a run at 02:30 on day 100 performs
	 * the checkup. Returns true when no checkup was needed, otherwise the result of
	 * performHeartbeatCheckup, which is always false.
	 */
	private boolean checkHeartbeat(Context ctx) {
		boolean ret = false;
		
		if (null != ctx) {
			Calendar cTmp = Calendar.getInstance();
			int nDoyNow = cTmp.get(Calendar.DAY_OF_YEAR);
			int nHrNow = cTmp.get(Calendar.HOUR_OF_DAY);
			int nHbHr = getHeartbeatHour(ctx);
			
			String sTmp = getHeartbeatCheckup(ctx);
			int nLastHbDoy = parseLastHeartbeatCheckupDoy(sTmp);

	        String strLogTmp = "heartbeatHour: " + nHbHr + "\ttoday - doy: [ " + nDoyNow + "] @ " + nHrNow + "\tlastHeartbeatDoy: " + nLastHbDoy;
	        ALog.i(TAG, strLogTmp);
	        
			ALog.i(TAG, "checkHeartbeat() " + strLogTmp);

	        // No parseable checkup, or one dated in an earlier year, forces a checkup at any hour.
	        if (nLastHbDoy == INVALID_PARSE_VALUE) {
	        	
				ALog.i(TAG, "checkHeartbeat() nLastHbDoy == INVALID_PARSE_VALUE, calling performHeartbeatCheckup()");
				
	        	ret = performHeartbeatCheckup(ctx);
	        	
	        } else {
	        	// With ignoreDay set, the check runs whenever the heartbeat hour has been reached
	        	{
	        		boolean ignoreDay = ClientProperties.get(this.getString(R.string.cron_heartbeat_ignoreday), false);
	        	
		        	// The day comparison uses only the day of year, so the year check in
		        	// parseLastHeartbeatCheckupDoy is what keeps an entry from an earlier year
		        	// from matching.
		        	if ((nHrNow >= nHbHr) && (ignoreDay || nDoyNow != nLastHbDoy)) {
		        		ALog.i(TAG, "checkHeartbeat() (nHrNow >= nHbHr) && (nDoyNow != nLastHbDoy) calling performHeartbeatCheckup()");
						
						ret = performHeartbeatCheckup(ctx);
		        	} else {
		        		ALog.i(TAG, "heartbeat check is current");
		        		ret = true;
		        	}
	        	}
	        }
		}
		return ret;
	}
	
	/**
	 * Returns the stored heartbeat hour. If it is missing or not numeric, the default resource
	 * string is written back to the property and DEFAULT_HEARTBEAT_HOUR is returned for this call.
	 */
	private int getHeartbeatHour(Context ctx) {
		int ret = DEFAULT_HEARTBEAT_HOUR;
		
		if (null != ctx) {
			ClientProperties.Initialize(ctx);
			String sTmp = ClientProperties.get(ctx.getString(R.string.cron_heartbeat_hour), "");
			int nTmp = parse(sTmp);
			if (nTmp != INVALID_PARSE_VALUE) {
				ret = nTmp;
			} else {
				ClientProperties.set(ctx.getString(R.string.cron_heartbeat_hour), ctx.getString(R.string.default_cron_heartbeat_hour));
			}
			ALog.i(TAG, "getHeartbeatHour: " + ret);
		} else {
			ALog.e(TAG, "Context null ret: " + ret);
		}
		return ret;
	}
	
	private String getHeartbeatCheckup(Context ctx) {
		String ret = "";
		
		if (null != ctx) {
			ClientProperties.Initialize(ctx);
			ret = ClientProperties.get(ctx.getString(R.string.cron_heartbeat_taken), "");
			ALog.i(TAG, "getHeartbeatCheckup: " + ret);
		} else {
			ALog.e(TAG, "Context null ret: " + ret);
		}
		return ret;
	}
	
	private boolean setHeartbeatCheckup(Context ctx) {
		boolean ret = false;
		
		if (null != ctx) {
			ClientProperties.Initialize(ctx);
			
			StringBuilder sbDt = new StringBuilder();
			JalmelioCronService.getCurrentDateTime(sbDt);
			
			ClientProperties.set(ctx.getString(R.string.cron_heartbeat_taken), sbDt.toString());
			
			String sTmp = String.format("%s\t@ %s", TAG, new Date().toString());
			ALog.i(TAG, sTmp);
			ret = true;
			
			ALog.i(TAG, " @ " + sbDt.toString() + " ret: " + ret);
		} else {
			ALog.e(TAG, "Context null ret: " + ret);
		}
		return ret;
	}
	
	/**
	 * Perform the check-in with Jalmelio server
	 * @param ctx Application Context
	 * @return always false
	 */
	private boolean performHeartbeatCheckup(Context ctx) {
		boolean ret = false;
		
		if (null != ctx) {
			// Nothing runs unless the cron_enabled property is true; it defaults to false when
			// unset.
			boolean enabled = getCronEnabled(ctx);
			if (enabled) {
				startSession();
			} else {
				ALog.e(TAG, "Heartbeat not enabled: " + enabled);
			}
		} else {
			ALog.e(TAG, "Context null ret: " + ret);
		}
		return ret;
	}
	
	private static boolean isNotNullOrEmpty(String sTest) {
		return (null != sTest && sTest.length() > 0);
	}
	
	private static int parse(String sValue) {
		int ret = INVALID_PARSE_VALUE;
		if (isNotNullOrEmpty(sValue)) {
			try {
				ret = Integer.parseInt(sValue);
			} catch (NumberFormatException ex) {
				ALog.e("JalmelioCronService.parse", "NumberFormatException: " + ex.getMessage());
			}
		} 
		return ret;
	}
	
	/**
	 * Extracts the day-of-year field from a stamp made by getCurrentDateTime. The stamp must split
	 * into exactly two parts on '@', and its date part into exactly four parts on '/'. The year
	 * field must not be earlier than the current year, otherwise the sentinel is returned.
	 */
	private static int parseLastHeartbeatCheckupDoy(String sValue) {
		int ret = INVALID_PARSE_VALUE;
		if (isNotNullOrEmpty(sValue)) {
			String[] saDateTime = sValue.split("@");
			if (null != saDateTime && saDateTime.length == 2) {
				String[] saDate = saDateTime[0].split("/");
				if (null != saDate && saDate.length == 4) {
					// month/day/year/doy
					int nYearThen = parse(saDate[2]);
					ALog.i(TAG, "YearThen: " + nYearThen);
					if (nYearThen != INVALID_PARSE_VALUE) {
						int nYearNow = Calendar.getInstance().get(Calendar.YEAR);
						ALog.i(TAG, "YearNow: " + nYearNow);
						
						// A stamp from an earlier year yields INVALID_PARSE_VALUE, so
						// checkHeartbeat treats it as no checkup and runs one at once.
						if (nYearNow <= nYearThen) {
							int nDoyThen = parse(saDate[3]);
							ALog.i(TAG, "DoyThen: " + nDoyThen);
							if (nDoyThen != INVALID_PARSE_VALUE) {
								ret = nDoyThen;
							}
						}
					}
				}
			}
		}
		return ret;
	}
	
    /**
     * Writes a stamp of the form month/day/year/dayOfYear@hour:minute with no zero padding into
     * sbOut, after clearing it; parseLastHeartbeatCheckupDoy reads this same layout back. Returns
     * false only for a null builder.
     */
    private static boolean getCurrentDateTime(StringBuilder sbOut) {
    	boolean ret = (null != sbOut);
    	if (ret) {
    		sbOut.setLength(0);
    		Calendar cTmp = Calendar.getInstance();
    		int nHour = cTmp.get(Calendar.HOUR_OF_DAY);
    		int nMin = cTmp.get(Calendar.MINUTE);
    		int nMonth = cTmp.get(Calendar.MONTH);
    		nMonth = (nMonth == 12 ? nMonth : (nMonth + 1));
    		int nDay = cTmp.get(Calendar.DAY_OF_MONTH);
    		int nDoy = cTmp.get(Calendar.DAY_OF_YEAR);
    		int nYear = cTmp.get(Calendar.YEAR);
    		String sTmp = String.format("%d/%d/%d/%d@%d:%d", nMonth, nDay, nYear, nDoy, nHour, nMin);
    		sbOut.append(sTmp);
    		ret = (sbOut.length() > 0);
    	}
    	return ret;
    }

    /**
     * Saves the new interval under cron_interval, then replaces the repeating alarm. Unlike
     * kickOffHB, the first alarm fires one full interval from now, not immediately.
     */
    private void changeHBInterval(int time){
    	Context ctx = getApplication().getApplicationContext();
    	if (null != ctx) {
    		ClientProperties.set(this.getString(R.string.cron_interval), time);
    		JalmelioCronService.setCronStartup(ctx, "JalmelioCronService.ChangeHBInterval");
    		Intent cronIntent = new Intent(ctx, OnAlarmReceiver.class);
			final int nPeriod = time;
			// FLAG_NO_CREATE only looks up an existing matching PendingIntent, so a non-null
			// result means an alarm is already set and must be cancelled before rescheduling.
			PendingIntent pi = PendingIntent.getBroadcast(ctx, 
							0 /* requestCode */, 
							cronIntent,
							PendingIntent.FLAG_NO_CREATE);

			//if first start, pi will be null
			AlarmManager am=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			if (null != pi) {
				am.cancel(pi);
				pi = null;
			}
			if (null == pi) {
				pi = PendingIntent.getBroadcast(ctx, 0 /* requestCode */, cronIntent, 0 /* flags */);
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime() + time,
					nPeriod, 
					pi);
			}
    	}
    }
    
	/**
	 * Starts the heartbeat schedule at the normal interval, storing that interval and cancelling
	 * any existing alarm first. The alarm fires immediately, then every interval, and wakes the
	 * device on the elapsed-realtime clock.
	 */
	public static void kickOffHB(Context ctx) {
		
		if (null != ctx) {
			JalmelioCronService.setCronStartup(ctx, "JalmelioCronService.kickOffHB");
			Intent cronIntent = new Intent(ctx, OnAlarmReceiver.class);
			final int nPeriod = getInterval();
			
			ClientProperties.set(ctx.getString(R.string.cron_interval), nPeriod);
			
			PendingIntent pi = PendingIntent.getBroadcast(ctx,
					0 /* requestCode */, 
					cronIntent,
					PendingIntent.FLAG_NO_CREATE);

			//if first start, pi will be null
			AlarmManager am=(AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
			if (null != pi) {
				am.cancel(pi);
				pi = null;
			}
			if (null == pi) {
				pi = PendingIntent.getBroadcast(ctx, 0 /* requestCode */, cronIntent, 0 /* flags */);
				am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 
					SystemClock.elapsedRealtime(),
					nPeriod, 
					pi);
			}
		}
	}

	/**
	 * Returns true if the HB is in a error retry condition
	 * @return true while retries are pending
	 */
	public static boolean inRetries(){
		// Retries are in progress when cron_heartbeat_retries_left differs from
		// cron_heartbeat_retries; both default to 1. Any exception, such as a missing app context,
		// is logged and reported as not in retries.
		boolean inRetries = false;
		try{
            Context ctx = Jalmelio.getAppContext();
            int cronRetries =  ClientProperties.get(ctx.getString(R.string.cron_heartbeat_retries), 1);
            int cronRetriesLeft =  ClientProperties.get(ctx.getString(R.string.cron_heartbeat_retries_left), 1);
            if(cronRetries != cronRetriesLeft){
            	inRetries = true;
            }
            else
            {
            	inRetries = false;
            }
		}
		catch(Exception e){
			ALog.e(TAG, "Exception: ", e);
		}
		return inRetries;
	}

	/**
	 * Starts a heartbeat session and schedules retries on failure
	 */
	private void startSession()
	{
		ALog.i(TAG, "run session");
		Context ctx = this;
		// A fresh cycle, outside retries, clears the connect-on-connectivity flag and the
		// connectivity failure count so they only reflect the current run of attempts.
		boolean retry = inRetries();
		if(!retry){
			ClientProperties.set(ctx.getString(R.string.cron_connect_on_connectivity), false);
			ClientProperties.set(ctx.getString(R.string.cron_connectivity_failures), 0);
		}
		int connectivityFailures = ClientProperties.get(ctx.getString(R.string.cron_connectivity_failures), 0);
		
		int retriesLeft =  ClientProperties.get(ctx.getString(R.string.cron_heartbeat_retries_left), 1);
		// A negative retries-left value skips the session entirely and falls through to the reset
		// below.
		if(retriesLeft >= 0){
			int sessionStatus = Core.executeSynchronousSession(0);
			// statuses 26-30 and 1 count as a completed check
			if(sessionStatus == SessionStatus.XS_SESS_AUTHENTICATION_REQD || sessionStatus == SessionStatus.XS_SESS_UNAUTHENTICATED_USER
					|| sessionStatus == SessionStatus.XS_SESS_USER_AUTH_ERROR || sessionStatus == SessionStatus.XS_SESS_USER_NOT_ASSIGNED
					|| sessionStatus == SessionStatus.XS_SESS_USER_ASN_ERROR || sessionStatus == SessionStatus.XS_SESS_SUCCESSFUL){
			// heartbeat check was SUCCESSful here
			setHeartbeatCheckup(this);
			int origRetryNumber =  ClientProperties.get(ctx.getString(R.string.cron_heartbeat_retries), 1);
			ClientProperties.set(ctx.getString(R.string.cron_heartbeat_retries_left), origRetryNumber);
			changeHBInterval(getInterval());
			
			}else{
				// Example with cron_heartbeat_retries = 2: retries-left goes 2, 1, 0 across failed
				// attempts. Each failure reschedules at the retry interval. The third failure
				// takes it to -1, which is not stored and triggers the reset below.
				retriesLeft--;
				// status 38 counts as a connectivity failure
				if(sessionStatus == SessionStatus.XS_SESS_NO_ACTIVE_NETWORK){
					connectivityFailures++;
				}
				// At -1 the counters are not saved, because the block after this one resets them.
				if(retriesLeft !=-1){
					ClientProperties.set(ctx.getString(R.string.cron_heartbeat_retries_left), retriesLeft);
					ClientProperties.set(ctx.getString(R.string.cron_connectivity_failures), connectivityFailures);
					int retryInterval =  ClientProperties.get(ctx.getString(R.string.cron_heartbeat_retries_interval), getInterval());
					changeHBInterval(retryInterval);
				}
			}
		}
		
		// All retries are used up: the checkup is recorded as done for today anyway, the retry
		// counter is reset, and the normal interval is restored.
		if(retriesLeft < 0){
			//Set CheckHB = current date
			setHeartbeatCheckup(this);
			int origRetryNumber =  ClientProperties.get(ctx.getString(R.string.cron_heartbeat_retries), 1);
			ClientProperties.set(ctx.getString(R.string.cron_heartbeat_retries_left), origRetryNumber);
			changeHBInterval(getInterval());
			
			// Example: with 2 configured retries there are three attempts, so three no-network
			// failures (2 + 1) mean every attempt failed for lack of a network.
			if(connectivityFailures == origRetryNumber + 1){
				//reset connect_on connectivity to true so a check gets scheduled or performed
				ClientProperties.set(ctx.getString(R.string.cron_connect_on_connectivity), true);
			}
		}
	}
}
