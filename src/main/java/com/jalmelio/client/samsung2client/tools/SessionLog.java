/*
 * Static hub for session status messages. Each message method logs through ALog and sends a
 * STATUS_MESSAGE_BROADCAST intent carrying the text, a numeric type and an extra value; most also
 * append the text to a private session log file. Initialize stores the context and opens that file
 * once. closeSessionLogFile flushes and closes the file, after which a later Initialize can open
 * it again. While no file is open, file writes are skipped; broadcasts fall back to Jalmelio's
 * application context if Initialize was never called.
 */
package com.jalmelio.client.samsung2client.tools;

import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;

public final class SessionLog
{
    private static final String TAG = "Session";
    
    private static Context mContext = null;
	
    /**
     * Null means no log file is open; WriteToLog checks it before every write.
     */
    private static OutputStreamWriter mLogFileOSW = null;
	
    public static boolean Initialize(Context ctx)
    {
        boolean success = false;
        try
        {
            mContext = ctx;
            // A repeated call keeps the open writer and only updates the context.
            if (null == mLogFileOSW) // prevent reinit
                mLogFileOSW = createSessionLogFile();
        }
        catch(Exception e) {ALog.e(TAG, "Exception: " + e.getMessage());}

        return success;
    }

    private static OutputStreamWriter createSessionLogFile()
    {
        OutputStreamWriter ret = null;
        String sName = mContext.getString(R.string.session_log_filename);
        FileOutputStream fOut;
        try 
        {
            // MODE_PRIVATE replaces any earlier file of that name, so each new log starts empty.
            // If opening fails, the writer stays null and file logging is off.
            fOut = mContext.openFileOutput(sName, Context.MODE_PRIVATE);
            ret = new OutputStreamWriter(fOut);
        }        
        catch (FileNotFoundException fe) 
        {
            fe.getMessage();
        }
    
        return ret;    
    }

    public static void closeSessionLogFile()
    {
        if (null != mLogFileOSW)
        {
            try
            {
                mLogFileOSW.flush();
                mLogFileOSW.close();
            } 
            catch (IOException ioe) 
            {
                ioe.getMessage();
            }
            // Nulling the writer lets Initialize open a fresh file and keeps WriteToLog off the
            // closed one.
            mLogFileOSW = null;
        }
    }

    private static void broadcastStatusMessage(String sMsg, int nType, int nExtra)
    {
        // The fetched context is kept, so later broadcasts skip this lookup.
        if (null == mContext)
            mContext = Jalmelio.getAppContext();

        if (null != mContext)
        {
            Intent intent = new Intent("com.jalmelio.client.samsung2client.STATUS_MESSAGE_BROADCAST");
            intent.putExtra("message", sMsg);
            intent.putExtra("type", nType);
            intent.putExtra("extra", nExtra);
            mContext.sendBroadcast(intent);
        }
    }

    public static void SessionStart(String msg) 
    {
        SessionActive(msg);
    }
    
    public static void SessionStop(String msg, boolean sessionCancelled, int sessionStatus)
    {
        SessionDeactive(msg);

        String timestamp;
        Date today = new Date();
        
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
        timestamp = df.format(today);
          
        // The cancel flag overrides the status with 6, which shares the cancelled message with 2.
        // Status 1 gives the success text and any other value the failure text, each stamped with
        // a SHORT date and MEDIUM time in the default locale.
        int sessStat = sessionStatus;
        
        // a cancelled session is reported with status 6
        if (sessionCancelled) sessStat = 6;

        switch (sessStat)
        {
                case 1:
                  ConnInfoChange(String.format(StringRes.load(R.string.IDS_SESS_SUCCESSFUL), timestamp));                 
                  break;
                case 2:
                case 6:
                  ConnInfoChange(String.format(StringRes.load(R.string.IDS_SESS_CANCELED) + " " + timestamp));
                  break;
                default:
                    ConnInfoChange(String.format(StringRes.load(R.string.last_status_fail), timestamp));
        }
    }
    
    public static void UserMsg(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 2, 0);
            
            WriteToLog(msg);   
    }
    
    public static void InfoMsg(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 5, 0);

            WriteToLog(msg);
    }

    public static void FatalMsg(String msg, int nExitCode)
    {
            ALog.e(TAG, msg);
            broadcastStatusMessage(msg, 4, nExitCode);
            
            WriteToLog(msg);
    }

    /**
     * Debug, work, transfer and progress messages are only logged and broadcast; they are never
     * written to the session file.
     */
    public static void DebugMsg(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 1, 0);
    }
    
    public static void ErrorMsg(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 3, 0);
            
            WriteToLog(msg);
    }

    public static void ConnInfoChange(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 6, 0);
            
            WriteToLog(msg);
    }

    private static void SessionActive(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 10, 0);

            WriteToLog(msg);
    }

    private static void SessionDeactive(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 11, 0);

            WriteToLog(msg);
    }

    public static void WorkInfoChange(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 7, 0);
    }

    public static void TransInfoChange(String msg)
    {
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 8, 0);
    }

    public static void ProgressInfo(int iPercent)
    {
            // The percent goes out both as text and as the extra, e.g. 42 becomes "42%" with extra
            // 42.
            String msg = String.format("%d%%", iPercent);
            ALog.d(TAG, msg);
            broadcastStatusMessage(msg, 9, iPercent);
    }

    private static void WriteToLog(String sMsg)
    {
        if (null != mLogFileOSW)
        {
            // Null or empty messages are skipped; others are written as "- msg" on a line of their
            // own.
            if ((null == sMsg) || (sMsg.length() <= 0))
                return;

            ALog.i(TAG, "message: " + sMsg);

            String sTmp = "- " + sMsg + "\n";

            try
            {
                // The writer buffers text; only closeSessionLogFile here forces a flush to the
                // file.
                mLogFileOSW.append(sTmp);
            }
            catch (IOException ioe)
            {
                ioe.getMessage();
            }
        }
    }	
}
