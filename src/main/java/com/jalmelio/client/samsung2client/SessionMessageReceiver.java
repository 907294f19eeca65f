/*
 * Turns status broadcasts into UI list entries and progress-bar updates. onReceive accepts only
 * sBroadcastAction and reads the "message" and "type" extras. It maps the type to an icon and
 * hands both to processMessage, which inserts an IconTextItem into the caller's list and notifies
 * the adapter. The progress type instead sets the bar from the "extra" value. With the no-argument
 * constructor all three fields stay null, so every null check discards the update.
 */
package com.jalmelio.client.samsung2client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import com.jalmelio.client.samsung2client.core.StatusMessenger;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

public class SessionMessageReceiver extends BroadcastReceiver
{
    private static final String TAG = "Session";
    /**
     * onReceive matches this exactly and case-sensitively, via compareTo returning 0.
     */
    static final String sBroadcastAction = "com.jalmelio.client.samsung2client.STATUS_MESSAGE_BROADCAST";
    
    /**
     * List owned by the caller and modified in place here. The adapter is only told to refresh.
     */
    private ArrayList<IconTextItem> mIconTextItemArray = null;
    private IconTextAdapter mAdapter = null;
    private ProgressBar mProgressBar = null;
    
    public SessionMessageReceiver()
    {
    }
    
    public SessionMessageReceiver(ArrayList<IconTextItem> iconTextItems, IconTextAdapter adapter, ProgressBar progressBar)
    {
        mIconTextItemArray = iconTextItems;
        mAdapter = adapter;
        mProgressBar = progressBar;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (0 == intent.getAction().compareTo(sBroadcastAction))
        {
            String sMsg = intent.getStringExtra("message");
            // A missing "type" extra reads as 0 and is dispatched like any other value.
            int nType = intent.getIntExtra("type", 0);
            switch (nType)
            {
            case StatusMessenger.SM_MESSAGE_USER:
                processMessage(R.drawable.message_16, sMsg);
                break;
                
            case StatusMessenger.SM_MESSAGE_ERROR:
                processMessage(R.drawable.warning_16, sMsg);
                break;
                
            case StatusMessenger.SM_MESSAGE_FATAL:
                processMessage(R.drawable.error_16, sMsg);
                break;
            
            case StatusMessenger.SM_MESSAGE_INFO:
                processMessage(R.drawable.information_16, sMsg);
                break;
                
            // Connection info and session end share the information icon with plain info messages.
            case StatusMessenger.SM_CONNECTION_INFO:
            case StatusMessenger.SM_SESSION_END:
                processMessage(R.drawable.information_16, sMsg);
                break;
                
            case StatusMessenger.SM_PROGRESS_CHANGE:
                // The percentage comes from the "extra" int, or 0 if it is absent.
                setProgress(intent.getIntExtra("extra", 0));
                break;
                
            case StatusMessenger.SM_SESSION_START:
                processMessage(R.drawable.information_16, sMsg);
                break;
                
            default:
                // Everything else is debug output, shown only when enabled
                if (ALog.On("StatusUI"))
                    processMessage(R.drawable.debug_16, sMsg);
                break;
            }
        }
    }
    
    /**
     * Null or empty messages are dropped. The item goes in at index equal to the adapter's current
     * count, or 0 with no adapter.
     */
    private void processMessage(int nIconID, String sMsg)
    {
        if (null != sMsg && 0 < sMsg.length())
        {
            int nCount = 0;
            if (null != mAdapter)
                nCount = mAdapter.getCount();
            
            // A non-positive icon id adds nothing, but the adapter is still notified.
            if (0 < nIconID && null != mIconTextItemArray)
                mIconTextItemArray.add(nCount, new IconTextItem(nIconID, sMsg));
            
            if (null != mAdapter)
                mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Does nothing when no ProgressBar was supplied.
     */
    private void setProgress(int nPercent)
    {
        if (null != mProgressBar)
            mProgressBar.setProgress(nPercent);
    }
}
