/*
 * Processes SMS payloads forwarded by JalmelioSMSlistenerBroadcastReceiver, which sends the text
 * in the "AFARIAMSG" extra and the kind in "TYPE". SEED messages go to SeedDataProcessor. On
 * success the user is told with a toast if the app is in the foreground, or with a status-bar
 * notification otherwise. CMD messages go to CommandProcessor, and other types are only logged.
 */
package com.jalmelio.client.samsung2client;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ANotify;

/**
 * Incoming SMS Intent Service for processing client SMS requests including OTA Seed
 *
 */
public class JalmelioMessageService extends IntentService {
	private final String TAG = "Message";
	
	public JalmelioMessageService() {
		super("JalmelioMessageService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Context rContext = getApplicationContext();
			if (isValid(rContext, intent)) {
				Jalmelio.Initialize(rContext);
				try {
					// A missing extra makes toString throw, which the inner catch logs; the outer
					// catch covers failures before processing starts.
					String message = intent.getCharSequenceExtra("AFARIAMSG").toString();
					String messageType = intent.getCharSequenceExtra("TYPE").toString();
					if (messageType.equalsIgnoreCase("SEED")) {
						// Processing SMS Seed
						if (SeedDataProcessor.readFromMessage(message)) {
							// The notification is shown only when readFromMessage reports success;
							// a failed seed read is silent here.
							if (Jalmelio.InForeground()) {
								ANotify.toastNotification(rContext.getString(R.string.xml_seed_data_processed), Toast.LENGTH_SHORT);
							} else {
								ANotify.statusNotification(rContext, Jalmelio.class, 
										rContext.getString(R.string.seed_update_notify_ticker), 
										rContext.getString(R.string.seed_update_notify_title), 
										rContext.getString(R.string.seed_update_notify_text), 
										null /*icon*/, 
										38547);
							}
						}
					} else if (messageType.equalsIgnoreCase("CMD")) {
						// Processing the message as CMD
						CommandProcessor.readMessage(message);
					}else{
						ALog.e(TAG, "Unknown message type: " + messageType);
					}
				} catch (Exception e) {
					ALog.e(TAG, "Error while processing Seed Data");
				}
			}
		} catch (Exception e) {
			ALog.e(TAG, "Error while handling SMS Message");				
		}
	}
	
	
	/**
	 * Checks that both the context and the intent are present
	 * @param ctx
	 * @param intent
	 * @return true if neither is null
	 */
	private boolean isValid(Context ctx, Intent intent) {
		return (null != ctx && null != intent);
	}

}
