// Stand-in for the RpcService of the Samsung MMEP helper app (package com.Android.SamsungMMEP), another app on the phone.
package com.Android.SamsungMMEP.SamsungMMEP;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The helper's binder, as a run hands it to bindService for the component
 * com.Android.SamsungMMEP/com.Android.SamsungMMEP.SamsungMMEP.RpcService. The helper is
 * platform-signed and holds its own device admin: enabling it needs no user, and once on, the
 * helper reports it with the REPORT_ADMIN_ACTIVE broadcast. With its admin it locks, unlocks and
 * wipes the device through the device policy manager, as the app's own admin would. An upgrade
 * request is recorded; installing the APK and the PACKAGE_REPLACED that follows are the system's
 * part. Every call is recorded, oldest first, in calls().
 */
public class RpcService extends IRpcService.Stub {
	public static final String ACTION_REPORT_ADMIN_ACTIVE = "com.Android.SamsungMMEP.REPORT_ADMIN_ACTIVE";
	public static final String EXTRA_DEVICE_ADMIN = "android.app.extra.DEVICE_ADMIN";

	private final Context mContext;
	private final List<String> mCalls = new ArrayList<String>();
	private boolean mAdminActive = false;

	public RpcService(Context context) {
		mContext = context;
	}

	public synchronized List<String> calls() {
		return new ArrayList<String>(mCalls);
	}

	private synchronized void record(String call) {
		mCalls.add(call);
	}

	private DevicePolicyManager dpm() {
		return (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
	}

	public synchronized boolean MmepAdmin_IsAdminActive() {
		record("MmepAdmin_IsAdminActive");
		return mAdminActive;
	}

	public void MmepAdmin_EnableAdmin() {
		record("MmepAdmin_EnableAdmin");
		synchronized (this) {
			mAdminActive = true;
		}
		Intent report = new Intent(ACTION_REPORT_ADMIN_ACTIVE);
		report.putExtra(EXTRA_DEVICE_ADMIN, true);
		mContext.sendBroadcast(report);
	}

	public void MmepAdmin_WipeAllData() {
		record("MmepAdmin_WipeAllData");
		if (mAdminActive)
			dpm().wipeData(0);
	}

	/** Locks the screen behind a new password nobody knows, until the server unlocks it. */
	public void MmepAdmin_DeviceLock() {
		record("MmepAdmin_DeviceLock");
		if (mAdminActive) {
			dpm().lockNow();
			dpm().resetPassword(java.util.UUID.randomUUID().toString(), 0);
		}
	}

	/** Drops the device password. */
	public void MmepAdmin_DeviceUnlock() {
		record("MmepAdmin_DeviceUnlock");
		if (mAdminActive)
			dpm().resetPassword("", 0);
	}

	/** Locks the screen; the user's own password opens it. */
	public void MmepAdmin_UserLock() {
		record("MmepAdmin_UserLock");
		if (mAdminActive)
			dpm().lockNow();
	}

	public void AUpdate_Upgrade(String destApkPath, String callerPackageName) {
		record("AUpdate_Upgrade " + destApkPath + " " + callerPackageName);
	}
}
