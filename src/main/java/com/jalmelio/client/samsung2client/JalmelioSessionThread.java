/*
 * Runs one Jalmelio core session on its own thread. A constructor supplies the session input: XEC
 * content, or a channel ID with an optional original transmitter ID. It can also supply a Handler
 * that receives the session status. run checks root status, holds a wake lock and prepares a
 * Looper for the thread. It then calls the matching Core.executeSynchronousSession overload and
 * posts the status as the message's what value. The finally block releases the Wi-Fi and wake
 * locks even when the session throws.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * 
 * This is the thread for a session.
 * There is a context and a channel id or XEC content required for the constructor to pass onto
 * the core.
 * Wake Lock is obtained by running this thread and released when the session is done.
 *
 */
public class JalmelioSessionThread extends Thread{
	private static final String TAG = "Session";
	private Context mContext = null;
	/**
	 * -1 is kept when the thread is built from XEC content; the channel is then unused because
	 * mXecData takes priority in run.
	 */
	private int mChannelID = -1;
	private String mOriginalTransmitterID = null;
	private Handler mHandler = null;
	private xecInfo mXecData = null;
	
	/**
	 * Constuct with normal XEC Content
	 * @param context
	 * @param xecData
	 */
	public JalmelioSessionThread(Context context, xecInfo xecData){
		mContext = context;
		mXecData = xecData;
		mHandler = null;
		mOriginalTransmitterID = null;
	}
	
	/**
	 * Construct an JalmelioSessionThread with a ChannelID
	 * @param context
	 * @param channelID
	 */
	public JalmelioSessionThread(Context context, int channelID){
		mContext = context;
		mHandler = null;
		mChannelID = channelID;
		mOriginalTransmitterID = null;
	}
	
	public JalmelioSessionThread(Context context, int channelID, String originalTransmitterID){
		mContext = context;
		mHandler = null;
		mChannelID = channelID;
		mOriginalTransmitterID = originalTransmitterID;
	}
	
	
	/**
	 * Construct an JalmelioSessionThread with a Handler
	 * @param context
	 * @param sessionHandler
	 * @param channelID
	 */
	public JalmelioSessionThread(Context context, Handler sessionHandler, int channelID){
		mContext = context;
		mHandler = sessionHandler;
		mChannelID = channelID;
		mOriginalTransmitterID = null;
	}
	
	/**
	 * Construct an JalmelioSessionThread with a Handler and xec content
	 * @param context
	 * @param sessionHandler
	 * @param xecData
	 */
	public JalmelioSessionThread(Context context, Handler sessionHandler, xecInfo xecData){
		mContext = context;
		mXecData = xecData;
		mHandler = sessionHandler;
		mOriginalTransmitterID = null;
	}
	
	public JalmelioSessionThread(Context context, Handler sessionHandler, int channelID, String originalTransmitterID){
		mContext = context;
		mHandler = sessionHandler;
		mChannelID = channelID;
		mOriginalTransmitterID = originalTransmitterID;
	}
	
	
	/**
	 * Run the session - prepares a looper for this thread, obtains the wake lock and releases the locks when done
	 */
	@Override
	public void run(){
		try {
			ALog.i(TAG, "Run Forrest (thread.start called)");

			//Verify if device is Rooted
			RootDetector.isRooted(mContext);
			
			DeviceLocks.acquireWakeLock(mContext);
				
			Looper.prepare();
				
			// Perform the session and report its status to the handler
			int sessionStatus;
			// Selection order: XEC content first, then the channel alone, then the channel with
			// the original transmitter ID.
			if (null != mXecData) {
				sessionStatus = Core.executeSynchronousSession(mXecData);
			} else if(mOriginalTransmitterID == null){
				sessionStatus = Core.executeSynchronousSession(mChannelID);
			}else{
				sessionStatus = Core.executeSynchronousSession(mChannelID, mOriginalTransmitterID);
			}
			if(mHandler != null){
				// The status code goes to the handler as the message's what value, with no other
				// payload; nothing is sent when no handler was supplied.
				mHandler.sendEmptyMessage(sessionStatus);
			}
			ALog.i(TAG, "thread done");
						
		} catch (Exception e) {
			ALog.e(TAG, "thread.run, Exception : " + e.getMessage());
		} finally {
			// Releasing in finally keeps the locks from staying held after a failed session.
			DeviceLocks.releaseWifiLock(mContext);
			DeviceLocks.releaseWakeLock(mContext);
		}
	}
}
