package com.jalmelio.client.samsung2client;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.tools.ALog;

/**
 * Base activity that installs a process-wide uncaught exception handler on creation.
 */
public class JalmelioBaseActivity extends Activity {
	private static final String TAG = "Jalmelio";

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//This sets generic uncaught exception handler
		Thread.setDefaultUncaughtExceptionHandler(new JalmelioExceptionHandler(this));

	}
	
    /**
     * Replaces default crash handling. It logs the trace with its cause, opens JalmelioError
     * carrying the trace in the "Error" extra, then exits the process with status 0.
     */
    public class JalmelioExceptionHandler implements Thread.UncaughtExceptionHandler {

    	 public JalmelioExceptionHandler(Activity app) {
    	     Thread.getDefaultUncaughtExceptionHandler();
    	 }

    	 public void uncaughtException(Thread t, Throwable e) {
    		  final String stacktrace = e.toString() +
    		    "\n>>>> Stack Trace >>>>\n" + ALog.getStackTraceString(e) +
    		    ">>>> Cause >>>>\n" + ALog.getStackTraceString(e.getCause());
    		
    		  // The same trace is logged at both wtf and error level.
    		  ALog.wtf(TAG, stacktrace);
    		  
    		  ALog.e(TAG, stacktrace);
    		  
    		  // show the error screen instead of the default crash handling
    		  Intent intent = new Intent(JalmelioBaseActivity.this, JalmelioError.class);
    		  intent.putExtra("Error", stacktrace);
    		  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		  intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		  startActivity(intent);

    		  // exit the process
    		  System.exit(0);
    }
  };
}
