/*
 * Gathers the state from the roaming and LBS preference files and from EnrollmentManager at the
 * moment of the call, writes it as XML, and only then starts the session thread. The session runs
 * on its own thread and reports back only through the optional handler.
 */
package com.jalmelio.client.samsung2client.tem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioSessionThread;
import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.tem.roaming.RoamingMonitor;
import com.jalmelio.client.samsung2client.temdb.IsoDate;

import java.io.OutputStreamWriter;

/**
 * Reports a TEM state change to the server. The current state (enrollment answer, roaming flag,
 * response and change time, location service flag) is written to the TEM response file, whose
 * presence makes the Hello packet ask for TEM, and a background session then runs on channel 0.
 */
public class JalmelioSession
{
	private Context mContext;
	
	public JalmelioSession(Context context)
	{
		mContext = context;
	}
	
	public void startSession()
	{
		startSession(null);
	}
	
	/**
	 * The handler, if any, gets the session status as Message.what on the main thread.
	 */
	public void startSession(final JalmelioSessionHandler sessionHandler)
	{
		// Written before the thread starts, so the session finds this call's state. If writing
		// fails, the error is logged and the session still starts with whatever file is there.
		writeTemState();
		
		// The monitors may run in a process where no activity has initialised the client yet.
		if (Jalmelio.getAppContext() == null)
			Jalmelio.Initialize(mContext.getApplicationContext());
		
		// With no handler the thread gets null and the caller is told nothing.
		Handler handler = null;
		if (sessionHandler != null)
		{
			// Bound to the main looper, so handleMessage runs on the main thread whichever thread
			// called startSession.
			handler = new Handler(Looper.getMainLooper())
			{
				public void handleMessage(Message msg)
				{
					sessionHandler.handleMessage(msg);
				}
			};
		}
		TemLog.append("JalmelioSession.startSession", TemLogLevel.TemLog_Debug);
		new JalmelioSessionThread(mContext, handler, 0).start();
	}
	
	private void writeTemState()
	{
		SharedPreferences roaming = mContext.getSharedPreferences(RoamingMonitor.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// LbsMonitor's preference file and key: -1 none, 0 disabled, 1 enabled.
		SharedPreferences lbs = mContext.getSharedPreferences("LbsMonitor", Context.MODE_PRIVATE);
		IsoDate changed = new IsoDate();
		changed.setTime(RoamingMonitor.getRoamingChangeTimestamp(mContext));
		
		// Booleans print as true or false, and LbsEnabled as -1, 0 or 1. For example,
		// <Roaming>false</Roaming> appears when the flag was never stored.
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<TemState>\n" +
			"<Enrollment>" + EnrollmentManager.getEnrollmentResponse(mContext) + "</Enrollment>\n" +
			"<Roaming>" + roaming.getBoolean(RoamingMonitor.ROAMING_FLAG, false) + "</Roaming>\n" +
			"<RoamingResponse>" + roaming.getBoolean(RoamingMonitor.ROAMING_RESPONSE, false) + "</RoamingResponse>\n" +
			"<RoamingChange>" + changed.toString() + "</RoamingChange>\n" +
			"<LbsEnabled>" + lbs.getInt("lbsenabled", -1) + "</LbsEnabled>\n</TemState>\n";
		try
		{
			// MODE_PRIVATE replaces any earlier file, so only the latest state is kept.
			OutputStreamWriter out = new OutputStreamWriter(mContext.openFileOutput(TemSettings.ENROLLMENT_RESPONSE_FILE, Context.MODE_PRIVATE), "UTF-8");
			out.write(xml);
			out.close();
		}
		catch (Exception e)
		{
			TemLog.append("JalmelioSession.writeTemState: " + e.getMessage(), TemLogLevel.TemLog_Error);
		}
	}
}
