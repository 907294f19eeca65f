/*
 * IntentService that runs device startup work on its worker thread when it receives the ACTION
 * intent. onHandleIntent checks for a non-null context and an action equal to ACTION, ignoring
 * case. Only then does it initialize the app and logging and run these steps in order: heartbeat
 * alarm, alarm scheduler, TEM start or enrollment prompt, remediation service, account manager
 * start, then Samsung policy checks. The helpers share the application context kept in m_Context.
 * Most steps are driven by ClientProperties values, including one-shot flags that are cleared once
 * applied.
 */
package com.jalmelio.client.samsung2client;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.samsung.SamsungAccountManager;
import com.jalmelio.client.samsung2client.samsung.SamsungApplicationPolicy;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.samsung.SamsungSecurityPolicy;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tem.ConnectionMonitorService;
import com.jalmelio.client.samsung2client.tools.ALog;

public class JalmelioBootService extends IntentService {

    /**
     * Only intents with this action, matched without regard to case, trigger the startup work.
     */
    public static final String ACTION = "com.jalmelio.client.samsung2client.action.BOOT_SERVICE";
    
    private final String TAG = "Boot";
    /**
     * Passed to setCronStartup as the startup reason.
     */
    private final String BOOT_COMPLETE = "android.intent.action.BOOT_COMPLETED";

    private Context m_Context = null;

    public JalmelioBootService() {
        super("JalmelioBootService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {   
        // Kept in a field so every helper below uses the same application context.
        m_Context = getApplicationContext();

        // Intents with any other or missing action are logged and ignored.
        if (isValid(m_Context) && isValid(intent)) {

            // Runs before logging setup and before every startup step.
            Jalmelio.Initialize(m_Context);

	    ALog.UpdateLogSettings(m_Context);
	    	
	    ALog.d(TAG, "JalmelioBootService started.");
	    
            InitializeHeartbeat();
            InitializeAlarmScheduler();
            InitializeTEM(intent);
            StartRemediationService();
            SamsungAccountManager.requestServiceStart(m_Context);
            CheckForAdditionalBootOptions();
        }
    }
    
    /**
     * Private proceeders.
     */
    private void CheckForAdditionalBootOptions() {
        // Encryption is handled before the market check.
        CheckForEncryptionFlag();
        CheckForDisabledMarket();
        
    }
    
    private void CheckForDisabledMarket() {
        ALog.i("Samsung", "Start Check for disabled market.");
        
        SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
        
        if (mDPM.isSupported()) {
            SamsungApplicationPolicy ap = mDPM.getApplicationPolicy();
            if (ap != null && ap.isSupported()) {
                // Defaults to false; while the flag stays true, the market is disabled again on
                // every boot.
                if (ClientProperties.get("disableAndroidMarketOnBoot", false)) {
                    ap.disableAndroidMarket();
                    ALog.i("Samsung", "Market should be disabled, disabling again to be safe.");
                }
            }
        }
        
        ALog.i("Samsung", "End Check for disabled market.");
    }
    
    private void CheckForEncryptionFlag() {
        SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
        
        if (mDPM.isSupported()) {
            SamsungSecurityPolicy sp = mDPM.getSecurityPolicy();
            if (sp != null && sp.isSupported()) {
                // One-shot request: value "1" turns storage-card and external-storage encryption
                // on, any other non-empty value turns them off, and an empty value does nothing.
                if (ClientProperties.get("doSDCardEncryptionOnBootup", false)) {
                    String value = ClientProperties.get("doSDCardEncryptionOnBootupValue", "");
                    if (!value.equals("")) {

                        ALog.i("Samsung", "Start SD card encryption.");

                        // Both preferences are cleared before the policy calls, so the request is
                        // applied at most once even if those calls fail.
                        ClientProperties.set("doSDCardEncryptionOnBootup", false);
                        ClientProperties.set("doSDCardEncryptionOnBootupValue", "");
                        
                        sp.setRequireStorageCardEncryption(new ComponentName(m_Context, DeviceAdminController.class), value.equals("1"));
                        sp.setExternalStorageEncryption(value.equals("1"));
                        
                        ALog.i("Samsung", "End SD card encryption.");
                    }
                }
            }
        }
    }
    
    private void InitializeHeartbeat() {

        // start the cron service for initial startup
        JalmelioCronService.setCronStartup(m_Context, BOOT_COMPLETE);

        // set a repeating alarm that starts the cron service
        Intent cronIntent = new Intent(m_Context,
                OnAlarmReceiver.class);
        
		// Both counts default to 1; when they differ, the previous heartbeat went through retries.
		int cronRetries = ClientProperties.get(m_Context.getString(R.string.cron_heartbeat_retries), 1);
		int cronRetriesLeft = ClientProperties.get(m_Context.getString(R.string.cron_heartbeat_retries_left), 1);

		int interval = JalmelioCronService.getInterval();
		// Example: retries 3 and retries left 2 differ, so the interval comes from the
		// retries-interval preference, default 1800000 ms (30 minutes).
		if (cronRetries != cronRetriesLeft) // Last had an error need to change the timer for the next heartbeat
			interval = ClientProperties.get(m_Context.getString(R.string.cron_heartbeat_retries_interval), 1800000);
			
        // Request code 0 and flags 0 give the same PendingIntent each boot, so setRepeating
        // replaces any earlier alarm for it.
        PendingIntent pendingCronIntent = PendingIntent.getBroadcast(m_Context, 0, cronIntent, 0);
        AlarmManager am = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);
        // The first trigger is due now on the elapsed-time clock and wakes the device; repeats
        // follow every interval ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), interval, pendingCronIntent);
        
    }

    private void InitializeAlarmScheduler() {
        AlarmScheduler.initialize(m_Context);
        AlarmScheduler.loadAlarmScheduler();
        // Loading must precede scheduling so that all stored intents are known when they are
        // scheduled.
        AlarmScheduler.scheduleAllIntents(false);
    }
    
    private void InitializeTEM(Intent intent) {
        // An enabled TEM takes precedence over the enrollment prompt; if neither setting holds, no
        // TEM service is started.
        if (TemSettings.temEnabled(m_Context))
        {
            // Logs the scheme and data of the triggering intent for tracing.
            ALog.i("TEM", "OnBootReceiver::onReceive start TEM " + intent.getScheme() + "::" + intent.getDataString());
            
            Intent serviceIntent = new Intent(m_Context, ConnectionMonitorService.class);
            serviceIntent.setAction("jalmelio.intent.action.STARTED_ON_BOOT");

            // The same ConnectionMonitorService is started in both branches; only the action tells
            // it what to do.
            m_Context.startService(serviceIntent);
        } else if (TemSettings.promptForEnrollmentEnabled(m_Context)) {
	    // We should prompt the user for TEM enrollment
            ALog.i("TEM", "OnBootReceiver::onReceive Prompt TEM enrollment" + intent.getScheme() + "::" + intent.getDataString());

            Intent serviceIntent = new Intent(m_Context, ConnectionMonitorService.class);
            serviceIntent.setAction("jalmelio.intent.action.PROMPT_FOR_ENROLLMENT");

            m_Context.startService(serviceIntent);
	}
    }

    private void StartRemediationService() {
        Intent remediationServiceIntent = new Intent(m_Context, RemediationService.class);
            
        remediationServiceIntent.setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
            
        m_Context.startService(remediationServiceIntent);
    }
    
    /**
     * Verification
     * @return
     */
    private boolean isValid(Context context) {
        // Only a null context fails; the failure is logged.
        boolean ret = false;
        
        if (context != null) {
            ret = true;
        } else {
            ALog.e(TAG, "Context null ret: " + ret);
        }
        
        return ret;
    }
    
    /**
     * Valid only when the intent exists and has a non-empty action equal to ACTION; each rejection
     * path logs why.
     */
    private boolean isValid(Intent intent) {
        boolean ret = false;
        
        if (intent != null) {
            String action = intent.getAction();
            
            if (action != null && action.length() > 0) {
                // compareToIgnoreCase returning 0 means equality without regard to case.
                if (action.compareToIgnoreCase(ACTION) == 0) {
                    ret = true;
                    ALog.i(TAG, "Intent: " + action + " match: " + ret);
                } else {
                    ALog.e(TAG, "Intent: " + action + " match: " + ret);
                }
            } else {
                ALog.e(TAG, "Intent action: " + action);
            }
            
        } else {
            ALog.e(TAG, "Intent null ret: " + ret);
        }
        
        return ret;
    }
}
