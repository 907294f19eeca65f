/*
 * Shows or clears the enrollment prompt once the core session succeeds, then applies the user's
 * stored answer. handleEnrollmentPrompt runs run() on a new thread, which polls the session status
 * for up to about 30 seconds before displaying or cancelling the notification, as the settings
 * decide. handleEnrollmentResponse reads the answer saved in the "Enrollment" preferences, turns
 * TEM and the service monitors on or off, and starts a session with this object as handler.
 * handleMessage then stops the service if TEM is disabled.
 */
package com.jalmelio.client.samsung2client.tem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.jalmelio.client.samsung2client.core.SessionStatus;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.request.TemSettings;

public class EnrollmentManager implements Runnable, JalmelioSessionHandler 
{
	public static final String SHARED_PREFERENCES_NAME = "Enrollment";
	public static final String ENROLLMENT_FLAG = "enrollment_flag";
	
	private EnrollmentNotification  mEnrollmentNotification;

	private ConnectionMonitorService mService;
	
	private JalmelioSession mJalmelioSession = null;
	
	public static final int NONE = -1;
	public static final int OPT_IN = 1;
	public static final int OPT_OUT = 0;
	
	public EnrollmentManager(ConnectionMonitorService service)
	{
		mEnrollmentNotification = new EnrollmentNotification(service);
		mService = service;	
		mJalmelioSession = new JalmelioSession(service);
	}
	
	public void run() 
	{
		int     count = 0;

		try 
		{		
			// wait up to 30 seconds for the session status to become 1
			while (Core.getSessionStatus() != SessionStatus.XS_SESS_SUCCESSFUL && count++ < 30)
			{
				// The loop condition uses a post-increment behind a short-circuit, so count is
				// tested at 0 through 29: at most 30 one-second sleeps. After that the prompt
				// logic runs even if the session never succeeded.
				Thread.sleep(1000L);
			}
		
			if (TemSettings.promptForEnrollmentEnabled(mService))
			{
				// The first thing we need to do is if the notification bar is currently
				// active is kill it
				mEnrollmentNotification.cancel();

				mEnrollmentNotification.display();
			}
			else
			{
				mEnrollmentNotification.cancel();
			}
		}
		catch (Exception ex)
		{
			// Catches InterruptedException from the sleep and PendingIntent.CanceledException from
			// cancel().
			TemLog.append("EnrollmentManager exception: " + ex.getMessage(), TemLogLevel.TemLog_Error);				
		}	
	}
	
	public void handleEnrollmentPrompt()
	{
		Thread  thread;
	
		thread = new Thread(this);
		thread.start();
	}

	public void handleEnrollmentResponse()
	{
		int response;

		response = getEnrollmentResponse(mService);

		// A NONE answer changes neither the setting nor the monitors, but the session below still
		// starts.
		if (response == OPT_IN)
		{
			// Enable TEM
			TemSettings.setTemEnabled(mService, true);
			
			// enable monitors
			mService.startMonitors();
		}
		else if (response == OPT_OUT)
		{
			// Disable TEM
			TemSettings.setTemEnabled(mService, false);
			
			// disable monitors
			mService.stopMonitors();	
		}

		mJalmelioSession.startSession(this);
	}

	public static int getEnrollmentResponse(Context context)
	{
		// Read the enrollment response from the shared preferences
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
						
		// Returns NONE when the flag was never written.
		return sharedPreferences.getInt(ENROLLMENT_FLAG, NONE);
	}
	
	public static void setEnrollmentResponse(Context context, int value)
	{
		// Set enrollment response value and commit			
		SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(ENROLLMENT_FLAG, value);
		editor.commit();
	}
	
	public void handleMessage(Message message) 
	{	
		if (!TemSettings.temEnabled(mService))
		{
			mService.stopSelf();		
		}
	}
}
