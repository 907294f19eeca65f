/*
 * Obtains the active-sync ID: requestMotoAPIActiveSyncId broadcasts a request to
 * MotorolaController, and onReceive stores the ID from the reply in a static field that
 * getActiveSyncID reads at once and getActiveSyncIDwithWait polls. Once an ID is stored, no
 * further request is sent.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.Jalmelio;

public class SyncIdReceiver extends BroadcastReceiver {
	private static final String ACTIVE_SYNC_ID = "android.active.intent.action.SYNC_ID";
	private static final int ACTIVE_SYNC_TIMEOUT = 100;
	private static final int ACTIVE_SYNC_INTERVAL = 10;	
	private static String mActiveSyncId = null;
	
	public static String getActiveSyncID () { 	   
		   return mActiveSyncId; 
	   }

	/**
	 * Sleeps 10 ms per pass while no ID is stored; count rises by 10 each pass, so after at most
	 * 10 sleeps (about 100 ms) it returns whatever is there, possibly null. Interrupts are
	 * swallowed and the loop keeps going.
	 */
	public static String getActiveSyncIDwithWait () {
		int count = 0;
		while (count < ACTIVE_SYNC_TIMEOUT && (mActiveSyncId == null)) {
			try{
				Thread.sleep(ACTIVE_SYNC_INTERVAL);
			} catch (InterruptedException e) {
				;
			}
			count += +ACTIVE_SYNC_INTERVAL;		   
		}  
		
		return mActiveSyncId; 
	}
	
	public static void requestMotoAPIActiveSyncId () {
		if(mActiveSyncId == null) {			

			Context ctx = Jalmelio.getAppContext();
			Intent intentMoto = new Intent(ctx, MotorolaController.class);
			intentMoto.setAction("DEVICE_ADMIN_MOTO");
			// The function code 10 and the MotoGetActiveSyncId key are the extras this request
			// passes to MotorolaController.
			intentMoto.putExtra("function", 10);
			intentMoto.putExtra("MotoGetActiveSyncId", "");
			ctx.getApplicationContext().sendBroadcast(intentMoto);
		}
	}	

	void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		if( ACTIVE_SYNC_ID.equals(intent.getAction())){
			// The reply is expected to carry a "bundle" extra holding the ID under activeSyncID.
			Bundle extraArgs = intent.getBundleExtra("bundle");
			mActiveSyncId = extraArgs.getString("activeSyncID");
	    }
	}
}
