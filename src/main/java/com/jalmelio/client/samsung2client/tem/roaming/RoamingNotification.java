/*
 * Shows and removes the roaming alert. display posts a notification that clear-all leaves in place
 * and at once opens RoamingNotificationViewer; cancel removes that notification and tells an open
 * viewer to close. Both use the fixed ROAMING_NOTIFICATION_ID, which the viewer also cancels when
 * the user answers.
 */
package com.jalmelio.client.samsung2client.tem.roaming;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.tem.ConnectionMonitorService;

public class RoamingNotification
{
   public static final int ROAMING_NOTIFICATION_ID = 1;
   
   private NotificationManager mNotificationManager;
   private Context             mContext;
   
   public RoamingNotification(ConnectionMonitorService context)
   {
      String svcString = Context.NOTIFICATION_SERVICE;
      mNotificationManager = (NotificationManager) context.getSystemService(svcString); 
      mContext = context;
   }
   
   public void display()
   {
          int icon = R.drawable.roamingtriangle;
          CharSequence tickerText = mContext.getString(R.string.IDS_ROAMING_ALERT_TITLE);
          long when = System.currentTimeMillis();
         
          Notification notification = new Notification(icon, tickerText, when);
          
          // FLAG_NO_CLEAR keeps the alert through a clear-all, so it stays until cancel or the
          // viewer removes it by ID.
          notification.flags = Notification.FLAG_NO_CLEAR;
          
          CharSequence contentTitle = mContext.getString(R.string.IDS_ROAMING_ALERT_TITLE);
          CharSequence contentText = TemSettings.roamingStartText(mContext);
          Intent notificationIntent = new Intent(mContext, RoamingNotificationViewer.class);
          // Touching the notification reopens the viewer, so the user can still answer after
          // leaving the dialog.
          PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
        
          notification.setLatestEventInfo(mContext, contentTitle, contentText, contentIntent);
        
          // Populate the notification UI
          mNotificationManager.notify(ROAMING_NOTIFICATION_ID, notification);
          
          // Workaround for devices where touching the notification dismisses it instead of opening it:
          // despite the NO_CLEAR flag above, a touch may be treated as a click and the notification
          // removed.  So the dialog is always displayed right away.
          Intent i = new Intent(mContext, RoamingNotificationViewer.class);
          // Starting an activity from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK.
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          mContext.startActivity(i);
   }
   
   public void cancel() throws PendingIntent.CanceledException
   {
      mNotificationManager.cancel(ROAMING_NOTIFICATION_ID);
      
      // Send an intent to the UI view of the roaming notification to kill the UI
      Intent i = new Intent(RoamingNotificationViewer.ACTION_CANCEL_ROAMING_UI);
      PendingIntent cancelDialogIntent = PendingIntent.getBroadcast(mContext,0,i,0);
      // Only a viewer whose CancelRoamingUIReceiver is registered receives this; with no viewer
      // open the broadcast has no effect. A CanceledException from send goes to the caller, which
      // logs it.
      cancelDialogIntent.send();
   }
}
