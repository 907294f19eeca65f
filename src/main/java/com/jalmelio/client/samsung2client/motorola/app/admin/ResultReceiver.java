/*
 * Listens for the mot.app.admin.edm.ERROR_STATUS broadcast, stores any VPN details carried in its
 * EXTRA_ARGS bundle in a static list, and turns the integer error_code into a readable message
 * written to SessionLog. The list is shared across the process through static methods: other code
 * reads it with getVPNs, getVPNCount or findVPNById after broadcasts arrive, and empties it with
 * clearVPNs. A success code also drives MotorolaEAS through its save, unload and reset calls when
 * its isAltered flag is set.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import java.util.ArrayList;

public class ResultReceiver extends BroadcastReceiver {
	
    /**
     * Holds one VPN's settings, each field copied as a string straight from the broadcast bundle
     * and left null when its key is absent; as a non-static inner class, each instance also keeps
     * a reference to the receiver that built it.
     */
    public class MotoVPN {
        public String ID;
        public String Type;
        public String Name;
        public String Server;
        public String Domain;
        public String SecretEnabled;
        public String Secret;
        public String CACert;
        public String UserCert;
        public String PreSharedKey;
        public String EncryptionEnabled;
    }	
    
    private String  TAG = "Motorola";
    
    /**
     * Static, so it outlives each receiver object and grows by one entry per ERROR_STATUS
     * broadcast that carries a bundle; only clearVPNs removes entries, and entries with the same
     * ID are kept side by side.
     */
    private static ArrayList<MotoVPN> motoVPNs = new ArrayList<MotoVPN>();

    /**
     * Returns the shared list itself rather than a copy, so a caller that changes it changes what
     * every other reader sees.
     */
    public static ArrayList<MotoVPN> getVPNs() {
        return motoVPNs;
    }
    

    public static int getVPNCount() {
        return motoVPNs.size();
    }
    

    public static void clearVPNs() {
        motoVPNs.clear();
    }
    
    /**
     * Linear scan that returns the first entry whose ID equals id, or null when the list is empty
     * or nothing matches; with duplicate IDs, the earliest added entry wins.
     */
    public static MotoVPN findVPNById(String id) {
    	MotoVPN targetVPN = null;
        for (MotoVPN vpn: motoVPNs) {
        	if(vpn.ID.equals(id)){
        		targetVPN = vpn;
        		break;
        	}
        }
    	
    	return targetVPN;
    }
   
    void showToast(Context context, CharSequence msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		// Any other action is ignored, so neither the VPN list nor the session log changes.
		if("mot.app.admin.edm.ERROR_STATUS".equals(intent.getAction())){	
			Bundle bundle = intent.getBundleExtra("EXTRA_ARGS");
			// The VPN is stored before the code is checked, so it is kept even when the same
			// broadcast reports a failure.
			if (bundle != null) {
                MotoVPN vpn = new MotoVPN();
                vpn.ID    	  = bundle.getString("VPN_ID");
                vpn.Type      = bundle.getString("VPN_TYPE");
                vpn.Name      = bundle.getString("VPN_NAME");
                vpn.Server    = bundle.getString("VPN_SERVER_NAME");
                vpn.Domain    = bundle.getString("VPN_DOMAIN_SUFFICES");
                vpn.SecretEnabled      = bundle.getString("L2TP_SECRET_ENABLED");
                vpn.Secret    = bundle.getString("L2TP_SECRET");
                vpn.CACert    = bundle.getString("CA_CERT");
                vpn.UserCert  = bundle.getString("USER_CERT");
                vpn.PreSharedKey       = bundle.getString("PSK");
                vpn.EncryptionEnabled  = bundle.getString("ENCRYPT_ENABLED");
                
                ALog.i(TAG, "VPN Info Processed for ID=" + vpn.ID);
                motoVPNs.add(vpn);
            }
			
			// A missing error_code defaults to 0 and therefore takes the success branch; for
			// example, an intent carrying only EXTRA_ARGS still counts as "Success".
			int resultValue = intent.getIntExtra("error_code", 0);
			ALog.i(TAG, "resultValue="+resultValue);
			String msg;
			switch (resultValue){
			// SWITCH BASED ON RESULT RETURNED VIA BROADCAST RECEIVER
			case 0:
				ALog.v(TAG,"EDM_ERROR_STATUS_SUCCESS");
				msg = "Success";
			    // The EAS steps run in this order only on success, and clearing isAltered at the
			    // end means they run once per change, until something sets the flag again.
			    if(MotorolaEAS.isAltered) {
                    MotorolaEAS.saveEASConfigData();
                    MotorolaEAS.unloadEASConfigData();
                    MotorolaEAS.setEASConfigDataLoaded(false);
                    MotorolaEAS.isAltered = false;
                }
			break;
			case -5001:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_INVALID_ARGUMENTS");
				msg = "Invalid Certificate Arguments";
			break;
			case -5002:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_CANCELLED");
				msg = "Certificate Cancelled";
			break;
			case -5003:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_WRONG_PASSWORD_OR_INVALID_DATA");
				msg = "Invalid or Wrong Certificate Password";
			break;
			case -5004:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_INVALID_CERTNAME");
				msg = "Invalid Certificate Name";
			break;
			case -5005:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_EMPTY_CERTDATA");
				msg = "Empty Certificate Data";
			break;
			case -5006:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_INVALID_CERTTYPE");
				msg = "Invalid Certificate Type";
			break;
			case -5007:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_UNABLE_TO_SAVE_CERTIFICATE");
				msg = "Unable to Save Certificate";
			break;
			case -5008:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_TOO_LARGE_CERTIFICATE");
				msg = "Certificate Too Large";
			break;
			case -5009:
				ALog.v(TAG,"EDM_ERROR_STATUS_CERT_DELETION_FAILED");
				msg = "Certificate Deletion Failed";

			break;
			case -4000:
				ALog.v(TAG,"EDM_ERROR_STATUS_EAS_ACCT_ALREADY_EXISTS");
				msg = "EAS Account Already Exists";
			break;
			case -4001:
				ALog.v(TAG,"EDM_ERROR_STATUS_EAS_ACCT_ADD_FAILED");
				msg = "EAS Account Add Failed";
			break;
			case -4002:
				ALog.v(TAG,"EDM_ERROR_STATUS_EAS_ACCT_FETCH_FAILED");
				msg = "EAS Account Fetch Failed";
			break;
			case -4003:
				ALog.v(TAG,"EDM_ERROR_STATUS_EAS_ACCT_DELETE_FAILED");
				msg = "EAS Account Deletion Failed";
			break;
			case -3001:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_L2TP_SECRET");
				msg = "Invalid VPN L2TP Secret";
			break;
			case -3002:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_CA_CERTIFICATE");
				msg = "Invalid VPN CA Certificate";
			break;
			case -3003:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_USER_CERTIFICATE");
				msg = "Invalid VPN User Certificate";
			break;
			case -3004:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_IPSEC_PRE_SHARED_KEY");
				msg = "Invalid VPN IPsec Pre Shared Key";
			break;
			case -3005:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_VPN_TYPE");
				msg = "Invalid VPN Type";
			break;
			case -3006:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_NAME_ALREADY_EXISTS");
				msg = "VPN Name Already Exists";
			break;
			case -3007:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_ID");
				msg = "Invalid VPN ID";			
			break;
			case -3008:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_SERVER_NAME");
				msg = "Invalid VPN Server Name";
			break;
			case -3009:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_ADD_FAILED");
				msg = "VPN Add Failed";
	        break;
			case -3010:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_ID_DELETE_FAILED");	
				msg = "VPN ID Deletion Failed";
            break;
			case -3011:
				ALog.v(TAG,"EDM_ERROR_STATUS_VPN_INVALID_ID_FETCH_FAILED");
				msg = "VPN ID Fetch Failed";
			break;
			case -2000:
				ALog.v(TAG,"EDM_ERROR_STATUS_PATTERN_FAILED_TO_DELETE");
				msg = "Pattern Failed to Delete";
			break;
			case -2001:
				ALog.v(TAG,"EDM_ERROR_STATUS_PATTERN_NOT_FOUND_TO_DELETE");
				msg = "Pattern Not Found to Delete";				
			break;
			case -2002:
				ALog.v(TAG,"EDM_ERROR_STATUS_SD_CARD_NOT_FOUND");
				msg = "SD Card Not Found";
			break;
			// Codes not listed above are reported by number, so -9999 becomes the message "Code:
			// -9999".
			default:
				ALog.v(TAG,"Code: " + resultValue);
				msg = "Code: " + resultValue;
	    	}
	    	// The message goes only to the session log; no toast is shown.
	    	SessionLog.InfoMsg("Result: " + msg);
		    }
	    }
	}
