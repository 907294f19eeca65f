/*
 * Extends the revision 2 Samsung configuration so it also manages plain email accounts through a
 * SamsungEmailAccountPolicy, and on API 14 and above it creates Exchange accounts here instead of
 * in the base class. The constructor loads the stored email records into mEmailData and reconciles
 * them with the accounts the policy reports. setConfiguration then parses each
 * "Samsung.SamsungEmailAccountPolicy.SamsungEmail" record and adds, updates or deletes the
 * matching account. After every change the in-memory list is written back to the email info file,
 * so the next run can match records to accounts by UUID.
 */
package com.jalmelio.client.samsung2client.samsung;

import android.content.Context;
import android.os.Build;

import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.certificates.PrivateCertificate;
import com.jalmelio.client.samsung2client.ntlm.Base64;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import java.io.IOException;
import java.util.ArrayList;

public class SamsungConfigRevision2_1 extends SamsungConfigRevision2 {
	
	/**
	 * Email records matched to policy accounts by UUID. Each holds the policy account ID, the
	 * settings, the password hash codes and a settings hash. Each path that changes the list also
	 * rewrites the email info file.
	 */
	private ArrayList<SamsungEmail> mEmailData;
	/**
	 * Taken from mDPM in the constructor and used for every email account lookup, add, update and
	 * delete.
	 */
	private SamsungEmailAccountPolicy mEmailAP;
	
	public SamsungConfigRevision2_1(String fullRevision, Context context, SamsungDevicePolicyManager dpm) {
		super(fullRevision, context, dpm);
		// Starts as null and only becomes a list once readEmailInfo returns.
		mEmailData = null;
		mEmailAP = mDPM.getEmailAccountPolicy();
		try{
			mEmailData = SamsungAccountTools.readEmailInfo();
			SamsungEmail sEmail;
			long oldID, currentID;
			boolean dataChanged = false;
			for(int i=0; i<mEmailData.size(); i++) {
				sEmail = mEmailData.get(i);
				oldID = sEmail.getAccountID();
				// Current system ID, looked up by login, incoming server and protocol. -1 means
				// the policy has no such account.
				currentID = _getAccountId(sEmail, mEmailAP);
				ALog.i("Samsung", "SamsungConfigInitialization: ID from File:" + oldID + " ID from API:" + currentID);
				// Below API 14, every record with no system account is dropped. From API 14 on,
				// only records with a nonzero stored ID are dropped. For example, stored ID 0 with
				// current -1 is kept on API 14 and dropped on API 13.
				if (currentID == -1) {
					if (Build.VERSION.SDK_INT < 14)
					{
						//Account not found in system, remove it from file
						mEmailData.set(i, null);
						// The slot is nulled rather than removed, so the loop index still lines up
						// with the list; the nulls are purged after the loop.
						dataChanged = true;
					} 
					else 
					{
						if (oldID != 0)
						{
							//Account was deleted from system, remove it from file
							mEmailData.set(i, null);
							dataChanged = true;
						}
					}
				} else {
					//The account is there.
					if (oldID == 0)
					{
						//UUID removed from file but still in system, Add it back
						sEmail.setAccountID(currentID);
						// A record whose stored ID was 0 but whose account exists gets the live ID
						// back, so later updates and deletes can target it.
						dataChanged = true;
					}
				}
			}
			
			int index;
			// Each pass removes the first remaining null. For example, [A, null, B, null] takes
			// two passes and leaves [A, B].
			while ((index=mEmailData.indexOf(null))!=-1) {
				ALog.i("Samsung", "Removing Email: Index:" + index);
				mEmailData.remove(index);
			}
			// The file is touched only when a record changed. If every record was dropped, the
			// file is deleted rather than written with an empty list.
			if (dataChanged==true) {
				if (mEmailData.isEmpty()) {
					SamsungAccountTools.deleteEmailInfoFile();
				} else {
					SamsungAccountTools.writeEmailInfoFile(mEmailData);
				}
			}
		}
		catch(Exception e) {
			// Any failure during reconciliation is logged and swallowed. Changes made in memory
			// before the failure are not written to the file.
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
	}
	
	@Override
	public void setConfiguration() {
		// Base revision settings are applied first; email accounts are handled after them.
		super.setConfiguration();
		
		// Each list value is one complete account record and is parsed on its own, so one bad
		// record does not stop the others.
		if (hashCombo.containsKey("Samsung.SamsungEmailAccountPolicy.SamsungEmail")) {
			ArrayList<String> valList = pullFromCombo("Samsung.SamsungEmailAccountPolicy.SamsungEmail");
			for (int j = 0; j < valList.size(); j++) {
				String value = valList.get(j);
				parseEmailAccount(value);
			}
		}
	}
	
	/**
	 * Expects 24 comma-separated fields in this order: UUID, address, incoming protocol, server,
	 * port, login and password; outgoing protocol, server, port, login and password; account name,
	 * sync interval, incoming path prefix, incoming SSL, outgoing path prefix, outgoing SSL,
	 * default flag, sender name, signature, incoming accept-all, outgoing accept-all, vibrate.
	 * There is no escaping, so a comma inside a value shifts every later field.
	 */
	private void parseEmailAccount(String EmailData) {
		String uuid = null;
		String EmailAddress = null;
	    String InComingProtocol = null;
	    String InComingServerAddress = null;
	    int InComingServerPort = -1;
	    String InComingServerLogin = null;
	    String InComingServerPassword = null;
	    String OutGoingProtocol = null;
	    String OutGoingServerAddress = null;
	    int OutGoingServerPort = -1;
	    String OutGoingServerLogin = null;
	    String OutGoingServerPassword = null;
	    String AccountName = null;
	    int SyncInterval = -1;
	    String InComingServerPathPrefix = null;
	    boolean InComingServerSSL = false;
	    String OutGoingServerPathPrefix = null;
	    boolean OutGoingServerSSL = false;
	    boolean SetAsDefaultAccount = false;
	    String SenderName = null;
	    String Signature = null;
	    boolean InComingServerAcceptAllCertificates = false;
	    boolean OutGoingServerAcceptAllCertificates = false;
	    String vibrateOnEmail = null;
	    // These three flags are not read from the record. Every account gets TLS off both ways and
	    // notification on.
	    boolean OutGoingServerTLS = false;
        boolean InComingServerTLS = false;
        boolean IsNotify = true;
        int hash;
        	    
        // Only the whole record is trimmed; spaces around individual fields are kept.
        EmailData = EmailData.trim();
        // String.split drops trailing empty strings. A record whose last fields are empty
        // therefore yields fewer than 24 entries and is rejected below as incomplete.
        String[] EmailAccountSettings = EmailData.split(",");
        
        try {
        	ALog.i("Samsung", "Email Data received for UUID: " + EmailAccountSettings[0]);
        	uuid = EmailAccountSettings[0];
        	EmailAddress = EmailAccountSettings[1];
    		InComingProtocol = EmailAccountSettings[2].toLowerCase();
    	    InComingServerAddress = EmailAccountSettings[3];
    	    // A non-numeric port throws NumberFormatException, caught below, which rejects the
    	    // whole record.
    	    InComingServerPort = Integer.parseInt(EmailAccountSettings[4]);
    	    InComingServerLogin = EmailAccountSettings[5];
    	    InComingServerPassword = EmailAccountSettings[6];
    	    OutGoingProtocol = EmailAccountSettings[7].toLowerCase();
    	    OutGoingServerAddress = EmailAccountSettings[8];
    	    OutGoingServerPort = Integer.parseInt(EmailAccountSettings[9]);
    	    OutGoingServerLogin = EmailAccountSettings[10];
    	    OutGoingServerPassword = EmailAccountSettings[11];
    	    
    	    // An empty account name falls back to the email address.
    	    if (EmailAccountSettings[12].length() == 0) {
				AccountName = EmailAddress;
			} else {
				AccountName = EmailAccountSettings[12];
			}
    	    
    	    // An empty sync interval leaves the -1 default.
    	    if (EmailAccountSettings[13].length() != 0)
		    	SyncInterval = Integer.parseInt(EmailAccountSettings[13]);
    	    	
    	    InComingServerPathPrefix = EmailAccountSettings[14];
    	    
    	    // Flags are true only for "YES" in any case; any other text, such as "no", gives
    	    // false.
    	    if (EmailAccountSettings[15].length() != 0)
    	    	InComingServerSSL = EmailAccountSettings[15].equalsIgnoreCase("YES");
    	    
    	    OutGoingServerPathPrefix = EmailAccountSettings[16];
    	    
    	    if (EmailAccountSettings[17].length() != 0)
    	    	OutGoingServerSSL = EmailAccountSettings[17].equalsIgnoreCase("YES");
    	    
    	    if (EmailAccountSettings[18].length() != 0)
		    	SetAsDefaultAccount = EmailAccountSettings[18].equalsIgnoreCase("YES");
    	    
    	    SenderName = EmailAccountSettings[19];
    	    
    	    Signature = EmailAccountSettings[20];
    	    
    	    if (EmailAccountSettings[21].length() != 0)
    	    	InComingServerAcceptAllCertificates = EmailAccountSettings[21].equalsIgnoreCase("YES");
    	    
    	    if (EmailAccountSettings[22].length() != 0)
    	    	OutGoingServerAcceptAllCertificates = EmailAccountSettings[22].equalsIgnoreCase("YES");
    	    
    	    vibrateOnEmail = EmailAccountSettings[23];
    	    
    	    // The hash covers the settings that UpdateEmailAccountNonBaseParameters can change in
    	    // place, plus the three fixed flags. Ints and booleans are concatenated as text, e.g.
    	    // port 993 and SSL true become "993" and "true". The address, server addresses and
    	    // logins are left out because changing them forces a delete and re-add.
    	    hash = (InComingProtocol + InComingServerPort + InComingServerPassword +
    	    		OutGoingProtocol + OutGoingServerPort + OutGoingServerPassword +
    	    		AccountName + SyncInterval + InComingServerPathPrefix +
    	    		InComingServerSSL + OutGoingServerPathPrefix + OutGoingServerSSL +
    	    		SetAsDefaultAccount + SenderName + Signature +
    	    		InComingServerAcceptAllCertificates + OutGoingServerAcceptAllCertificates +
    	    		vibrateOnEmail + OutGoingServerTLS + InComingServerTLS + IsNotify).hashCode();
		} catch (Exception e) {
			// A missing field or a bad number abandons the record without touching any account.
			SessionLog.ErrorMsg("Email account information incomplete. Email account not installed.");
			return;
		}
		
		// The address is not a required field, because an empty address is a delete request.
		if(!validateStr(uuid))
		{
			SessionLog.ErrorMsg("Email account UUID invalid. Email account not installed.");
		}
		else if(!validateStr(InComingProtocol)||!validateStr(InComingServerAddress)||!validateStr(InComingServerLogin)||!validateStr(InComingServerPassword) ||
		   !validateStr(OutGoingProtocol)||!validateStr(OutGoingServerAddress)||!validateStr(OutGoingServerLogin)||!validateStr(OutGoingServerPassword))
		{
			SessionLog.ErrorMsg("Email account required fields incomplete. Email account not installed.");
		}
		else
		{
			SamsungEmail emailData;
			//Change UUID before sending it to API
			uuid = parseUUID(uuid);
			//EmailAddress empty, delete the account
			if(!validateStr(EmailAddress)) {
				deleteEmailAccount(uuid);
			} else {
				// A known UUID goes to the update path only if something differs; an unknown UUID
				// is added.
				emailData = findEmailbyUUID(uuid);
				if(emailData == null) {
					AddEmailAccount(uuid, EmailAddress, InComingProtocol, InComingServerAddress, InComingServerPort, InComingServerLogin, InComingServerPassword,
								OutGoingProtocol, OutGoingServerAddress, OutGoingServerPort, OutGoingServerLogin, OutGoingServerPassword, OutGoingServerSSL, OutGoingServerTLS, OutGoingServerAcceptAllCertificates, 
								InComingServerSSL, InComingServerTLS, InComingServerAcceptAllCertificates, Signature, IsNotify, AccountName, SyncInterval, InComingServerPathPrefix, OutGoingServerPathPrefix, SetAsDefaultAccount, 
								SenderName, vibrateOnEmail, hash);
				} else {
					// Passwords are compared as hash codes because stored records keep only
					// hashCode values, never the passwords.
					if(emailData.CheckForChanges(EmailAddress, InComingProtocol, InComingServerAddress, InComingServerPort, InComingServerLogin,  InComingServerPassword.hashCode(), OutGoingProtocol, OutGoingServerAddress, 
							 OutGoingServerPort, OutGoingServerLogin, OutGoingServerPassword.hashCode(), OutGoingServerSSL, OutGoingServerTLS, OutGoingServerAcceptAllCertificates, 
							 InComingServerSSL,  InComingServerTLS, InComingServerAcceptAllCertificates, Signature, IsNotify, AccountName, SyncInterval, InComingServerPathPrefix, OutGoingServerPathPrefix, SetAsDefaultAccount, 
							 SenderName, vibrateOnEmail, hash) == true) {
						UpdateEmailAccount(emailData, EmailAddress, InComingProtocol, InComingServerAddress, InComingServerPort, InComingServerLogin, InComingServerPassword, OutGoingProtocol,
								OutGoingServerAddress, OutGoingServerPort, OutGoingServerLogin, OutGoingServerPassword, OutGoingServerSSL, OutGoingServerTLS, OutGoingServerAcceptAllCertificates, 
								InComingServerSSL, InComingServerTLS, InComingServerAcceptAllCertificates, Signature, IsNotify, AccountName, SyncInterval, InComingServerPathPrefix, OutGoingServerPathPrefix,
								SetAsDefaultAccount, SenderName, vibrateOnEmail, hash);
					}
				}
			}
		}
	}
	
	/**
	 * From API 14 on, this builds the Exchange account through mEAP, including client certificate
	 * handling. Below API 14 it delegates unchanged to the base class.
	 */
	@Override
	protected void AddExchangeAccount(String uuid, String activeSyncHost, String domain, String email, 
				String username, String password, String accountName,  boolean acceptAllCerts,
				boolean useSSL, String setClientAuthCert, String certPassword, int mailLength, 
				int syncEmail, boolean VibrateAlways, boolean VibrateWhenSilent, String Signature, 
				int PeakSyncStart, int PeakSyncEnd, int PeakSyncDays, int OffPeakSyncSchedule, 
				int RoamingSyncSchedule, int RetrievalSize, int PeriodCalendar, boolean IsNotify, 
				int SyncContacts, int SyncCalendar, boolean SetAsDefaultAccount, int Hash)
	{
		if (Build.VERSION.SDK_INT >= 14) {

			// The email app is stopped before adding until bMDM21EASAccountAdded is set; later
			// adds skip this.
			if ((!bMDM21EASAccountAdded) && mAP.isApplicationRunning("com.android.email")) {
				mAP.stopApp("com.android.email");
			}
						
			long emailAccountId = -1;
			byte[] clientCert = null;
			// Computed from the value as passed in, before setClientAuthCert is rewritten below.
			boolean clientCertIsAvailable = setClientAuthCert != null && !setClientAuthCert.equals("");
			
			//check if setClientCert contains encoded data, if so use straight data instead of byte array
			if(setClientAuthCert.contains("(SCEP)")){
				//Request the certificate and key through SCEP
				setClientAuthCert = setClientAuthCert.replace("(SCEP)", "");
				certPassword = "";
				// With the "(SCEP)" marker stripped, the remainder is sent as a SCEP request. Both
				// the certificate bytes and their password come from the result, replacing any
				// password passed in.
				PrivateCertificate cert = CertificatesAPI.runScepThread(mContext, setClientAuthCert);
				if (cert != null) {
					clientCert = cert.getCertificate();
					certPassword = cert.getPassword();
				} else {
					ALog.e("Samsung", "SCEP Request failed");
				}
			} else {
				String secfilename = "";
				// Text form "prefix::DATA::password": the part before the first "::" is discarded,
				// DATA is Base64-decoded and the rest becomes the password. With only one "::",
				// secfilename stays empty and the supplied password is kept.
				if (setClientAuthCert.contains("::")) {
					setClientAuthCert = setClientAuthCert.substring(setClientAuthCert.indexOf("::") + 2);
					
					if (setClientAuthCert.contains("::"))
					{
						secfilename = setClientAuthCert.substring(0, setClientAuthCert.indexOf("::"));
						certPassword = setClientAuthCert.substring(setClientAuthCert.indexOf("::") + 2);
					}
					
					try {
						clientCert = Base64.decode(secfilename);
					} catch (IOException e) {
						ALog.i("Samsung", "Failed to decode certificate.");
						// A decode failure aborts without creating an account.
						return;
					}
				} else {
					// Without a marker or separator, the value itself is handed to getBinaryData.
					clientCert = getBinaryData(setClientAuthCert);
				}
			}
			
			// If a certificate was supplied but no bytes were obtained, no account is created and
			// the ID stays -1, which logs the failure below.
			if (clientCertIsAvailable) {
				if (clientCert != null)
				{
					// Certificate bytes are passed only when the rewritten setClientAuthCert is
					// non-empty. The password is passed only when certPassword is non-empty;
					// otherwise null is sent.
					emailAccountId = mEAP.addNewAccount(accountName, email, username,
							 domain, mailLength, syncEmail, SetAsDefaultAccount,
			                username, "12.0", Signature,
			                VibrateAlways, VibrateWhenSilent, activeSyncHost,
			                useSSL, false, acceptAllCerts,
			                password, "",
			                PeakSyncStart, PeakSyncEnd, PeakSyncDays, OffPeakSyncSchedule, 
			                RoamingSyncSchedule, 0, RetrievalSize,
			                PeriodCalendar, IsNotify, SyncContacts, SyncCalendar,
			                (setClientAuthCert.equals("") ? null : clientCert), (certPassword.equals("") ? null : certPassword));
				}
			} else {
				emailAccountId = mEAP.addNewAccount(accountName, email, username,
						 domain, mailLength, syncEmail, SetAsDefaultAccount,
		                username, "12.0", Signature,
		                VibrateAlways, VibrateWhenSilent, activeSyncHost,
		                useSSL, false, acceptAllCerts,
		                password, "",
		                PeakSyncStart, PeakSyncEnd, PeakSyncDays, OffPeakSyncSchedule, 
		                RoamingSyncSchedule, 0, RetrievalSize,
		                PeriodCalendar, IsNotify, SyncContacts, SyncCalendar,
		                (setClientAuthCert.equals("") ? null : clientCert), (certPassword.equals("") ? null : certPassword));
			}
			// An ID of -1 from addNewAccount means the add failed.
			if (emailAccountId != -1)
			{
				
				bMDM21EASAccountAdded = true;
				
				/* Notify changes to Account framework */
				sendAccountsChangedBroadcast();	
				
				// Stores the UUID, new account ID and hash, then rewrites the EAS file so later
				// runs can match and update this account.
				mEASData.add(new SamsungEAS(uuid, emailAccountId, domain, username, activeSyncHost, email,  Hash));
				SamsungAccountTools.writeEASInfoFile(mEASData);
			} else {
				SessionLog.ErrorMsg("Samsung exchange configuration failed.");
			}
		} else {
			super.AddExchangeAccount(uuid, activeSyncHost, domain, email, 
				username, password, accountName,  acceptAllCerts,
				useSSL, setClientAuthCert, certPassword, mailLength, 
				syncEmail, VibrateAlways, VibrateWhenSilent, Signature, 
				PeakSyncStart, PeakSyncEnd, PeakSyncDays, OffPeakSyncSchedule, 
				RoamingSyncSchedule, RetrievalSize, PeriodCalendar, IsNotify, 
				SyncContacts, SyncCalendar, SetAsDefaultAccount, Hash);
		}
	}
	
	/**
	 * Acts only on API 14 and above; below that nothing is created and no record is stored.
	 * Account name, sync interval, path prefixes, default flag, sender name and vibrate are
	 * recorded but not sent to addNewAccount. They reach the policy only through
	 * UpdateEmailAccountNonBaseParameters when a later hash differs.
	 */
	private void AddEmailAccount(String uuid, String EmailAddress, String InComingProtocol,
								String InComingServerAddress, int InComingServerPort, String InComingServerLogin, String InComingServerPassword,
								String OutGoingProtocol, String OutGoingServerAddress, int OutGoingServerPort, String OutGoingServerLogin,
								String OutGoingServerPassword, boolean OutGoingServerSSL, boolean OutGoingServerTLS, boolean OutGoingServerAcceptAllCertificates, 
								boolean InComingServerSSL, boolean InComingServerTLS, boolean InComingServerAcceptAllCertificates, String Signature, 
								boolean IsNotify, String AccountName, int SyncInterval, String InComingServerPathPrefix, String OutGoingServerPathPrefix,
								boolean SetAsDefaultAccount, String SenderName, String vibrateOnEmail, int hash)
	{
		if (Build.VERSION.SDK_INT >= 14) {
			// As in AddExchangeAccount, the email app is stopped only until bMDMEmailAccountAdded
			// is set.
			if ((!bMDMEmailAccountAdded) && mAP.isApplicationRunning("com.android.email")) {
				mAP.stopApp("com.android.email");
			}
			
			long emailAccountId = mEmailAP.addNewAccount(EmailAddress, InComingProtocol,
								InComingServerAddress, InComingServerPort, InComingServerLogin, InComingServerPassword,
								OutGoingProtocol, OutGoingServerAddress, OutGoingServerPort, OutGoingServerLogin,
								OutGoingServerPassword, OutGoingServerSSL, OutGoingServerTLS, OutGoingServerAcceptAllCertificates,
								InComingServerSSL, InComingServerTLS, InComingServerAcceptAllCertificates, Signature, IsNotify);
			
			if (emailAccountId != -1)
			{
				bMDMEmailAccountAdded = true;
				// Passwords are kept only as hash codes, and the record keeps the policy-assigned
				// ID for later updates and deletes.
				mEmailData.add(new SamsungEmail(uuid, emailAccountId, EmailAddress, InComingProtocol, InComingServerAddress, InComingServerPort, InComingServerLogin,  InComingServerPassword.hashCode(), OutGoingProtocol, OutGoingServerAddress, 
						 OutGoingServerPort, OutGoingServerLogin, OutGoingServerPassword.hashCode(), OutGoingServerSSL, OutGoingServerTLS, OutGoingServerAcceptAllCertificates, 
						 InComingServerSSL,  InComingServerTLS, InComingServerAcceptAllCertificates, Signature, IsNotify, AccountName, SyncInterval, InComingServerPathPrefix, OutGoingServerPathPrefix, SetAsDefaultAccount, 
						 SenderName, vibrateOnEmail, hash));
				SamsungAccountTools.writeEmailInfoFile(mEmailData);
			}
		}
	}
	
	/**
	 * If address, servers and logins are unchanged, the existing account is edited in place under
	 * its ID. Otherwise it is deleted and recreated under the same UUID, which gives it a new
	 * account ID.
	 */
	private void UpdateEmailAccount(SamsungEmail emailData, String EmailAddress, String InComingProtocol,
									String InComingServerAddress, int InComingServerPort, String InComingServerLogin, String InComingServerPassword,
									String OutGoingProtocol, String OutGoingServerAddress, int OutGoingServerPort, String OutGoingServerLogin,
									String OutGoingServerPassword, boolean OutGoingServerSSL, boolean OutGoingServerTLS, boolean OutGoingServerAcceptAllCertificates, 
									boolean InComingServerSSL, boolean InComingServerTLS, boolean InComingServerAcceptAllCertificates, String Signature, 
									boolean IsNotify, String AccountName, int SyncInterval, String InComingServerPathPrefix, String OutGoingServerPathPrefix,
									boolean SetAsDefaultAccount, String SenderName, String vibrateOnEmail, int hash)
	{
		long oldAccountID = emailData.getAccountID();
		
		if(emailData.getEmailAddress().equals(EmailAddress) && emailData.getIncomingServerAddress().equals(InComingServerAddress) && emailData.getInComingServerLogin().equals(InComingServerLogin) &&
				   emailData.getOutGoingServerAddress().equals(OutGoingServerAddress) && emailData.getOutGoingServerLogin().equals(OutGoingServerLogin)) {
					// Setters run only when the settings hash differs. The record is replaced
					// either way, so the new field values are saved.
					if (emailData.getHash() != hash) {
						UpdateEmailAccountNonBaseParameters(oldAccountID, InComingProtocol, InComingServerPort, InComingServerPassword, OutGoingProtocol,
								OutGoingServerPort, OutGoingServerPassword, AccountName, SyncInterval, InComingServerPathPrefix,
								InComingServerSSL, OutGoingServerPathPrefix, OutGoingServerSSL, SetAsDefaultAccount, SenderName,
								Signature, InComingServerAcceptAllCertificates, OutGoingServerAcceptAllCertificates, vibrateOnEmail);
					}
					
					SamsungEmail updateData = new SamsungEmail(emailData.getUUID(), oldAccountID, EmailAddress, InComingProtocol, InComingServerAddress,
							InComingServerPort, InComingServerLogin, InComingServerPassword.hashCode(), OutGoingProtocol, OutGoingServerAddress,
							OutGoingServerPort, OutGoingServerLogin, OutGoingServerPassword.hashCode(), OutGoingServerSSL, OutGoingServerTLS,
							OutGoingServerAcceptAllCertificates, InComingServerSSL, InComingServerTLS, InComingServerAcceptAllCertificates,
							Signature, IsNotify, AccountName, SyncInterval, InComingServerPathPrefix, OutGoingServerPathPrefix, 
							SetAsDefaultAccount, SenderName, vibrateOnEmail, hash);
					
					// Remove then add moves the updated record to the end of the list before the
					// file is rewritten.
					mEmailData.remove(emailData);
					mEmailData.add(updateData);
					SamsungAccountTools.writeEmailInfoFile(mEmailData);
				} else {
					// Deleting first removes the old record and account, so AddEmailAccount does
					// not leave two records with one UUID.
					deleteEmailAccount(emailData.getUUID());
					AddEmailAccount(emailData.getUUID(), EmailAddress, InComingProtocol, InComingServerAddress, InComingServerPort, InComingServerLogin, InComingServerPassword,
							OutGoingProtocol, OutGoingServerAddress, OutGoingServerPort, OutGoingServerLogin, OutGoingServerPassword, OutGoingServerSSL,  OutGoingServerTLS, OutGoingServerAcceptAllCertificates, 
							InComingServerSSL, InComingServerTLS, InComingServerAcceptAllCertificates, Signature, IsNotify, AccountName, SyncInterval, InComingServerPathPrefix, OutGoingServerPathPrefix, SetAsDefaultAccount, 
							SenderName, vibrateOnEmail, hash);
				}
	}
	
	/**
	 * Pushes each changeable setting to the account by ID and returns only the silent-vibrate
	 * setter's result.
	 */
	private boolean UpdateEmailAccountNonBaseParameters(long oldAccountID, String InComingProtocol, int InComingServerPort, 
			String InComingServerPassword, String OutGoingProtocol, int OutGoingServerPort, String OutGoingServerPassword, 
			String AccountName, int SyncInterval, String InComingServerPathPrefix, boolean InComingServerSSL, String OutGoingServerPathPrefix, boolean OutGoingServerSSL,
			boolean SetAsDefaultAccount, String SenderName, String Signature, boolean InComingServerAcceptAllCertificates, 
			boolean OutGoingServerAcceptAllCertificates, String vibrateOnEmail)
	{
		
		mEmailAP.setInComingProtocol(InComingProtocol, oldAccountID);
		mEmailAP.setInComingServerPort(InComingServerPort, oldAccountID);
		mEmailAP.setInComingServerPassword(InComingServerPassword, oldAccountID);
		mEmailAP.setOutGoingProtocol(OutGoingProtocol, oldAccountID);
		mEmailAP.setOutGoingServerPort(OutGoingServerPort, oldAccountID);
		mEmailAP.setOutGoingServerPassword(OutGoingServerPassword, oldAccountID);
		mEmailAP.setAccountName(AccountName, oldAccountID);
		mEmailAP.setSyncInterval(SyncInterval, oldAccountID);
		mEmailAP.setInComingServerPathPrefix(InComingServerPathPrefix, oldAccountID);
		mEmailAP.setInComingServerSSL(InComingServerSSL, oldAccountID);
		mEmailAP.setOutGoingServerPathPrefix(OutGoingServerPathPrefix, oldAccountID);
		mEmailAP.setOutGoingServerSSL(OutGoingServerSSL, oldAccountID);
		// The default flag is only ever set; false leaves the current default unchanged.
		if(SetAsDefaultAccount == true)
			mEmailAP.setAsDefaultAccount(oldAccountID);
        mEmailAP.setSenderName(SenderName, oldAccountID);
        mEmailAP.setSignature(Signature, oldAccountID);
        mEmailAP.setInComingServerAcceptAllCertificates(InComingServerAcceptAllCertificates, oldAccountID);
        mEmailAP.setOutGoingServerAcceptAllCertificates(OutGoingServerAcceptAllCertificates, oldAccountID);
        
        // Maps the vibrate text to two flags: "silent" gives always=false and when-silent=true,
        // while unknown text such as "" keeps always=true and when-silent=false.
        boolean VibrateAlways = true;
        boolean VibrateWhenSilent = false;
        
        // "always", "silent" or "never"; anything else keeps the defaults
        if (vibrateOnEmail.equals("always")) {
        	VibrateAlways = true;
            VibrateWhenSilent = false;
        } else if (vibrateOnEmail.equals("silent")) {
        	VibrateAlways = false;
            VibrateWhenSilent = true;
        } else if (vibrateOnEmail.equals("never")) {
        	VibrateAlways = false;
            VibrateWhenSilent = false;
        }
        
        mEmailAP.setAlwaysVibrateOnEmailNotification(VibrateAlways, oldAccountID);
        return mEmailAP.setSilentVibrateOnEmailNotification(VibrateWhenSilent, oldAccountID);
	}
	
	/**
	 * Looks up the record, then deletes the account and the record. Only NumberFormatException is
	 * caught; an unknown UUID just logs and returns.
	 */
	private void deleteEmailAccount(String uuid) {
		try	{
			SamsungEmail emailData = findEmailbyUUID(uuid);
			if (emailData == null) {
				ALog.i("Samsung", "UUID not found in order to delete.");
				return;
			}
			long oldAccountID = emailData.getAccountID();
			long currentAccountID = _getAccountId(emailData, mEmailAP);
			ALog.i("Samsung", "DeleteEmailAccount: ID from File:" + oldAccountID + " ID from API:" + currentAccountID);
			// When the live ID differs from the stored one and was found, the live ID is deleted.
			// When it is -1, the stored ID is used.
			if (currentAccountID != oldAccountID) {
				if (currentAccountID != -1) {
					oldAccountID = currentAccountID;
				}
			}
			mEmailAP.deleteAccount(oldAccountID);
			deleteEmailFromFile(uuid);
			ALog.i("Samsung", "Exchange account deleted. Account ID:" + oldAccountID);
		} catch(NumberFormatException nfe) {
			ALog.e("Samsung", "NumberFormatException: " + nfe.getMessage());
		}
		
	}
	
	/**
	 * Removes the first record with this UUID and rewrites the file; if none matches, it only
	 * logs.
	 */
	private void deleteEmailFromFile(String uuid) {
		int index = -1;
        for (int i=0; i<mEmailData.size(); i++)
        {
        	if (mEmailData.get(i).getUUID().equals(uuid))
        	{
        		index = i; break;
        	}
        }
        
        if (index != -1) {
        	mEmailData.remove(index);
        	ALog.i("Samsung", "Email Account information removed for UUID: " + uuid);
        	SamsungAccountTools.writeEmailInfoFile(mEmailData);
        } else ALog.i("Samsung", "UUID not found in order to delete.");
	}
	
	/**
	 * Linear scan returning the first record whose UUID matches, or null, and logging the found
	 * record's data string.
	 */
	private SamsungEmail findEmailbyUUID(String uuid)
    {
		SamsungEmail retData = null;
        int index = -1;
        for (int i=0; i<mEmailData.size(); i++)
        {
        	if (mEmailData.get(i).getUUID().equals(uuid))
        	{
        		index = i; break;
        	}
        }
        
        if (index != -1) {
        	retData = mEmailData.get(index);
        	ALog.i("Samsung", "UUID found: " + retData.GetDataString());
        } else ALog.i("Samsung", "UUID not found.");
        
        return retData;
    }
	
	/**
	 * From API 14 on, the lookup key is the email address; below that it is the incoming server
	 * login. Either is paired with the incoming server address and protocol, and callers treat -1
	 * as no such account.
	 */
	private long _getAccountId(SamsungEmail sEmail, SamsungEmailAccountPolicy emailAP) {
		String accountLogin;
		if (Build.VERSION.SDK_INT >= 14) {
			accountLogin = sEmail.getEmailAddress();
		} else {
			accountLogin = sEmail.getInComingServerLogin();
		}
		return emailAP.getAccountId(accountLogin, sEmail.getIncomingServerAddress(), sEmail.getIncomingProtocol());
	}
	
	/**
	 * Runs the base broadcast first, then the email policy's broadcast. A failure in the second is
	 * logged and does not reach the caller.
	 */
	@Override
	public void sendAccountsChangedBroadcast() {
		super.sendAccountsChangedBroadcast();
		//Also notify through the email account policy
		try
		{
			mEmailAP.sendAccountsChangedBroadcast();
		}
		catch (Exception e) {
			ALog.e("Samsung", "Exception: " + e.getMessage());
		}
	}
}
