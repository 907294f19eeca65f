/*
 * Tracks whether the phone is roaming and confirms each change only after an alarm-driven grace
 * period. Telephony callbacks and a file observer on a test folder all lead to
 * handleRoamingChange, which picks handleRoaming or handleNotRoaming; these move mRoamingState and
 * start or cancel the latency alarm. When the alarm fires, LatencyAlarmReceiver acts on the
 * change: it shows or cancels the RoamingNotification, stores the roaming flag and change
 * timestamp in shared preferences, and starts a JalmelioSession. start registers every listener
 * and must run before events arrive; stop removes them and clears the stored flag.
 */
package com.jalmelio.client.samsung2client.tem.roaming;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.FileObserver;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.tem.JalmelioSession;
import com.jalmelio.client.samsung2client.tem.ConnectionMonitorService;
import com.jalmelio.client.samsung2client.tem.MonitorUtils;
import com.jalmelio.client.samsung2client.tem.TelephonyInfo;
import com.jalmelio.client.samsung2client.tem.TemLog;
import com.jalmelio.client.samsung2client.tem.TemLogLevel;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;

public class RoamingMonitor
{
   private static final String TAG = "TEM";
   
   // Note: The roaming latency state is not currently reported in the normal state machine flow, but 
   // it is utilized during state processing to avoid having to create separate boolean flags to 
   // track alarm processing.
   private static final int ROAMING_NONE_STATE    = 0;
   /**
    * NONE, UI and ROAMING are settled states, while the two LATENCY states mean an alarm is
    * pending to confirm a change toward roaming (LATENCY) or away from it (NONE_LATENCY).
    */
   private static final int ROAMING_NONE_LATENCY_STATE = 1;
   private static final int ROAMING_LATENCY_STATE = 2;
   /**
    * UI_STATE is entered only when a confirmed roaming change shows the notification;
    * ROAMING_STATE is reached without any UI, either when roaming returns during a not-roaming
    * grace period or from the stored flag at start. handleNotRoaming treats the two alike.
    */
   private static final int ROAMING_UI_STATE      = 3;
   private static final int ROAMING_STATE         = 4;
   
   /**
    * These names are public because RoamingNotificationViewer writes ROAMING_RESPONSE into the
    * same preferences file, and getRoamingChangeTimestamp is static so any Context can read the
    * stored time.
    */
   public static final String SHARED_PREFERENCES_NAME = "RoamingMonitor";
   public static final String ROAMING_FLAG = "roaming_flag";
   public static final String ROAMING_CHANGE_TIMESTAMP = "roaming_change_timestamp";
   public static final String ACTION_ROAMING_LATENCY_PERIOD_ALARM = "jalmelio.intent.action.ROAMING_LATENCY_PERIOD_ALARM";
   public static final String ROAMING_RESPONSE = "roaming_response";
   
   private ConnectionMonitorService mContext;
   
   private TelephonyInfo mTelephonyInfo;
   private TelephonyManager mTelephonyManager;
   RoamingTestObserver mRoamingTestObserver = null;
   
   // Timer used to track the latency period of a roaming event
   private BroadcastReceiver mLatencyAlarmReceiver;
   
   // Roaming state
   private int              mRoamingState;
   private RoamingNotification mRoamingNotification;
   private JalmelioSession mJalmelioSession = null;
   /**
    * Holds the wall-clock time a grace period began, or the first start time; it reaches
    * preferences only when setRoamingChangeTimestamp runs, so the stored value marks when a change
    * was first seen, not when the alarm confirmed it.
    */
   private long mRoamingChangeTimestamp;
   
   /**
    * Stops start from registering twice and tells stop whether the alarm receiver is registered.
    */
   private volatile boolean mStarted = false;
   
   public RoamingMonitor(ConnectionMonitorService context)
   {
      mContext = context;
      mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      mTelephonyInfo = TelephonyInfo.getInstance(context);
      mLatencyAlarmReceiver = new LatencyAlarmReceiver();
      
      mRoamingState        = ROAMING_NONE_STATE;
      mRoamingNotification = new RoamingNotification(context);
      mJalmelioSession = new JalmelioSession(context);
      mRoamingChangeTimestamp = 0;
      
      // Create a roaming test observer that watches a specific test folder.
      File sdCard = Environment.getExternalStorageDirectory();
      if(sdCard != null)
      {
         String roamingtestfile = sdCard.getAbsolutePath() + "/JalmelioTest";
         mRoamingTestObserver = new RoamingTestObserver(roamingtestfile,
               FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE);
      }
   }
   
   // Process roaming event changes
   private void handleRoamingChange()
   {
      // Handle specific state changes when roaming is enabled/disabled and latency 
      // settings are enabled/disabled
     if(mTelephonyInfo.isDeviceRoaming() || MonitorUtils.roamingTestFileExists())
     {
         handleRoaming();
     }
     else
     {
    	 // Each event re-checks the current roaming state instead of using the event's own data,
    	 // so repeated events are harmless because the handlers ignore states that already match.
    	 handleNotRoaming();
     }
   }
   
   private void handleRoaming()
   {
      TemLog.append("handleRoaming() state: " + mRoamingState, TemLogLevel.TemLog_Debug);
      // Example: in NONE, roaming is seen, an alarm is set for now plus TemSettings.roamingLatency
      // and the state becomes LATENCY; if no not-roaming event arrives before the alarm, the
      // receiver shows the UI. Further roaming events during LATENCY hit the default case and do
      // not restart the timer.
      switch(mRoamingState)
      {
         case ROAMING_NONE_STATE:
        	// Start the latency period for the roaming change
            startLatencyTimer();
            mRoamingState = ROAMING_LATENCY_STATE;
            break;

         case ROAMING_NONE_LATENCY_STATE:
         {
        	// We're in a none roaming latency period and we have just received an event to indicate 
        	// we're roaming.  Cancel the alarm and assume we're already roaming.
            mRoamingState = ROAMING_STATE;
            
            // Cancel the latency period for the roaming non-change
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // getLatencyIntent returns a PendingIntent equal to the one the alarm was set with, so
            // this removes that pending alarm and the drop-out is treated as a blip, with no UI or
            // session.
            alarmManager.cancel(getLatencyIntent());
         }
         break;
         
         default:
         // We've already reported the roaming state so do nothing.
      }
   }
   
   private void handleNotRoaming()
   {
      TemLog.append("handleNotRoaming() state: " + mRoamingState, TemLogLevel.TemLog_Debug);
      // A not-roaming event during a roaming grace period simply drops it, while leaving a settled
      // roaming state opens a not-roaming grace period whose alarm will cancel the notification
      // and clear the flag. In NONE or NONE_LATENCY nothing changes and the timer is not
      // restarted.
      switch(mRoamingState)
      {
         case ROAMING_LATENCY_STATE:
         {
        	// We're in a roaming latency period and we have just received an event to indicate 
        	// we're no longer roaming.  Cancel the alarm and assume we're not roaming.
            mRoamingState = ROAMING_NONE_STATE;
            
            // Cancel the latency period for the roaming change
            AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(getLatencyIntent());
         }
         break;
         
         case ROAMING_UI_STATE:
         {
        	// We were reporting roaming, but no longer
        	// Start the latency period for the roaming non-change
            startLatencyTimer();
            mRoamingState = ROAMING_NONE_LATENCY_STATE;
         }
         break;
         
         case ROAMING_STATE:
         {  // We were reporting roaming, but no longer
        	// Start the latency period for the roaming non-change
            startLatencyTimer();
            mRoamingState = ROAMING_NONE_LATENCY_STATE;
         }
         break;
         
         default:
        	// We've already reported the non-roaming state so do nothing.
         break;
      }
   }
   
   private class RoamingTestObserver extends FileObserver
   {   
      public RoamingTestObserver(String filePath, int eventMask)
      {
         super(filePath, eventMask);
      }

     /**
      * Any create, delete or move inside the watched folder re-runs the roaming check; the event
      * type and path are only logged.
      */
     @Override
     public void onEvent(int event, String path)
     {
         TemLog.append("RoamingTestObserver event = " + event, TemLogLevel.TemLog_Debug);
         // The roaming test folder received a create, delete or move event, so process this
         // as a roaming change event.
         handleRoamingChange();
     }
   }

   private boolean getRoamingFlag()
   {
      // Read the flag using the context instance so that the information is shared with the
      // other service components.
      SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      // Defaults to false when nothing has been stored, so a first start begins in
      // ROAMING_NONE_STATE.
      return settings.getBoolean(ROAMING_FLAG, false);
   }
   
   private void setRoamingFlag(boolean roamingFlag)
   {
      // Set the flag using the context instance so that the information can be shared with the
      // other service components.
      SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putBoolean(ROAMING_FLAG, roamingFlag);
      editor.commit();
   }
   
   public static long getRoamingChangeTimestamp(Context context)
   {
      // Read the timestamp using the context instance so that the information is shared with the
      // other service components.
      SharedPreferences settings = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      // Returns 0 when no timestamp has ever been stored; start relies on that to seed the value.
      return settings.getLong(ROAMING_CHANGE_TIMESTAMP, 0);
   }
   
   private void setRoamingChangeTimestamp()
   {
      // Set the timestamp using the context instance so that the information can be shared with the
      // other service components.
      SharedPreferences settings = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putLong(ROAMING_CHANGE_TIMESTAMP, mRoamingChangeTimestamp);
      editor.commit();
   }
   
   private void startLatencyTimer()
   {
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the grace period runs
        // while asleep and ignores wall-clock changes; setting an equal PendingIntent again
        // replaces an earlier alarm rather than adding one.
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
      
        // Set an alarm for the grace period
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                         SystemClock.elapsedRealtime() + TemSettings.roamingLatency(mContext),
                         getLatencyIntent());
      
        // Save the latency timestamp change
        mRoamingChangeTimestamp = System.currentTimeMillis();
   }
   
   private PendingIntent getLatencyIntent()
   {
	   Intent i = new Intent(ACTION_ROAMING_LATENCY_PERIOD_ALARM);
       // Request code 0, the fixed action and no extras make every call return an equal
       // PendingIntent, which is what lets set and cancel in different methods refer to the same
       // alarm.
       return PendingIntent.getBroadcast(mContext, 0, i, 0);
   }
   
   private PhoneStateListener mPhoneStateListener = new PhoneStateListener()
   {

      @Override
      public void onServiceStateChanged(ServiceState serviceState)
      {
         super.onServiceStateChanged(serviceState);
         TemLog.append("RoamingMonitor onServiceStateChanged state: " + 
                     serviceState.getState() + " network: " + serviceState.getOperatorAlphaShort(), TemLogLevel.TemLog_Debug);
         
         // Handle the service state change
         if(serviceState.getState() == ServiceState.STATE_IN_SERVICE)
         {
            // Only in-service updates are checked; out-of-service or emergency-only states leave
            // the roaming state as it is.
            handleRoamingChange();
         }
      }
      
      @Override
      public void onDataConnectionStateChanged(int state, int networkType) 
      {
          // Data connection changes are also treated as possible roaming changes, since service
          // state updates are not always sent when moving between data networks.
          if((networkType != TelephonyManager.NETWORK_TYPE_UNKNOWN) && 
              (state == TelephonyManager.DATA_CONNECTING))
          {
        	 // Only a move to CONNECTING on a known network type triggers a re-check; other data
        	 // transitions are ignored.
        	 handleRoamingChange();
          }
      }
      
   };

   public class LatencyAlarmReceiver extends BroadcastReceiver 
   {

      @Override
      public void onReceive(Context context, Intent intent)
      {
         Intent i = intent;
         if(i != null)
         {
            String action = i.getAction();
            if ((action != null) && (action.equals(ACTION_ROAMING_LATENCY_PERIOD_ALARM)))
            {
               TemLog.append("Roaming LatencyTimer run state: " + mRoamingState, TemLogLevel.TemLog_Debug);
               // Reached when a change toward roaming survived its whole grace period without a
               // not-roaming event cancelling the alarm.
               if(mRoamingState == ROAMING_LATENCY_STATE)
               {
                  // Populate the notification UI
                  mRoamingNotification.display();
                  
                  // Update the roaming state
                  mRoamingState = ROAMING_UI_STATE;
                  
                  // Set the roaming flags
                  setRoamingFlag(true);
                  setRoamingChangeTimestamp();
                  
                  // Notify the state change
                  mJalmelioSession.startSession();
               } 
               else
               {
                  // Any other state, normally NONE_LATENCY after a not-roaming grace period, is
                  // taken as leaving roaming.
                  try
                  {     
                     // Cancel the roaming notification
                     mRoamingNotification.cancel();
                  }
                  catch(PendingIntent.CanceledException exc)
                  {
                     // The failure is only logged, so the state, flag, timestamp and session below
                     // are still updated.
                     ALog.e(TAG, "Exception: ", exc);
                  }
                  
                  // Update the roaming state
                  mRoamingState = ROAMING_NONE_STATE;
                 
                  // Set the no roaming flag and change timestamp
                  setRoamingFlag(false);
                  setRoamingChangeTimestamp();
                  
                  // Notify the state change
                  mJalmelioSession.startSession();
               }
            }
         }
      }
   }
   
   public void start()
   {  
      if(!mStarted)
      {
         mStarted = true;
         // A stored true flag resumes in ROAMING_STATE, skipping the grace period and the
         // notification, so a restart does not prompt the user again.
         TemLog.append("RoamingMonitor start thread id:" + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
         
         // Determine the initial roaming state taking into account any previously reported roaming states
         mRoamingState = getRoamingFlag() ? ROAMING_STATE : ROAMING_NONE_STATE;

         // Determine the roaming change timestamp.  If the timestamp is zero, then initialize the timestamp 
         // to the current time (since this is the first time the task is started).
         if(getRoamingChangeTimestamp(mContext) == 0)
         {
            // No entry found, set the current timestamp into the shared preferences
            mRoamingChangeTimestamp = System.currentTimeMillis();
            setRoamingChangeTimestamp();
         }
         
         // Register for telephony events
         mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
         // Latency alarms are handled only while this receiver is registered, that is, between
         // start and stop.
         mContext.registerReceiver(mLatencyAlarmReceiver, new IntentFilter(ACTION_ROAMING_LATENCY_PERIOD_ALARM));
         
         if(mRoamingTestObserver != null)
         {
            TemLog.append("RoamingMonitor watching for fake roaming file", TemLogLevel.TemLog_Debug);
            mRoamingTestObserver.startWatching();
         }
         
         // Outside a boot start the current state is checked at once; on boot the monitor waits
         // for a telephony or file event instead.
         if(mContext.startMode() != ConnectionMonitorService.START_MODE_ONBOOT)
         {
             //When timer kicks in, the roaming state may be changed again after the state has been 
             //applied during the last intervale, which may require the user to respond to the 
             //roaming UI again which is inconvenient to the user. 
        	 handleRoamingChange();
         }
      }
   }
   
   public void stop()
   {
      TemLog.append("RoamingMonitor stop thread id: " + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
      
      if(mRoamingTestObserver != null)
      {
         mRoamingTestObserver.stopWatching();
      }
      
      // Shut down the roaming message
      mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
      
      // Set the no roaming flags and state
      setRoamingFlag(false);
      // The flag and state are cleared even if start never ran, so the next start begins in
      // ROAMING_NONE_STATE.
      mRoamingState = ROAMING_NONE_STATE;

      if(mStarted)
      {
         // Unregistering a receiver that was never registered throws IllegalArgumentException,
         // hence the mStarted check.
         mContext.unregisterReceiver(mLatencyAlarmReceiver);
      }
      mStarted = false;
    }
}
