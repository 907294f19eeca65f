/*
 * Runs the wipe requested by the receiver, then deletes the stored account config file.
 * IntentService hands each intent to onHandleIntent on a worker thread, one at a time. The
 * intent's action chooses a wipe with or without the SD card, passed as a flag to
 * NitrodeskConfiguration.performWipe. A null context or intent stops the work before anything
 * runs, and exceptions are logged rather than rethrown.
 */
package com.jalmelio.client.samsung2client.nitrodesk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;

public class NitrodeskWipeService extends IntentService 
{
	private static final String TAG = "Nitrodesk";
	
	public NitrodeskWipeService() 
	{
		super("NitroDeskWipeService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{
		//Setup a context
		Context context = getApplication().getApplicationContext();
		
		//Validation
		if(!isValid(context) || !isValid(intent))
		{
			// Stops before any wipe or file deletion happens.
			return;
		}
		
		// The config file is deleted after the action branches for any action, including one that
		// matches neither. It is skipped only if construction or the wipe throws first.
		try
		{
			//Instantiate
			NitrodeskConfiguration nc = new NitrodeskConfiguration("", context);
			
			//Wipe without the SD card
			if(intent.getAction().equals("Wipe_Data"))
			{
				ALog.d(TAG, "Performing Nitro Wipe.");
				nc.performWipe(false);
			}
			//Wipe including the SD card
			else if(intent.getAction().equals("Wipe_Data_with_SD"))
			{
				ALog.d(TAG, "Performing Nitro Wipe with SD.");
				nc.performWipe(true);
			}
			
			//Now remove their config
			deleteConfigFile();
		}
		catch(Exception ex)
		{
			//Log either way
            ALog.e( TAG, ex.getMessage() );
		}
	}
	
    private void deleteConfigFile(){
    	try {
	        File rawfile;
	        String nitrodeskConfigFilePath;
	        // The file sits directly under Core.getConfigPath().
	        nitrodeskConfigFilePath = Core.getConfigPath() + File.separator + "NitroAccountConfig.dat";
	        rawfile = new File(nitrodeskConfigFilePath);
	        ALog.d(TAG, "Deleting " + nitrodeskConfigFilePath);
	        // File.delete returns false instead of throwing when the file is missing, and that
	        // result is ignored here.
	        rawfile.delete();
    	} catch(Exception ex){
    		ALog.e(TAG, ex.getMessage());
    	}
    }
    
    /**
     * A method to validate the context used in
     * a request to this service
     */
    private boolean isValid(Context context)
    {
    	// Valid means only that the value is not null.
    	boolean isValid = true;
    	
    	if(context == null)
    	{
    		isValid = false;
    	}
    	else
    	{
    		isValid = true;
    	}
    	
    	ALog.i(TAG, "Context: " + isValid);
    	return isValid;
    }
    
    /**
     * A method to validate the intent used in
     * a request to this service
     */
    private boolean isValid(Intent intent)
    {
    	boolean isValid = true;
    	
    	if(intent == null)
    	{
    		isValid = false;
    	}
    	else
    	{
    		isValid = true;
    	}
    	
    	ALog.i(TAG, "Context: " + isValid);
    	return isValid;
    }
}
