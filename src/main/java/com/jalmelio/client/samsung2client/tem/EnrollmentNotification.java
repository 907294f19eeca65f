/*
 * Posts the ongoing enrollment notification and opens EnrollmentNotificationViewer at once, or
 * removes both. display() and cancel() share one notification id, so a new display replaces an
 * earlier one. cancel() also broadcasts ACTION_CANCEL_ENROLLMENT_UI, which the viewer listens for
 * to close its dialog.
 */
package com.jalmelio.client.samsung2client.tem;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.request.TemSettings;

public class EnrollmentNotification 
{
	/**
	 * The viewer also uses this id to cancel the notification after Accept or Decline.
	 */
	public static final int ENROLLMENT_NOTIFICATION_ID = 2;
	
	private NotificationManager mNotificationManager;
	private Context mContext;

	public EnrollmentNotification(Context context)
	{
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = context;
	}

	public void display()
	{
        // Set the icon, scrolling text and timestamp
		Notification notification;
		
		int icon = R.drawable.roamingtriangle;
		CharSequence tickerText = mContext.getString(R.string.IDS_ENROLLMENT_ALERT_TITLE);
		long when = System.currentTimeMillis();

		notification = new Notification(icon, tickerText, when);
		// Assigning rather than OR-ing sets only FLAG_NO_CLEAR, which keeps the notification
		// through a clear-all.
		notification.flags = Notification.FLAG_NO_CLEAR;

		// Set the message to show on the user interface 
		CharSequence contentTitle = mContext.getString(R.string.IDS_ENROLLMENT_ALERT_TITLE);
		CharSequence contentText = TemSettings.enrollmentMessage(mContext);
		
		Intent notificationIntent = new Intent(mContext, com.jalmelio.client.samsung2client.tem.EnrollmentNotificationViewer.class);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);

		mNotificationManager.notify(ENROLLMENT_NOTIFICATION_ID, notification);

		// We also don't want to the user to have to click to see the alert.
		Intent intent = new Intent(mContext, com.jalmelio.client.samsung2client.tem.EnrollmentNotificationViewer.class);
		// Needed because the context may be a service, and starting an activity from a
		// non-activity context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);    
	}

    public void cancel() throws PendingIntent.CanceledException
	{
		mNotificationManager.cancel(ENROLLMENT_NOTIFICATION_ID);
	
		Intent intent = new Intent(EnrollmentNotificationViewer.ACTION_CANCEL_ENROLLMENT_UI);

		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);

		// Throws CanceledException if the PendingIntent was cancelled; the exception propagates to
		// the caller.
		sender.send();
	}
}
