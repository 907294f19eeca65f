/*
 * Keeps Exchange (EAS) and email account entries, read from info files through
 * SamsungAccountTools, in step with the accounts that the Samsung policy objects report. Each
 * start of the service carries a "screen_state" extra. When the screen is on and a file exists,
 * one background thread per account kind waits for new entries to get an ID and rechecks entries
 * that already have one. When the screen is off, the continue flags are cleared so those loops
 * end. The flags, lists and policy objects are fields that onStart and the two Runnables share.
 * ScreenReceiver feeds screen changes back in by starting the service again, and
 * requestServiceStart checks its conditions before the first start.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

/**
 *
 * Exchange and Email accounts are not added to database instantly. Instead:
 *   1. A file is created where accounts to be added will be written 
 *   2. A service will run to monitor those accounts until they are added to db.
 *
 *
 * After account is added to db, we will know the ID of the new account.
 * Changing settings like account name or sender name require the account ID.
 *
 */
public class SamsungAccountManager extends IntentService
{
    private static final String TAG = "SamsungAccountManager";

    /**
     * Filled by the Exchange thread on each run; a null slot marks a deleted account until the
     * cleanup pass after the loop removes it.
     */
    private ArrayList<SamsungEAS> mEASData = null;
    private ArrayList<SamsungEmail> mEmailData = null;
    /**
     * Created lazily by initSamsungMDM and then reused by later thread runs in the same service
     * instance.
     */
    private SamsungExchangeAccountPolicy mEAP = null;
    private SamsungEmailAccountPolicy mEmailAP = null;
    private SamsungApplicationPolicy mAP = null;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * service.
     */
    BroadcastReceiver mScreenReceiver = null;
    /**
     * Non-null while that thread runs; onStart checks it so that only one thread per account kind
     * exists at a time.
     */
    Thread mExchangeAccountManagerThread = null;
    Thread mEmailAccountManagerThread = null;
    /**
     * Read by the threads' loop conditions: true on screen-on, false on screen-off or destroy; a
     * false value ends the loops at their next check and leaves the remaining entries for a later
     * run.
     */
    boolean mbContinueExchangeThread = false;
    boolean mbContinueEmailThread = false;
    private Context mContext = null;


    public SamsungAccountManager() {
        super("SamsungAccountManager");
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is kept for the threads, which use it after onCreate for the
        // Mmep check and the RpcClient.
        mContext = this.getApplicationContext();
        Jalmelio.Initialize(mContext);
        
        // Register to receive screen on/off events.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenReceiver = new ScreenReceiver();
        // Screen on/off broadcasts reach only receivers registered at runtime like this one.
        this.registerReceiver(mScreenReceiver, filter);
        ALog.i(TAG, "Broadcast receiver registered for screen on/off broadcasts.");
    }

    /**
     * onStart is overridden without calling super, so intents are handled there and never reach
     * this method.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The threads are not interrupted; they finish their current step, leave their loops and
        // still write any changes back to the file.
        mbContinueExchangeThread = false;
        mbContinueEmailThread = false;
        ALog.i(TAG, "onDestroy()");
        this.unregisterReceiver(mScreenReceiver);
        ALog.i(TAG, "Broadcast receiver unregistered for screen on/off broadcasts.");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        boolean bEASInfoFileExists = SamsungAccountTools.getEASInfoFileExists();
        boolean bEmailInfoFileExists = SamsungAccountTools.getEmailInfoFileExists();

        // If neither file exists a stop is requested, but the method goes on; with both flags
        // false below, the only effect is that the continue flags are changed.
        if (!bEASInfoFileExists && !bEmailInfoFileExists) {
            ALog.i(TAG, "EAS info file has been deleted.  No accounts with pending action.  Stopping service.");
            stopSelf();
        }

        //Check for screen state
        boolean screenOn = intent.getBooleanExtra("screen_state", false);
        if (screenOn) {
            ALog.i(TAG, "Screen on.");
            //If screen on and EAS file exists, load thread.
            if (bEASInfoFileExists) {
                mbContinueExchangeThread = true;
                // If a thread is already running, setting the flag above is enough to keep it
                // going.
                if (mExchangeAccountManagerThread == null) {
                    mExchangeAccountManagerThread = new Thread(null, ManageExchangeAccounts);
                    mExchangeAccountManagerThread.start();
                }
            }

            //If screen on and Email file exists, load thread.
            if (bEmailInfoFileExists) {
                mbContinueEmailThread = true;
                if (mEmailAccountManagerThread == null) {
                    mEmailAccountManagerThread = new Thread(null, ManageEmailAccounts);
                    mEmailAccountManagerThread.start();
                }
            }

        } else {
            ALog.i(TAG, "Screen off.");
            // Example: the screen turns off while an entry is being polled; the loop sees false
            // after its current sleep of up to 3 seconds and exits.
            mbContinueExchangeThread = false;
            mbContinueEmailThread = false;
        }

    }

    private Runnable ManageExchangeAccounts = new Runnable() {
            public void run() {
                ALog.i(TAG, "Starting Exchange account management thread.");

                RpcClient rPC = null;

                // RpcClient is bound only when Mmep reports it is installed, and it is unbound
                // when the run ends.
                if (Mmep.getInstalledStatus(mContext)) {
                    ALog.i(TAG, "ManageExchangeAccounts.run() binding");
                    rPC = new RpcClient(mContext);
                    rPC.bind();
                }

                // The file is read again on every run, so results written by an earlier run are
                // picked up.
                mEASData = SamsungAccountTools.readEASInfo();

                if (mEASData.size() > 0) {
                    initSamsungMDM();

                    boolean dataChanged = false;

                    for (int i = 0; i < mEASData.size() && mbContinueExchangeThread; i++) {

                        SamsungEAS sEAS = mEASData.get(i);

                        // An ID of 0 means the entry has not yet been matched to a device account;
                        // it is polled by domain, user and server every 3 seconds until
                        // getAccountId returns something other than -1.
                        if (sEAS.getAccountID() == 0) {
                            while (mbContinueExchangeThread) {
                                long currentID = mEAP.getAccountId(sEAS.getDomain(), sEAS.getUser(), sEAS.getServer());
                                
                                if (currentID != -1) {
                                    ALog.i(TAG, "Account with UUID: " + sEAS.getUUID() + " has been initialized.  Account ID: " + currentID + " will be added to file.");
                                    // Storing the ID means later runs take the recheck branch for
                                    // this entry.
                                    SamsungAccountManager.this.mEASData.get(i).setAccountID(currentID);
                                    dataChanged = true;
                                    break;
                                }

                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    ALog.e(TAG, "Exception: " + e.getMessage());
                                }
                            }

                        } else {
                            // An entry that already has an ID is checked once; -1 means the
                            // account is gone. The slot is nulled rather than removed so the loop
                            // index stays valid.
                            long currentID = SamsungAccountManager.this.mEAP.getAccountId(sEAS.getDomain(), sEAS.getUser(), sEAS.getServer());

                            if (currentID == -1) {
                                ALog.i(TAG, "Account with UUID: " + sEAS.getUUID() + " has been deleted. Entry will be removed from file.");
                                mEASData.set(i, null);
                                dataChanged = true;
                            }
                        }

                    }

                    int index;
                    // Removes every null placeholder one at a time, for example turning [a, null,
                    // b, null] into [a, b].
                    while ((index = mEASData.indexOf(null)) != -1) {
                        ALog.i(TAG, "Removing EAS: Index:" + index);
                        mEASData.remove(index);
                    }

                    // The file is rewritten only when something changed. An empty list deletes the
                    // file, so onStart and requestServiceStart then find no pending work.
                    if (dataChanged) {
                        if (mEASData.isEmpty()) {
                            SamsungAccountTools.deleteEASInfoFile();
                        } else {
                            SamsungAccountTools.writeEASInfoFile(mEASData);
                        }
                    }
                }

                ALog.i(TAG, "Stopping Exchange account management thread.");
                // Clearing the field lets the next screen-on start a fresh thread.
                mExchangeAccountManagerThread = null;
                if (rPC != null) {
                    rPC.unbind();
                }
            }
    };

    /**
     * Same flow as the Exchange thread, except entries are matched by email address, incoming
     * server and incoming protocol, and stored settings are pushed once an ID is found.
     */
    private Runnable ManageEmailAccounts = new Runnable() {
            public void run() {
                ALog.i(TAG, "Starting Email account management thread.");

                RpcClient rPC = null;

                if (Mmep.getInstalledStatus(mContext)) {
                    ALog.i(TAG, "ManageEmailAccounts.run() binding");
                    rPC = new RpcClient(mContext);
                    rPC.bind();
                }

                mEmailData = SamsungAccountTools.readEmailInfo();

                if (mEmailData.size() > 0) {
                    initSamsungMDM();

                    boolean dataChanged = false;

                    for (int i = 0; i < mEmailData.size() && mbContinueEmailThread; i++) {

                        SamsungEmail sEmail = mEmailData.get(i);

                        if (sEmail.getAccountID() == 0) {
                            while (mbContinueEmailThread) {
                                long currentID = mEmailAP.getAccountId(sEmail.getEmailAddress(), sEmail.getIncomingServerAddress(), sEmail.getIncomingProtocol());

                                if (currentID != -1) {
                                    ALog.i(TAG, "Account with UUID: " + sEmail.getUUID() + " has been initialized.  Account ID: " + currentID + " will be added to file.");
                                    SamsungAccountManager.this.mEmailData.get(i).setAccountID(currentID);
                                    dataChanged = true;

                                    // The setters need the account ID, so this runs only after the
                                    // ID is stored; sEmail is the same object as
                                    // mEmailData.get(i), so it already carries the new ID.
                                    updateInitializedEmailAccount(sEmail);
                                    ALog.i(TAG, "Account with UUID: " + sEmail.getUUID() + " has been updated.");

                                    break;
                                }

                                try {
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    ALog.e(TAG, "Exception: " + e.getMessage());
                                }
                            }

                        } else {
                            long currentID = SamsungAccountManager.this.mEmailAP.getAccountId(sEmail.getEmailAddress(), sEmail.getIncomingServerAddress(), sEmail.getIncomingProtocol());

                            if (currentID == -1) {
                                ALog.i(TAG, "Account with UUID: " + sEmail.getUUID() + " has been deleted. Entry will be removed from file.");
                                mEmailData.set(i, null);
                                dataChanged = true;
                            }
                        }

                    }

                    int index;
                    while ((index = mEmailData.indexOf(null)) != -1) {
                        ALog.i(TAG, "Removing Email: Index:" + index);
                        mEmailData.remove(index);
                    }

                    if (dataChanged) {
                        if (mEmailData.isEmpty()) {
                            SamsungAccountTools.deleteEmailInfoFile();
                        } else {
                            SamsungAccountTools.writeEmailInfoFile(mEmailData);
                        }
                    }
                }

                ALog.i(TAG, "Stopping Email account management thread.");
                mEmailAccountManagerThread = null;
                if (rPC != null) {
                    rPC.unbind();
                }
            }
    };

    public static void requestServiceStart(Context context) {
        boolean isSamsungApi;

        // Example: package "com.example.SamsungAgent" lowercases to contain "samsung", so
        // isSamsungApi is true even when Mmep is not required.
        if ((Mmep.isMmepRequired(context) && Mmep.getInstalledStatus(context))
            || context.getPackageName().toLowerCase().contains("samsung")) {
            isSamsungApi = true;
        } else {
            isSamsungApi = false;
        }

        ADevicePolicyManager jalmelioDPM = new ADevicePolicyManager(context.getSystemService(Context.DEVICE_POLICY_SERVICE));

        // All four conditions must hold, including at least one info file; otherwise no start is
        // requested.
        if (isSamsungApi
            && jalmelioDPM.isAdminActive(new ComponentName(context, DeviceAdminController.class))
            && Build.VERSION.SDK_INT >= 14 //Ice Cream Sandwich only
            && (SamsungAccountTools.getEASInfoFileExists() || SamsungAccountTools.getEmailInfoFileExists())) {

            //Check for screen state
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The current screen state goes with the intent, so onStart either starts the threads
            // or keeps them stopped.
            boolean isScreenOn = pm.isScreenOn();

            ALog.i(TAG, "Starting Samsung account manager service.");
            Intent samsungAccountMgrServiceIntent = new Intent(context, SamsungAccountManager.class);
            samsungAccountMgrServiceIntent.putExtra("screen_state", isScreenOn);
            context.startService(samsungAccountMgrServiceIntent);
        }
    }

    /**
     * A new SamsungDevicePolicyManager is built on each call, but only null fields are filled.
     * Both threads call this, so whichever runs first creates the shared policy objects.
     */
    private void initSamsungMDM() {
        SamsungDevicePolicyManager samsungDPM = new SamsungDevicePolicyManager();
        if (mEAP == null) {
            mEAP = samsungDPM.getExchangeAccountPolicy();
        }

        if (mAP == null) {
            mAP = samsungDPM.getApplicationPolicy();
        }

        if (mEmailAP == null) {
            mEmailAP = samsungDPM.getEmailAccountPolicy();
        }        
    }

    /**
     * Applies the stored name, sync interval, path prefixes, default flag, sender name and vibrate
     * mode to the account by its ID. Only the result of the last setter is returned, and the
     * caller ignores it.
     */
    private boolean updateInitializedEmailAccount(SamsungEmail sEmail) {
        mEmailAP.setAccountName(sEmail.getAccountName(), sEmail.getAccountID());
        mEmailAP.setSyncInterval(sEmail.getSyncInterval(), sEmail.getAccountID());
        mEmailAP.setInComingServerPathPrefix(sEmail.getIncomingPathPrefix(), sEmail.getAccountID());
        mEmailAP.setOutGoingServerPathPrefix(sEmail.getOutgoingPathPrefix(), sEmail.getAccountID());
        if (sEmail.isSetAsDefaultAccount()) {
            mEmailAP.setAsDefaultAccount(sEmail.getAccountID());
        }
        mEmailAP.setSenderName(sEmail.getSenderName(), sEmail.getAccountID());
 
        // Any value other than "always", "silent" or "never" keeps these defaults. For example,
        // "silent" gives always=false and silent=true.
        boolean always = true;
        boolean silent = false;

        if (sEmail.getVibrateOnEmail().equals("always")) {
            always = true;
            silent = false;
        } else if (sEmail.getVibrateOnEmail().equals("silent")) {
            always = false;
            silent = true;
        } else if (sEmail.getVibrateOnEmail().equals("never")) {
            always = false;
            silent = false;
        }

        mEmailAP.setAlwaysVibrateOnEmailNotification(always, sEmail.getAccountID());
        return mEmailAP.setSilentVibrateOnEmailNotification(silent, sEmail.getAccountID());
    }

    /**
     * Turns each screen broadcast into a service start so that onStart can start or stop the
     * threads.
     */
    private class ScreenReceiver extends BroadcastReceiver {

        /**
         * Kept between broadcasts; it is set only by the two actions the filter registers.
         */
        private boolean screenOn;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn=false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn=true;
            }

            // The service is already running, so this start goes straight to onStart with the new
            // state.
            Intent i = new Intent(context, SamsungAccountManager.class);
            i.putExtra("screen_state", screenOn);
            context.startService(i);
        }
    }
}
