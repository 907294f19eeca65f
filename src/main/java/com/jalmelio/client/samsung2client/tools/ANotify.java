package com.jalmelio.client.samsung2client.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;

import java.util.ArrayList;

/**
 * A class that provides simple status notification and
 * toast methods
 */
public class ANotify {

	// Thread reference used for making toast
	private static Thread toastThread = null;
	
	// Handler used to create the toasts
	private static Handler toastHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that first loads ANotify. That
		// thread must have a Looper, and toasts are shown on it.
		public void handleMessage(Message msg) {
			String toastMsg = (String) msg.obj;
			// arg1 carries the Toast duration, expected to be Toast.LENGTH_SHORT or
			// Toast.LENGTH_LONG.
			int length = msg.arg1;
			Context ctx = Jalmelio.getAppContext();
			// A toast is dropped silently while no application context is set.
			if (ctx != null) {
				Toast.makeText(ctx, toastMsg, length).show();
			}
		}
	};	
	
	/**
	 * Standard status notification which starts the given Activity
	 * when clicked
	 * @param ctx Context instance reference used to access various system
	 * 			  services to create the status notification
	 * @param cls Class object reference used to start the intended Activity
	 * @param tickerText String text to be displayed when the status notification
	 * 					 first appears in the status bar
	 * @param title String that appears above the content of the status notification
	 * @param content String text content of the status notification
	 * @param extra ArrayList containing extras to be attached to the status notification
	 * @param notificationID Unique identifier for the status notification
	 */
	public static void statusNotification(Context ctx, Class cls, String tickerText, String title, String content, ArrayList<String> extra, int notificationID) {
		// Delegates with service=false, so cls is started as an Activity.
		statusNotification(ctx, cls, tickerText, title, content, extra, notificationID, false);
	}
	
	/**
	 * Standard status notification which can be used to start either
	 * an Activity or Service
	 * @param ctx Context instance reference used to access various system
	 * 			  services to create the status notification
	 * @param cls Class object reference used to start the intended Activity
	 * 			  or Service
	 * @param tickerText String text to be displayed when the status notification
	 * 					 first appears in the status bar
	 * @param title String that appears above the content of the status notification
	 * @param content String text content of the status notification
	 * @param extra ArrayList containing extras to be attached to the status notification
	 * @param notificationID Unique identifier for the status notification
	 * @param service true if cls is a Service, false if it is an Activity
	 */
	public static void statusNotification(Context ctx, Class cls, String tickerText, String title, String content, ArrayList<String> extra, int notificationID, boolean service) {
		NotificationManager mNotificationManager;
		String serv = Context.NOTIFICATION_SERVICE;
		// The layout must contain the image, title and text views filled in below.
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.wraptext_notification);
		
		mNotificationManager = (NotificationManager) ctx.getSystemService(serv);
		int icon = R.drawable.jalmelio64x64;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, content);
		notification.contentView = contentView;

		Intent notificationIntent = new Intent(ctx, cls);
		// "NotificationExtra" is the key ANotifyDialog reads. A null list simply leaves the extra
		// out.
		if (extra != null) {
			notificationIntent.putStringArrayListExtra("NotificationExtra", extra);
		}
		
		// Define a pending intent based on whether the passed in class is an Activity or a Service
		// so we get the right kind of intent to start
		PendingIntent contentIntent = null;
		if (!service) {
			// The notification ID is used as the request code. PendingIntent matching ignores
			// extras, so notifications with the same ID and target class resolve to matching intents.
			contentIntent = PendingIntent.getActivity(ctx, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			contentIntent = PendingIntent.getService(ctx, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		notification.contentIntent = contentIntent;
		
		// Show lights and cancel the notification once clicked
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		
		// Posting with an ID that is already shown replaces that notification.
		mNotificationManager.notify(notificationID, notification);
	}

	/**
	 * Standard status notification wrapper which starts the ANotifyDialog activity to
	 * display the message via dialog when the status notification is clicked
	 * @param ctx Context instance reference used to access various system
	 * 			  services to create the status notification
	 * @param tickerText String text to be displayed when the status notification
	 * 					 first appears in the status bar
	 * @param title String that appears above the content of the status notification
	 * @param content String text content of the status notification
	 * @param extra ArrayList of String objects to be displayed via dialog when the 
	 * 				status notification is clicked
	 * @param notificationID Unique identifier for the status notification
	 */
	public static void statusNotification(Context ctx, String tickerText, String title, String content, ArrayList<String> extra, int notificationID) {
		NotificationManager mNotificationManager;
		String serv = Context.NOTIFICATION_SERVICE;
		RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.wraptext_notification);
		
		mNotificationManager = (NotificationManager) ctx.getSystemService(serv);
		int icon = R.drawable.jalmelio64x64;
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		contentView.setImageViewResource(R.id.image, icon);
		contentView.setTextViewText(R.id.title, title);
		contentView.setTextViewText(R.id.text, content);
		notification.contentView = contentView;

		// Clicking opens ANotifyDialog, which shows only the first string of extra.
		Intent notificationIntent = new Intent(ctx, ANotifyDialog.class);
		if (extra != null) {
			notificationIntent.putStringArrayListExtra("NotificationExtra", extra);
		}
		
		// Define a pending intent that starts the ANotifyDialog activity
		PendingIntent contentIntent = null;
		contentIntent = PendingIntent.getActivity(ctx, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		
		notification.contentIntent = contentIntent;
		
		// Show lights and cancel the notification once clicked
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager.notify(notificationID, notification);
	}
	
	/**
	 * Wrapper for Toast that posts the Toast from a separate thread to the
	 * handler, which shows it using the application context.
	 * @param msg String text content of the Toast
	 * @param length The int representing the length of the message
	 */
	public static void toastNotification(String msg, int length) {
		// A new thread is started on every call only to post the message. toastThread keeps just
		// the latest one.
		toastThread = new Thread(new Runnable() {
			String notifyMsg = msg;
			int notifyLength = length;
			public void run() {
				// Inside run(), msg is this Message; the text was already copied into notifyMsg
				// above.
				Message msg = new Message();
				msg.obj = notifyMsg;
				msg.arg1 = notifyLength;
				toastHandler.sendMessage(msg);
			}
		});
		
		// Start the toast thread
		toastThread.start();
	}
}
