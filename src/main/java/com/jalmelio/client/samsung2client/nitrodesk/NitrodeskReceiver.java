/*
 * Turns a "NITRODESK" broadcast into a wipe request. The integer "function" extra chooses the
 * kind: 11 starts the wipe service with "Wipe_Data" and 12 with "Wipe_Data_with_SD". Any other
 * value, or a missing extra, does nothing.
 */
package com.jalmelio.client.samsung2client.nitrodesk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NitrodeskReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context ctx, Intent intent) 
	{
		if(intent.getAction().equals("NITRODESK"))
		{
			//Undetermined
			int function = 0;
			
            //Try extract the data if it's available - lets the user specify what they want to perform
			Bundle extras = intent.getExtras();
			if(extras != null)
            {
                 // getInt returns 0 when the key is absent, which matches no branch.
                 function = extras.getInt("function");
            }
			
			if(11 == function )
			{
				Intent i = new Intent("Wipe_Data");
		        // The explicit class targets the wipe service directly, and the action string
		        // tells it which wipe to run.
		        i.setClass(ctx, NitrodeskWipeService.class); // Explicit
		        ctx.startService(i);
			}
			else if(12 == function )
			{
				Intent i = new Intent("Wipe_Data_with_SD");
		        i.setClass(ctx, NitrodeskWipeService.class); // Explicit
		        ctx.startService(i);
			}
		}
	}
}
