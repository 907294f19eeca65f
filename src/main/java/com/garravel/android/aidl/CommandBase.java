/*
 * Sends one stored XML command to an agent service through its binder and reports whether the
 * agent accepted it. The binder object is also the lock, so two commands on the same binder never
 * run at once.
 */
package com.garravel.android.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.jalmelio.client.samsung2client.tools.ALog;

public class CommandBase {

	String mCommandXML;
    private static final String TAG = "Nitrodesk";
	{
		mCommandXML = null;
	}

	public CommandBase(String XML) {
		mCommandXML = XML;
	}

	public boolean runCommand(IBinder mBinder) {
		synchronized (mBinder) {
			try {
				IMDMAgentService mService = IMDMAgentService.Stub.asInterface(mBinder);

				ServiceResponse resp = mService.doCommand(mCommandXML);
				if (resp == null) {
                    ALog.d(TAG, "MDM Agent command response : null");
					return false;
				} else {
                    ALog.d(TAG, "MDM Agent command response : " + resp.getResponseCode() + ":" + resp.getResponseMessage());

					// Only response code 0 counts as success; any other code, a null response or a
					// RemoteException gives false.
					if (resp.getResponseCode() == 0) {
                        ALog.d(TAG, "Success");
						return true;
					} else {
						return false;
					}
				}
			} catch (RemoteException e) {
                ALog.d(TAG, "MDM Agent command exception:" + e.getMessage());
			}
		}
		return false;
	}
}
