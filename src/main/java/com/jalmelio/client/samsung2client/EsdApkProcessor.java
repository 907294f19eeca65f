/*
 * Queues APK file paths, installs them one at a time, and after each install decides whether to
 * retry the file or delete it. Two static queues are fed by setFileName and setFileNameMMEP, and
 * the MMEP queue always drains first. launchService drains them by sending this IntentService an
 * APK_PROCESS intent for one file and setting mInstallPending, which blocks any further dispatch.
 * onHandleIntent compares the archive's version with the installed one, then posts a notification,
 * calls installPackage, or deletes the file. installPackage starts a background policy install or
 * the system installer and arms a timer. installComplete, called by that timer or from outside
 * with a package name, releases the pending state and dispatches the next file; all of this state
 * is static and shared across the service thread, timer threads and callers.
 */
package com.jalmelio.client.samsung2client;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.samsung.SamsungApplicationPolicy;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ANotify;
import com.jalmelio.client.samsung2client.tools.os.OSFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EsdApkProcessor extends IntentService {
	public static final String  APK_PROCESS = "com.jalmelio.client.samsung2client.apk.intent.process";
	public static final String  APK_INSTALL = "com.jalmelio.client.samsung2client.apk.intent.install";
	public static final String  APK_INSTALL_CHECK = "com.jalmelio.client.samsung2client.apk.intent.install_check";
	
	public static final String MMEP_PACKAGE_NAME = "com.Android.SamsungMMEP";
	
	public static final String  APK_EXTRA_ID = "com.jalmelio.client.samsung2client.apk.extra.id";
	public static final String  APK_EXTRA_MMEP = "com.jalmelio.client.samsung2client.apk.extra.notify";
	public static final String  APK_EXTRA_FILE = "com.jalmelio.client.samsung2client.apk.extra.filename";
	
	private static final int APK_NOTIFY_ID = 36932;	
	static final String TAG = "ESD";
	
	/**
	 * Context used by the no-argument launchService and by the install timer; only
	 * launchService(Context) sets it, so that must run before any path that reaches
	 * launchService() or InstallTimer.
	 */
	private static Context mCtx = null;
	private static boolean mClientUpdatePending = false;
	private static final int mNotifyIdBase = 34857;
	/**
	 * Next id for per-APK notifications; notifyUpdate(Context,String,String) cycles it so that
	 * only ids mNotifyIdBase+1 through mNotifyIdBase+21 are used.
	 */
	private static int mNotifyId = mNotifyIdBase;
	/**
	 * Pending file paths; the contains checks in the setters keep each path at most once per
	 * queue, and entries are removed when dispatched.
	 */
	private static ArrayList<String> mApkFiles = new ArrayList<String>();
	private static ArrayList<String> mApkFilesMMEP = new ArrayList<String>();
	
	/**
	 * True from the moment launchService dispatches a file until installComplete or the failure
	 * path in onHandleIntent clears it; while it is true, launchService does nothing.
	 */
	private static boolean mInstallPending = false;
	/**
	 * Path of the dispatched file, which installComplete re-queues or deletes.
	 */
	private static String mPendingAPK = "";
	/**
	 * Package name read from the archive being processed; InstallTimer reports it to
	 * installComplete so the name match there succeeds.
	 */
	private static String mPendingPackage = "";
	/**
	 * Records which queue the pending file came from, so a retry goes back to the same queue.
	 */
	private static boolean mMmepPending = false;
	/**
	 * Only the most recently created timer is held here; installComplete cancels it once the
	 * expected package reports.
	 */
	private static Timer mTimer = null;
	/**
	 * Path actually handed to installPackage (possibly the sdcard copy); installComplete reads it
	 * to learn which package name to wait for.
	 */
	private static String apkFile = "";
	
	// Constructor
	public EsdApkProcessor()
	{
		super("EsdApkProcessor");
	}
	
	private static void log(String szLog)
	{
		ALog.i(TAG, szLog);
	}
	
	public static void setUpdate(boolean Update)
	{
		mClientUpdatePending = Update;
	}
	
	public static boolean getUpdate()
	{
		return mClientUpdatePending;
	}
	
	/**
	 * Only enqueues the path; processing starts when launchService is called.
	 */
	public static void setFileName(String name)
	{
		if (!mApkFiles.contains(name))
			mApkFiles.add(name);
	}

	public static void setFileNameMMEP(String name)
	{
		if (!mApkFilesMMEP.contains(name))
			mApkFilesMMEP.add(name);
	}
	
	/**
	 * Reads the expected package from the archive at apkFile and acts only if Package matches it
	 * ignoring case; any other name changes nothing, so the queue stays blocked until the matching
	 * report or the timer. It then re-runs installPackageCheck: if the archive is still newer than
	 * what is installed, the install did not take effect and mPendingAPK is re-queued; otherwise
	 * both files are deleted.
	 */
	public static void installComplete(Context context, String Package)
	{
		log("Install Completed: " + Package);
		if (mInstallPending && mPendingAPK != null && mPendingAPK.length() > 0 )
		{
			try
			{
				File apkPendingFile = new File(mPendingAPK);
				File apk = new File(apkFile);
				PackageInfo info = getPackageArchiveInfo(context, apk.getAbsolutePath());
				
				// An unreadable or already deleted archive cannot be matched, so the pending state
				// is released and the next file dispatched.
				if (info == null)
				{
					// Re-launch in case there are queued up requests.
					mPendingAPK = "";
					mInstallPending = false;
					launchService(context);
					return;
				}
				
				log("Waiting for: " + info.packageName);
				
				if (info.packageName.equalsIgnoreCase(Package))
				{
					// Stops the timeout so it does not report the same install a second time.
					if (mTimer != null)
						mTimer.cancel();
		
					if (installPackageCheck(context, info))
					{
						// Install requires a re-attempt
						log("Re-attempting install...");
						if (mMmepPending)
							setFileNameMMEP(mPendingAPK);
						else
							setFileName(mPendingAPK);
					}
					else
					{
						// APK no longer needed
						log ("No need to re-attempt.");
						// apk is the path that was installed (possibly the sdcard copy) and
						// apkPendingFile is the queued original; both are removed.
						apk.delete();
						apkPendingFile.delete();
					}
					// Re-launch in case there are queued up requests.
					mPendingAPK = "";
					mInstallPending = false;
					launchService(context);
				}
			}
			catch (Exception ex)
			{
				log("installComplete exception: " + ex.getMessage());
			}
		}
	}
	
	/**
	 * Dispatches at most one file: each loop takes the first element, removes it and breaks
	 * immediately, so the list is never iterated after the removal. The plain queue is served only
	 * when the MMEP queue is empty.
	 */
	private static void launchService()
	{	
		if (!mInstallPending && !mApkFilesMMEP.isEmpty()) 
		{          
			 for (String fileName : mApkFilesMMEP)
			 {
				mInstallPending = true;
				mMmepPending = true;
				mPendingAPK = fileName;
				Intent apkIntent = new Intent(mCtx, EsdApkProcessor.class);
				
				apkIntent.putExtra(EsdApkProcessor.APK_EXTRA_FILE, mPendingAPK);
				// "Y" makes onHandleIntent install this file directly; "N" files get a
				// notification and wait for a tap.
				apkIntent.putExtra(EsdApkProcessor.APK_EXTRA_MMEP, "Y");
				apkIntent.setAction(EsdApkProcessor.APK_PROCESS);
				mApkFilesMMEP.remove(fileName);
				mCtx.startService(apkIntent);
				break;
			 }
		}
		else if (!mInstallPending && !mApkFiles.isEmpty()) 
		{          
			 for (String fileName : mApkFiles)
			 {
				 mPendingAPK = fileName;
				 mMmepPending = false;
				 //Launch APK service
				 Intent apkIntent = new Intent(mCtx, EsdApkProcessor.class);
				 
				 apkIntent.putExtra(EsdApkProcessor.APK_EXTRA_FILE, mPendingAPK);
				 apkIntent.putExtra(EsdApkProcessor.APK_EXTRA_MMEP, "N");
				 apkIntent.setAction(EsdApkProcessor.APK_PROCESS);
				 mApkFiles.remove(fileName);
				 mInstallPending = true;
				 mCtx.startService(apkIntent);
				 break;
			}
		 }
	}
	
	/**
	 * Stores the context for later use from timer threads and the no-argument overload.
	 */
	public static void launchService(Context context)
	{
		mCtx = context;
		launchService();
	}
	
	/**
	 * Opens the system installer for the file without waiting for the result; NEW_TASK is needed
	 * because it starts from a service context. The outcome arrives later through installComplete
	 * or the timer.
	 */
	private void installPackagePkgMgr(Context context, String fileName)
	{
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
		startActivity(installIntent);
		
	}
	
	/**
	 * Runs on the timer thread when no completion report came in time; reporting mPendingPackage
	 * as complete makes installComplete advance the queue anyway.
	 */
	private void InstallTimer()
	{
		log("Install Timer Fired!!");

		installComplete(mCtx, mPendingPackage);
	}
	/**
	 * Installs in the background only when this app's package name contains "samsung" and either
	 * the application policy reports itself supported or Mmep.getInstalledStatus is true;
	 * otherwise it opens the system installer. The timeout is 10 000 ms for the background path
	 * and 10 000 × 2 = 20 000 ms for the installer. If ApkInstallThread later falls back to the
	 * installer, the 10 000 ms timeout still applies.
	 */
	private void installPackage(Context context, String fileName)
	{
		boolean installViaPkgMgr = true;
		
		if (context.getPackageName().toLowerCase().contains("samsung"))
		{
			// Samsung MDM API
			SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
			if (mDPM != null)
			{
				SamsungApplicationPolicy mAP = mDPM.getApplicationPolicy();
				// Install in the background if the application policy is supported or SamsungMMEP is installed
				if ( (mAP != null && mAP.isSupported()) || Mmep.getInstalledStatus(context)) // SAFE
				{
					installViaPkgMgr = false;
					ApkInstallThread  installThread = new ApkInstallThread (context, fileName);
					installThread.start();
				}
			}
		}
		
		if (installViaPkgMgr)
			installPackagePkgMgr(context, fileName);
		
		apkFile = fileName;
		mTimer = new Timer();
		
		// Give installs through the package manager some more time
		int time = 10 * 1000;
		if (installViaPkgMgr)
			time *= 2;

		mTimer.schedule(new TimerTask()
							{public void run() {EsdApkProcessor.this.InstallTimer();}}, time);
	}
	
	/**
	 * Tries the policy's uninstallApplication first; in the else branch the policy is fetched
	 * again and used only if Mmep is installed and that second policy reports itself supported. An
	 * exception from uninstallApplication leaves bViaPkgMgr true, so the system uninstall dialog
	 * is shown instead.
	 */
	public void uninstallPackage(Context context, String PackageName)
	{
		boolean bViaPkgMgr = true;
		
		log("Uninstalling Package: " + PackageName);
		if (context.getPackageName().toLowerCase().contains("samsung"))
		{
			try
			{
				// Samsung MDM API
				SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
				if (mDPM != null)
				{
					SamsungApplicationPolicy mAP = mDPM.getApplicationPolicy();
					if (mAP != null && mAP.isSupported()) // SAFE
					{
						mAP.uninstallApplication(PackageName, false);
						bViaPkgMgr = false;
					}
					else
					{
						SamsungApplicationPolicy mAP1 = mDPM.getApplicationPolicy();
						if (Mmep.getInstalledStatus(context)) // KNOX
						{
							if (mAP1 != null && mAP1.isSupported())
							{
								mAP1.uninstallApplication(PackageName, false);
								bViaPkgMgr = false;
							}
						}
					}
				}
			}
			catch (Exception ex) {}
		}
		
		if (bViaPkgMgr)
		{	
			// The "package:" URI names the target package for ACTION_DELETE.
			Uri packageUri = Uri.parse("package:" + PackageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
	}
	
	/**
	 * Posts one notification under the fixed APK_NOTIFY_ID, so repeated calls replace it rather
	 * than stacking. It carries the "launch" entry that onHandleIntent checks for; a null archive
	 * info throws inside the try block and is only logged.
	 */
	private static void notifyUpdate(Context ctx, String apkFile)
	{
		PackageInfo info = getPackageArchiveInfo(ctx, apkFile);
		try
		{
			if (info.packageName.length() > 0)
				ANotify.statusNotification(ctx, EsdApkProcessor.class, ctx.getString(R.string.apk_notify_ticker), ctx.getString(R.string.apk_notify_title), info.packageName, new ArrayList<String>(Arrays.asList(new String[]{"launch"})), APK_NOTIFY_ID, true);
		}
		catch (Exception err)
		{
			ALog.e(TAG,"notifyUpdate: ",err);
		}
	}
	
	
	/**
	 * Posts one notification per APK; tapping it sends APK_INSTALL with the file path and the
	 * notification id as a string, so onHandleIntent can cancel that exact notification.
	 */
	private void notifyUpdate(Context context, String apkName, String packageName)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		int icon = R.drawable.jalmelio64x64;
		CharSequence tickerText = getString(R.string.apk_notify_ticker);
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags = -1;
		CharSequence contentTitle = getString(R.string.apk_notify_title);
		CharSequence contentText = packageName;
		
		mNotifyId++;
		int notifyID = mNotifyId;
		// Example: when mNotifyId reaches mNotifyIdBase+21, that id is still used, and the counter
		// resets so the next call uses mNotifyIdBase+1 again.
		if (mNotifyId - mNotifyIdBase > 20)
			mNotifyId = mNotifyIdBase;	
		Intent notificationIntent = new Intent(context, EsdApkProcessor.class);
		notificationIntent.putExtra(EsdApkProcessor.APK_EXTRA_FILE, apkName);
		notificationIntent.setAction(EsdApkProcessor.APK_INSTALL);
		
		notificationIntent.putExtra(EsdApkProcessor.APK_EXTRA_ID, Integer.toString(notifyID));
		// Using notifyID as the request code keeps the pending intents distinct, so each
		// notification keeps its own file extra.
		PendingIntent contentIntent = PendingIntent.getService(context, notifyID, notificationIntent, 0);
		
		
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		mNotificationManager.notify( notifyID,  notification);
	}
	
	/**
	 * Returns null when there is no PackageManager or the archive cannot be parsed; every caller
	 * treats null as a failed check.
	 */
	private static PackageInfo getPackageArchiveInfo(Context context, String fileName)
	{
		PackageInfo retVal = null;
		
		PackageManager pkMan = context.getPackageManager();
		if (pkMan != null)
		{
			File apkFile = new File(fileName);
			retVal = pkMan.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
		}
		
		return retVal;
	}
	
	/**
	 * Compares dotted versions part by part over the shorter length. The first larger part gives
	 * true; the first smaller or non-numeric part gives false. If all compared parts are equal,
	 * the result is true only when newVer has more parts. Examples: "2.10" vs "2.9" gives true,
	 * "1.2.1" vs "1.2" gives true, "1.2" vs "1.2.1" gives false, and "1.a" vs "1.0" gives false.
	 */
	public static boolean versionCheck(String newVer, String oldVer)
	{
		boolean retVal = false;
		
		if (newVer == null || newVer.length() == 0)
			retVal = false;
		else
			if (oldVer == null || oldVer.length() == 0)
				retVal = true; // No current version
			else
			{
				String[] ver1 = newVer.split("\\.");
				String[] ver2 = oldVer.split("\\.");
				if ( ver1 != null && ver2 != null && ver1.length > 0 && ver2.length > 0 )
				{
					boolean same = true;
					for (int x = 0 ; x < ver1.length ; x++)
					{
						// Stops once oldVer has no part at this index; the length check after the
						// loop handles the extra parts.
						if (x + 1 > ver2.length )
							break;
						
						try
						{
							if (Integer.parseInt(ver1[x]) > Integer.parseInt(ver2[x]) )
							{
								retVal = true;
								same = false;
								break;
							}
							else if (Integer.parseInt(ver1[x]) != Integer.parseInt(ver2[x]) )
							{
								same = false;
								break;
							}
						}
						catch( NumberFormatException e)
						{
							same = false;
							break;
						}
					}
					
					if (same && ver1.length > ver2.length)
						retVal = true;
				}
			}
		return retVal;
	}
	
	/**
	 * Scans every installed package comparing names case-insensitively; any exception, such as a
	 * null PkgName, yields false.
	 */
	public static boolean isPackageInstalled(Context ctx, String PkgName)
	{
		boolean installed = false;
		try
		{
		    PackageManager pkMan = ctx.getPackageManager();
			if (pkMan != null)
			{
				List<PackageInfo> pkInfo = pkMan.getInstalledPackages(0);
				for (PackageInfo  pk: pkInfo)
				{
					if (pk.packageName.toLowerCase().equals(PkgName.toLowerCase()))
					{
						installed = true;
						break;
					}
				}
			}
		}
		catch(Exception ex) {}
	
		return installed;
	}
	
	/**
	 * Returns true only when the archive is newer than the installed package; it logs about
	 * deletion but leaves the actual deletion to the caller.
	 */
	private static boolean installPackageCheck(Context context, PackageInfo pkInfo)
	{
		boolean retVal = false;
		PackageManager pkMan = context.getPackageManager();
		if (pkMan != null)
		{
			if (pkInfo != null)
			{
				int newVersion = 0;
				int currentVersion = 0;
				
				log("Package name: " + pkInfo.packageName);
				
				// For this app's own package, versionName strings are compared with versionCheck,
				// and the result is encoded as newVersion 1 against currentVersion 0 so the shared
				// comparison below works.
				if (pkInfo.packageName.toLowerCase().contains("jalmelio") && (pkInfo.packageName.toLowerCase().equals(context.getPackageName().toLowerCase())))
				{
					log("APK new version name: " + pkInfo.versionName);
					String currentVersionName = ""; 
					try
					{
						currentVersionName = pkMan.getPackageInfo(pkInfo.packageName, 0).versionName; 
					}
					catch(PackageManager.NameNotFoundException nnfe) {}
					
					log("APK current version name: " + currentVersionName); 
					if (versionCheck(pkInfo.versionName, currentVersionName))
						newVersion = 1;
				}
				else
				{
					newVersion = pkInfo.versionCode;
					
					try
					{
						// If the package is not installed, currentVersion stays 0, so any archive
						// with versionCode above 0 counts as newer.
						currentVersion = pkMan.getPackageInfo(pkInfo.packageName, 0).versionCode;
					}
					catch (PackageManager.NameNotFoundException nnfe) {}
				}
				
				log("APK new version code: " + newVersion);
				log("APK current version code: " + currentVersion);
	
				if (currentVersion < newVersion)
					retVal = true;
				else
				{
					log("Current package already up to date.  Deleting file.");
				}
			}
			else
				log("Failed to get package information.  Deleting file.");
		}
		
		return retVal;
	}
	
	/**
	 * Handles three cases: a notification tap carrying "launch" resumes the queue; APK_PROCESS
	 * checks and installs or defers one queued file; APK_INSTALL and APK_INSTALL_CHECK re-verify a
	 * file named by a notification or a monitor.
	 */
	@Override
	final public void onHandleIntent(Intent intent)
	{
		String fileName = intent.getStringExtra(EsdApkProcessor.APK_EXTRA_FILE);

		// A tap on the update notification asks to launch the app and process the queued requests
		ArrayList<String> extras = intent.getStringArrayListExtra("NotificationExtra");
		if (extras != null && extras.contains("launch"))
		{
			// Bring the app to the foreground first, then process the queue
			if (!Jalmelio.InForeground())
			{
				Intent i = new Intent(this, Jalmelio.class);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(i);
			    // Gives the launched activity 2000 ms to come up before the queue is processed;
			    // the no-argument launchService relies on mCtx having been set earlier.
			    mTimer = new Timer();	    
				mTimer.schedule(new TimerTask()
									{public void run() {EsdApkProcessor.launchService();}}, 2000);
			}
			else
				launchService();
		}
		else if (fileName != null && fileName.length() != 0)
		{
			String mmepOption = intent.getStringExtra(EsdApkProcessor.APK_EXTRA_MMEP);
			boolean mmepApk = false;
			if (mmepOption != null && mmepOption.equals("Y"))
				mmepApk = true;
			
			Context context = getApplication().getApplicationContext();
			
			if (intent.getAction().equals(EsdApkProcessor.APK_PROCESS))
			{
				boolean installCompleted = true;
				log("Processing APK: " + fileName);
	
				File apkFile = new File(fileName);
				PackageInfo info = getPackageArchiveInfo(context, apkFile.getAbsolutePath());
				
				// Saved so that InstallTimer, or the failure path below, reports a name that
				// installComplete can match.
				if (info != null)
					mPendingPackage = info.packageName;
				else
					mPendingPackage = "";
				
				if (installPackageCheck(context, info))
				{
					if (!Jalmelio.InForeground())
					{
						// With the app in the background, the file is put back in its queue and
						// the pending flag is cleared; the tap on the notification resumes
						// processing later.
						mInstallPending = false;
						if (mmepApk)
							EsdApkProcessor.setFileNameMMEP(fileName);
						else
							EsdApkProcessor.setFileName(fileName);
						notifyUpdate(context, fileName);
						return;
					}
					else
					{
						//Copy APK to root of sdcard
						String dest = OSFile.sdcardDirectoryPath() + "/" + OSFile.parseFname(apkFile.getAbsolutePath());
						if (!apkFile.getAbsolutePath().toLowerCase().equals(dest.toLowerCase()))
						{
							try
							{
								OSFile.copyFile(apkFile.getAbsolutePath(), dest, false);
							}
							catch (Exception ex)
							{
								log(": Exception :" + ex.getMessage());
								dest = "";
							}
						}
						
						if (dest != null && dest.length() > 0)
						{
							if (!mmepApk)
							{
								// Leaves the install to a tap on the per-file notification;
								// installCompleted stays true, so the block below releases the
								// queue right away.
								notifyUpdate(context, dest, info.packageName);
							}
							else 
							{
								// The original is no longer needed once the copy exists, because
								// only dest is installed.
								if (!apkFile.getAbsolutePath().toLowerCase().equals(dest.toLowerCase()))
									apkFile.delete();
									
								Mmep.setApkFile(dest);
								log("Installing MMEP APK: " + dest);
								installPackage(context, dest);
								// Keeps the queue blocked until installComplete is called by the
								// timer or from outside.
								installCompleted = false;
							}
						}
					}
				}
				else
				{
					log("APK version check failed. Deleting file");
					apkFile.delete();
				}
				
				if (installCompleted)
				{
					log("Install failed.  Starting next request");
					if (mPendingPackage != null && mPendingPackage.length() > 0 )
					{
						// Reaches installComplete with the archive's own package name, so its name
						// check can match.
						installComplete(context, mPendingPackage);
					}
					else
					{
						// Re-launch in case there are queued up requests.
						mPendingAPK = "";
						mInstallPending = false;
						launchService();
					}
				}
			}
			else if (intent.getAction().equals(EsdApkProcessor.APK_INSTALL) || intent.getAction().equals(EsdApkProcessor.APK_INSTALL_CHECK))
			{
				// APK_INSTALL comes from a notification tap and APK_INSTALL_CHECK from
				// ApkInstallStatusMonitor; both require the id extra to be a decimal integer
				// string. A file that is no longer newer has its notification cancelled and is
				// deleted, and only APK_INSTALL goes on to install.
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				String notifyID = intent.getStringExtra(EsdApkProcessor.APK_EXTRA_ID);
				File apkFile = new File(fileName);
				PackageInfo info = getPackageArchiveInfo(context, apkFile.getAbsolutePath());
				if (!installPackageCheck(context, info)) 
				{
					nm.cancel(Integer.parseInt(notifyID));
					apkFile.delete();
				}
				else 
				{
					if (intent.getAction().equals(EsdApkProcessor.APK_INSTALL))
					{
						log("Installing APK: " + fileName);
					
						installPackage(context, fileName);
					}
				}
			}
		}
	}
	
	/**
	 * Handler that, after a delay, sends this service an APK_INSTALL_CHECK for a file. The
	 * message's what value is the numeric id, so each id has its own slot in the message queue.
	 */
	public class ApkInstallStatusMonitor extends Handler
	{
		public static final String FILE_KEY = "ApkFileName";
		public static final String FILE_ID = "NotifyId";
		
		public void handleMessage(Message msg)
		{
			Context context = getApplication().getApplicationContext();
			
			Bundle data = msg.getData();
			String fileName = data.getString(FILE_KEY);
			String id = data.getString(FILE_ID);
			
			Intent apkIntent = new Intent(context, EsdApkProcessor.class);
			apkIntent.putExtra(EsdApkProcessor.APK_EXTRA_FILE, fileName);
			apkIntent.putExtra(EsdApkProcessor.APK_EXTRA_ID, id);
			apkIntent.setAction(EsdApkProcessor.APK_INSTALL_CHECK);
			context.startService(apkIntent);
		}
		
		/**
		 * Removing earlier messages with the same id first leaves at most one scheduled check per
		 * id; Integer.parseInt requires id to be a decimal integer string.
		 */
		public void monitor(long checkDelay, String apkFile, String id)
		{
			removeMessages(Integer.parseInt(id));
			Message mess = obtainMessage(Integer.parseInt(id));
			
			if (mess != null && apkFile.length() > 0 && id.length() > 0)
			{
				 Bundle data = new Bundle();
				 data.putString(FILE_KEY, apkFile);
				 data.putString(FILE_ID, id);
				 mess.setData(data);
				 
				 sendMessageDelayed(mess, checkDelay);
			}
		}
		
		/**
		 * Drops any scheduled check for that id; id must parse as an integer.
		 */
		public void cancel(String id)
		{
			removeMessages(Integer.parseInt(id));
		}
	}
	
	/**
	 * Runs the policy install off the service thread. Its own mCtx field shadows the static one in
	 * the outer class.
	 */
	public class ApkInstallThread extends Thread
	{
		private Context mCtx = null;
		private String mApkFile;
		
		
		public ApkInstallThread(Context Ctx, String Apk)
		{
			mCtx = Ctx;
			mApkFile = Apk;
		}
		
		public void run()
		{
			try
			{
				boolean installViaPkgMgr = true;

	            if (mCtx.getPackageName().toLowerCase().contains("samsung"))
				{
					// Samsung MDM API
					SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
					if (mDPM != null)
					{
						SamsungApplicationPolicy mAP = mDPM.getApplicationPolicy();
						// Check if ready to use SAFE
						if ( mAP != null && mAP.isSupported()) 
						{
							// Enables installation for MMEP_PACKAGE_NAME and whitelists it before
							// any install is attempted through the policy.
							mAP.setApplicationInstallationEnabled(MMEP_PACKAGE_NAME);
							mAP.addAppPackageNameToWhiteList(MMEP_PACKAGE_NAME);
						}
						
						
						if (mAP != null && mAP.isSupported()) // SAFE
						{			
							// A false result leaves installViaPkgMgr true, so the system installer
							// is opened below.
							if (mAP.installApplication(mApkFile, false))
								installViaPkgMgr = false;
						}
						else
						{
							// If not ready, check if KNOX
							if (Mmep.getInstalledStatus(mCtx)) 
							{
								ALog.i(TAG,"ApkInstallThread.run() binding");
								// The RPC client stays bound while the policy is fetched again and
								// used, and it is unbound afterwards.
								RpcClient rPC  = new RpcClient(mCtx);
								rPC.bind();
								// Proceed via SAFE policy
								SamsungApplicationPolicy mAP1 = mDPM.getApplicationPolicy();
								if (mAP1 != null && mAP1.isSupported())
								{
									if (mAP1.installApplication(mApkFile, false))
										installViaPkgMgr = false;
								}
								rPC.unbind();
							}
						}
					}
				}
				
				// Reached when the policy install returned false or when neither branch applied;
				// an exception skips this fallback and is only logged.
				if (installViaPkgMgr)
					installPackagePkgMgr(mCtx, mApkFile);
			}
			catch (Exception e)
			{
				log("ApkInstallThread Exception: " + e.getMessage());
				
			}
		}
	}
}
