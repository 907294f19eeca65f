/*
 * Re-evaluates device compliance against remediation policy flags kept in ClientProperties, and
 * acts only when the result differs from the stored state. onHandleIntent runs only for ACTION and
 * only once POLICY_PROCESSED_KEY is set. It first sets up the app, the toast Handler and
 * ClientProperties. Each enabled check (admin active, password sufficient, device rooted) that
 * fails appends its key and CAUSE_DELIM to a cause string. If compliance flips, or the cause
 * string changes while still out of compliance, the service stores the new cause, may wipe
 * accounts, starts a JalmelioSessionThread and persists the compliance flag. The parsePolicy
 * overloads chain file name to File to XmlPullParser to SeedDataProcessor, and each returns false
 * if an exception is thrown.
 */
package com.jalmelio.client.samsung2client;

import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskReceiver;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.FileReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RemediationService extends IntentService {

	/**
	 * onHandleIntent compares the intent action to this case-insensitively and ignores any other
	 * action.
	 */
	public static final String 	ACTION = "com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE";
    private static final String TAG = "Remediation";
    
    // Keys
    public static final String DEVICE_COMPLIANT_KEY = "Device_Compliant";
    /**
     * Gate for the whole check: while this property is false (its default), onHandleIntent does
     * nothing.
     */
    public static final String POLICY_PROCESSED_KEY = "Remediation_Policy_Processed";
	/**
	 * Holds the comma-terminated cause list, such as
	 * "Disable_Admin_Remediation,Device_Rooted_Remediation,", or IN_COMPLIANCE_MSG once the device
	 * recovers.
	 */
	public static final String REMEDIATION_CAUSE_KEY = "Remediation_Cause";
	public static final String WIPE_NITRO_KEY = "Wipe_Nitro_Remediation_Action";
	public static final String WIPED_NITRO_KEY = "Wiped_Nitro_Via_Remediation";
	public static final String NOTIFY_USER_KEY = "Notify_User_Remediation_Action";
	public static final String NOTIFY_USER_MSG_KEY = "Notify_User_Message_Remediation_Action";
	public static final String DISABLE_PASS_KEY = "Disable_Pass_Remediation";
	public static final String DISABLE_ADMIN_KEY = "Disable_Admin_Remediation";
	public static final String DEVICE_ROOTED_KEY = "Device_Rooted_Remediation";
	public static final String PASS_PROMPT_COUNT = "Password_Prompt_Count";
	
	/**
	 * Appended after every cause key, so a stored cause list always ends with the delimiter.
	 */
	public static final String CAUSE_DELIM = ",";
	public static final String IN_COMPLIANCE_MSG = "InCompliance";
	
	// Internal Stuff
	private Context mContext = null;
	/**
	 * Static, so each new session start replaces the reference to the previous thread.
	 */
	private static JalmelioSessionThread mSessionThread = null;
	/**
	 * The password cause is recorded only when the stored prompt count exceeds this, so with 2 a
	 * count of 3 or more is needed.
	 */
	private int mMaxPasswordPrompts = 2;
	
	/**
	 * Shared with the static notifyToast; toastHandler must be set by Initialize before
	 * notifyToast runs, or the posting thread has no handler.
	 */
	private static Thread notifyThread = null;
	private static Handler toastHandler = null;
	
	public RemediationService() {
        super("RemediationService");
    }

	/**
	 * Prepares a Looper on the calling thread and binds toastHandler to it.
	 */
	private void Initialize()
	{
		try
		{
            // Looper.prepare throws if the thread already has a Looper, so the catch lets
            // Initialize run again on the same thread.
            Looper.prepare();
        }
		catch (Exception e)
		{
        }
		
		// A no-argument Handler binds to the current thread's Looper. handleMessage treats obj as
		// the toast text and arg1 as the Toast duration.
		toastHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				String toastMsg = (String) msg.obj;
				int toastLength = msg.arg1;
				
				Toast.makeText(Jalmelio.getAppContext(), toastMsg, toastLength).show();
			}
		};
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	if (null != intent)
        {
            String sAction = intent.getAction();
            if (ACTION.equalsIgnoreCase(sAction))
            {
                mContext = getApplicationContext();
                if (null != mContext)
                {
                	Jalmelio.Initialize(mContext);
                	Initialize();
                	
                	ClientProperties.Initialize(mContext);
                	
                	// Defaults: previously compliant with an empty cause, so a first run that
                	// finds no failures changes nothing.
                	if(ClientProperties.get(POLICY_PROCESSED_KEY, false))
                	{
                		ALog.d(TAG, "Remediation service START");
	                	try
	                	{
	                		// Load up the values
	                		boolean previousDeviceCompliant = ClientProperties.get(DEVICE_COMPLIANT_KEY, true);
	                		boolean currentDeviceCompliant = true;
	                		String previousRemediationCause = ClientProperties.get(REMEDIATION_CAUSE_KEY,"");
	                		String currentRemediationCause = "";
	                	
	                		/***** Disable Admin Check *****/
	                		if(ClientProperties.get(DISABLE_ADMIN_KEY, false))
	                		{
	                			ALog.d(TAG, "Disable Admin Remediation Policy enabled");
	                			DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
	        	            	ComponentName mCN = new ComponentName(this, DeviceAdminController.class);
	        	            	// An inactive device admin alone makes the device non-compliant
	        	            	// when this policy is on.
	        	            	if(!mDPM.isAdminActive(mCN))
	        	            	{
	        	            		currentDeviceCompliant = false;
	        	            		currentRemediationCause += DISABLE_ADMIN_KEY + CAUSE_DELIM;
	        	            		ALog.w(TAG, "Admin is disabled");
	        	            	}
	                		}
	                		
	                		/***** Disable Password Check *****/
	                		if(ClientProperties.get(DISABLE_PASS_KEY, false))
	                		{
	                			ALog.d(TAG, "Disable Password Remediation Policy enabled");
	                			   	
	            				DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
	        	            	ComponentName mCN = new ComponentName(this, DeviceAdminController.class);
	        	            	
	        	            	// Example: a count of 3 with an insufficient password adds
	        	            	// DISABLE_PASS_KEY. A count of 2 leaves the device compliant for
	        	            	// this check.
	        	            	int promptCount = ClientProperties.get(PASS_PROMPT_COUNT, 0);
	        	            	// Short-circuit order matters: isActivePasswordSufficient requires
	        	            	// an active admin, so it is reached only when the admin is active.
	        	            	if(!mDPM.isAdminActive(mCN) || !mDPM.isActivePasswordSufficient())
	        	            	{
	        	            		if(promptCount > mMaxPasswordPrompts)
	        	            		{
	    	            				currentDeviceCompliant = false;
	    	            				currentRemediationCause += DISABLE_PASS_KEY + CAUSE_DELIM;
	    	            				ALog.w(TAG, "Password is insufficient");
	        	            		}
	        	            	}
	                		}
	
	                		/***** Device Rooted Check *****/
	                		if(ClientProperties.get(DEVICE_ROOTED_KEY, false))
	                		{
	                			ALog.d(TAG, "Device Rooted Remediation Policy enabled");
	                			// isRooted also stores the root status, which can reset the
	                			// platform listing revision.
	                			if(RootDetector.isRooted(mContext))
	                    		{
	                    			currentDeviceCompliant = false;
	                    			currentRemediationCause += DEVICE_ROOTED_KEY + CAUSE_DELIM;
	                    			ALog.w(TAG, "Device is rooted");
	                    		}
	                		}
	                		
	                		// Check to see if anything changed
	                		if(currentDeviceCompliant != previousDeviceCompliant ||
	                				( currentDeviceCompliant == false 
	                				  && !currentRemediationCause.equalsIgnoreCase(previousRemediationCause)) )
	                		{
	                			// Changed!
	                			if(currentDeviceCompliant != previousDeviceCompliant)
	                				ALog.d(TAG, "Compliance State has changed: " + previousDeviceCompliant + "=>" + currentDeviceCompliant);
	                			else
	                				ALog.d(TAG, "Out of Compliance Cause has changed: " + previousRemediationCause + "=>" + currentRemediationCause);
	                			
	                			if(!currentDeviceCompliant)
	                			{
		                			// Remediate!
	                				ALog.e(TAG, "Remediation Action required!");
		                			ALog.e(TAG, "Causes: " + currentRemediationCause);
		                			// The cause is written only inside the change branch, so an
		                			// unchanged state leaves the stored cause as it was.
		                			ClientProperties.set(REMEDIATION_CAUSE_KEY, currentRemediationCause);
		                			
		                			if(ClientProperties.get(WIPE_NITRO_KEY, false))
		                			{
		                				// Wipe the Samsung Exchange account
		                				CommandProcessor.WipeSamsungExchangeAccount();
		                				
		                				if(NitrodeskConfiguration.isConfigured())
		                				{
		                					// Call Nitrodesk Wipe
			                                Intent nitroWipeIntent = new Intent(mContext, NitrodeskReceiver.class);
			                                // Explicit broadcast to NitrodeskReceiver carrying a
			                                // "function" extra. WIPED_NITRO_KEY records that it
			                                // was sent.
			                                nitroWipeIntent.setAction("NITRODESK");
			                                nitroWipeIntent.putExtra("function", 11);
			                                mContext.sendBroadcast(nitroWipeIntent);
			                                
			                                ALog.d(TAG, "Wiping NitroDesk");
			                                
			                                ClientProperties.set(WIPED_NITRO_KEY, true);
		                				}
		                				else
		                				{
		                					ALog.d(TAG, "No Nitrodesk configured, no need to Wipe Nitrodesk");
		                				}
		                			}
		                			
		                			// Remediation sessions use the remediation channel, while
		                			// recovery at the else branch starts a session with channel 0.
		                			mSessionThread = new JalmelioSessionThread(mContext, xecInfo.CHANNEL_REMEDIATION);
		                			mSessionThread.start();
	                			}
	                			else
	                			{
	                				ALog.e(TAG, "Device has come back into compliance!");
	                				
	                				// Recovery stores IN_COMPLIANCE_MSG rather than an empty
	                				// string and clears the wiped flag.
	                				ClientProperties.set(REMEDIATION_CAUSE_KEY, IN_COMPLIANCE_MSG);
	                				ClientProperties.set(WIPED_NITRO_KEY, false);
	                				
	                				mSessionThread = new JalmelioSessionThread(mContext, 0);
		                			mSessionThread.start();
		                			
	                			}
	                			
	                			// Written last, so the next run compares against this result. An
	                			// exception before this point leaves the old flag, and the check
	                			// repeats.
	                			ClientProperties.set(DEVICE_COMPLIANT_KEY, currentDeviceCompliant);
	                		}
	                	}
	                	catch (Exception ex)
	                	{
	                		ALog.e(TAG, "Remediation Service: ", ex);
	                	}
	                	
	                	ALog.d(TAG, "Remediation service END");
                	}
                }
            }
        }
    }
    
    /**
     * Wraps the name in a File. Any exception yields false.
     */
    public static boolean parsePolicy(String fileName)
    {
    	boolean success = false;
    	
    	try
    	{
    		File fileSeed = new File(fileName);
        	success = parsePolicy(fileSeed);
    	}
    	catch (Exception e)
    	{
			ALog.e(TAG, "parsePolicy: ", e);
		}
    	
    	return success;
    }
    
    /**
     * Builds a pull parser reading the file. A missing or unreadable file is caught and yields
     * false.
     */
    public static boolean parsePolicy(File file)
    {
    	boolean success = false;
    	
    	try
    	{
    		XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = xpf.newPullParser();
            
    		FileReader frSeed = new FileReader(file);
    		xpp.setInput(frSeed);
    		
    		success = parsePolicy(xpp);
    	}
    	catch (Exception e)
    	{
			ALog.e(TAG, "parsePolicy: ", e);
		}
    	
    	return success;
    }
    
    /**
     * Returns SeedDataProcessor's result, or false if it throws.
     */
    public static boolean parsePolicy(XmlPullParser xpp)
    {
    	boolean success = false;
    	
    	try
    	{
    		success = SeedDataProcessor.processRemediationPolicyXML(xpp);
    	}
    	catch (Exception e)
    	{
			ALog.e(TAG, "parsePolicy: ", e);
		}
    	
    	return success;
    }
    
    /**
     * Sends the text and duration as a Message from a new thread. The toast is then shown on
     * toastHandler's Looper thread, with length as a Toast duration in arg1.
     */
    private static void notifyToast(final String msg, final int length)
    {
    	notifyThread = new Thread(new Runnable()
		{
    		String notifyMsg = msg;
    		int notifyLength = length;
    		
			@Override
			public void run()
			{
				Message msg = new Message();
				msg.obj = notifyMsg;
				msg.arg1 = notifyLength;
				toastHandler.sendMessage(msg);
			}
		});
		notifyThread.start();
    }
}
