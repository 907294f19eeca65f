/*
 * Reads a configuration file through ReadConfigFile and applies its entries to a managed device,
 * using the policy objects obtained from the SamsungDevicePolicyManager given to the public
 * constructor. setConfiguration is the entry point: it looks up each known key in hashCombo and
 * hands every value to an Exchange account, application, password, restriction, certificate,
 * encryption or roaming handler. Exchange accounts are tracked in mEASData, a list of SamsungEAS
 * records that the constructor loads and reconciles with the live accounts. Every add, update or
 * delete rewrites that whole list through SamsungAccountTools, so the stored copy follows the
 * in-memory one. The constructor must finish before setConfiguration runs, because it fills every
 * policy field the handlers use.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.certificates.PrivateCertificate;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.ntlm.Base64;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends ReadConfigFile, whose constructor loads the named file; the parsed per-key value lists
 * are then read here through hashCombo and pullFromCombo.
 */
public class SamsungConfig extends ReadConfigFile {
    // Class Constants
    protected static final String CLASS_TAG = "Samsung";

    // Class variables
    protected Context mContext;
    /**
     * Source of every other policy object; the public constructor fetches them all from it, so
     * none of them is set until construction completes.
     */
    protected SamsungDevicePolicyManager mDPM;
    /**
     * Admin component built from DeviceAdminController and passed to every admin-scoped policy
     * call.
     */
    protected ComponentName mAdmin;
    /**
     * Wraps the platform DevicePolicyManager service; it sets password quality and the encryption
     * requirements alongside the vendor policies.
     */
    protected ADevicePolicyManager mADPM;
    /**
     * Exchange account policy: creates, updates, looks up and deletes accounts by the long account
     * ID it returns.
     */
    protected SamsungExchangeAccountPolicy mEAP;
    protected SamsungApplicationPolicy mAP;
    private SamsungRoamingPolicy mRP;
    protected SamsungPasswordPolicy mPP;
    protected SamsungMiscPolicy mMP;

    /**
     * Pending client certificate and its password, applied once by postParseProcessing.
     */
    private String mClientAuthCertPassword = null;
    private byte[] mClientAuthCert = null;
    
    /**
     * In-memory list of tracked Exchange accounts, one SamsungEAS per configuration UUID; after
     * each change it is written back whole through SamsungAccountTools.writeEASInfoFile, so the
     * stored file mirrors this list.
     */
    protected ArrayList<SamsungEAS> mEASData = null;
    
    protected boolean bMDM21EASAccountAdded = false;
    protected boolean bMDMEmailAccountAdded = false;
    
    /**
     * Private, so callers go through the public constructor, which adds the policy setup;
     * super(fileName) loads the configuration file before mContext is set.
     */
    private SamsungConfig(String fileName, Context contextToUse) {
        super(fileName);
        mContext = contextToUse;
    }

    /**
     * Updates an already tracked account in two stages. The identity fields are compared one by
     * one and reset together when any of them differs. All other settings are reapplied only when
     * hashResult differs from the stored hash. The record is then replaced by a new SamsungEAS
     * that holds the possibly new account ID and the new hash, and the list is saved.
     */
    protected void UpdateExchangeAccount(SamsungEAS currentData, String host, String domain, String emailAddress, String username, String password, String accountName,
            boolean acceptAllCerts, boolean useSSL, String setClientAuthCert, String certPassword, int pastDaysToSync, int syncInterval, boolean vibrateAlways,
            boolean vibrateWhenSilent, String signature, int peakStartTime, int peakEndTime, int peakDays, int offPeakSyncSchedule, int roamingSyncSchedule,
            int retrievalSize, int calendarAgeLimit, boolean syncContactOption, int contactOption,
            int syncCalendarOption, boolean defaultAccount, int hashResult) {
    	
        // Starts from the stored ID; setAccountBaseParameters may return a different one, and
        // every later call and the saved record use the returned value.
        long accntID = currentData.getAccountID();
        
        // A single differing identity field (domain, server, email or user) resets all four in one
        // call.
        if (currentData.getDomain().equals(domain)==false || currentData.getServer().equals(host)==false || currentData.getEmail().equals(emailAddress)==false ||
        	currentData.getUser().equals(username)==false ) {
            accntID = mEAP.setAccountBaseParameters(username, domain, emailAddress, host, accntID);
            ALog.i(CLASS_TAG, "Set new Base Parameters. AccountID:" + accntID + " NewUser:" + (username != null ? username : "null") + " NewDomain:" + (domain != null ? domain : "null") + 
                    " NewEmail:" + (emailAddress != null ? emailAddress : "null") + " NewServer:" + (host != null ? host : "null"));
        }

        // The hash covers password, name, certificate, sync, vibrate, signature and schedule
        // fields, so an unchanged hash skips reapplying all of them; the identity fields were
        // handled above on their own.
        if (currentData.getHash() != hashResult) {
            mEAP.setPassword(password, accntID);
            ALog.i(CLASS_TAG, "Password set");

            mEAP.setAccountName(accountName, accntID);
            ALog.i(CLASS_TAG, "Account name set:" + accountName);

            mEAP.setAcceptAllCertificates(acceptAllCerts, accntID);
            ALog.i(CLASS_TAG, "Accept All Certificates set");

            mEAP.setSSL(useSSL, accntID);
            ALog.i(CLASS_TAG, "Use SSL set:" + useSSL);

            mEAP.setPastDaysToSync(pastDaysToSync, accntID);
            ALog.i(CLASS_TAG, "Past Days Sync set:" + pastDaysToSync);
          
            mEAP.setSyncInterval(syncInterval, accntID);
            ALog.i(CLASS_TAG, "Sync interval set");

           // The two flags give four cases; three are handled here, and when both are true no
           // vibrate call is made, so the account keeps its previous vibrate settings.
           if (vibrateAlways && (vibrateWhenSilent == false)) {
                    // Vibrate Always = Yes, Vibrate When Silent = NO
                    mEAP.setAlwaysVibrateOnEmailNotification(true, accntID);
                    ALog.i(CLASS_TAG, "Always vibrate set");
           }
           else { 
               if ((vibrateAlways == false) && (vibrateWhenSilent)) {
                    // Vibrate Always = No, Vibrate When Silent = YES
                    mEAP.setSilentVibrateOnEmailNotification(true, accntID);
                    ALog.i(CLASS_TAG, "Vibrate when silent set");
               }
               else {
                if ((vibrateAlways == false) && (vibrateWhenSilent == false)) {
                    // Vibrate Always = No, Vibrate When Silent = NO
                    mEAP.setAlwaysVibrateOnEmailNotification(false, accntID);
                    mEAP.setSilentVibrateOnEmailNotification(false, accntID);
                    ALog.i(CLASS_TAG, "Never vibrate set");
                }
               }
           }
            
            mEAP.setSignature(signature, accntID);
            ALog.i(CLASS_TAG, "Signature set: " + signature);
            // Certificate handling runs only when both the certificate string and the configured
            // password are non-empty, even though the SCEP and three-part forms supply their own
            // password below.
            if ((!setClientAuthCert.equals("")) && (!certPassword.equals(""))) {
            	
            	byte[] cert = null;
                // "(SCEP)" marks a request: the marker is removed, the rest goes to
                // CertificatesAPI.runScepThread, and both certificate and password come from the
                // returned PrivateCertificate; if the request fails, cert stays null and the
                // failure is reported below.
                if (setClientAuthCert.contains("(SCEP)")) {
                	String value = setClientAuthCert.replace("(SCEP)", "");
                	certPassword = "";
                	PrivateCertificate pcert = CertificatesAPI.runScepThread(mContext, value);
                	if(pcert != null) {
                		cert = pcert.getCertificate();
                		certPassword = pcert.getPassword();
                	} else {
                		ALog.e(CLASS_TAG, "SCEP Request failed");
                	}                		
                } else {
                	String b64certificate = "";
                    // For NAME::DATA::PASSWORD the name is skipped and the rest is split at the
                    // next "::". Example: "c::DATA::pw" gives base64data "DATA::pw", certificate
                    // text "DATA" and password "pw". With only one "::" the certificate text stays
                    // empty and certPassword keeps the configured value.
                    if (setClientAuthCert.contains("::")) {
                    	String base64data = setClientAuthCert.substring(setClientAuthCert.indexOf("::") + 2);
                        if (base64data.contains("::")) {
                        	b64certificate  = base64data.substring(0, base64data.indexOf("::"));
                        	certPassword = base64data.substring(base64data.indexOf("::") + 2);	
                        }	
                        
                        try {
                			cert = Base64.decode(b64certificate);
                		} catch (IOException e) {
                			ALog.i(CLASS_TAG, "Failed to decode certificate.");
                			// A decode failure leaves the method here, so no broadcast is sent and
                			// the saved record keeps the old hash; the next run therefore sees a
                			// change again.
                			return;
                		}
                    } else {
                    	// Without "::" the string is treated as a file path and read in full.
                    	cert = getBinaryData(setClientAuthCert);
                    }
                }
                
                if (cert != null) {
	                mEAP.setClientAuthCert(cert, certPassword, accntID);
	                ALog.i(CLASS_TAG, "Client Authentication Certificate set.  Account ID used: " + accntID);	
                } else {
                	SessionLog.ErrorMsg("Samsung exchange configuration certificate update failed.");
                }
            }
        }

        // The broadcast is sent only from API level 14 onward, the same gate deleteAccount uses.
        if (Build.VERSION.SDK_INT >= 14) {
            sendAccountsChangedBroadcast();
        }

        // The UUID is kept. Removing the old object and adding the new record moves it to the end
        // of the list before the whole list is written.
        SamsungEAS updatedData = new SamsungEAS(currentData.getUUID(), accntID, domain, username, host, emailAddress, hashResult);
        mEASData.remove(currentData);
        mEASData.add(updatedData);
        SamsungAccountTools.writeEASInfoFile(mEASData);
    }

    /**
     * Creates an account for a UUID that is not yet tracked. The certificate string is resolved
     * first, using the same SCEP, NAME::DATA::PASSWORD and file-path rules as
     * UpdateExchangeAccount. The account is then created, given its signature and certificate, and
     * recorded in mEASData with hashResult so the next run can detect changes.
     */
    protected void AddExchangeAccount(String currentUUID, String host, String domain, String emailAddress, String username, String password, String accountName,
            boolean acceptAllCerts, boolean useSSL, String setClientAuthCert, String certPassword, int pastDaysToSync, int syncInterval, boolean vibrateAlways,
            boolean vibrateWhenSilent, String signature, int peakStartTime, int peakEndTime, int peakDays, int offPeakSyncSchedule, int roamingSyncSchedule,
            int retrievalSize, int calendarAgeLimit, boolean syncContactOption, int contactOption,
            int syncCalendarOption, boolean defaultAccount, int hashResult) {
    	byte[] cert = null;
    	// True when a certificate was configured; in that case the account is created only if the
    	// certificate was actually obtained.
    	boolean setCertificate = false;
        if ((setClientAuthCert != null) && (!setClientAuthCert.equals(""))) {
            setCertificate = true;
        }
                   
        if (setClientAuthCert.contains("(SCEP)")) {
        	String value = setClientAuthCert.replace("(SCEP)", "");
        	certPassword = "";
        	PrivateCertificate pcert = CertificatesAPI.runScepThread(mContext, value);
        	if(pcert != null) {
        		cert = pcert.getCertificate();
        		certPassword = pcert.getPassword();
        	} else {
        		ALog.e(CLASS_TAG, "SCEP Request failed");
        	}                		
        } else {
        	String b64certificate = "";
            if (setClientAuthCert.contains("::")) {
            	String base64data = setClientAuthCert.substring(setClientAuthCert.indexOf("::") + 2);
                if (base64data.contains("::")) {
                	b64certificate  = base64data.substring(0, base64data.indexOf("::"));
                	certPassword = base64data.substring(base64data.indexOf("::") + 2);	
                }	
                
                try {
        			cert = Base64.decode(b64certificate);
        		} catch (IOException e) {
        			ALog.i(CLASS_TAG, "Failed to decode certificate.");
        			// A decode failure ends the call before any account is created.
        			return;
        		}
            } else {
            	cert = getBinaryData(setClientAuthCert);
            }
        }

        // -1 stands for "no account". It stays -1 when a configured certificate could not be
        // obtained or when addNewAccount itself returns -1, and both cases lead to the error
        // message below without touching mEASData.
        long accountID = -1;
        if (setCertificate) {
        	if (cert != null)
        		accountID = mEAP.addNewAccount(accountName, emailAddress, username, domain, pastDaysToSync, offPeakSyncSchedule,
        	              defaultAccount, username, "12.0", signature, vibrateAlways, vibrateWhenSilent, host, useSSL,
        	              false, acceptAllCerts, password, "");
        }
        else {
            accountID = mEAP.addNewAccount(accountName, emailAddress, username, domain, pastDaysToSync, offPeakSyncSchedule,
                    defaultAccount, username, "12.0", signature, vibrateAlways, vibrateWhenSilent, host, useSSL,
                    false, acceptAllCerts, password, "");
        }

        if (accountID != -1) {
        	// The signature is applied again by ID after creation, and the certificate is attached
        	// only to an account that was created.
        	mEAP.setSignature(signature, accountID);
            if (cert != null) {
                mEAP.setClientAuthCert(cert, certPassword, accountID);
                ALog.i(CLASS_TAG, "Client Authentication Certificate set.  Account ID used: " + accountID);
            }

            // The record stores the identity fields and the hash, so later lines can be matched by
            // findEASbyUUID and compared by CheckForChanges.
            mEASData.add(new SamsungEAS(currentUUID, accountID, domain, username, host, emailAddress, hashResult));
            SamsungAccountTools.writeEASInfoFile(mEASData);
        } else {
        	SessionLog.ErrorMsg("Samsung exchange configuration failed.");        	
        }
    }

    /**
     * Searches mEASData in order for an exact UUID string match and returns the first match, or
     * null. Records are created from parseUUID output, so lookups must use normalised UUIDs too.
     */
    private SamsungEAS findEASbyUUID(String currentUUID) {
        SamsungEAS sEAS = null;
        int currentIndex = -1;

        for (int i = 0; i < mEASData.size(); i++) {
            if (mEASData.get(i).getUUID().equals(currentUUID)) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex != -1) {
            sEAS = mEASData.get(currentIndex);
            ALog.i(CLASS_TAG, "UUID found: " + sEAS.GetDataString());
        } else {
            ALog.i(CLASS_TAG, "UUID not found.");
        }

        return sEAS;
    }

    /**
     * Deletes every Exchange account that is listed in the stored EAS information.
     */
    public void WipeExchangeAccount() {
    	// Reads the list from storage, not from mEASData, but deleteAccount resolves each UUID
    	// against mEASData, so an entry present only in storage is skipped.
    	ArrayList<SamsungEAS> easData = SamsungAccountTools.readEASInfo();
    	for (int i = 0; i < easData.size(); i++) {
    		SamsungEAS sEAS = easData.get(i);
    		// deleteAccount removes entries from mEASData, not from easData, so this loop's
    		// indices stay valid.
    		deleteAccount(sEAS.getUUID());
    	}
    }
    
    /**
     * Deletes the device account for a tracked UUID, then its record; an unknown UUID returns
     * without doing anything.
     */
    private void deleteAccount(String currentUUID) {
    	try {
    		SamsungEAS sEAS = findEASbyUUID(currentUUID);
    		if (sEAS == null) {
    			return;
    		}
    		long oldID = sEAS.getAccountID();
    		// The live lookup by domain, user and server may return an ID different from the
    		// stored one.
    		long currentID = mEAP.getAccountId(sEAS.getDomain(), sEAS.getUser(), sEAS.getServer());
    		ALog.i(CLASS_TAG, "DeleteEASAccount: ID from File:" + oldID + " ID from API:" + currentID );

    		long acctID;
    		// Choosing the ID: stored 5 and API 5 deletes 5; stored 5 and API 7 deletes 7; stored
    		// 5 and API -1 (not found) falls back to 5.
    		if( (currentID == oldID) || (currentID == -1) ) {
    			acctID = oldID;
    		} else {
    			acctID = currentID;
    		}

    		mEAP.deleteAccount(acctID);
    		if( Build.VERSION.SDK_INT >= 14 ) {
    			sendAccountsChangedBroadcast();
    		}

    		// The record is removed only after the delete call returns; a NumberFormatException
    		// before this point leaves it in mEASData and in storage.
    		deleteEASFromFile(currentUUID);
    		ALog.i(CLASS_TAG, "Exchange account deleted. Account ID:" + acctID);
    	} catch ( NumberFormatException nfe ) {
    		ALog.e(CLASS_TAG, "NumberFormatException: " + nfe.getMessage());
    	}
    }

    /**
     * Removes the first record with this UUID and rewrites storage; nothing is written when the
     * UUID is absent.
     */
    private void deleteEASFromFile(String currentUUID) {
        int currentIndex = -1;

        for (int i = 0; i < mEASData.size(); i++) {
            if (mEASData.get(i).getUUID().equals(currentUUID) ) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex != -1) {
            mEASData.remove(currentIndex);
            ALog.i(CLASS_TAG, "EAS Account information removed for UUID: " + currentUUID);
            SamsungAccountTools.writeEASInfoFile(mEASData);
        } else {
            ALog.i(CLASS_TAG, "UUID not found in order to delete.");
        }
    }

    /**
     * Any exception from the broadcast is logged and swallowed, so the account change that
     * triggered it still completes.
     */
    public void sendAccountsChangedBroadcast() {
        try {
            mEAP.sendAccountsChangedBroadcast();
        } catch (Exception e) {
            ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
        }
    }

    /*
     * Applies a pending client authentication certificate, if one is held.
     */
    public void postParseProcessing() {
        // Passes -1 as the account ID. Clearing the field afterwards makes a repeated call do
        // nothing until a certificate is held again.
        if (mClientAuthCert != null) {
            int accountID = -1;
            mEAP.setClientAuthCert(mClientAuthCert, mClientAuthCertPassword, accountID);
            ALog.i(CLASS_TAG, "Client Authentication Certificate set.  Account ID used: " + accountID);
            mClientAuthCert = null;
        }
    }

    /**
     * Parses one comma-separated Exchange line and routes it. After validation, an empty email
     * removes the account; otherwise an unknown UUID is added, and a known one is updated when
     * CheckForChanges reports a difference. Every failure logs to SessionLog and returns without
     * touching the device.
     */
    private void parseExchangeAccount(String data) {
        String uuid;
        String host;
        String domain;
        String emailAddress;
        String username;
        String password;
        String accountName;
        
        String setClientAuthCert;
        String certPassword = "";
        String vibrateOnEmail;
        
        // Defaults used when the matching field is empty or, for the trailing optional fields,
        // absent.
        boolean acceptAllCerts = true;
        boolean useSSL = true;
        int pastDaysToSync = 3;
        int syncInterval = -1;
        boolean vibrateAlways = true;
        boolean vibrateWhenSilent = false;
        String signature;

        int peakStartTime = 540;
        int peakEndTime = 1020;
        int peakDays =  62;
        int offPeakSyncSchedule =  -2;
        int roamingSyncSchedule =  0;
        int retrievalSize = 0;
        int calendarAgeLimit =  3;
        boolean syncContactOption =  true;
        int contactOption =  1;
        int syncCalendarOption =  1;
        boolean defaultAccount =  true;

        int hashResult;

        // Comma separated: uuid, host, domain, email, user, password, account name, accept all certs, use SSL,
        // client certificate, certificate password, past days to sync, sync interval, vibrate (always/silent/never),
        // signature, and optionally peak start, peak end, off peak schedule, roaming schedule, retrieval size,
        // calendar age limit, sync contacts, default account.
        String temp = data.trim();
        // String.split drops trailing empty strings, so a line ending in empty fields yields a
        // shorter array, and reading a missing index throws and is reported as incomplete.
        // Example: a line with only fields 0 to 8 filled and 9 to 13 empty splits into 9 elements,
        // so eas[9] throws.
        String eas[] = temp.split(",");
        
        try {
        	ALog.i(CLASS_TAG, "EAS Data: " + temp);
        	
        	uuid = eas[0];
            host = eas[1];
            domain = eas[2];
            emailAddress = eas[3];
            username = eas[4];
            password = eas[5];

            // An empty account name falls back to the email address.
            if (eas[6].length() == 0) {
                // accountName is an optional field.
                accountName = emailAddress;
            }
            else {
                accountName = eas[6];
            }
            
            if (eas[7].length() != 0) {
            	// Only "YES", in any case, gives true; any other non-empty text gives false.
            	acceptAllCerts = eas[7].equalsIgnoreCase("YES");
            }
            if (eas[8].length() != 0) {
            	useSSL = eas[8].equalsIgnoreCase("YES");
            }
            setClientAuthCert = eas[9];
            certPassword = eas[10];
            if (eas[11].length() != 0) {
            	// parseInt on non-numeric text throws NumberFormatException, which the catch below
            	// reports as incomplete data.
            	pastDaysToSync = Integer.parseInt(eas[11]);
            }
            if (eas[12].length() != 0) {
            	syncInterval = Integer.parseInt(eas[12]);   
            }

            vibrateOnEmail = eas[13]; //always,silent,never
            // Matched case-sensitively; any other text keeps the defaults, always-vibrate true and
            // silent false.
            if (vibrateOnEmail.equals("always")) {
                vibrateAlways = true;
                vibrateWhenSilent = false;
            }
            else {
                if (vibrateOnEmail.equals("silent")) {
                    vibrateAlways = false;
                    vibrateWhenSilent = true;
        		} else {
        			if (vibrateOnEmail.equals("never")) {
        				vibrateAlways = false;
        				vibrateWhenSilent = false;
        			}
        		}
        	}
        } catch (Exception e) {
            SessionLog.ErrorMsg("EAS information incomplete. EAS not installed.");
            return;
        }

        String fromMDM30 = "Sent from Samsung Mobile";
        try {
            try {
                // A missing signature field falls back to the default text instead of failing.
                signature = eas[14];
            } catch (Exception e) {
                signature = fromMDM30;
            }

            // A length over 15 makes every index up to 22 get read, so arrays of length 16 to 22
            // throw and are reported as incomplete through the outer catch.
            if (eas.length > 15) {
                // MDM3.0 Start
                if (eas[15].length() != 0) {
                	peakStartTime = Integer.parseInt(eas[15]);
                }
                if (eas[16].length() != 0) {
                	peakEndTime = Integer.parseInt(eas[16]);
                }
                if (eas[17].length() != 0) {
                	offPeakSyncSchedule = Integer.parseInt(eas[17]);
                }
                if (eas[18].length() != 0) {
                	roamingSyncSchedule = Integer.parseInt(eas[18]);
                }
                if (eas[19].length() != 0) {
                	retrievalSize = Integer.parseInt(eas[19]);
                }
                if (eas[20].length() != 0) {
                	calendarAgeLimit = Integer.parseInt(eas[20]);
                }
                // A calendar age limit of 0 also sets syncCalendarOption to 0, and that value
                // enters the hash.
                if( calendarAgeLimit == 0) {
                	syncCalendarOption = 0;
                }
                // MDM3.0 End
                
                if (eas[21].length() != 0) {
                	// Field 21 sets contactOption to 1 for YES and to 0 for any other non-empty
                	// text; syncContactOption keeps its default.
                	if ( eas[21].equalsIgnoreCase("YES") ) {
                		contactOption = 1;
                	} else {
                		contactOption = 0;
                	}
                }
                if (eas[22].length() != 0) {
                	defaultAccount = eas[22].equalsIgnoreCase("YES");
                }
            }

            // Concatenation turns booleans into "true"/"false" and ints into decimal text, so any
            // change in these settings gives a different string and almost always a different
            // hashCode. Host, domain, email and user are not included; they are passed to
            // CheckForChanges separately.
            hashResult = (password + accountName + acceptAllCerts + useSSL + setClientAuthCert + certPassword + pastDaysToSync +
                          syncInterval + vibrateOnEmail + signature + peakStartTime + peakEndTime + peakDays +
                          offPeakSyncSchedule + roamingSyncSchedule + retrievalSize + calendarAgeLimit + syncContactOption + contactOption +
                          syncCalendarOption + defaultAccount).hashCode();            
        } catch (Exception e) {
            SessionLog.ErrorMsg("EAS information incomplete. EAS not installed.");
            return;
        }

        // The UUID is checked before it is normalised. Host, domain, username and password are
        // required; email is not, because an empty email means removal below.
        if (validateStr(uuid) == false) {
            SessionLog.ErrorMsg("EAS UUID invalid. EAS not installed.");
            return;
        }

        if ( (validateStr(host)==false) || (validateStr(domain)==false) || 
        	 (validateStr(username)==false) || (validateStr(password)==false) ) {
       		SessionLog.ErrorMsg("EAS required fields incomplete. EAS not installed.");
       		return;
       	}
        
        // Normalised before any lookup, so braced and dashed forms of the same UUID map to the
        // same record.
        uuid = parseUUID(uuid);
    	
        // An empty email turns the line into a delete request for the UUID's account.
        if( validateStr(emailAddress) == false ) {
        	deleteAccount(uuid);
        	return;
        }
         
        // Currently the easData is being read from file when the class is loaded.  
        // We might want to read the file at this point instead.   either way, we can have synchronization conflict
        SamsungEAS easData = findEASbyUUID(uuid);
        // An unknown UUID is added; a known UUID is updated only when its identity fields or hash
        // differ.
        if (easData == null) {
            // Add account parameters
            AddExchangeAccount(uuid, host, domain, emailAddress, username, password, accountName, acceptAllCerts, useSSL, setClientAuthCert,
                    certPassword, pastDaysToSync, syncInterval, vibrateAlways, vibrateWhenSilent, signature,
                    peakStartTime, peakEndTime, peakDays, offPeakSyncSchedule, roamingSyncSchedule,
                    retrievalSize, calendarAgeLimit, syncContactOption, contactOption, syncCalendarOption,
                    defaultAccount, hashResult);
        } else {
            // Compare to check for changes
            if( easData.CheckForChanges( domain, username, host, emailAddress, hashResult ) ) {
            	UpdateExchangeAccount(easData, host, domain, emailAddress, username, password, accountName, acceptAllCerts, useSSL, setClientAuthCert,
                        certPassword, pastDaysToSync, syncInterval, vibrateAlways, vibrateWhenSilent, signature,
                        peakStartTime, peakEndTime, peakDays, offPeakSyncSchedule, roamingSyncSchedule, 
                        retrievalSize, calendarAgeLimit, syncContactOption, contactOption, syncCalendarOption,
                        defaultAccount, hashResult);
            }
        }
    }

    /**
     * Installs the specified certificate to the specified type.
     * 
     * @param certType
     *            Type of certificate to be installed.
     * @param certData
     *            Certificate data.
     */
    protected void installCert(String certType, byte[] certData) {
        mMP.installCertificateWithType(certType, certData);
    }

    /**
     * Installs a certificate described by the value. The value is either a file path, a string in the format
     * {NAME}::{BASE64DATA}::{PASSWORD}, or a SCEP request marked with "(SCEP)".
     * 
     * @param value
     *            The certificate string described above.
     */
    protected void installCertWithType(String value) {
        if ((value.equals("")) || (value == null)) {
            return;
        }

        // A SCEP result is always installed as PKCS12; a failed request is reported in both the
        // session log and the class log.
        if (value.contains("(SCEP)")) {
        	value = value.replace("(SCEP)", "");
        	PrivateCertificate cert = CertificatesAPI.runScepThread(mContext, value);
        	if(cert != null) {
        		installCert("PKCS12", cert.getCertificate());
                ALog.i(CLASS_TAG, "Certificate installed");	
        	} else {
        		SessionLog.ErrorMsg("Certificate installation failed.");
        		ALog.e(CLASS_TAG, "SCEP Request failed");
        	}
        } else {
        	processCertificate(value);
        }
    }
    
    /**
     * Chooses decoding and type for a non-SCEP value. The three-part form is decoded from Base64
     * and installed as PKCS12 when a password follows the data, otherwise as CERT. A file path is
     * read in full and typed by its ".p12" suffix.
     */
    private void processCertificate(String value) {
    	String certPassword = "";
    	String type;
    	String b64cert = "";
        if (value.contains("::")) {
        	String base64data = value.substring(value.indexOf("::") + 2);
            if (base64data.contains("::")) {
                b64cert  = base64data.substring(0, base64data.indexOf("::"));
                certPassword = base64data.substring(base64data.indexOf("::") + 2);
            }		

        	try {
            	// Example: "n::DATA::pw" gives PKCS12; "n::DATA::" gives an empty password and
            	// CERT; "n::DATA" never sets b64cert, so empty text is decoded and typed CERT.
            	if( (certPassword.equals("") == false) && (certPassword.equals(null) == false )) {
            		type = "PKCS12";
            	}
            	else {
            		type = "CERT";
            	}
                installCert(type, Base64.decode(b64cert));
                ALog.i(CLASS_TAG, "Certificate installed");
			} catch (IOException e) {
				ALog.i(CLASS_TAG, "Certificate could not be decoded");
			}
        } else {
        	byte[] baCert = getBinaryData(value);
            // The suffix check ignores case: "a.p12" and "A.P12" both give PKCS12, and any other
            // ending gives CERT.
            if (value.toUpperCase().endsWith(".P12")) {
                    type = "PKCS12";
			} else {
              	type = "CERT";
			}

			installCert(type, baCert);
			ALog.i(CLASS_TAG, "Certificate installed");
        }
    }

    /**
     * Reads the whole file into memory one byte at a time. It logs and returns null when opening
     * or reading fails, so callers receive null in that case.
     */
    protected byte[] getBinaryData(String certPath) {
        byte[] certData;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            FileInputStream fis = new FileInputStream(certPath);
            int data = fis.read();
            while (data != -1) {
                baos.write(data);
                data = fis.read();
            }
            fis.close();

            certData = baos.toByteArray();
            return certData;
        } catch (FileNotFoundException fnfe) {
            ALog.e(CLASS_TAG, "FileNotFoundException: " + fnfe.getMessage());
        } catch (IOException ioe) {
            ALog.e(CLASS_TAG, "IOException: " + ioe.getMessage());
        }

        return null;
    }
    
    /**
     * Deletes NitroAccountConfig.dat under Core.getConfigPath(), but only for the one package name
     * compared below. setConfiguration calls it right after wiping that package's data. Any
     * failure, including a missing file path, is only logged.
     */
    public static void CheckForNitroDeskAndDeleteConfiguration(String packageName) {
		if( packageName.equals("com.nitrodesk.droid20.nitroid") ) {
			try {
				String nitrodeskConfigFilePath = Core.getConfigPath() + File.separator + "NitroAccountConfig" + ".dat";
				File rawfile = new File(nitrodeskConfigFilePath);
				rawfile.delete();
			}
			catch (Exception ex) {
				ALog.e("SamsungConfig.CheckForNitroDesk", ex.getMessage());
			}
		}
    }
    
    /**
     * Braces and parentheses are stripped, and a 32-character result gets dashes at the usual
     * 8-4-4-4-12 group boundaries; any other length is returned unchanged.
     */
    protected String parseUUID( String uuid ) {
    	// Normalize the UUID value to the java.util.UUID format, for example:
    	//   9af90ee7-77e9-4628-8922-21e6046f9b64
    	//
    	//  Strip out braces and parentheses if present.
    	if( (uuid.indexOf("{") != -1) || (uuid.indexOf("}") != -1) ) {
    		uuid = uuid.replace("{", "");
    		uuid = uuid.replace("}", "");
    	}
    	if( (uuid.indexOf("(") != -1) || (uuid.indexOf(")") != -1) ) {
    		uuid = uuid.replace("(", "");
    		uuid = uuid.replace(")", "");
    	}
    	
    	// Each insert position counts the dashes already added: after the dash at 8 the next
    	// four-character group ends at 12, so the dash goes at 13, then at 18 and 23, giving 36
    	// characters.
    	if( uuid.length() == 32 ) {
    		// Could be in the format of {9af90ee777e94628892221e6046f9b64}
    		uuid = new StringBuffer(uuid).insert(8, "-").toString();
    		uuid = new StringBuffer(uuid).insert(13, "-").toString();
    		uuid = new StringBuffer(uuid).insert(18, "-").toString();
    		uuid = new StringBuffer(uuid).insert(23, "-").toString();
    	}
    	
    	return uuid;
    }

    /**
     * True for any non-null, non-empty string, so whitespace-only text counts as valid.
     */
    protected boolean validateStr(String param) {
        if ((param != null) && (param.length() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Applies every supported key in a fixed order, and each key's values in list order. All
     * sections share one try block, so an exception anywhere, such as a non-numeric number or a
     * short comma list, ends processing and skips every later section.
     */
    @Override
    public void setConfiguration() {
        try {
	    	String str;
	        ArrayList<String> valList;
	        int i;
	
	        // Exchange accounts are handled first; each value is one account line, and
	        // parseExchangeAccount reports and skips its own bad lines.
	        if (hashCombo.containsKey("Samsung.SamsungExchangeAccountPolicy.ExchangeAccountPolicy")) {
	            valList = pullFromCombo("Samsung.SamsungExchangeAccountPolicy.ExchangeAccountPolicy");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	            	parseExchangeAccount(str);
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungApplicationPolicy.EnableAndroidMarket")) {
	            valList = pullFromCombo("Samsung.SamsungApplicationPolicy.EnableAndroidMarket");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	            	// Only "0" disables; any other value, including empty text, enables.
	            	if (str.equals("0")) {
	            		mAP.disableAndroidMarket();
	            		ALog.i(CLASS_TAG, "Disabled Android Market");
	            	} else {
		                mAP.enableAndroidMarket();
		                ALog.i(CLASS_TAG, "Enabled Android Market");
	            	}
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungApplicationPolicy.SamsungBlackListPolicy")) {
	            valList = pullFromCombo("Samsung.SamsungApplicationPolicy.SamsungBlackListPolicy");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	
	            	boolean result;
	            	// Each value is "add,pkg" or "delete,pkg", with the verb case-insensitive.
	            	// Other verbs do nothing, and a value without a comma throws and ends
	            	// setConfiguration.
	            	String[] blackListPolicy = str.split(",");
	                String policy = blackListPolicy[0];
	                String packageName = blackListPolicy[1];
	
	                if (policy.equalsIgnoreCase("add")) {
	                    result = mAP.addAppPackageNameToBlackList(packageName);
	                    ALog.i(CLASS_TAG, "addAppPackageNameToBlackList: " + packageName + " result: " + result);
	                }
	                else{
	                	if (policy.equalsIgnoreCase("delete")) {
	                		result = mAP.removeAppPackageNameFromBlackList(packageName);
	                		ALog.i(CLASS_TAG, "removeAppPackageNameFromBlackList: " + packageName + " result: " + result);
	                	}
	                }
	            }
	        }
	
	        // Same value format and rules as the blacklist section.
	        if (hashCombo.containsKey("Samsung.SamsungApplicationPolicy.SamsungWhiteListPolicy")) {
	            valList = pullFromCombo("Samsung.SamsungApplicationPolicy.SamsungWhiteListPolicy");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	
	            	boolean result;
	            	String[] whiteListPolicy = str.split(",");
	                String policy = whiteListPolicy[0];
	                String packageName = whiteListPolicy[1];
	
	                if (policy.equalsIgnoreCase("add")) {
	                    result = mAP.addAppPackageNameToWhiteList(packageName);
	                    ALog.i(CLASS_TAG, "addAppPackageNameToWhiteList: " + packageName + " result: " + result);
	                }
	                else{
	                	if (policy.equalsIgnoreCase("delete")) {
	                		result = mAP.removeAppPackageNameFromWhiteList(packageName);
	                		ALog.i(CLASS_TAG, "removeAppPackageNameFromWhiteList: " + packageName + " result: " + result);
	                	}
	                }
	            }
	        }
	        
	        if (hashCombo.containsKey("Samsung.SamsungApplicationPolicy.SamsungApplicationEnableDisablePolicy")) {
	            valList = pullFromCombo("Samsung.SamsungApplicationPolicy.SamsungApplicationEnableDisablePolicy");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	
	                // Value layout: package, app state, install, uninstall, wipe data, delete
	                // managed info. Each flag goes through parseBoolean; unrecognised text gives
	                // null and that setting is skipped. Fewer than six fields throws.
	                String[] enableDisablePolicy = str.split(",");
	                String packageName = enableDisablePolicy[0];
	                
	                Boolean appEnabled = parseBoolean(enableDisablePolicy[1]);
	                Boolean installationEnabled = parseBoolean(enableDisablePolicy[2]);
	                Boolean uninstallationEnabled = parseBoolean(enableDisablePolicy[3]);
	                Boolean wipeAppData = parseBoolean(enableDisablePolicy[4]);
	                Boolean deleteManagedAppInfo = parseBoolean(enableDisablePolicy[5]);
	                
	                if (appEnabled != null) {
	                    mAP.setApplicationState(packageName, appEnabled);
	                    if(appEnabled)
	                    	ALog.i(CLASS_TAG, "Enabled application");
	                    else
	                    	ALog.i(CLASS_TAG, "Disabled application");
	                }
	                if (installationEnabled != null) {
	                	if(installationEnabled) {
	                        mAP.setApplicationInstallationEnabled(packageName);
	                        ALog.i(CLASS_TAG, "Application install enabled");
	                	} else{
	                		mAP.setApplicationInstallationDisabled(packageName);
	                		ALog.i(CLASS_TAG, "Application install disabled");
	                	}
	                }
	                if (uninstallationEnabled != null) {
	                    // The policy call takes a "disabled" flag, hence the inversion: "yes"
	                    // allows uninstall by passing false.
	                    mAP.setApplicationUninstallationDisabled(packageName, !uninstallationEnabled);
	                    if(uninstallationEnabled)
	                    	ALog.i(CLASS_TAG, "Application uninstall enabled");
	                    else
	                    	ALog.i(CLASS_TAG, "Application uninstall disabled");
	                }
	                if (wipeAppData != null) {
	                	// Only a true flag acts; "no" for wipe or delete does nothing.
	                	if (wipeAppData) {
	                        mAP.wipeApplicationData(packageName);
	                        CheckForNitroDeskAndDeleteConfiguration(packageName);
	                        ALog.i(CLASS_TAG, "Wipe application data");
	                	}
	                }
	                if(deleteManagedAppInfo != null) {
	                	if(deleteManagedAppInfo) {
	                		 mAP.deleteManagedAppInfo(packageName);
	                		 ALog.i(CLASS_TAG, "Deleted managed app info");
	                	}
	                }
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungApplicationPolicy.SamsungApplicationInstallRemoveUpdatePolicy")) {
	            valList = pullFromCombo("Samsung.SamsungApplicationPolicy.SamsungApplicationInstallRemoveUpdatePolicy");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	
	            	// Value is "verb,apkPath[,packageName]". A missing package name leaves it
	            	// empty and is only logged, which matters only for "remove".
	            	String[] installRemoveUpdatePolicy = str.split(",");
	                String policy = installRemoveUpdatePolicy[0];
	                String packagePath = installRemoveUpdatePolicy[1];
	                String packageName = "";
	                try {
	                	packageName= installRemoveUpdatePolicy[2];
	                } 
	                catch (ArrayIndexOutOfBoundsException ex){
	                	ALog.e(CLASS_TAG, "Exception: " + ex.getMessage());
	                }
	
	                if (policy.equalsIgnoreCase("install")) {
	            		try {
	            			// Sets mode 755 on the APK path before the version check and install;
	            			// a chmod failure is only logged and installation is still attempted.
	            			Runtime.getRuntime().exec(new String[] { "chmod", "755", packagePath });
						} catch (IOException e) {
							ALog.e(CLASS_TAG, "chmod failed." + e.getMessage());
						} 
	                	// Holds true when the archive's version is already installed, and
	                	// installation runs only when it is false.
	                	boolean bIsUninstalled = isAppInstalled(packagePath);
	                	if (bIsUninstalled == false) {
	                		mAP.installApplication(packagePath, false);
	                		ALog.i(CLASS_TAG, "Installed application");
	                	}
	                }  else {
	                	if (policy.equalsIgnoreCase("remove")) {
		                    // Removal goes by package name, not by path, and is skipped with a log
		                    // line when the package is not installed.
		                    if( mAP.isApplicationInstalled(packageName)) {
								
								mAP.uninstallApplication(packageName, false);
								ALog.i(CLASS_TAG, "Uninstalled application");
							} else {
								ALog.i(CLASS_TAG, "Cannot uninstall " + packageName + " because it is not installed.");
							}
	                	} else {
	                		if (policy.equalsIgnoreCase("update")) {
		                		// An update likewise runs only when the package is absent or its
		                		// installed version differs from the archive's.
		                		boolean bIsUpdated = isAppInstalled(packagePath);
	                			if (bIsUpdated == false) {
	                				mAP.updateApplication(packagePath);
	                				ALog.i(CLASS_TAG, "Updated application");
	                			}
	                		}
	                	}
	                }
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungDevicePolicy.RemoteReset")) {
	            valList = pullFromCombo("Samsung.SamsungDevicePolicy.RemoteReset");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	
	            	// Only "1" triggers a reboot; other values are ignored.
	            	if (str.equals("1")) {
	                    reboot();
	                }
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungDevicePolicy.MinPasswordComplexChars")) {
	            valList = pullFromCombo("Samsung.SamsungDevicePolicy.MinPasswordComplexChars");
	
	            for (i = 0; i < valList.size(); i++) {
	            	str = valList.get(i);
	                // Password quality is set before each complex-character minimum, so the
	                // minimum is applied on top of a complex or alphanumeric quality.
	                setPasswordQuality();
	                setMinimumPasswordComplexChars(Integer.parseInt(str));
	            }
	        }
	        if (hashCombo.containsKey("Samsung.SamsungDevicePolicy.PasswordHistory")) {
	        	valList = pullFromCombo("Samsung.SamsungDevicePolicy.PasswordHistory");
	        	for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	                // A parseInt failure here ends setConfiguration through the outer catch.
	                int intval = Integer.parseInt(str);
	                ALog.i(CLASS_TAG, "Setting password history to: " + intval);
	                setPasswordHistory( intval );
	            }
	        }
	        if (hashCombo.containsKey("Samsung.SamsungDevicePolicy.PasswordExpires")) {
	        	valList = pullFromCombo("Samsung.SamsungDevicePolicy.PasswordExpires");
	        	for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	                setPasswordExpires( Integer.parseInt(str) );
	            }
	        }
	
	        // The same setting may come under two key prefixes; when both are present, only the
	        // SamsungMiscPolicy list is used. "1" means true and anything else false.
	        if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.CameraState") 
	        		|| hashCombo.containsKey("Samsung.SamsungRestrictionPolicy.CameraState")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.CameraState") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.CameraState");
	        	else  
	        		valList = pullFromCombo("Samsung.SamsungRestrictionPolicy.CameraState");
	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	                
	                mMP.setCameraState(str.equals("1"));
	                ALog.i(CLASS_TAG, "Camera state set");
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.MicrophoneState")
	        		|| hashCombo.containsKey("Samsung.SamsungRestrictionPolicy.MicrophoneState")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.MicrophoneState") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.MicrophoneState");
	        	else
	        		valList = pullFromCombo("Samsung.SamsungRestrictionPolicy.MicrophoneState");
	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	
	                mMP.setMicrophoneState(str.equals("1"));
	                ALog.i(CLASS_TAG, "Microphone state set");
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.WiFiState") 
	        		|| hashCombo.containsKey("Samsung.SamsungRestrictionPolicy.WiFiState")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.WiFiState") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.WiFiState");
	        	else  
	        		valList = pullFromCombo("Samsung.SamsungRestrictionPolicy.WiFiState");
	        	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	
	                mMP.setWiFiState(str.equals("1"));
	                ALog.i(CLASS_TAG, "WiFi State set");
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.BluetoothState")
	        		|| hashCombo.containsKey("Samsung.SamsungRestrictionPolicy.BluetoothState")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.BluetoothState") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.BluetoothState");
	        	else
	        		valList = pullFromCombo("Samsung.SamsungRestrictionPolicy.BluetoothState");
	        	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	                
	                // Before the policy turns Bluetooth off, prepareBluetooth disables the adapter
	                // and waits until it leaves STATE_TURNING_OFF, so the policy call comes after
	                // the radio has settled.
	                if(!str.equals("1")) {
	                	prepareBluetooth();
	                }
	                
	                mMP.setBluetoothState(str.equals("1"));
	                ALog.i(CLASS_TAG, "Blue Tooth State set");
	                
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.StartDeviceEncryption") 
	        		|| hashCombo.containsKey("Samsung.SamsungSecurityPolicy.StartDeviceEncryption")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.StartDeviceEncryption") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.StartDeviceEncryption");
	        	else  
	        		valList = pullFromCombo("Samsung.SamsungSecurityPolicy.StartDeviceEncryption");
	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	
	                // Sets the requirement through both the platform manager and the vendor
	                // policy.
	                setInternalStorageEncryption( str.equals("1") );
	                ALog.i(CLASS_TAG, "Start device encryption");
	            }
	        }
	
	        if ((hashCombo.containsKey("Samsung.SamsungMiscPolicy.StartSDCardEncryption")) 
	        		|| hashCombo.containsKey("Samsung.SamsungSecurityPolicy.StartSDCardEncryption")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.StartSDCardEncryption") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.StartSDCardEncryption");
	        	else  
	        		valList = pullFromCombo("Samsung.SamsungSecurityPolicy.StartSDCardEncryption");
	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	
	                // When device and SD-card encryption are both requested, the SD-card value is
	                // also stored in ClientProperties under the bootup keys, besides being applied
	                // now.
	                if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.StartDeviceEncryption")
	                		||hashCombo.containsKey("Samsung.SamsungSecurityPolicy.StartDeviceEncryption")) {
	                    // Also do SD card encryption on bootup
	                    ClientProperties.set("doSDCardEncryptionOnBootup", true);
	                    ClientProperties.set("doSDCardEncryptionOnBootupValue", str);
	                }
	                setExternalStorageEncryption(str.equals("1"));
	                ALog.i(CLASS_TAG, "Start SD card encryption");
	            }
	        }
	
	        if (hashCombo.containsKey("Samsung.SamsungMiscPolicy.InstallCertificateWithType")
	        		|| hashCombo.containsKey("Samsung.SamsungSecurityPolicy.InstallCertificateWithType")) {
	        	if ( hashCombo.containsKey("Samsung.SamsungMiscPolicy.InstallCertificateWithType") )  
		        	valList = pullFromCombo("Samsung.SamsungMiscPolicy.InstallCertificateWithType");
	        	else
	        		valList = pullFromCombo("Samsung.SamsungSecurityPolicy.InstallCertificateWithType");
	
	            for (i = 0; i < valList.size(); i++) {
	                str = valList.get(i);
	                // Each value follows installCertWithType's formats; failures inside are logged
	                // per value and do not stop the loop.
	                installCertWithType(str);
	            }
	        }
	        if (hashCombo.containsKey("Samsung.SamsungRoamingPolicy.RoamingData")) {
	        	valList = pullFromCombo("Samsung.SamsungRoamingPolicy.RoamingData");
	        	for (i = 0; i < valList.size(); i++)
	        	{
	        		str = valList.get(i);
	                // "1" allows roaming data; anything else disallows it. The roaming sections
	                // below use the same rule.
	                mRP.setRoamingData(str.equals("1"));
	                ALog.i(CLASS_TAG, "Allow roaming data set");
	        	}
	        }
	        if (hashCombo.containsKey("Samsung.SamsungRoamingPolicy.RoamingSync")) {
	        	valList = pullFromCombo("Samsung.SamsungRoamingPolicy.RoamingSync");
	        	for (i = 0; i < valList.size(); i++)
	        	{
	        		str = valList.get(i);
	                mRP.setRoamingSync(str.equals("1"));
	                ALog.i(CLASS_TAG, "Allow automatic sync while roaming set");
	        	}
	        }
	        if (hashCombo.containsKey("Samsung.SamsungRoamingPolicy.RoamingPush")) {
	        	valList = pullFromCombo("Samsung.SamsungRoamingPolicy.RoamingPush");
	        	for (i = 0; i < valList.size(); i++)
	        	{
	        		str = valList.get(i);
	                mRP.setRoamingPush(str.equals("1"));
	                ALog.i(CLASS_TAG, "Allow push while roaming set");
	        	}
	        }
        }
        catch (Exception ex)
        {
        	// Only the message is logged; the sections after the failing one are not applied in
        	// this run.
        	ALog.e(CLASS_TAG, "Exception: " + ex.getMessage());
        }
    }

    /**
     * Returns true only when the APK at the path parses, mAP reports its package installed, and
     * the installed versionCode equals the archive's. Example: archive version 12 and installed 11
     * gives false, so install or update proceeds; a package that is not installed leaves vertwo at
     * -1 and also gives false.
     */
    private boolean isAppInstalled(String packagePath) {
    	PackageManager pm = mContext.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo( packagePath, 0);
		if(pi != null) {
			int verone = pi.versionCode;
			int vertwo = -1;
            try {
                vertwo = pm.getPackageInfo(pi.packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            	ALog.e(CLASS_TAG, "NameNotFoundException: " + e.getMessage());
            }
            
            if( mAP.isApplicationInstalled(pi.packageName) && verone == vertwo) {
                return true;
            }					
		} else {
			ALog.i(CLASS_TAG, "Apk " + packagePath + " was not found.");
		}
        
        return false;
    }

    /**
     * Case-insensitive: "enabled" or "yes" gives true, "disabled" or "no" gives false, and
     * anything else gives null so callers skip the setting; null text throws.
     */
    protected Boolean parseBoolean(String text) {
        if (text.equalsIgnoreCase("enabled") || text.equalsIgnoreCase("yes")) {
            return true;
        } else if (text.equalsIgnoreCase("disabled") || text.equalsIgnoreCase("no")) {
            return false;
        }
        return null;
    }

    /**
     * From API level 14 the quality is complex, before that alphanumeric; the chosen label is also
     * stored in ClientProperties.
     */
    private void setPasswordQuality() {
        if (Build.VERSION.SDK_INT >= 14) {
            ClientProperties.set("PasswordSecurity.PasswordQuality", "Complex (3.X Only)");
            mADPM.setPasswordQuality(mAdmin, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX);
        } else {
            ClientProperties.set("PasswordSecurity.PasswordQuality", "Alphanumeric");
            mADPM.setPasswordQuality(mAdmin, DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        }
    }

    /**
     * Turns Bluetooth off and waits up to 60 seconds while it is turning off.
     */
    protected void prepareBluetooth() {
        BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();

        if (bta != null) {
            bta.disable();

            // Counts seconds. The loop polls once per second and stops as soon as the state leaves
            // STATE_TURNING_OFF or 60 polls have passed, so a caller waits at most about a minute;
            // an adapter that is already off skips the loop.
            int totalwaitTime = 60;

            while ((bta.getState() == BluetoothAdapter.STATE_TURNING_OFF) && (totalwaitTime > 0)) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupted sleep is logged and still counted as a second, so the loop
                    // always ends.
                    ALog.e(CLASS_TAG, "Exception: ", e);
                }
                totalwaitTime--;
                ALog.i(CLASS_TAG, "Bluetooth turning off.");
            }
        }
    }

    /**
     * Sets the internal storage encryption requirement through the platform manager first, then
     * through the vendor policy.
     */
    protected void setInternalStorageEncryption(boolean checkValue) {
        mADPM.setRequireDeviceEncryption(mAdmin, checkValue);
        mMP.setInternalStorageEncryption(checkValue);
    }

    protected void setExternalStorageEncryption(boolean checkValue) {
        mADPM.setRequireStorageCardEncryption(mAdmin, checkValue);
        mMP.setExternalStorageEncryption(checkValue);
    }

    public boolean isMDM21EASAccountAdded() {
        return bMDM21EASAccountAdded;
    }
    public boolean isMDMEmailAccountAdded() {
        return bMDMEmailAccountAdded;
    }
    
    protected void setMinimumPasswordComplexChars(int chars) {
        mDPM.setMinPasswordComplexChars(mAdmin, chars);
        ALog.i(CLASS_TAG, "Minimum password complex chars set");
    }

    protected void reboot() {
        mDPM.reboot(null);
    }

    protected void setPasswordHistory(int count) {
        mDPM.setPasswordHistory(mAdmin, count);
        ALog.i(CLASS_TAG, "Password history set");
    }
    protected void setPasswordExpires(int days) {
        mDPM.setPasswordExpires(mAdmin, days);
        ALog.i(CLASS_TAG, "Password expiration set");
    }
    
    /**
     * Loads the configuration file, builds the admin component and the platform manager, and
     * fetches each vendor policy from DPM. It then reconciles the stored EAS records with the
     * accounts the device reports, so setConfiguration works with current account IDs.
     */
    public SamsungConfig(String fileName, Context contextToUse, SamsungDevicePolicyManager DPM) {
        this(fileName, contextToUse); // Get config data
        mDPM = DPM;
        // Uses mContext, which the chained constructor has already set.
        mAdmin = new ComponentName(mContext, DeviceAdminController.class);
        mADPM = new ADevicePolicyManager(contextToUse.getSystemService(Context.DEVICE_POLICY_SERVICE));
        mEAP = mDPM.getExchangeAccountPolicy();
        mAP = mDPM.getApplicationPolicy();
        mRP = mDPM.getRoamingPolicy();
        mPP = mDPM.getPasswordPolicy();
        mMP = mDPM.getMiscPolicy();

        mClientAuthCert = null;
        mClientAuthCertPassword = null;

        try {
        	// If reading throws, mEASData keeps its initial null and the exception is logged
        	// below.
        	mEASData = SamsungAccountTools.readEASInfo();
        	long currentID;
        	long oldID;
        	boolean dataChanged = false;

        	for( int i=0 ; i<mEASData.size() ; i++ ) {
        		SamsungEAS sEAS = mEASData.get(i);
        		oldID = sEAS.getAccountID();
        		// Looks the account up by domain, user and server; -1 means it was not found.
        		currentID = mEAP.getAccountId(sEAS.getDomain(), sEAS.getUser(), sEAS.getServer());
        		ALog.i(CLASS_TAG, "SamsungConfigInitialization: ID from File:" + oldID + " ID from API:" + currentID );

        		if( currentID == -1 ) {
        			// Account not found by the API: before API 14 the stored entry is always dropped,
        			// otherwise only when a stored ID exists.
        			if ( Build.VERSION.SDK_INT < 14 ) {
        				// null marks the slot for removal after the loop; removing it now would
        				// shift later indices and skip entries.
        				mEASData.set(i, null);
        				dataChanged =  true;
        			} else {
        				// Example: a stored 0 with API -1 keeps the record, while a stored 3 with
        				// API -1 drops it.
        				if( oldID != 0 ) {
        					mEASData.set(i, null);
        					dataChanged =  true;
        				}
        			}
        		} else {
        			// Store the ID from the API when no ID was stored yet.
        			if( oldID == 0 ) {
        				// Example: a stored 0 with API 9 records 9, while a stored 4 with API 9
        				// keeps 4 unchanged.
        				sEAS.setAccountID(currentID);
        				dataChanged = true;
        			}
        		}
        	}

        	int index;
        	// indexOf finds the next null marker each time until none remain.
        	while( (index = mEASData.indexOf(null)) != -1 ) {
        		ALog.i(CLASS_TAG, "Removing EAS: Index:" + index);
        		mEASData.remove(index);
        	}

        	// Storage is touched only when something changed, and an emptied list deletes the file
        	// instead of writing an empty one.
        	if( dataChanged == true ) {
        		if( mEASData.isEmpty() ) {
                	SamsungAccountTools.deleteEASInfoFile();
        		} else {
        			SamsungAccountTools.writeEASInfoFile(mEASData);
        		}
        	}
        } catch (Exception e) {
            ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
        }
    }
}
