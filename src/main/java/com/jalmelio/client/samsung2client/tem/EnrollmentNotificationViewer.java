package com.jalmelio.client.samsung2client.tem;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.request.TemSettings;

/**
 		The CancelEnrollmentUIReceiver will receive a Cancel Enrollment Intent (Broadcast)
 		in order to close this activity. This is because we launch this activity on top of 
 		which ever activity is current active when the Enrollment Prompt is received.
 */
public class EnrollmentNotificationViewer extends JalmelioBaseActivity
{
	/**
	 * Created in onCreate before the receiver is registered, so the receiver finds it set.
	 */
	AlertDialog mAlertDialog = null;
	
	CancelEnrollmentUIReceiver mCancelEnrollmentUIReceiver = null;

	boolean mUIReceiverRegistered = false;
	
	/**
	 * Stays NONE unless Accept or Decline is pressed, and only those buttons store it.
	 */
	int mResponse = EnrollmentManager.NONE;

	public static final int RESULT_BACK_SELECTED = 2;
	public static final String ACTION_CANCEL_ENROLLMENT_UI = "jalmelio.intent.action.CANCEL_ENROLLMENT_UI";	

	@Override
	protected void onCreate(Bundle icicle)  
	{
		super.onCreate(icicle);

		mAlertDialog = new AlertDialog.Builder(this).create();

		mAlertDialog.setTitle(getString(R.string.IDS_ENROLLMENT_ALERT_TITLE));
		mAlertDialog.setMessage(TemSettings.enrollmentMessage(this));

		mAlertDialog.setButton(getString(R.string.IDS_ACCEPT), new DialogInterface.OnClickListener()
        {
                public void onClick(DialogInterface dialog, int which) 
                {
        			// Order matters: record the choice, drop the receiver, close the activity,
        			// remove the notification, then store the answer and start the service.
        			mResponse = EnrollmentManager.OPT_IN;
        			
        			unregisterUIReceiver();

    				finish();

    				// Dismiss the enrollment notification
    				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    				notificationManager.cancel(EnrollmentNotification.ENROLLMENT_NOTIFICATION_ID);
    		          
    		        sendResponse();
                }
        });

		mAlertDialog.setButton2(getString(R.string.IDS_DECLINE), new DialogInterface.OnClickListener()
        {
                public void onClick(DialogInterface dialog, int which) 
                {
         			mResponse = EnrollmentManager.OPT_OUT;

        			unregisterUIReceiver();

    				finish();

    				// Dismiss the enrollment notification
    				NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

    				notificationManager.cancel(EnrollmentNotification.ENROLLMENT_NOTIFICATION_ID);

            		sendResponse();
                }
        });

        // Back stores no answer and leaves the notification up, so the prompt can be reopened from
        // it.
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
        {
            public void onCancel(DialogInterface dialog)
            {
                setResult(RESULT_BACK_SELECTED);
    			finish();
            }
        });
        
        mAlertDialog.setIcon(R.drawable.roamingtriangle);

		mCancelEnrollmentUIReceiver = new CancelEnrollmentUIReceiver();

		mAlertDialog.show();
		
		// The flag below makes unregistering happen at most once. A second unregisterReceiver call
		// would throw.
		registerReceiver(mCancelEnrollmentUIReceiver, new IntentFilter(ACTION_CANCEL_ENROLLMENT_UI));

		mUIReceiverRegistered = true;
	}

	@Override
	protected void onPause()
	{
		// The prompt closes whenever it leaves the foreground. The notification remains the way
		// back to it.
		unregisterUIReceiver();

		finish();

		super.onPause();
	}
	
	private void unregisterUIReceiver()
	{
		// Reached from both buttons, onPause and the cancel receiver, often more than once per
		// instance.
		if (mUIReceiverRegistered)
		{
			unregisterReceiver(mCancelEnrollmentUIReceiver);
			mUIReceiverRegistered = false;
		}
	}

	private void sendResponse()
	{
		// Set Enrollment Response in shared role preferences
		EnrollmentManager.setEnrollmentResponse(this, mResponse);

		Intent  setResponseForEnrollment = new Intent(this, com.jalmelio.client.samsung2client.tem.ConnectionMonitorService.class);

		// The service tells this request apart by its action. The answer has already been
		// committed to preferences.
		setResponseForEnrollment.setAction("jalmelio.intent.action.RESPONSE_FOR_ENROLLMENT");

		startService(setResponseForEnrollment);
	}

	public class CancelEnrollmentUIReceiver extends BroadcastReceiver
	{
		/**
		 * This method is called when the BroadcastReceiver is receiving an Intent
		 * broadcast.  During this time you can use the other methods on
		 * BroadcastReceiver to view/modify the current result values.  This method
		 * is always called within the main thread of its process, so it will
		 * never be concurrently executed with other receivers in the same
		 * package.  It should only be used with fast running actions that can
		 * safely run in the main thread of an application.  If you need more
		 * time to act on the Intent, it should use a Service to do this, but
		 * keep in mind the Intent may go away as soon as this function returns.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action;
		
			if (intent != null)
			{
				action = intent.getAction();

				if (action != null && action.equals(ACTION_CANCEL_ENROLLMENT_UI))
				{
					if (mAlertDialog != null)
					{
						mAlertDialog.dismiss();

						unregisterUIReceiver();

						finish();
					}
				}
			}
		}
	}
}
