/*
 * Keeps a process-wide list of named broadcast intents. AlarmManager fires each one repeatedly on
 * the elapsed-realtime clock with wakeup, and the list can be saved to a text file and restored.
 * All state is static, so initialize must run first: until the initialized flag is set, every
 * other method returns false, null or -9999. Scheduling wraps the intent in an IntentScheduler
 * whose PendingIntent is reused for cancelling and lookups. saveAlarmScheduler writes one line per
 * entry, and loadAlarmScheduler rebuilds entries without arming them, so scheduleAllIntents must
 * follow a load to restart the alarms.
 */
package com.jalmelio.client.samsung2client;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Scanner;

public class AlarmScheduler
{
	private static final String TAG = "Jalmelio";
	private static final String DELIMITER = " ";
	private static final String SCHEDULER_FILENAME = "alarmscheduler.dat";
	private static Context mContext = null;
	/**
	 * Receiver class written into each saved record; saving is refused while it is null, as after
	 * the one-argument initialize.
	 */
	private static Class<?> mAlarmReceiver = null;
	private static AlarmManager mAlarmManager = null;
	private static ArrayList<IntentScheduler> mIntentSchedulers = null;
	private static boolean isInitialize = false;
	
    public static void initialize(Context context)
    {
        AlarmScheduler.initialize(context, null);
    }
	
	/**
	 * Calling this again replaces the list with a new empty one, so entries tracked before are no
	 * longer listed or saved.
	 */
	public static void initialize(Context context, Class<?> cls)
	{
		mContext = context;	
		mAlarmReceiver = cls;
		mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		mIntentSchedulers = new ArrayList<IntentScheduler>();
		isInitialize = true;
	}
	
	public static boolean isInitialized()
	{
		return isInitialize;
	}
	
	/**
	 * With startNow the first broadcast fires at the current elapsed time, otherwise one period
	 * later; milisec is both the first delay and the repeat interval. A name already listed is
	 * added again as a separate entry, and name lookups return the earlier one.
	 */
	public static boolean scheduleIntent(String name, Intent in, long milisec, boolean startNow) 
	{
		boolean flag = false;	
		if (isInitialize)
		{			
			IntentScheduler is = new IntentScheduler(name, in, milisec, AlarmScheduler.generateID());
			if (startNow)
			{
				mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), milisec, is.mPendingIntent);
			}
			else
			{
				mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + milisec, milisec, is.mPendingIntent);
			}
			mIntentSchedulers.add(is);
			flag = true;
		}	
		return flag;
	}
	
	/**
	 * Re-arms an entry with its stored period; arming the same PendingIntent again replaces its
	 * earlier alarm rather than adding a second one.
	 */
	private static boolean scheduleIntent(IntentScheduler is, boolean startNow) 
	{
		boolean flag = false;	
		if (isInitialize)
		{			
			if (startNow)
			{
				mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime(), is.mTimer, is.mPendingIntent);
			}
			else
			{
				mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + is.mTimer, is.mTimer, is.mPendingIntent);
			}
			// already listed when rescheduled from scheduleAllIntents
			if (!mIntentSchedulers.contains(is))
			{
				mIntentSchedulers.add(is);
			}
			flag = true;
		}	
		return flag;
	}
	
	public static boolean scheduleAllIntents(boolean startNow)
	{
		boolean flag = false;
		if (isInitialize)
		{
			for (IntentScheduler is: mIntentSchedulers)
			{
				AlarmScheduler.scheduleIntent(is, startNow);
			}
			flag = true;
		}
		return flag;
	}
	
	/**
	 * The cast keeps only the low 32 bits of the millisecond clock, so the value can be negative;
	 * it becomes the PendingIntent request code.
	 */
	private static int generateID()
	{
		return (int)System.currentTimeMillis();
	}
	
	public static String[] getIntentNames()
	{
		if (isInitialize)
		{
			String[] result = new String[mIntentSchedulers.size()];
			for (int i = 0 ; i < mIntentSchedulers.size() ; i++)
			{
				result[i] = mIntentSchedulers.get(i).mName;
			}
			return result;
		}
		
		return null;		
	}
	
	public static Intent getIntent(String intentName)
	{
		if (isInitialize)
		{
			// Names match without regard to case, and the search stops at the first match.
			for (IntentScheduler is: mIntentSchedulers)
			{
				if (is.mName.equalsIgnoreCase(intentName))
				{
					return is.mIntent;
				}
			}
		}
		
		return null;
	}
	
	public static long getTimer(String intentName)
	{
		if (isInitialize)
		{
			for (IntentScheduler is: mIntentSchedulers)
			{
				if (is.mName.equalsIgnoreCase(intentName))
				{
					return is.mTimer;
				}
			}	
		}
		// -9999 is returned both for an unknown name and before initialize, so callers cannot tell
		// the two apart.
		return -9999;
	}
	
	private static IntentScheduler getIntentScheduler(String intentName)
	{
		if (isInitialize)
		{
			for (IntentScheduler is: mIntentSchedulers)
			{
				if (is.mName.equalsIgnoreCase(intentName))
				{
					return is;
				}
			}
		}
		return null;
	}
	
	public static boolean isIntentBroadcasted(String intentName)
	{
		if (isInitialize)
		{
			IntentScheduler is = AlarmScheduler.getIntentScheduler(intentName);
			if (is != null)
			{
				// FLAG_NO_CREATE returns null instead of creating a PendingIntent, so a non-null
				// result means one with this request code and an equal intent still exists; extras
				// are not part of that match.
				PendingIntent currentpi = PendingIntent.getBroadcast(
						mContext, is.mID, is.mIntent, PendingIntent.FLAG_NO_CREATE);
				if (currentpi != null)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean cancelIntent(String name)
	{	
		if (isInitialize)
		{
			IntentScheduler is = AlarmScheduler.getIntentScheduler(name);
			if (is != null)
			{
				// The stored PendingIntent is what identifies the alarm, so it is cancelled before
				// the entry leaves the list.
				mAlarmManager.cancel(is.mPendingIntent);
				mIntentSchedulers.remove(is);
				return true;
			}
		}
		return false;
	}
	
	public static boolean cancelAllIntents() 
	{
		boolean flag = false;
		if (isInitialize)
		{
			for (IntentScheduler is: mIntentSchedulers)
			{
				mAlarmManager.cancel(is.mPendingIntent);
			}
			mIntentSchedulers.clear();
			flag = true;
		}	
		return flag;
	}
	
	public static boolean saveAlarmScheduler()
	{
		if (isInitialize && mAlarmReceiver != null)
		{
			String filename = Core.getConfigPath() + File.separator + SCHEDULER_FILENAME;						
			File file = new File(filename);
											
			// An empty list is saved by deleting the file, so a later load finds nothing and
			// returns false without touching the list.
			if (mIntentSchedulers.isEmpty())
			{
				file.delete();
				return true;
			}
			else
			{
				String configInformation = "";
				for (IntentScheduler is: mIntentSchedulers)
				{
					// Each record is a line separator followed by name, receiver class name,
					// period and id, joined by single spaces, so the file starts with an empty
					// line that Scanner.next skips on load. Example: an entry named ping with
					// period 60000 and id 42 writes "ping Receiver 60000 42", with the full
					// receiver class name in place of Receiver.
					configInformation = configInformation
										+ System.getProperty("line.separator")
										+ is.mName
										+ AlarmScheduler.DELIMITER
										+ AlarmScheduler.mAlarmReceiver.getName()
										+ AlarmScheduler.DELIMITER
										+ is.mTimer
										+ AlarmScheduler.DELIMITER
										+ is.mID;
				}
											
				try 
				{
					// If the file already exists, createNewFile returns false without throwing,
					// and FileOutputStream then overwrites its contents.
					file.createNewFile();
				} 
				catch (Exception e1) 
				{
					ALog.e(TAG, "Exception: " + e1.getMessage());
					return false;
				}
				
				FileOutputStream fos = null;
				try 
				{
					fos = new FileOutputStream(file);								
					DataOutputStream dos = new DataOutputStream(fos);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(dos));
	
					bw.write(configInformation);
					bw.flush();
				} 
				catch (Exception e) 
				{
					ALog.e(TAG, "Exception: " + e.getMessage());
				}
				finally
				{
					// the result reports whether the file could be closed
					try
					{
						fos.close();
						return true;
					}
					catch(Exception ex)
					{
						ALog.e(TAG, "Exception: " + ex.getMessage());
						return false;
					}
				}					
			}
			
		}
		return false;
	}
	
	public static boolean loadAlarmScheduler()
	{										
		if (isInitialize)
		{
			String filename;
			try
			{
				// If getting the config path throws NullPointerException, the app's private files
				// directory is used instead.
				filename = Core.getConfigPath();
			}
			catch (NullPointerException namex)
			{
				filename = mContext.getFilesDir().getAbsolutePath();
			}
			filename += File.separator + SCHEDULER_FILENAME;
			
			File file = new File(filename);					
			if (file.exists())
			{
				try
				{
					Scanner scan = new Scanner(file);
					ArrayList<IntentScheduler> temp = new ArrayList<IntentScheduler>();
					// Reads four whitespace-separated tokens per record, in the order
					// saveAlarmScheduler wrote them; a short or non-numeric record throws, and the
					// method returns false.
					while (scan.hasNext())
					{
						String name = scan.next();
						// The receiver class is reassigned for every record, so after the loop it
						// holds the class named on the last line.
						AlarmScheduler.mAlarmReceiver = Class.forName(scan.next());
						long timer = Long.parseLong(scan.next());
						int id = Integer.parseInt(scan.next());
						// The intent is rebuilt from the receiver class alone, and the saved id
						// becomes the request code again, so the new PendingIntent matches one
						// created earlier under the same id and an equal intent.
						Intent in = new Intent(mContext, mAlarmReceiver);						
						temp.add(new IntentScheduler(name, in, timer, id));
					}
					
					// The live list is replaced only after every record has parsed, so a failing
					// file leaves it unchanged; nothing is armed here.
					mIntentSchedulers.clear();
					mIntentSchedulers.addAll(temp);
					
					return true;
				}
				catch (FileNotFoundException e)
				{
					ALog.e(TAG, "FileNotFoundException: " + e.getMessage());
				}
				catch (Exception e)
				{
					ALog.e(TAG, "Exception: " + e.getMessage());
				}						
			}			
		}
		return false;
	}

	public static long secondToMilisecond(int second)
    {
        return  (second * 1000L);
    }
    
    public static long minuteToMilisecond(int minute)
    {
        // Example: minuteToMilisecond(5) gives 5 * 60 * 1000 = 300000.
        return  (minute * 60 * 1000L);
    }
    
    public static long hourToMilisecond(int hour)
    {
        return  (hour * 60 * 60 * 1000L);
    }
    
    public static long datToMilisecond(int day)
    {
        return  (day * 24 * 60 * 60 * 1000L);
    }
    
	/**
	 * Binds a name, period and request code to an intent and to the broadcast PendingIntent built
	 * from them.
	 */
	private static class IntentScheduler
	{
		public String mName;
		public long mTimer;
		public int mID;
		public Intent mIntent;
		public PendingIntent mPendingIntent;
		
		public IntentScheduler(String name, Intent in, long timer, int id)
		{
			mName = name;
			mIntent = in;
			// The name is put on the intent before the PendingIntent is built, so each broadcast
			// carries it under the key name.
			mIntent.putExtra("name", name);
			mTimer = timer;
			mID = id;
			// With flags 0, an existing PendingIntent with this request code and an equal intent
			// is returned, otherwise one is created; mContext is used, so initialize must have run
			// first.
			mPendingIntent = PendingIntent.getBroadcast(mContext, id, in, 0);
		}
	}
	
	
}
