/*
 * Service whose onBind hands out an IJalmelioSession binder. startSession builds a fresh xecInfo,
 * passes it to Core.initializeData with a UIstatusMessenger, fills it from ClientProperties
 * (server address and port, channel, relay farm ID and prefix, user name, password) and runs
 * Core.doSession. It returns true only when Core then reports XS_SESS_SUCCESSFUL. stopSession asks
 * Core to cancel. The base class's shared wake lock is requested in onCreate and onBind and
 * released in onUnbind; the connection settings live in instance fields that each session
 * overwrites.
 */
package com.jalmelio.client.samsung2client;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.jalmelio.client.samsung2client.core.SessionStatus;
import com.jalmelio.client.samsung2client.aidl.IJalmelioSession;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ServerParser;
import com.jalmelio.client.samsung2client.tools.SessionLog;

/**
 * Bound service whose IJalmelioSession binder runs a full client session on request.
 */
public class JalmelioAPI extends JalmelioAPIIntentService {
	private String TAG = "JalmelioAPI";
        
    private String sTmp;
    private String  msConnectionIp;
    private String msConnectionRSfarmID;
    private String msConnectionRSprefix;
    private String msUsername;
    private String msPassword;
    private String msConnectionChannel;
    private int     mnConnectionPort;
    
    public JalmelioAPI() {
        super("JalmelioAPI");
    }

    @Override
    public IBinder onBind(Intent intent) {
        ALog.i(TAG, "onBind");

        // acquireStaticLock acquires only when the lock is not already held, so this call and the
        // one in onCreate leave a single hold.
        acquireStaticLock(this);
        
        return new IJalmelioSession.Stub() {
            // Runs on the caller's Binder thread and returns only after doSession has finished.
            public boolean startSession() throws RemoteException {
            	boolean ret = false;
            	try {
            	    Log.e("------JalmelioAPI------", "startSession()");
                    xecInfo xecData = new xecInfo();
                    Core.initializeData(xecData, new UIstatusMessenger());
                    // Channel ID 0 selects the channel name stored in the preferences.
                    fillXecInfoWithCurrentConfg(xecData, 0);
                    Core.doSession(xecData);
                    if (Core.getSessionStatus() == SessionStatus.XS_SESS_SUCCESSFUL)
                    	ret = true;
		    else
			ret = false;
                } catch (Exception e) {
                    // Any exception is logged and the method returns false.
                    ALog.e(TAG, "Exception: " + e.getMessage());
                    
                } finally {
                	// Runs on success, failure and exception alike.
                	Core.updateLastConnectionInfo();
                }
                
                return ret;
            }
            public void stopSession() throws RemoteException {
                Log.e("------JalmelioAPI------", "stopSession()");
                Core.cancelSession();
            }
        };
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        ALog.i(TAG, "onUnbind");
        
        releaseStaticLock(this);
    
        super.onUnbind(intent);      
        // Returning false asks that onRebind not be called when later clients bind.
        return false;
    }
    
    @Override
    public void onCreate() {
        ALog.i(TAG, "onCreate");
        
        acquireStaticLock(this);
        
        super.onCreate();
        Jalmelio.Initialize(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        ALog.i(TAG, "onDestroy");
        
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        ALog.i(TAG, "Service started.");
    }
    
    /**
     * xecData null leaves everything untouched. nChannelID 0 also loads the configured channel
     * name; any other ID is set alone.
     */
    private void fillXecInfoWithCurrentConfg(xecInfo xecData, int nChannelID)
    {
        if (xecData != null) {
            //Get Server's IP and Port
            try{
                sTmp = ClientProperties.get(getString(R.string.server_ip_pref), getString(R.string.default_server_ip));
                msConnectionIp = sTmp.toLowerCase();
		ServerParser svp = new ServerParser();
		svp.Parse(msConnectionIp);
                mnConnectionPort = svp.getPort();

                xecData.setAddress(msConnectionIp, mnConnectionPort);
            } catch(IllegalArgumentException e) {
                SessionLog.Initialize(Jalmelio.getAppContext());    
                SessionLog.SessionStop(e.getMessage(), false, 0);
            }
            // Two slots, the second always 0; setChannelIDs is told that only 1 is in use.
            int[] cIds = new int[2];
            //Setting channel
            if(nChannelID == 0) {
                cIds[0] = nChannelID;
                msConnectionChannel = ClientProperties.get(getString(R.string.server_channel_pref), getString(R.string.default_server_channel));
                xecData.setChannelName(msConnectionChannel);
            } else {
                cIds[0] = nChannelID;
            }
            cIds[1] = 0;
            xecData.setChannelIDs(cIds, 1);
            msConnectionRSfarmID = ClientProperties.get(getString(R.string.relay_server_farmid_pref), getString(R.string.default_relay_server_farmid));
            xecData.setFarmID(msConnectionRSfarmID);
            msConnectionRSprefix = ClientProperties.get(getString(R.string.relay_server_prefix_pref), getString(R.string.default_relay_server_prefix));
            xecData.setRSPrefix(msConnectionRSprefix);
            //Get User Name and Password.
            msUsername = ClientProperties.get(getString(R.string.server_username_pref), getString(R.string.default_server_username));
            //if user name is masked
            if (msUsername.lastIndexOf("(MASKED)") != -1) {
               // The trailing eight characters, the length of "(MASKED)", are cut off before
               // decryption; "abc(MASKED)" becomes "abc".
               msUsername = SrvrToken.decryptPasswordWithKST(this, msUsername.substring(0, msUsername.length() -  "(MASKED)".length()));
			}

			xecData.setUserName(msUsername);

			// The stored password has no default, so decryptPassword receives null when none is
			// saved.
			msPassword = SrvrToken.decryptPassword(this, ClientProperties.get(getString(R.string.server_password_pref), null));

			xecData.setPassword(msPassword);

        }
    }
}
