/*
 * Bound Android service through which an external agent registers with this client and later
 * receives command XML from it. The agent calls doRegister on the stub; if its package name and
 * signing certificate match an allowed pair, the request is kept in the static reg. A first
 * request is sent back through sendRegistrationCommand, and a later one completes validation by
 * notifying the waiting signal. sendCommand and requestConfig need reg to be set, then bind to the
 * agent service with a CommandBase. The static fields reg, cachedXML and mConnection are shared
 * between binder threads and the static senders, and every new bind first unbinds the connection
 * held in mConnection.
 */
package com.garravel.android.aidl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.RemoteException;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;

import java.util.NoSuchElementException;

public class JalmelioNitrodeskClientService extends Service {

    private static final String TAG = "Nitrodesk";

	/**
	 * Allowed agent package and the exact string form its first signing certificate must have;
	 * validatePackage compares both.
	 */
	protected static final String PACKAGE_NITRODESK_TOUCHDOWN_1x = "com.nitrodesk.nitroid";
	protected static final String SIGNATURE_NITRODESK_TOUCHDOWN_1x = "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085";
	
	protected static final String PACKAGE_NITRODESK_TOUCHDOWN_2x = "com.nitrodesk.droid20.nitroid";
	protected static final String SIGNATURE_NITRODESK_TOUCHDOWN_2x = "308201e53082014ea00302010202044bfb593f300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3130303532353034353934335a170d3131303532353034353934335a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d0030818902818100b9b49b228fe17344704902ac19d927d59b240f5fc0ca4cd94349ef7e0ec2ffff129fd55661905425bbed9f645937ff648a67199fc6997c1fe7cf8d44bdb935bdd220e98ea6f4cecb314775a18aed495d7774bcc373773d83ac77635d301c725f9556d8e057c385d43bcfa2f4ef78e31d7db21dcc6b427a65ef041e1ff4243eb30203010001300d06092a864886f70d0101050500038181002923559617c392b025c6ad0b8c0737899fb2be7b7f9cc196165ec9a6ac1d05881e62b2e92aaa9fdd89fe72877b2028a03b5597132c1d1d72866a739674df1461883b6ff7196915918576d1c7c6b861d79eb5663715bc7c84789b56145b8df3bd124e593ba905dff153b74d98620f23897863f05faf66bb6cc8384cdcee694085";
	
	/**
	 * Last validated registration, null until the first successful doRegister; sendCommand waits
	 * for it and takes the bind action, package and service class from it.
	 */
	static RegisterRequest reg = null;
	/**
	 * Command text that requestConfig sends again to the agent; it is null until assigned.
	 */
	public static String cachedXML = null;
	
	/**
	 * Connection used for the most recent bind; each send unbinds it before replacing it, so this
	 * field holds at most one binding.
	 */
	static MDMAgentServiceConnection mConnection = null;

	@Override
	public IBinder onBind(Intent intent) {
        ALog.d(TAG, "Received Client service BIND request");
        // Every bind intent gets the same stub instance, whatever its action or extras.
        return mBinder;
    }

	/**
	 * Agent-facing binder methods; AIDL calls from another process arrive on binder threads, which
	 * is why the shared static fields are touched from more than one thread.
	 */
	private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub() {

        public ServiceResponse doRegister(RegisterRequest r)
                throws RemoteException {
            ALog.d(TAG, "Received Registration service call from :" + r.agentPackageName);

            ConditionSignalManager cs = ConditionSignalManager.getInstance();

        	// An agent that fails the package and signature check is never stored in reg; it gets
        	// response code 1, and waiters on the validation signal are released with FAILED.
        	if (validatePackageName(getApplicationContext(), r.agentPackageName) == true) {
                ServiceResponse resp = new ServiceResponse(0, "Registration done");
                // reg and r are the same object, so the changes below also alter the caller's
                // request instance.
                reg = r;
                ALog.d(TAG, "Signature validated");
                // isResponse 0 marks the agent's first request: it is flagged as a response,
                // stamped with this client's name and sent back to the agent's service. A call
                // with any other value is the agent's reply and completes validation with
                // SUCCESSFUL.
                if (reg.isResponse == 0) {
                    
                    reg.isResponse = 1;
                    reg.clientName = "Jalmelio";
                    sendRegistrationCommand(getApplicationContext(), reg);
                } else {
                	// Exceptions from notifySignal are only logged; the agent still receives the
                	// success response built above.
                	try {
                        ALog.d(TAG, "Done validating Nitrodesk... SUCCESSFUL");
                        ALog.d(TAG, "Notifying validation signal");
                		cs.notifySignal("NitrodeskValidation", ConditionSignalManager.ResponseCode.SUCCESSFUL);
                	} catch (NoSuchElementException e) {
               		 	ALog.e(TAG,"Exception: ", e);
                	} catch (IllegalArgumentException e) {
        	       		ALog.e(TAG,"Exception: ", e);
                	} 
                }
                return resp;
            } else {
            	ALog.d(TAG, "Signature validation failed");
                ServiceResponse resp = new ServiceResponse(1,"Signature check failed");
                	try {
                        ALog.d(TAG, "Done validating Nitrodesk... FAIL");
                		cs.notifySignal("NitrodeskValidation", ConditionSignalManager.ResponseCode.FAILED);
                	} catch (NoSuchElementException e) {
               		 	ALog.e(TAG,"Exception: ", e);
                	} catch (IllegalArgumentException e) {
        	       		ALog.e(TAG,"Exception: ", e);
                	}
                return resp;
            }
        }

        public ServiceResponse configComplete(String ConfigCorrelationID)
                throws RemoteException {
            ServiceResponse resp = new ServiceResponse(0,"Configuration complete request");
            ALog.d(TAG, "Configuration completed :" + ConfigCorrelationID);

            // Sets the stored state to 2 before waking whoever waits for account configuration; a
            // NoSuchElementException from the signal is ignored and the response is still code 0.
            Core.setNitrodeskState(2);
            
            ConditionSignalManager cs = ConditionSignalManager.getInstance();
            try {
                ALog.d(TAG, "Done configuring Nitrodesk account...");
                ALog.d(TAG, "Notifying account configuration signal");
        		cs.notifySignal("NitrodeskAccountConfiguration");
        	} catch (NoSuchElementException e) {
        	}
            
            return resp;
        }

        
        public ServiceResponse doCommand(String XMLCommand)
                throws RemoteException {
            return null;
        }

        /*
         * Sends back the last config xml received.
         */
        public ServiceResponse requestConfig()
                throws RemoteException {
            ServiceResponse resp = new ServiceResponse(0,"Request Configuration request");
            ALog.d(TAG, "request Config received.");
            
            // The resend runs on its own thread because sendCommand can sleep up to 15 seconds
            // waiting for reg before binding; this call returns its response at once and the send
            // starts about 1 second later.
            Thread thrd = new Thread() {
            	public void run() {
            			try{ Thread.sleep(1000); } catch(InterruptedException e){}
            			sendCommand(getApplicationContext(), cachedXML);		
            	}
            };
            thrd.start();
            
        	return resp;
        }

    };
    
	/**
	 * Binds to the agent's service with a CommandRegister built from req. Registrations are
	 * serialised through the registration signal: if one is registered and locked, this waits up
	 * to 30 seconds, and if it is still locked afterwards it returns without sending.
	 */
	public static void sendRegistrationCommand(Context ctx, RegisterRequest req) {

        ConditionSignalManager cs = ConditionSignalManager.getInstance();
    	try {
    		if (cs.isRegistered("NitrodeskRegistration")
    				&& cs.isLocked("NitrodeskRegistration")) {
           		 ALog.d(TAG,"Existing registration process is found... waiting");
    			long timeout = 30000;
    			cs.waitForSignal("NitrodeskRegistration", timeout);
    		} 
    		// Checked again after the wait because the timeout can expire with the lock still
    		// held; only an unlocked or unregistered signal lets this call take over.
    		if (cs.isRegistered("NitrodeskRegistration")
    				&& cs.isLocked("NitrodeskRegistration")) {
	           		 ALog.d(TAG,"Giving up registration process");
                		return;
    		} else {
    	           		 ALog.d(TAG,"Locking registration process");
    			// Registering and locking here makes a concurrent call see a registration in
    			// progress, so it waits instead of binding at the same time.
    			cs.register("NitrodeskRegistration");
    			cs.lock("NitrodeskRegistration");
    		}
    	} catch (NoSuchElementException e) {
       		 ALog.e(TAG,"Exception: ", e);
    	} catch (InterruptedException e) {
    		 ALog.e(TAG,"Exception: ", e);
    	}        
    	// unbindService throws if the connection is no longer bound, so the failure is only logged
    	// and the new connection is bound regardless.
    	if (mConnection != null) {
    		try {
    			ctx.unbindService(mConnection);
    		} catch(Exception e) {
                ALog.d(TAG, "#### Unbind exception: " + e.getMessage());
    		}
    	}
		CommandRegister regcmd = new CommandRegister(req);
		mConnection = new MDMAgentServiceConnection(regcmd);
		if (mConnection.isConnected())
            ALog.d(TAG, "AgentServiceConnection is still connected!");
		// The intent action is the client name and the explicit component is the agent's package
		// and service class taken from the request.
		Intent intent = new Intent(req.clientName);
		intent.setClassName(req.agentPackageName,
				req.agentServiceClassName);
		boolean result = ctx.bindService(intent, mConnection,
				Context.BIND_AUTO_CREATE);
		// A failed bind is only logged; nothing retries it.
		if(!result) 
            ALog.d(TAG, "MDM Client could not bind to service");
		
	}

	/**
	 * Sends cmd to the agent recorded in reg, polling once per second for up to 15 seconds until a
	 * registration has arrived; if none does the command is dropped with a log message. The
	 * calling thread blocks for the whole wait.
	 */
	public static void sendCommand(Context ctx, String cmd) {

		/*
		 * Commands are sent only after a registration has come in;
		 * wait for it for at most 15 seconds.
		 */
		int max_seconds = 15;
		// e.g. a registration arriving 2.5 seconds in is seen after the third sleep; an
		// interrupted sleep ends early but still uses up one of the 15 counts.
		while(reg == null && max_seconds > 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {} 	
			max_seconds--;
		}
		
		if (reg == null)
            ALog.d(TAG, "MDM Client not yet connected to agent, need a registration to come in");
		else {
			if (mConnection != null) {
				try {
					ctx.unbindService(mConnection);
				} catch (Exception e) {
                    ALog.d(TAG, "#### Unbind exception: " + e.getMessage());
				}
			}
			// Same unbind-then-bind sequence as sendRegistrationCommand, but the connection
			// carries the raw command text and the target comes from the stored reg.
			CommandBase cmdobj = new CommandBase(cmd);
			mConnection = new MDMAgentServiceConnection(cmdobj);
			if (mConnection.isConnected())
                ALog.d(TAG, "AgentServiceConnection is still connected!");
			Intent intent = new Intent(reg.clientName);
			intent.setClassName(reg.agentPackageName,
					reg.agentServiceClassName);
			if (mConnection.mBinder == null)
                ALog.d(TAG, "mBinder is null");
			boolean result = ctx.bindService(intent, mConnection,
					Context.BIND_AUTO_CREATE);
			if(!result) 
                ALog.d(TAG, "MDM Client could not bind to service");
		}
	}

	protected boolean validatePackageName(Context ctx, String agentPackageName) {
			return validatePackage(ctx, agentPackageName);
	}

    /**
     * Reads the first signing certificate of pkgName and compares its character form with the
     * allowed pairs. Any failure, such as the package not being installed or having no signatures,
     * returns false instead of throwing.
     */
    public static boolean validatePackage(Context context, String pkgName) {
    	try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
	    	Signature[] sigArray = packageInfo.signatures;
	    	String sig3 = sigArray[0].toCharsString();
	    	return validatePackage(pkgName, sig3); 
    	} catch (Exception e) {
    		return false;
    	}
	}

	/**
	 * True only when the name and the certificate string match the same allowed pair; a matching
	 * name with another certificate fails.
	 */
	private static boolean validatePackage(String pkgName, String sig3) {
        return
        (
			( pkgName.equals(PACKAGE_NITRODESK_TOUCHDOWN_1x) &&
					sig3.equals(SIGNATURE_NITRODESK_TOUCHDOWN_1x)

      		)
      		||
			(
      				pkgName.equals(PACKAGE_NITRODESK_TOUCHDOWN_2x) &&
              				sig3.equals(SIGNATURE_NITRODESK_TOUCHDOWN_2x)
      		)
        );
}

}
