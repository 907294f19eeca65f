/*
 * Handles four intent actions on a worker thread. NOTIFY cancels the status-bar notice, and CHECK
 * shows or cancels it depending on whether a stored registration ID has been synchronized.
 * REGISTRATION processes the registration callback, and RECEIVE unpacks a pushed message and
 * passes it to the message service. After an unavailable-service or phone-registration error the
 * inner handler retries 15 seconds later, while a new, different ID resets the stored platform
 * revision to 0 and starts a session thread. State is shared through GCMAccounts' static fields
 * and ClientProperties.
 */
package com.jalmelio.client.samsung2client.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.JalmelioMessageService;
import com.jalmelio.client.samsung2client.JalmelioSessionThread;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.ntlm.Base64;
import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * This is the registration and receiver service for the C2DM service.  It directly handles
 * the registration receipt from C2DM servers and forwards the message received for processing
 * in the Jalmelio Message Service.
 * 
 */
public class GCMMessageService extends IntentService
{
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE";
	public static final String C2DM_CHECK = "com.jalmelio.client.samsung2client.c2dm.intent.CHECK";
	public static final String C2DM_NOTIFY = "com.jalmelio.client.samsung2client.c2dm.intent.NOTIFY";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	
	private static final String TAG = "C2DM";
	private static final int C2DM_NOTIFY_ID = 38457;
	
	/**
	 * The Handler binds to the looper of the thread that constructs the service, and its delayed
	 * retry runs there.
	 */
	private GCMRegisterHandler mRegistrar = new GCMRegisterHandler();
	
	public GCMMessageService()
	{
		super("AfariaC2dmService");
	}
	
    /**
     * Start the service
     *
     * @param context Context to launch intent
     * @param intent Intent to process
     */
	public static void launchService(Context context, Intent intent)
	{
		// Retargets the incoming intent to this service, keeping the action and extras that
		// onHandleIntent dispatches on.
		intent.setClass(context, GCMMessageService.class);
        context.startService(intent);
    }
	
	private void notifyC2DM(Context context)
	{
		String ns = Context.NOTIFICATION_SERVICE;
		RemoteViews contentView = new RemoteViews(getPackageName(),  R.layout.wraptext_notification);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(ns);

		int icon = R.drawable.jalmelio64x64;
		CharSequence tickerText = getString(R.string.c2dm_notify_ticker);
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		
		CharSequence titleText = getString(R.string.c2dm_notify_title);
		CharSequence contentText = getString(R.string.c2dm_notify_text);

		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.title, titleText);
		contentView.setTextViewText(R.id.text, contentText);
		notification.contentView = contentView;

		// Tapping the notice sends C2DM_NOTIFY back to this service, which only cancels the
		// notice.
		Intent notificationIntent = new Intent(context, GCMMessageService.class);
		notificationIntent.setAction(C2DM_NOTIFY);
		PendingIntent contentIntent = PendingIntent.getService(context, 0, notificationIntent, 0);
		notification.contentIntent = contentIntent;
		// The fixed ID lets later cancel calls in onHandleIntent remove this same notice.
		mNotificationManager.notify(C2DM_NOTIFY_ID, notification);
	}
	
	@Override
	public final void onHandleIntent( Intent intent )
	{
        String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String error = intent.getStringExtra(EXTRA_ERROR);
        String removed = intent.getStringExtra(EXTRA_UNREGISTERED);
        Context context = this.getApplication().getApplicationContext();
        
        ClientProperties.Initialize(context);
		String accountName = ClientProperties.get(getString(R.string.c2dm_role_account_name_pref), getString(R.string.empty));
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Actions are matched in order; an intent with any other action only reads the properties
		// above.
		if(intent.getAction().equals(C2DM_NOTIFY))
		{
			nm.cancel(C2DM_NOTIFY_ID);
		}
		else if(intent.getAction().equals(C2DM_CHECK))
		{
			String gcmId = GCMAccounts.getRegistrationID(context);
			// The notice appears only when an ID is stored and the scan status is not true;
			// setRegistrationID resets that status to false, so each new ID shows the notice until
			// the status is set.
			if(!GCMAccounts.getScanStatus(context) && gcmId != null && gcmId.length() > 0)
			{
				ALog.i(TAG," ID not synchronized with server.");
				notifyC2DM(context);
			}
			else
			{
				nm.cancel(C2DM_NOTIFY_ID);
			}
		}
		else if(intent.getAction().equals(REGISTRATION_CALLBACK_INTENT))
		{
        	// Pending is cleared first so that the retry or later register calls are not dropped.
        	GCMAccounts.registerComplete();
       		if (error != null)
       		{
       			ALog.i(TAG, " Registration error - " + error);
       			GCMAccounts.clearRegistrationId(context, false);
       			
       			// Only these two errors are retried, and only with a non-empty account; any other
       			// error just leaves the ID cleared.
       			if("SERVICE_NOT_AVAILABLE".equals(error) ||
       				"PHONE_REGISTRATION_ERROR".equals(error))
       			{
       				if(!accountName.equals(getString(R.string.empty)))
       				{
       					ALog.i(TAG, " Scheduling retry");
       					// Retries after 15000 ms; the early return also skips re-enabling
       					// auto-connect at the end of this branch.
       					mRegistrar.register(15000, accountName);
       					return;
       				}
       			}
       		}
       		else if (removed != null)
        	{
       			ALog.i(TAG, " Unregistered");
        	}
        	else
        	{
        		// A received ID cancels any retry still scheduled.
        		mRegistrar.cancel();
        		
        		// Read before the new ID is stored so the two can be compared.
        		String previousId = GCMAccounts.getRegistrationID(context);
        		
        		ALog.i(TAG, "Registration ID received: " + registrationId + "Old ID: " + previousId);
        		
        		GCMAccounts.setRegistrationID(context, registrationId);

        		String sDefPlatformRev = "0";
        		StringBuilder sbPlatformRev = new StringBuilder();
        		ClientProperties.get("platform_listing_rev", sbPlatformRev, sDefPlatformRev);
            	
        		// After clearRegistrationId the previous ID is "", so the first ID after a clear
        		// also counts as new; for example previous "" and new "abc" start a connection
        		// when auto-connect is enabled.
        		if((previousId != null) && !previousId.equals(registrationId) && GCMAccounts.getAutoConnectEnabled())
        		{
        			ALog.i(TAG, "New registration ID.  Triggering connection attempt.");
        			
    				// This is the key AuthTokenST.getPlatformRevision reads, so the next session
    				// sees revision 0.
    				ClientProperties.set("platform_listing_rev", Integer.toString(0));
    				    				
    				new JalmelioSessionThread(context, xecInfo.CHANNEL_LISTINGSID_VALUE).start();
        		}
        	}
       		
       		// Auto-connect is re-enabled after every callback except the retry path, so a caller's
       		// setAutoConnectEnabled(false) covers only one callback.
       		GCMAccounts.setAutoConnectEnabled(true);
		}
		else if(intent.getAction().equals(C2DM_INTENT))
		{
			Bundle extras = intent.getExtras();
			if (extras != null)
			{
				String message = (String) extras.get("message");
              
				if(message != null)
				{
					// A message "pre$CMDB64:X" becomes "pre$CMD:" followed by X decoded from
					// base64; a message with no marker or with several markers does not split into
					// exactly two parts and passes through unchanged.
					String []splitMsg = message.split("\\$CMDB64:");
					if(splitMsg.length == 2)
					{
						String sPayload;
						try
						{
							// The decoded bytes become text in the platform default charset; on a
							// decode failure the original message is forwarded unchanged.
							sPayload = new String(Base64.decode(splitMsg[1]));
							message = splitMsg[0] + "$CMD:" + sPayload;
						}
						catch (Exception e)
						{
							ALog.e(TAG, "Exception: ", e);
						}
					}
               
					ALog.i(TAG, "Message received: " + message);
					// The message service receives type "CMD" and the possibly rewritten message
					// under the extra key shown.
					Intent msgServiceIntent = new Intent(context, JalmelioMessageService.class);
					msgServiceIntent.putExtra("TYPE", "CMD");
					msgServiceIntent.putExtra("AFARIAMSG", message);
					context.startService(msgServiceIntent);
				}
			}
		}
	}
	
	/**
	 * Runs the delayed registration retry as message code 0, with the account name carried in the
	 * message's data bundle.
	 */
	public class GCMRegisterHandler extends Handler
	{
		public static final String ACCOUNT_KEY = "Account";
		
		/**
		 * On delivery, registers only when the account in the message still matches the stored
		 * preference, so changing the account in the meantime drops the retry.
		 */
		public void handleMessage(Message msg) 
		{
			Context context = (Context) GCMMessageService.this.getApplication().getApplicationContext();
			
			ClientProperties.Initialize(context);
			String propAccountName = ClientProperties.get(getString(R.string.c2dm_role_account_name_pref), getString(R.string.empty));
			String dataAccountName = msg.getData().getString(ACCOUNT_KEY);
			if(context != null && propAccountName.equals(dataAccountName))
			{
				GCMAccounts.register(context, dataAccountName);
			}
		}
		
		public void register(long delay, String accountName)
		{
			// Removing earlier code-0 messages keeps at most one retry queued; an empty account
			// name sends nothing, but any earlier retry is still removed.
			removeMessages(0);
			Message mess = obtainMessage(0);
			if(mess != null)
			{
				if(accountName.length() > 0)
				{
					Bundle data = new Bundle();
					data.putString(ACCOUNT_KEY, accountName);
					mess.setData(data);
					sendMessageDelayed(mess, delay);
				}
			}
		}
		
		public void cancel()
		{
			removeMessages(0);
		}
	}
}
