/*
 * Sends the stored register request to the bound agent service over its binder and reports the
 * outcome through the shared ConditionSignalManager under the "NitrodeskRegistration" signal. On
 * response code 0, runCommand sets the core state to 1, signals SUCCESSFUL and returns true. A
 * null response, any other code or an exception falls through to a FAILED signal and false.
 */
package com.garravel.android.aidl;

import android.os.IBinder;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;

import java.util.NoSuchElementException;

public class CommandRegister extends CommandBase {

    private static final String TAG = "Nitrodesk";

    /**
     * Request passed to doRegister; set only by the constructor.
     */
    RegisterRequest mRequest = null;


	public CommandRegister(RegisterRequest req) {
		super(null);
		mRequest = req;
	}
	
	@Override
	public synchronized boolean runCommand(IBinder mBinder) {

		ConditionSignalManager cs = ConditionSignalManager.getInstance();

		// Holding the binder's lock makes this call wait for any other code that locks the same
		// binder.
		synchronized (mBinder) {
			try {
				
				IMDMAgentService mService = IMDMAgentService.Stub.asInterface(mBinder);
				
				ServiceResponse resp = mService.doRegister(mRequest);
				if (resp == null)
					ALog.d(TAG,"MDM Agent Config response : null");
				else {
					ALog.d(TAG,"MDM Agent Config response : " + resp.getResponseCode() + " : " + resp.getResponseMessage());
					// Only code 0 counts as success; for example, code 3 is only logged and ends
					// in the FAILED signal below.
					if (resp.getResponseCode() == 0) {
						ALog.d(TAG,"Success");
						Core.setNitrodeskState(1);
				        try {
				        	ALog.d(TAG,"Done registering to Nitrodesk... SUCCESFUL");
				        	ALog.d(TAG,"Notifying registration signal");
				        	cs.notifySignal("NitrodeskRegistration",ConditionSignalManager.ResponseCode.SUCCESSFUL);
						} catch (NoSuchElementException e) {
				        	ALog.e(TAG, "Exception: ", e);
						} catch (IllegalArgumentException e) {
				        	ALog.e(TAG, "Exception: ", e);
						}
						return true;
					}
					else {
						ALog.d(TAG,"######## " + resp.getResponseCode() + " " + resp.getResponseMessage());
					}
				}
			} catch (Exception e) {
				ALog.d(TAG,"MDM Agent configuration exception:" + e.getMessage());
			}
			//else failed
	        try {
	        	ALog.d(TAG,"Done registering to Nitrodesk... FAIL");
	        	cs.notifySignal("NitrodeskRegistration",ConditionSignalManager.ResponseCode.FAILED);
			} catch (NoSuchElementException e) {
			}
		}
		return false;
	}

}
