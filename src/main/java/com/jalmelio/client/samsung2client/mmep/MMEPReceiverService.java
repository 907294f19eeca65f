/*
 * Handles intents forwarded by the MMEP receivers, one at a time on the IntentService worker
 * thread. After Jalmelio is initialized, a package-added intent reports the install and enables
 * admin when the MMEP package appears; a replace of this app resets the listing revision and
 * relaunches it; an admin-active report starts a session with the saved channel and transmitter
 * unless an upgrade is pending; and the import-policies action restores the exported policy. The
 * action checks are separate ifs, so each intent is tested against all of them.
 */
package com.jalmelio.client.samsung2client.mmep;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioSessionThread;
import com.jalmelio.client.samsung2client.EsdApkProcessor;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.samsung.SamsungAccountManager;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;

public class MMEPReceiverService extends IntentService {

	private static final String TAG = "MMEP";
	private static final String EXTRA_DEVICE_ADMIN = "android.app.extra.DEVICE_ADMIN";
	public static final String ACTION_IMPORT_POLICIES = "com.Android.MMEP.IMPORT_POLICIES";
	private static final String ACTION_REPORT_ADMIN_ACTIVE = "com.Android.SamsungMMEP.REPORT_ADMIN_ACTIVE";
	
	public MMEPReceiverService() {
		super("MMEPReceiverService");
	}

	@Override
	protected void onHandleIntent( Intent intent)
	{
		String whatHappened = intent.getAction();
		String data = intent.getDataString();

		Context ctx = this.getApplicationContext();
		// init
		Jalmelio.Initialize(ctx);

		ALog.i(TAG, "MMEPReceiverService Action: " + whatHappened + " Data:"
				+ data);

		if (Intent.ACTION_PACKAGE_ADDED.equals(whatHappened)) {
			ALog.i(TAG, "Package added: " + data);
			// report the installed package
			String[] saArgs = data.split(":");
			if (saArgs != null && saArgs.length >= 2) {
				EsdApkProcessor.installComplete(ctx, saArgs[1]);
			}
			// MMEP package installed: enable admin
			String mmepName = Mmep.GetPackageName(ctx);
			if (mmepName != null && mmepName.length() > 0) {
				// A case-insensitive substring test on the whole data string, so any package name
				// containing the MMEP name also matches.
				if (data.toLowerCase().contains(mmepName.toLowerCase())) {
					Mmep.enableAdmin(ctx);
				}
			}
		} else if (Intent.ACTION_PACKAGE_REPLACED.equals(whatHappened)) {
			String[] saArgs = data.split(":");

			if (saArgs != null && saArgs.length >= 2) {
				ALog.i(TAG, "Package replaced: " + saArgs[1]);
				// are we the one being replaced?
				if (ctx.getPackageName().equalsIgnoreCase(saArgs[1])) {
					// relaunch
					ALog.i(TAG, "We've been replaced...launching.");
					// need to init so we have access to properties
					ClientProperties.Initialize(ctx);
					ClientProperties.set("platform_listing_rev", Integer.toString(0));
					try {
						// getLaunchIntentForPackage returns null for a package with no launcher
						// activity; addFlags then throws, and the catch logs it and skips the
						// launch.
						Intent launch = ctx.getPackageManager()
								.getLaunchIntentForPackage(saArgs[1]);
						// Needed because the activity is started from a service context rather
						// than an activity.
						launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ctx.startActivity(launch);
					} catch (Exception e) {
						ALog.i(TAG, "Exception: " + e.getMessage());
					}
				}
				
			}
		}

		
	/* 
	 * 	Action is ACTION_REPORT_ADMIN_ACTIVE 
	 *  -- device admin was activated. Start a session
	 *  unless an upgrade is pending.
	 */
		if (ACTION_REPORT_ADMIN_ACTIVE.equalsIgnoreCase(intent.getAction())) {
			ALog.i(TAG, "MMEP Admin enabled.");
			// A missing extra reads as false, so no session starts.
			boolean active = intent.getBooleanExtra(EXTRA_DEVICE_ADMIN, false);
			// don't start the session if an upgrade is pending
			if (active && !Mmep.checkForUpgrade(ctx)) {
				ALog.i(TAG, "No upgrade.  Starting session.");

				SamsungAccountManager.requestServiceStart(ctx);
				try {
					ADevicePolicyManager mDPM = new ADevicePolicyManager(
							ctx.getSystemService(Context.DEVICE_POLICY_SERVICE));

					if (mDPM.isSupported()) {
						ComponentName mDeviceAdminController = new ComponentName(
								ctx, DeviceAdminController.class);
						// The session starts only if DeviceAdminController is an active admin on
						// this device.
						if (mDPM.isAdminActive(mDeviceAdminController)) {
						
							// start a session with the saved channel and transmitter
	
							ClientProperties.Initialize(ctx);
							
							// The channel defaults to 0; a missing transmitter ID selects the
							// constructor without one.
							int iChannelID = ClientProperties.get(
									"MMEPChannelID", 0);
							String sTransID = ClientProperties.get(
									"MMEPTransmitterID",
									null);
							JalmelioSessionThread jalmelioSessionThread;
							if (sTransID != null) {
								jalmelioSessionThread = new JalmelioSessionThread(ctx,
										iChannelID, sTransID);
							} else {
								jalmelioSessionThread = new JalmelioSessionThread(ctx,
										iChannelID);
							}
							jalmelioSessionThread.start();
							// The saved IDs are removed after start so a later admin-active report
							// does not reuse them.
							ClientProperties.remove("MMEPChannelID",
									"MMEPTransmitterID");
						}
					}
				} catch (Exception e) {
					ALog.e(TAG, "MMEPAdminReceiver onReceive: ", e);
				}
			}
		}
	
		if (ACTION_IMPORT_POLICIES.equalsIgnoreCase(intent.getAction()))
		{
			// Restores the flag written by exportPolicies and deletes its file; the result is
			// ignored.
			new JalmelioUpgradeManager().importPolicies(ctx);
		}

	}

}
