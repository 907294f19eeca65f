package com.jalmelio.client.samsung2client.transport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioCronService;
import com.jalmelio.client.samsung2client.CronIntentService;
import com.jalmelio.client.samsung2client.DeviceLocks;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Receives connectivity changes and checks whether an active network is available.
 */
public class NetworkStatus extends BroadcastReceiver {

    private static final String TAG = "Session";

    private static Context mContext = null;

    private static ConnectivityManager mConnMgr = null;

    private static WifiManager mWifiMgr = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both context and intent must be present before the property flag or the connectivity
        // extra is read.
        if ((null != context) && (null != intent)) {
            // if "connect on connectivity" is set, start a session once
            // connectivity is available
            if (ClientProperties.get(
                    context.getString(R.string.cron_connect_on_connectivity),
                    false)) {

                // A true EXTRA_NO_CONNECTIVITY means no network is up. No session starts then, and
                // the flag stays set for a later broadcast.
                if (!intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)){

                    // The lock is taken before startService so it is already held when
                    // JalmelioCronService handles the startSessionExtra request.
                    CronIntentService.acquireStaticLock(context);
                    Intent action = new Intent(context,JalmelioCronService.class);
                    action.putExtra("startSessionExtra",true);
                    context.startService(action);

                    // set cron_connect_on_connectivity to false (only kick
                    // off the session once upon network availability)
                    ClientProperties.set(context.getString(R.string.cron_connect_on_connectivity),false);
                }
                else{
                    ALog.d(TAG, "Heartbeat Connect on Connectivity = True, EXTRA_NO_CONNECTIVITY = True");
                    }
            }
            else{
                ALog.d(TAG, "Heartbeat Connect on Connectivity = False");
                }
        }
        ALog.v(TAG, "Extra NO CONNECTIVITY: " + intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        // Either NetworkInfo extra may be absent, so both are logged with a null fallback.
        NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        NetworkInfo ni2 = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
        ALog.v(TAG, ni != null ? ni.toString() : "NetworkInfo: null");
        ALog.v(TAG, ni2 != null ? ni2.toString() : "NetworkInfo: null");
    }

    /**
     * Method to identify what type of network we have, and that the network is "connectable".
     * Falls back to attempting a wi-fi connection if the active network is not usable.
     * 
     * @return true if there is an active network (normal data connections, synch connections, mms
     *         messages, etc.)
     */
    public static boolean haveActiveNetwork() {
        // This stays false when there is no app context or no ConnectivityManager.
        boolean haveActiveNetwork = false;
        // The statics are refreshed on every call. attemptWifiConnection reads mConnMgr and
        // mWifiMgr as set here, so it must only run after this point.
        mContext = Jalmelio.getAppContext();
        if (mContext == null) {
            ALog.e(TAG, "Jalmelio Context = null");
        } else {
            mConnMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            mWifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

            if (mConnMgr != null) {
                // There are times when getActiveNetworkInfo returns null, so
                // let's make the thread sleep while we try it a few times.
                int activeNetworkTries = 0;
                NetworkInfo ni = null;
                // The loop makes up to 30 reads, sleeping 500 ms before each retry. That is at
                // most 29 sleeps, about 14.5 s, before the Wi-Fi fallback. It blocks the calling
                // thread.
                do {

                    ALog.d(TAG, "Check Active Network: " + activeNetworkTries);
                    try {
                        if (activeNetworkTries > 0) {
                            Thread.sleep(500);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt is logged and swallowed, and polling continues. The
                        // thread's interrupt status has been cleared by the sleep.
                        ALog.e(TAG, "InterruptedException: ", e);
                    }
                    activeNetworkTries++;
                    ni = mConnMgr.getActiveNetworkInfo();

                } while ((ni == null) && (activeNetworkTries < 30));

                ALog.d(
                        TAG,
                        "Check Active Network complete: "
                                + (ni == null ? "Network == NULL" : ("Active Network tries = " + activeNetworkTries)));

                if (ni == null) {
                    ALog.i(TAG, "No Active network (ni==null)");

                    /*
                     * If active n/w is not available check for wi-fi connection
                     * too, maybe it failed to update activenetwork but in fact
                     * it is already connected to wi-fi.
                     */
                    DeviceLocks.acquireWifiLock(mContext);
                    // This fallback can block for up to about 30 more seconds.
                    haveActiveNetwork = attemptWifiConnection();
                } else {
                    int connectionType = ni.getType();
                    ALog.i(TAG, "Active Connection Type: " + connectionType);
                    // The inner if/else has no braces. The following else-if pairs with this outer
                    // type check.
                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                        if (ni.isAvailable() && ni.isConnected()) {
                            haveActiveNetwork = true;
                        } else {
                            /*
                             * If we get to this point we don't have a valid
                             * active network and this should be a mobile
                             * connection.
                             */
                            DeviceLocks.acquireWifiLock(mContext);
                            haveActiveNetwork = attemptWifiConnection();
                        }
                    else if (connectionType == ConnectivityManager.TYPE_WIFI) {
                        // The Wi-Fi lock is taken for a Wi-Fi network whether or not it is
                        // connected. A network that is neither mobile nor Wi-Fi returns false with
                        // no fallback.
                        DeviceLocks.acquireWifiLock(mContext);
                        if (ni.isAvailable() && ni.isConnected()) {
                            haveActiveNetwork = true;
                        } else {
                            /*
                             * If we get to this point we don't have a valid
                             * active network and this should be a wi-fi
                             * connection.
                             */
                            haveActiveNetwork = attemptWifiConnection();
                        }
                    }
                }
            } else {
                ALog.e(TAG, "Connectivity Manager = null");
            }
        }
        return haveActiveNetwork;
    }

    /**
     * The connection test.
     * 
     * @return true if a non-empty response was read.
     */
    private static boolean testWifiConn() {
        boolean success = false;
        // No request is made, and false is returned, when the manager is unset or Wi-Fi is off.
        if ((mWifiMgr != null) && mWifiMgr.isWifiEnabled()) {
            try {
                /*
                 * Try to connect to www.google.com. If success then we know we
                 * have wi-fi connection.
                 */
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpParams httpParameters = httpclient.getParams();
                // The limits are 3 s to connect and 5 s of read inactivity, so a stalled server
                // ends in an exception instead of hanging.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);

                HttpGet httpget = new HttpGet("http://www.google.com");

                HttpResponse response = httpclient.execute(httpget);

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        (response.getEntity().getContent())));
                String responseText = "";
                String newData;
                // Read in the html from the response.
                while ((newData = in.readLine()) != null) {
                    responseText = responseText + newData + "\n";
                }
                // Any non-empty body counts as success. The HTTP status code is not checked.
                success = responseText.length() > 0;
            } catch (Exception e) {
                ALog.e(TAG, "Wifi Connection test failed: " + e.getMessage());
            }
        }
        return success;
    }

    /**
     * Asks the wifi manager to reconnect and waits for the wi-fi network to become connected.
     * 
     * @return True if wi-fi got connected, false otherwise.
     */
    private static boolean attemptWifiConnection() {
        boolean connecting = false;

        ALog.i(TAG, "Wifi Enabled: " + (mWifiMgr != null ? mWifiMgr.isWifiEnabled() : false));
        if ((mWifiMgr != null) && mWifiMgr.isWifiEnabled()) {

            // The reconnect result is only logged. The polling below decides the outcome.
            boolean connectSuccess = mWifiMgr.reconnect();
            ALog.i(TAG, "Reconnect Success: " + connectSuccess);

            // Break out of things early if we've got a WiFi connection.
            int chillPeriod = 30;

            boolean success = false;
            // This polls once per second for up to 30 tries and leaves at the first connected
            // reading, so the worst case is about 30 s.
            for (int i = 0; i < chillPeriod; i++) {

                ALog.i(TAG, "Wait Count (" + i + ")");

                // mConnMgr is not null-checked here. haveActiveNetwork reaches this only after
                // finding it set.
                NetworkInfo cNI = mConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if ((cNI != null) && cNI.isAvailable() && cNI.isConnected()) {
                    ALog.i(TAG, "Wifi is Connectified...");
                    success = true;
                    break;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    ALog.e(TAG, "InterruptedException: " + e.getMessage());
                }
            }
            connecting = success;
        } else {
            ALog.i(TAG, mWifiMgr != null ? "Wifi Disabled" : "WifiManager = null");
        }
        return connecting;
    }

}
