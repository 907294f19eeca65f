/*
 * Shows the roaming alert as a dialog and stores the user's answer under ROAMING_RESPONSE in
 * RoamingMonitor's preferences file: OK stores true, the back key stores false. Either answer
 * dismisses the dialog, unregisters the receiver, finishes the activity and removes the
 * notification; a cancel broadcast from RoamingNotification does the same except removing the
 * notification. onPause always finishes the activity, so the dialog never stays behind another
 * screen and the notification is the way back in.
 */
package com.jalmelio.client.samsung2client.tem.roaming;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.request.TemSettings;

public class RoamingNotificationViewer extends JalmelioBaseActivity
{
   public static final String ACTION_CANCEL_ROAMING_UI  = "jalmelio.intent.action.CANCEL_ROAMING_UI";
   
   AlertDialog mAlertDialog = null;
   // Receives the requests to close the roaming UI
   CancelRoamingUIReceiver mCancelRoamingUIReceiver = null;
   /**
    * Lets every exit path call unregisterUIReceiver without unregistering twice, which would
    * throw.
    */
   boolean mUIReceiverRegistered = false;
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {  
      super.onCreate(savedInstanceState);
      
      mAlertDialog = new AlertDialog.Builder(this).create();
         
      // Set the alert dialog data
      mAlertDialog.setTitle(getString(R.string.IDS_ROAMING_ALERT_TITLE));
      mAlertDialog.setMessage(TemSettings.roamingStartText(this));
      
      mAlertDialog.setButton(getString(R.string.ID_CAP_OK), new DialogInterface.OnClickListener() 
      {
         // Handle OK button clicks
         @Override
         public void onClick(DialogInterface dialog, int which) 
         {
            // Set the roaming data flag
            setRoamingResponse(true);
            unregisterUIReceiver();
            finish();
            
            // Clear the roaming data notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is removed only once the user has answered; leaving through onPause
            // keeps it.
            notificationManager.cancel(RoamingNotification.ROAMING_NOTIFICATION_ID);
         }
      });
      
      // Handle the back button
      mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
      {
         @Override
         public void onCancel(DialogInterface dialog)
         {
            // Clear the roaming data flag.  If the user hits the back key that means that the
            // user declined to use roaming data services, period.
            setRoamingResponse(false);
            unregisterUIReceiver();
            finish();
            
            // Clear the roaming data notification
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(RoamingNotification.ROAMING_NOTIFICATION_ID);
         }
      });
      
      mAlertDialog.setIcon(R.drawable.roamingtriangle);
      
      // Create the receiver used to cancel the dialog viewer if the ConnectionMonitorService cancels the alert.
      mCancelRoamingUIReceiver = new CancelRoamingUIReceiver();
      mAlertDialog.show();
      
      // Registered after show so the monitor's cancel broadcast can close the dialog while it is
      // on screen.
      registerReceiver(mCancelRoamingUIReceiver, new IntentFilter(ACTION_CANCEL_ROAMING_UI));
      mUIReceiverRegistered = true;
   }
   
   @Override
   protected void onPause()
   {
      unregisterUIReceiver();
      // Switching away closes the dialog without storing any answer, leaving ROAMING_RESPONSE as
      // it was; the user can reopen it from the notification.
      finish();
      super.onPause();
   }
   /*
    * Broadcast events that are received from the ConnectionMonitorService to close
    * the UI viewer.
    */
   public class CancelRoamingUIReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         if(intent != null)
         {
            String action = intent.getAction();
            if ((action != null) && (action.equals(ACTION_CANCEL_ROAMING_UI)))
            {  // Cancel the dialog UI from the ConnectionMonitorService
               if(mAlertDialog != null)
               {
                  mAlertDialog.dismiss();
                  unregisterUIReceiver();
                  finish();
               }
            }
         }
      }
   }
   
   private void unregisterUIReceiver()
   {
      if(mUIReceiverRegistered)
      {
         unregisterReceiver(mCancelRoamingUIReceiver);
         mUIReceiverRegistered = false;
      }
   }
   
   private void setRoamingResponse(boolean roamingResponse)
   {
      // Set the flag using the context instance so that the information can be shared with the
      // other service components.
      SharedPreferences settings = this.getSharedPreferences(RoamingMonitor.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      // commit writes synchronously, placing the answer next to RoamingMonitor's roaming flag in
      // the same file.
      editor.putBoolean(RoamingMonitor.ROAMING_RESPONSE, roamingResponse);
      editor.commit();
   }
}
