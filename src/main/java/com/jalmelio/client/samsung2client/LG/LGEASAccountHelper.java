/*
 * Keeps LG Exchange ActiveSync accounts in step with comma-separated account strings and mirrors
 * every account it manages in a UTF-16 file, one line per account, under the config path.
 * parseEASAccount is the main entry: it checks the fields, then adds, updates or deletes the
 * device account through LGEmailPolicy and rewrites the file from the in-memory list. All state is
 * static, so every instance and the static AddEmailAccount(Context, String) share one context,
 * manager, policy and list. Initialize resets that state and reloads the list from disk, so it
 * must run before any other method touches mEASData. Passwords are kept encrypted with SrvrToken
 * in the list and the file, and are decrypted only when a config is handed to the device.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.Context;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class LGEASAccountHelper {
	private static final String TAG = "LG";
	/**
	 * Context from the most recent Initialize call; decryptPassword uses it, even in the static
	 * add path.
	 */
	private static Context mContext = null;
	private static LGMDMManager mLGMDMManager = null;
	/**
	 * False until Initialize finds both the LG manager and the email policy; while false, the add,
	 * update and delete paths do nothing.
	 */
	private static boolean bSupported = false;
	private static LGEmailPolicy mLGEP = null;
	
	private final static String EAS_INFO_FILENAME = "LGEASInfo.dat";
	
	/**
	 * In-memory copy of the accounts in the info file, keyed by normalized UUID; each change to it
	 * is followed by writeEASInfoFile so the file matches.
	 */
	private static ArrayList<LGEASConfig> mEASData = null;
	
	public LGEASAccountHelper(Context context) {
		Initialize(context);
	}
	
	/**
	 * Any failure while loading LG classes or the policy is logged and leaves bSupported false, so
	 * a device without the LG MDM classes can still create this helper.
	 */
	private static void Initialize(Context context) {
		mContext = context;
		bSupported = false;
		
		try {
			mLGMDMManager = LGMDMManager.getInstance();
			mLGEP = new LGEmailPolicy(mContext);
			
			if(mLGMDMManager != null && mLGEP != null) {
				bSupported = true;
				// Loaded only when supported; if it is not, mEASData keeps its previous value,
				// which is null on a first failed Initialize.
				mEASData = readEASInfo(mContext);
			}
		} catch (NoClassDefFoundError ncdfe) {
			ALog.e(TAG, "NoClassDefFoundError: " + ncdfe.getMessage());
		} catch (NullPointerException npe) {
			ALog.e(TAG, "NullPointerException: " + npe.getMessage());
		} catch (Throwable t) {
			ALog.e(TAG, "Throwable: ", t);
		}		
	}

	/**
	 * Returns every account read before the first failure. A missing or unreadable file ends in a
	 * logged exception and an empty list, and a malformed line stops the read without dropping
	 * earlier lines.
	 */
	public static ArrayList<LGEASConfig> readEASInfo(Context context) {
		String dataLine;
		ArrayList<LGEASConfig> easInfo = new ArrayList<LGEASConfig>();		
		
		String fileName = Core.getConfigPath(context) + File.separator + EAS_INFO_FILENAME;
		File easInfoFile = new File(fileName);
		FileInputStream fileInStream = null;
		
		try {
			fileInStream = new FileInputStream(fileName);
			// Get the object of DataInputStream
			DataInputStream in = new DataInputStream(fileInStream);
			// UTF-16 matches the encoding writeEASInfoFile uses, so both sides must change
			// together.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-16"));
			
			//Read one stored account per line
			if(easInfoFile.exists()) {
				while ((dataLine = br.readLine()) != null)   {

					// Field order matches the input of parseEASAccount plus a stored hash at index
					// 17. The domain field was written with the text "null" when absent, so it is
					// turned back into a real null.
					String[] elements = dataLine.split(",");
					LGEASConfig sEAS = new LGEASConfig(elements[0], 
							 										 elements[1], 
							 										 elements[2], 
							 										 "null".equals(elements[3]) ? null : elements[3], 
							 										 LGConfig.parseBoolean(elements[4]), 
							 										 elements[5], 
							 										 elements[6],
							 										 LGConfig.parseBoolean(elements[7]), 
							 										 LGConfig.parseBoolean(elements[8]), 
							 										 LGConfig.parseBoolean(elements[9]), 
							 										 LGConfig.parseBoolean(elements[10]), 
							 										 Integer.parseInt(elements[11]), 
							 										 Integer.parseInt(elements[12]), 
							 										 LGConfig.parseBoolean(elements[13]), 
							 										 LGConfig.parseBoolean(elements[14]), 
							 										 Integer.parseInt(elements[15]),
							 										 Integer.parseInt(elements[16]),
							 										 Integer.parseInt(elements[17])							 										 
							 										 );
					ALog.i(TAG, "EAS Info read. Info: " + sEAS.GetDataStringMinusPassword());
					easInfo.add(sEAS);
				}				
			}
		}
		catch (Exception e) {
				ALog.e(TAG, "IOException: " + e.getMessage());
		}
		finally {
			try {
				// Runs even when the open itself failed, in which case the resulting exception is
				// caught and logged below.
				fileInStream.close();
				} 
			catch (Exception e) {
				ALog.e(TAG, "IOException: " + e.getMessage());
			}
		}
		
		return easInfo;
	}

	/**
	 * Expects at least 17 comma-separated fields: UUID, email, server, domain, SSL, user name,
	 * plain password, four sync flags, age filter, retrieve interval, attachment flag, HTML flag,
	 * attachment size and truncation size. A shorter string, a non-numeric number field or
	 * trailing empty fields dropped by split cause an exception that is only logged.
	 */
	public void parseEASAccount(String emailString) {
		String userEmail, serverAddress, domain, userName, password;
		boolean SSLRequired, ContactsSyncronization, CalendarSyncronization, EmailSyncronization, TasksSyncronization;
		int maxEmailAgeFilter, retrieveInterval, maxAttachmentSize, maxEmailBodyTruncationSize;
		boolean attachmentsEnabled,	allowHTMLEmail;
		String uuid;
		try {
			if(bSupported) {
				String temp = emailString.trim();
				
				//UUID is first
				String[] emailSettings = temp.split(",");
				uuid = emailSettings[0];
				userEmail = emailSettings[1];
				serverAddress =  emailSettings[2];
				
				// An empty domain becomes null, so the LG config gets null rather than an empty
				// string.
				if(emailSettings[3] != null && emailSettings[3].length() != 0) {
					domain = emailSettings[3];
				}
				else {
					domain = null;
				}
				
				SSLRequired = LGConfig.parseBoolean(emailSettings[4]);
				userName = emailSettings[5];
				// Encrypted at once so the plain password never reaches the list, the file or the
				// hash.
				password =  SrvrToken.encryptPassword(emailSettings[6]);
				
				ContactsSyncronization = LGConfig.parseBoolean(emailSettings[7]);
				CalendarSyncronization = LGConfig.parseBoolean(emailSettings[8]);
				EmailSyncronization = LGConfig.parseBoolean(emailSettings[9]);
				TasksSyncronization = LGConfig.parseBoolean(emailSettings[10]);
				maxEmailAgeFilter = Integer.parseInt(emailSettings[11]);
				retrieveInterval = Integer.parseInt(emailSettings[12]);
				attachmentsEnabled = LGConfig.parseBoolean(emailSettings[13]);
				allowHTMLEmail = LGConfig.parseBoolean(emailSettings[14]);
				
				maxAttachmentSize = Integer.parseInt(emailSettings[15]); 

				//Scale values of 1000 and more down by 1000 for LG
				if(maxAttachmentSize / 1000 != 0) {
					maxAttachmentSize = maxAttachmentSize / 1000;
				}
				
				maxEmailBodyTruncationSize = Integer.parseInt(emailSettings[16]);
				//Hash of all values that would change with edits to email config	
				int hash = (userEmail+ serverAddress + domain+ SSLRequired+ userName+ password
									+ ContactsSyncronization + CalendarSyncronization + EmailSyncronization
									+ TasksSyncronization + maxEmailAgeFilter + retrieveInterval
									+ attachmentsEnabled + allowHTMLEmail + maxAttachmentSize + maxEmailBodyTruncationSize).hashCode();
									
				
				
				// The UUID, server and user name are checked before the UUID is normalized, and a
				// failure returns without touching the device or the file.
				if(!validateStr(uuid)) {
					ALog.e(TAG, "EAS account UUID " + uuid + " invalid.");
					return;
				}

				if(!validateStr(serverAddress) || !validateStr(userName)) {
					ALog.e(TAG, "EAS account contained invalid data.");
					return;							
				}
			
				// Normalized before any lookup because the list stores only normalized UUIDs; a
				// braced or undashed form would otherwise miss its stored entry.
				uuid = parseUUID(uuid);		
				
				// An empty email with a valid UUID means delete: the account stored under that
				// UUID is removed from the device and the file.
				if(!validateStr(userEmail)) {
					deleteEASAccount(uuid);
					return;
				}

				LGEASConfig emailData = findEmailbyUUID(uuid);

				// An unknown UUID adds a new account; a known UUID with a different hash updates
				// it; a matching hash leaves everything as is.
				if(emailData == null) {
					// The device receives the decrypted password, while the stored record below
					// keeps the encrypted one.
					AddEmailAccount(CreateLGExchangeConfig(userEmail, 
							   												   serverAddress, 
							   												   domain, 
							   												   SSLRequired, 
							   												   userName, 
							   												   SrvrToken.decryptPassword(mContext, password),
							   												   ContactsSyncronization, 
							   												   CalendarSyncronization, 
							   												   EmailSyncronization, 
							   												   TasksSyncronization, 
							   												   maxEmailAgeFilter, 
							   												   retrieveInterval, 
							   												   attachmentsEnabled, 
							   												   allowHTMLEmail, 
							   												   maxAttachmentSize, 
							   												   maxEmailBodyTruncationSize));
									
					//Add the info to EAS array
					mEASData.add(new LGEASConfig(uuid, 
																		 userEmail, 
                										 serverAddress,
               										 domain,
             											 SSLRequired,
            											 userName,
                										 password,
               									 ContactsSyncronization,
                										 CalendarSyncronization, 
                										 EmailSyncronization,
                										 TasksSyncronization,
                										 maxEmailAgeFilter,
                										 retrieveInterval,
                										 attachmentsEnabled,
                										 allowHTMLEmail,
                										 maxAttachmentSize,
                										 maxEmailBodyTruncationSize,
                										 hash));
					writeEASInfoFile(mEASData);								
				}
				else if(emailData.getHash() != hash) {
					UpdateEmailAccount(emailData,
														 userEmail, 
  							   								 serverAddress, 
  							   								 domain, 
    												   SSLRequired, 
    												   userName, 
    												   password,
  							   								 ContactsSyncronization, 
  							   								 CalendarSyncronization, 
  							   								 EmailSyncronization,
  							   								 TasksSyncronization, 
  							   								 maxEmailAgeFilter, 
  							   								 retrieveInterval, 
    												   attachmentsEnabled, 
    												   allowHTMLEmail, 
    												   maxAttachmentSize, 
		   											   maxEmailBodyTruncationSize,
		   											   hash);
				}
			}
		} catch(Exception ex) {
			ALog.e(TAG, "Exception: " + ex.getMessage());
		}
	}

	/**
	 * Copies each argument onto a new LG config field by field; callers pass the plain password,
	 * because this config goes straight to the device.
	 */
	private static LGMDMEXCHANGEConfig CreateLGExchangeConfig(String userEmail, 
											   String serverAddress, 
											   String domain, 
											   boolean SSLRequired, 
											   String userName, 
											   String password,
											   boolean ContactsSyncronization, 
											   boolean CalendarSyncronization, 
											   boolean EmailSyncronization,
											   boolean TasksSyncronization, 
											   int maxEmailAgeFilter, 
											   int retrieveInterval, 
											   boolean attachmentsEnabled, 
											   boolean allowHTMLEmail, 
											   int maxAttachmentSize, 
											   int maxEmailBodyTruncationSize) {
		LGMDMEXCHANGEConfig exchangeConfig = new LGMDMEXCHANGEConfig();
		exchangeConfig.userEmail = userEmail;
		exchangeConfig.serverAddress = serverAddress;
		exchangeConfig.domain = domain;
		exchangeConfig.SSLRequired = SSLRequired;
		exchangeConfig.userName = userName;
		exchangeConfig.password = password;
		exchangeConfig.ContactsSyncronization = ContactsSyncronization;
		exchangeConfig.CalendarSyncronization = CalendarSyncronization;
		exchangeConfig.EmailSyncronization = EmailSyncronization;
		exchangeConfig.TasksSyncronization = TasksSyncronization;
		exchangeConfig.maxEmailAgeFilter = maxEmailAgeFilter;
		exchangeConfig.retrieveInterval = retrieveInterval;
		exchangeConfig.attachmentsEnabled = attachmentsEnabled;
		exchangeConfig.allowHTMLEmail = allowHTMLEmail;
		exchangeConfig.maxAttachmentSize = maxAttachmentSize;
		exchangeConfig.maxEmailBodyTruncationSize = maxEmailBodyTruncationSize;
		return exchangeConfig;
	}
	
	/**
	 * Keeps the stored UUID and replaces the rest. The device is updated first, then the old list
	 * entry is swapped for the new one and the whole file is rewritten with the new hash.
	 */
	private void UpdateEmailAccount(LGEASConfig currentData, 
										  String userEmail, 
										  String serverAddress, 
										  String domain, 
										  boolean SSLRequired, 
										  String userName, 
										  String password,
										  boolean ContactsSyncronization, 
										  boolean CalendarSyncronization, 
										  boolean EmailSyncronization,
										  boolean TasksSyncronization, 
										  int maxEmailAgeFilter, 
										  int retrieveInterval, 
										  boolean attachmentsEnabled, 
										  boolean allowHTMLEmail, 
										  int maxAttachmentSize, 
										  int maxEmailBodyTruncationSize,
										  int hash) {
		LGEASConfig updatedData = new LGEASConfig(currentData.getUUID(),
				 userEmail, 
				serverAddress,
				domain,
				SSLRequired,
				userName,
				password,
			  ContactsSyncronization,
				CalendarSyncronization, 
				EmailSyncronization,
				TasksSyncronization,
				maxEmailAgeFilter,
				retrieveInterval,
				attachmentsEnabled,
				allowHTMLEmail,
				maxAttachmentSize,
				maxEmailBodyTruncationSize,
				hash);
		//Update Email Data
		LGMDMEXCHANGEConfig exchangeConfig = CreateLGExchangeConfig(userEmail, 
		   												   serverAddress, 
		   												   domain, 
		   												   SSLRequired, 
		   												   userName, 
		   												   SrvrToken.decryptPassword(mContext, password),
		   												   ContactsSyncronization, 
		   												   CalendarSyncronization, 
		   												   EmailSyncronization, 
		   												   TasksSyncronization, 
		   												   maxEmailAgeFilter, 
		   												   retrieveInterval, 
		   												   attachmentsEnabled, 
		   												   allowHTMLEmail, 
		   												   maxAttachmentSize, 
		   												   maxEmailBodyTruncationSize);
		UpdateEmailAccount(exchangeConfig);
		mEASData.remove(currentData);
		mEASData.add(updatedData);
		writeEASInfoFile(mEASData);
	}
	
	//LG EAS function
	//Input String is Full email address
	public static void AddEmailAccount(Context context, String emailAddress) {
	
		//Reinitialize the object for the given context.
		Initialize(context); 
		
		// The email match ignores case, and only the first matching stored account is pushed; an
		// empty or unreadable file means no account is found.
		if(bSupported) {
			int i;
			int accountIndex = -1;
			
			//Read the EAS info file.
			ArrayList<LGEASConfig> mEASData = readEASInfo(context);
			if(mEASData != null) {
				for(i=0; i<mEASData.size(); i++) {
					if(mEASData.get(i).getUserEmail().toUpperCase().equals(emailAddress.toUpperCase())) {
						accountIndex = i;
						break;
					}
				}
					
				if(accountIndex != -1) {
					// Pushes the stored settings to the device again as an add, with the password
					// decrypted using the context just set by Initialize.
					AddEmailAccount(CreateLGExchangeConfig(mEASData.get(accountIndex).mUserEmail, 
					   												   mEASData.get(accountIndex).mServerAddress, 
					   												   mEASData.get(accountIndex).mDomain, 
					   												   mEASData.get(accountIndex).mSSLRequired, 
					   												   mEASData.get(accountIndex).mUserName, 
					   												   SrvrToken.decryptPassword(mContext, mEASData.get(accountIndex).mPassword),
					   												   mEASData.get(accountIndex).mContactsSyncronization, 
					   												   mEASData.get(accountIndex).mCalendarSyncronization, 
					   												   mEASData.get(accountIndex).mEmailSyncronization, 
					   												   mEASData.get(accountIndex).mTasksSyncronization, 
					   												   mEASData.get(accountIndex).mMaxEmailAgeFilter, 
					   												   mEASData.get(accountIndex).mRetrieveInterval, 
					   												   mEASData.get(accountIndex).mAttachmentsEnabled, 
					   												   mEASData.get(accountIndex).mAllowHTMLEmail, 
					   												   mEASData.get(accountIndex).mMaxAttachmentSize, 
					   												   mEASData.get(accountIndex).mMaxEmailBodyTruncationSize));				
				}
				else {
					// Nothing is sent to the device when no stored account has that address.
					ALog.i(TAG, "emailAddress not found in order to create new EAS account.");
					return;
				}
			}
		}
	}
	
	private void UpdateEmailAccount(LGMDMEXCHANGEConfig exchangeConfig) {
		if(bSupported) {
				mLGEP.modifyExchangeConfig(exchangeConfig);
		}
	}
	
	private static void AddEmailAccount(LGMDMEXCHANGEConfig exchangeConfig) {
		if(bSupported) {
				mLGEP.addExchangeConfig(exchangeConfig);
		}
	}
	
	/**
	 * Rewrites the whole file from the given list, replacing the old content; opening the stream
	 * truncates the file before the new text is written.
	 */
	public static void writeEASInfoFile(ArrayList<LGEASConfig> easInfo) { 
 		File easInfoFile = new File(Core.getConfigPath() + File.separator + EAS_INFO_FILENAME);
 		FileOutputStream fileOutStream = null;
 		
 		String data = "";
 		String logData = "";
 		String data_long = "";
		try {
			fileOutStream = new FileOutputStream(easInfoFile);
			DataOutputStream out = new DataOutputStream(fileOutStream);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-16"));
			for(int i=0;i<easInfo.size();i++) {
				// The full line, password included, goes to the file, while logData keeps a copy
				// without passwords for the log.
				data += easInfo.get(i).GetDataString()+System.getProperty("line.separator");
				//Logged copy leaves out the password
				logData += easInfo.get(i).GetDataStringMinusPassword()+System.getProperty("line.separator");
			}
			bw.write(data);
			bw.flush();
			data_long = "Write EAS Info Complete" + System.getProperty("line.separator") + "=======================" + System.getProperty("line.separator") + logData;
			ALog.i(TAG, data_long);
		} catch (Exception ex) {
			ALog.e(TAG, "Exception: " + ex.getMessage());
		}
		finally {
			try {
				fileOutStream.close();
			} catch(Exception e) {
				ALog.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}
	
	public void deleteEASInfoFile() {
 		File easInfoFile = new File(Core.getConfigPath() + File.separator + EAS_INFO_FILENAME);
 		if(easInfoFile.exists()) {
 			easInfoFile.delete();
 		}
 	}
	
	public boolean getEASInfoFileExists() {
 		File easInfoFile = new File(Core.getConfigPath() + File.separator + EAS_INFO_FILENAME);
 		return easInfoFile.exists();
 	}
	
	
	/**
	 * Looks the account up by normalized UUID, deletes it on the device by its email address, then
	 * drops it from the list and the file; an unknown UUID changes nothing.
	 */
	private void deleteEASAccount(String uuid) {
		long id = -1;
		try {
			if (bSupported) {
				LGEASConfig sEmail = findEmailbyUUID(uuid);
				
				if(sEmail != null) {
					String userEmail = sEmail.getUserEmail();
					
					if(userEmail != null) {
						mLGEP.deleteExchangeConfig(userEmail);
						
						deleteEASFromFile(uuid);
									    
						ALog.i(TAG, "Exchange account deleted. Account ID:" + id);
					}
				}
			}
		} catch(NumberFormatException nfe) {
    		ALog.e(TAG, "NumberFormatException: " + nfe.getMessage());
    	}
	}
	
	/**
	 * Removes only the first entry with that exact UUID and rewrites the file only when something
	 * was removed.
	 */
	private void deleteEASFromFile(String uuid) {
		int index = -1;
	
		int i;
		for(i=0; i<mEASData.size(); i++) {
			if(mEASData.get(i).getUUID().equals(uuid)) {
				index = i;
				break;
			}
		}
		
		if(index != -1) {
			mEASData.remove(index);
			ALog.i(TAG, "EAS Account information removed for UUID: " + uuid);
			
			writeEASInfoFile(mEASData);
		}
		else {
			ALog.i(TAG, "UUID " + uuid + "not found in order to delete.");
		}
	}

	/**
	 * Linear search by exact, case-sensitive UUID match; returns null when not found, and
	 * parseEASAccount treats null as a new account.
	 */
	private LGEASConfig findEmailbyUUID(String uuid) {
		LGEASConfig sEmail = null;
		
		int i;
		int index = -1;
		
		for(i=0; i<mEASData.size(); i++) {
			if(mEASData.get(i).getUUID().equals(uuid)) {
				index = i;
				break;
			}
		}

		if(index != -1) {
			sEmail = mEASData.get(index);
			ALog.i(TAG, "UUID found: " + sEmail.GetDataStringMinusPassword());
		}
		else {
			ALog.i(TAG, "UUID " + uuid + " not found.");
		}
		
		return sEmail;
	}
	
	
	/**
	 * Checks that the string is non-null and non-empty.
	 */
	protected static boolean validateStr(String s) {
		// A length below zero cannot occur, so this is true for any non-empty string.
		return !(s == null || s.length() <= 0);
	}
	
	/**
	 * Strips braces and parentheses, then dashes a bare 32-character ID into 8-4-4-4-12 form. Each
	 * insert offset counts the dashes already added: "{0123456789abcdef0123456789abcdef}" loses
	 * its braces, gets a dash at 8 and then at 13, 18 and 23, and becomes
	 * "01234567-89ab-cdef-0123-456789abcdef". A 36-character dashed ID only loses its brackets.
	 */
	protected static String parseUUID(String str) {
		//Remove any braces
		if(str.indexOf("{") != -1 || str.indexOf("}") != -1) {
			str = str.replace("{", "");
			str = str.replace("}", "");
		}
				
		//Remove any parens
		if(str.indexOf("(") != -1 || str.indexOf(")") != -1) {			
			str = str.replace("(", "");
			str = str.replace(")", "");
		}
		
		//Add dashes if a 32-character ID was given with no dashes
		if(str.length() == 32) {					
			str = new StringBuffer(str).insert(8, "-").toString();
			str = new StringBuffer(str).insert(13, "-").toString();
			str = new StringBuffer(str).insert(18, "-").toString();
			str = new StringBuffer(str).insert(23, "-").toString();
		}
		return str;
	}
}
