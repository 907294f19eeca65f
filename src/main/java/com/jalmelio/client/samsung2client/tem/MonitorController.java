/*
 * One shared instance holds the monitors and one monitor thread. Every public method synchronizes
 * on it, and the monitor thread takes the same lock while it builds and tears down its monitors.
 * startMonitorThread blocks on mThreadStarting with wait and notifyAll until the thread has set
 * mMonitorLooper or failed. stopMonitors clears the looper before quitting it, so the ending
 * thread skips its own cleanup and restart.
 */
package com.jalmelio.client.samsung2client.tem;

import android.os.Looper;

import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.tem.roaming.RoamingMonitor;

/**
 * Creates, starts and stops the TEM monitors for ConnectionMonitorService. The location and LBS
 * monitors run on the caller's (main) thread. DataMonitor and RoamingMonitor make Handlers and
 * PhoneStateListeners, so they are built on a monitor thread with its own Looper; if that thread
 * ends without stopMonitors, the service's restart handler starts it again.
 */
public class MonitorController
{
	private static MonitorController singleton = null;
	
	private ConnectionMonitorService mService;
	private LocationMonitor mLocationMonitor = null;
	private LbsMonitor mLbsMonitor = null;
	private DataMonitor mDataMonitor = null;
	private RoamingMonitor mRoamingMonitor = null;
	/**
	 * Looper of the running monitor thread, null while no monitor thread runs.
	 */
	private Looper mMonitorLooper = null;
	private boolean mThreadStarting = false;
	
	public static synchronized MonitorController getInstance(ConnectionMonitorService service)
	{
		if (singleton == null)
		{
			singleton = new MonitorController();
		}
		// The service is replaced on every call, so the monitors and the restart handler use the
		// latest service instance.
		singleton.mService = service;
		return singleton;
	}
	
	/**
	 * Starts what is not running yet. With TEM disabled it stops the monitors instead.
	 */
	public synchronized void startMonitors(ConnectionMonitorService service)
	{
		mService = service;
		// Disabling TEM while the monitors run stops them at the next start call.
		if (!TemSettings.temEnabled(service))
		{
			TemLog.append("MonitorController: TEM disabled, monitors not started", TemLogLevel.TemLog_Info);
			stopMonitors();
			return;
		}
		mLocationMonitor = LocationMonitor.getInstance(service);
		// A running location monitor would record real fixes even with collection turned off.
		if (TemSettings.collectLocation(service))
			mLocationMonitor.start();
		else
			mLocationMonitor.stop();
		mLbsMonitor = LbsMonitor.getInstance(service);
		mLbsMonitor.start();
		startMonitorThread();
	}
	
	/**
	 * Returns once the thread's monitors have started, so they read the service's current start
	 * mode.
	 */
	public synchronized void startMonitorThread()
	{
		// Skips when a thread already runs (looper set) or is still starting, and when there is no
		// service to build the monitors with.
		if (mMonitorLooper != null || mThreadStarting || mService == null)
			return;
		mThreadStarting = true;
		Thread thread = new Thread("TemMonitorThread")
		{
			public void run()
			{
				runMonitorThread();
			}
		};
		thread.start();
		try
		{
			// wait releases the lock that runMonitorThread needs to build the monitors. The loop
			// repeats the wait after any wakeup that comes before the flag is cleared.
			while (mThreadStarting)
				wait();
		}
		catch (InterruptedException e)
		{
			TemLog.append("MonitorController.startMonitorThread interrupted", TemLogLevel.TemLog_Error);
		}
	}
	
	public synchronized void stopMonitors()
	{
		TemLog.append("MonitorController.stopMonitors", TemLogLevel.TemLog_Debug);
		if (mMonitorLooper != null)
		{
			Looper looper = mMonitorLooper;
			// Cleared first, so the ending thread knows it was stopped on purpose.
			mMonitorLooper = null;
			// The thread's monitors are stopped while its looper still exists, and the looper is
			// quit only afterwards.
			stopThreadMonitors();
			looper.quit();
		}
		if (mLbsMonitor != null)
			mLbsMonitor.stop();
		if (mLocationMonitor != null)
			mLocationMonitor.stop();
	}
	
	private void runMonitorThread()
	{
		// Must come before the monitors are made, because the Handlers and listeners they create
		// bind to this thread's looper.
		Looper.prepare();
		synchronized (this)
		{
			try
			{
				TemLog.append("MonitorController monitor thread id: " + Thread.currentThread().getId(), TemLogLevel.TemLog_Debug);
				mDataMonitor = new DataMonitor(mService, LocationMonitor.getInstance(mService));
				mDataMonitor.start();
				if (TemSettings.roamingNotificationsEnabled(mService))
				{
					mRoamingMonitor = new RoamingMonitor(mService);
					mRoamingMonitor.start();
				}
				// Set only after both monitors have started, so any failure leaves it null and the
				// thread ends without looping.
				mMonitorLooper = Looper.myLooper();
			}
			catch (RuntimeException e)
			{
				TemLog.append("MonitorController: monitors not started: " + e.getMessage(), TemLogLevel.TemLog_Error);
				// Monitors already started are stopped and cleared, so a failed start leaves no
				// half-built set behind.
				stopThreadMonitors();
			}
			mThreadStarting = false;
			// Wakes the waiting startMonitorThread whether the start succeeded or not.
			notifyAll();
			if (mMonitorLooper == null)
				return;
		}
		try
		{
			// Runs until stopMonitors quits the looper or a message handler throws.
			Looper.loop();
		}
		catch (RuntimeException e)
		{
			TemLog.append("MonitorController: monitor thread died: " + e.getMessage(), TemLogLevel.TemLog_Error);
		}
		synchronized (this)
		{
			// Equal only when the loop ended without stopMonitors, since stopMonitors has already
			// cleared the field. A stopped thread therefore asks for no restart.
			if (mMonitorLooper == Looper.myLooper())
			{
				mMonitorLooper = null;
				stopThreadMonitors();
				mService.restartHandler().sendEmptyMessage(0);
			}
		}
	}
	
	private void stopThreadMonitors()
	{
		try
		{
			if (mRoamingMonitor != null)
				mRoamingMonitor.stop();
			if (mDataMonitor != null)
				mDataMonitor.stop();
		}
		catch (RuntimeException e)
		{
			TemLog.append("MonitorController.stopThreadMonitors: " + e.getMessage(), TemLogLevel.TemLog_Error);
		}
		// Cleared even when a stop throws, so the next start builds fresh monitors.
		mRoamingMonitor = null;
		mDataMonitor = null;
	}
}
