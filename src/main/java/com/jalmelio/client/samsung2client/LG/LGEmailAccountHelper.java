package com.jalmelio.client.samsung2client.LG;

import android.content.Context;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;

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

public class LGEmailAccountHelper {
	private static final String TAG = "LG";
	private static final String EMAIL_INFO_FILENAME = "LGEmailInfo.dat";

	private static ArrayList<LGEmailConfig> mEmailData = null;
	private static Context mContext = null;
	private static LGMDMManager mLGMDMManager = null;
	private static boolean bSupported = false;
	private static LGEmailPolicy mLGEP = null;

	/**
	 * Each construction re-runs the static initialisation shared by all instances.
	 */
	public LGEmailAccountHelper(Context context) {
		// Initialize Mail Account
		Initialize(context);
	}

	/*************************************************************************
	 * Description : This method will initialize all objects needed for the E-
	 * mail Account Management class to work.
	 * 
	 **************************************************************************/
	private static void Initialize(Context context) {
		// These fields are static, so every instance shares them and each construction overwrites
		// them. bSupported is cleared first, so any failure below leaves the helper inactive.
		mContext = context;
		bSupported = false;

		try {
			mLGMDMManager = LGMDMManager.getInstance();
			
			mLGEP = new LGEmailPolicy(mContext);
			if (mLGMDMManager != null && mLGEP != null) {
				bSupported = true;
				// The account list is loaded only when the MDM objects exist. Methods that use it
				// are reached only while bSupported is true.
				mEmailData = readEmailInfo(mContext);
			}
		} catch (NoClassDefFoundError e) {
			ALog.e(TAG, "NoClassDefFoundError: " + e.getMessage());
		} catch (NullPointerException e) {
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		} catch (Throwable t) {
			ALog.e(TAG, "Throwable: ", t);
		}
	}

	/*************************************************************************
	 * Description : This method will read the previous list of emails and 
	 * store them in memory as an array list of LGEmailConfig.
	 * 
	 **************************************************************************/
	public static ArrayList<LGEmailConfig> readEmailInfo(Context context){
		ArrayList<LGEmailConfig> emailInfo = new ArrayList<LGEmailConfig>();
		
		String filename = Core.getConfigPath(context) + File.separator + EMAIL_INFO_FILENAME;
		FileInputStream fis = null;
		
		File f = new File(filename);

		try {
			// Read the byte stream in the file and decode it as UTF-16.

			fis = new FileInputStream(filename);
			// If the file is missing, the stream constructor above throws. The catch then leaves
			// the list empty.
			DataInputStream in = new DataInputStream(fis);
			// The encoding must stay UTF-16 to match writeEmailInfoFile.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-16"));
			String sData = null;

			if(f.exists()) {
				while ((sData = br.readLine()) != null) {
					String[] elements = sData.split(",");
					// Each stored line must hold 19 comma-separated fields: integers at 2, 14, 16,
					// 17 and 18, and booleans at 7, 9, 13 and 15. Field values cannot contain
					// commas. A short or non-numeric line throws, which stops reading, and the
					// entries read before it are still returned.
					LGEmailConfig sEmail = new LGEmailConfig(elements[0], elements[1], Integer.parseInt(elements[2]),
							elements[3], elements[4], elements[5],
							elements[6], LGConfig.parseBoolean(elements[7]), elements[8], LGConfig.parseBoolean(elements[9]),
							elements[10], elements[11], elements[12], LGConfig.parseBoolean(elements[13]), 
							Integer.parseInt(elements[14]), LGConfig.parseBoolean(elements[15]), Integer.parseInt(elements[16]), 
							Integer.parseInt(elements[17]), Integer.parseInt(elements[18]));

					ALog.i(TAG, "Email Info read. Info: " + sEmail.GetDataStringMinusPassword());

					emailInfo.add(sEmail);

				}
			}
		} catch (Exception ioe) {
			ALog.e(TAG, "IOException: " + ioe.getMessage());
		} finally {
			// Close the file
			try {
				// fis is still null when opening failed. The exception this raises is caught and
				// only logged.
				fis.close();
			} catch (Exception ioe) {
				ALog.e(TAG, "IOException: " + ioe.getMessage());
			}
		}
		
		return emailInfo;
	}

	/*************************************************************************
	 * Description : This method will parse an email account and add/remove 
	 * the email account from the list.
	 * 
	 **************************************************************************/
	public void parseEmailAccount(String emailString){
		try {
			if(bSupported) {
				// A null argument throws here and is logged by the catch at the end. When
				// unsupported, the call does nothing.
				String temp = emailString.trim();
				// The incoming string carries 18 fields, 0 through 17. The lastModHash computed
				// below becomes the 19th field in the stored record.
				String[] emailSettings = temp.split(",");

				// UUID
				String uuid = emailSettings[0];
				// Email Address
				String userEmail = emailSettings[1];
				// AccountType
				int accountType = Integer.parseInt(emailSettings[2]);
				// POPIMAP User Name
				String POPIMAPuserName = emailSettings[3];
				// POPIMAP Password, stored encrypted
				String POPIMAPpassword = SrvrToken.encryptPassword(emailSettings[4]);
				// POPIMAP Server Address
				String POPIMAPserverAddress = emailSettings[5];
				// POPIMAP Server Port
				String POPIMAPServerPort = emailSettings[6];
				// POPIMAP SSL Required
				boolean POPIMAPSSLRequired = LGConfig.parseBoolean(emailSettings[7]);
				// SMTP User Name
				String SMTPuserName = emailSettings[8];
				// SMTP Password Authentication
				boolean SMTPpasswordAuthentication = LGConfig.parseBoolean(emailSettings[9]);
				// SMTP Password, stored encrypted
				String SMTPPassword = SrvrToken.encryptPassword(emailSettings[10]);
				// SMTP Server Address
				String SMTPServerAddress = emailSettings[11];
				// SMTP Server Port
				String SMTPServerPort = emailSettings[12];
				// SMTP SSL Required
				boolean SMTPSSLRequired = LGConfig.parseBoolean(emailSettings[13]);
				// Retrieve Interval
				int retrieveInterval = Integer.parseInt(emailSettings[14]);
				// Attachments Enabled
				boolean attachmentsEnabled = LGConfig.parseBoolean(emailSettings[15]);
				// Max Attachment Size
				int maxAttachmentSize = Integer.parseInt(emailSettings[16]);
				// Scales the size down by 1000 only when it is at least 1000 in magnitude, using
				// integer division: 5000 becomes 5, 1500 becomes 1, and 999 stays 999. The scaled
				// value is what reaches the device, the hash and the file.
				if (maxAttachmentSize/1000 != 0) maxAttachmentSize /= 1000;
				// Max Mails to Show
				int maxMailsToShow = Integer.parseInt(emailSettings[17]);

				String sCompare = userEmail + accountType + POPIMAPuserName + POPIMAPpassword + POPIMAPserverAddress 
						+ POPIMAPServerPort + POPIMAPSSLRequired + SMTPuserName + 
						SMTPpasswordAuthentication + SMTPPassword + SMTPServerAddress 
						+ SMTPServerPort + SMTPSSLRequired + retrieveInterval + 
						attachmentsEnabled + maxAttachmentSize + maxMailsToShow;

				// The hash covers every field except the UUID, and uses the encrypted passwords
				// and the scaled attachment size. It is stored with the record as its last field.
				int lastModHash = sCompare.hashCode();

				// The UUID is required, and so are both the POP/IMAP server and user name. The
				// UUID is normalised only after these checks, so lookups and stored records always
				// use the normalised form.
				if (!validateStr(uuid)) {
					// uuid was not valid, nothing to do
					ALog.e(TAG, "Email account UUID invalid.");
				}
				else if (validateStr(POPIMAPserverAddress) && validateStr(POPIMAPuserName)) {
					uuid = parseUUID(uuid);

					// An account with a valid UUID but an empty address is a delete request. This
					// works only if that UUID was stored earlier.
					if (!validateStr(userEmail)) {
						// No Email was given. Delete if applicable
						deleteEmailAccount(uuid);
					}
					else {
						// Get account info
						LGEmailConfig emailData = findEmailbyUUID(uuid);

						// A new account is pushed to the device first and then recorded in memory
						// and in the file. The device gets decrypted passwords, while the list and
						// file keep the encrypted ones.
						if (emailData == null) {
							// uuid does not exist, add email
							AddEmailAccount(CreateLGEmailConfig(userEmail, accountType,
									POPIMAPuserName, SrvrToken.decryptPassword(mContext, POPIMAPpassword), POPIMAPserverAddress, POPIMAPServerPort,
									POPIMAPSSLRequired, SMTPuserName, SMTPpasswordAuthentication, SrvrToken.decryptPassword(mContext, SMTPPassword), 
									SMTPServerAddress, SMTPServerPort, SMTPSSLRequired, retrieveInterval,
									attachmentsEnabled, maxAttachmentSize, maxMailsToShow));
							
							mEmailData.add(new LGEmailConfig(uuid, userEmail, accountType,
									POPIMAPuserName, POPIMAPpassword, POPIMAPserverAddress, POPIMAPServerPort,
									POPIMAPSSLRequired, SMTPuserName, SMTPpasswordAuthentication, SMTPPassword, 
									SMTPServerAddress, SMTPServerPort, SMTPSSLRequired, retrieveInterval,
									attachmentsEnabled, maxAttachmentSize, maxMailsToShow, lastModHash));
							writeEmailInfoFile(mEmailData);
						} 
						else if (emailData.getHash() != lastModHash) {
							// uuid does exist and its settings changed, update email
							UpdateEmailAccount(emailData, userEmail, accountType,
									POPIMAPuserName, POPIMAPpassword, POPIMAPserverAddress, POPIMAPServerPort,
									POPIMAPSSLRequired, SMTPuserName, SMTPpasswordAuthentication, SMTPPassword, 
									SMTPServerAddress, SMTPServerPort, SMTPSSLRequired, retrieveInterval,
									attachmentsEnabled, maxAttachmentSize, maxMailsToShow, lastModHash);
						}
					}
				}
				else {
					ALog.e(TAG, "Email account contained invalid data.");
				}
			}
		} catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());
		}
	}
	
	/**************************************************************************
	 * Description:     Creates the email config object to be used to add a new
	 * 					email account.
	 **************************************************************************/
	private static LGMDMPOPIMAPConfig CreateLGEmailConfig(String userEmail, int accountType,
			String POPIMAPuserName, String POPIMAPpassword, String POPIMAPserverAddress, String POPIMAPServerPort,
			boolean POPIMAPSSLRequired, String SMTPuserName, boolean SMTPpasswordAuthentication, String SMTPPassword, 
			String SMTPServerAddress, String SMTPServerPort, boolean SMTPSSLRequired, int retrieveInterval,
			boolean attachmentsEnabled, int maxAttachmentSize, int maxMailsToShow){

		// Callers pass plaintext passwords here because this object goes to the device.
		LGMDMPOPIMAPConfig emailConfig = new LGMDMPOPIMAPConfig();

		emailConfig.userEmail = userEmail;
		emailConfig.accountType = accountType;
		emailConfig.POPIMAPuserName = POPIMAPuserName;
		emailConfig.POPIMAPpassword = POPIMAPpassword;
		emailConfig.POPIMAPserverAddress = POPIMAPserverAddress;
		emailConfig.POPIMAPserverPort = POPIMAPServerPort;
		emailConfig.POPIMAPSSLRequired = POPIMAPSSLRequired;
		emailConfig.SMTPuserName = SMTPuserName;
		emailConfig.SMTPpasswordAuthentication = SMTPpasswordAuthentication;
		emailConfig.SMTPPassword = SMTPPassword;
		emailConfig.SMTPServerAddress = SMTPServerAddress;
		emailConfig.SMTPServerPort = SMTPServerPort;
		emailConfig.SMTPSSLRequired = SMTPSSLRequired;
		emailConfig.retrieveInterval = retrieveInterval;
		emailConfig.attachmentsEnabled = attachmentsEnabled;
		emailConfig.maxAttachmentSize = maxAttachmentSize;
		emailConfig.maxMailsToShow = maxMailsToShow;

		return emailConfig;
	}

	/*************************************************************************
	 * Description : This method will pass information to modify an existing 
	 * email account. If the account type changed, the account is deleted and
	 * created again.
	 * 
	 **************************************************************************/
	private void UpdateEmailAccount(LGEmailConfig currentData, 
			String userEmail, int accountType, String POPIMAPuserName, String POPIMAPpassword, String POPIMAPserverAddress, String POPIMAPServerPort,
			boolean POPIMAPSSLRequired, String SMTPuserName, boolean SMTPpasswordAuthentication, String SMTPPassword, 
			String SMTPServerAddress, String SMTPServerPort, boolean SMTPSSLRequired, int retrieveInterval,
			boolean attachmentsEnabled, int maxAttachmentSize, int maxMailsToShow, int lastModHash){
		
		// Store new data for mEmailData array
		LGEmailConfig updatedData = 
				new LGEmailConfig(currentData.getUUID(), userEmail, accountType,
					POPIMAPuserName, POPIMAPpassword, POPIMAPserverAddress, POPIMAPServerPort,
					POPIMAPSSLRequired, SMTPuserName, SMTPpasswordAuthentication, SMTPPassword, 
					SMTPServerAddress, SMTPServerPort, SMTPSSLRequired, retrieveInterval,
					attachmentsEnabled, maxAttachmentSize, maxMailsToShow, lastModHash);
		
		LGMDMPOPIMAPConfig emailConfig = CreateLGEmailConfig(userEmail, accountType,
				POPIMAPuserName, SrvrToken.decryptPassword(mContext, POPIMAPpassword), POPIMAPserverAddress, POPIMAPServerPort,
				POPIMAPSSLRequired, SMTPuserName, SMTPpasswordAuthentication, SrvrToken.decryptPassword(mContext, SMTPPassword), 
				SMTPServerAddress, SMTPServerPort, SMTPSSLRequired, retrieveInterval,
				attachmentsEnabled, maxAttachmentSize, maxMailsToShow);
		
		// The stored account type is compared with the incoming one. A change of type deletes and
		// recreates the device account, and any other change modifies it in place.
		if (currentData.getAccountType() != updatedData.getAccountType()) {
			DeleteAndCreateEmailAccount(currentData.getUserEmail(), emailConfig);
		}
		else {
			UpdateEmailAccount(emailConfig);
		}
		
		// The old record is replaced by appending the new one at the end, so list and file order
		// shift on every update.
		mEmailData.remove(currentData);
		mEmailData.add(updatedData);
		
		writeEmailInfoFile(mEmailData);
	}
	
	/*************************************************************************
	 * Description : This method will add an email account again from the
	 * stored email info.
	 * 
	 **************************************************************************/
	public static void AddEmailAccount(Context context, String emailAddress){
		
		// Resets the shared static state with this context. The list searched here is a fresh read
		// of the file, held in a local that shadows the static list.
		Initialize(context);
		if (bSupported) {
			ArrayList<LGEmailConfig> mEmailData = readEmailInfo(context);
			
			if (mEmailData != null) {
				// Get the email account info to reset
				int index = -1;
				
				for (int i = 0; i < mEmailData.size(); i++) {
					// The address match ignores case, and the first match wins.
					if (mEmailData.get(i).getUserEmail().toUpperCase().equals(emailAddress.toUpperCase())) {
						index = i;
						break;
					}
				}
				
				if (index != -1) {
					AddEmailAccount(CreateLGEmailConfig(mEmailData.get(index).mUserEmail, mEmailData.get(index).mAccountType,
        					mEmailData.get(index).mPOPIMAPuserName, SrvrToken.decryptPassword(mContext, mEmailData.get(index).mPOPIMAPpassword), 
        					mEmailData.get(index).mPOPIMAPserverAddress, mEmailData.get(index).mPOPIMAPserverPort, 
        					mEmailData.get(index).mPOPIMAPSSLRequired, mEmailData.get(index).mSMTPuserName, 
        					mEmailData.get(index).mSMTPpasswordAuthentication, SrvrToken.decryptPassword(mContext, mEmailData.get(index).mSMTPPassword),
        					mEmailData.get(index).mSMTPServerAddress, mEmailData.get(index).mSMTPServerPort, 
        					mEmailData.get(index).mSMTPSSLRequired, mEmailData.get(index).mRetrieveInterval, 
        					mEmailData.get(index).mAttachmentsEnabled, mEmailData.get(index).mMaxAttachmentSize, 
        					mEmailData.get(index).mMaxMailsToShow));
				}
				else {
					// Requested Email address not found in order to create email account
					ALog.i(TAG, "emailAddress not found in order to create new email account.");
				}
			}
		}
	}

	/*************************************************************************
	 * Description : This method will update an existing Email Account on the
	 * device with the passed in information.
	 * 
	 **************************************************************************/
	private void UpdateEmailAccount(LGMDMPOPIMAPConfig emailConfig){
		if(bSupported){
			mLGEP.modifyPOPConfig(emailConfig);
		}
	}

	/*************************************************************************
	 * Description : This method will delete an existing Email Account on the
	 * device and then add a new account with the passed in information.
	 * 
	 **************************************************************************/
	private void DeleteAndCreateEmailAccount(String oldUserEmail, LGMDMPOPIMAPConfig emailConfig){
		if(bSupported){
			// The device account is removed by its stored address, which may differ from the new
			// config's, then added again with the new settings.
			mLGEP.deletePOPConfig(oldUserEmail);
			mLGEP.addPOPConfig(emailConfig);
		}
	}
	
	/*************************************************************************
	 * Description : This method will create a new Email Account on the
	 * device with the passed in information.
	 * 
	 **************************************************************************/
	private static void AddEmailAccount(LGMDMPOPIMAPConfig emailConfig){
		if(bSupported){
			mLGEP.addPOPConfig(emailConfig);
		}
	}

	/*************************************************************************
	 * Description : This method will write the list of email accounts to a 
	 * file specified by EMAIL_INFO_FILENAME in the config path specified in Core.
	 * 
	 **************************************************************************/
	public static void writeEmailInfoFile(ArrayList<LGEmailConfig> emailInfo){
		// Opening the stream truncates the file, so each call rewrites the full list. All records
		// are joined into one string and written in a single call.
		File f = new File(Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME);

		// Write the string to the file encoded as UTF-16.
		FileOutputStream fos = null;
		String data = "";
		String logData = "";
		try {
			fos = new FileOutputStream(f);
			
			DataOutputStream out = new DataOutputStream(fos);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-16"));

			for (int i = 0; i < emailInfo.size(); i++) {
				// readLine accepts any of the platform line endings, so readEmailInfo can split
				// these records back apart.
				data += (emailInfo.get(i).GetDataString() + System.getProperty("line.separator"));
				// The log copy leaves out the passwords.
				logData += (emailInfo.get(i).GetDataStringMinusPassword() + System.getProperty("line.separator"));
			}

			bw.write(data);
			bw.flush();
			ALog.i(TAG, "Write Email Info Complete" + System.getProperty("line.separator") +
					"=======================" + System.getProperty("line.separator") + logData);

		} catch (Exception ioe) {
			ALog.e(TAG, "Exception: " + ioe.getMessage());
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
				ALog.e(TAG, "Exception: " + e.getMessage());
			}
		}
	}

	/*************************************************************************
	 * Description : This method will delete the email info file if it exists
	 * 
	 **************************************************************************/
	public void deleteEmailInfoFile() {
		File f = new File(Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME);

		if(f.exists()) {
			f.delete();
		}
	}

	/*************************************************************************
	 * Description : This method will return true if the email info file exists
	 * 
	 **************************************************************************/
	public boolean getEmailInfoFileExists() {
		File f = new File(Core.getConfigPath() + File.separator + EMAIL_INFO_FILENAME);

		return f.exists();
	}

	/*************************************************************************
	 * Description : This method will delete an email account from the device.
	 * 
	 **************************************************************************/
	private void deleteEmailAccount(String uuid){
		long id = -1;

		try {
			if(bSupported){	
				LGEmailConfig sEmail = findEmailbyUUID(uuid);

				if (sEmail != null) {
					String userEmail = sEmail.getUserEmail();
							
					// The device account is removed before the list entry and the file record.
					// Removal is keyed by address, not UUID.
					mLGEP.deletePOPConfig(userEmail);

					deleteEmailFromFile(uuid);
					
					ALog.i(TAG, "Email account deleted. Account ID:" + id);
				}
			}
		}
		catch (NumberFormatException nfe) {
			ALog.e(TAG, "NumberFormatException: " + nfe.getMessage());
		}
	}
	
	/*************************************************************************
	 * Description : This method will remove the entity specified by UUID. If 
	 * UUID is not found, nothing will happen on the memory list mEmailData.
	 * 
	 **************************************************************************/
	private void deleteEmailFromFile(String uuid) {
		int index = -1;
		// Only the first record with a matching UUID is removed.
		for (int i = 0; i < mEmailData.size(); i++) {
			if (mEmailData.get(i).getUUID().equals(uuid)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			mEmailData.remove(index);	// Remove from listing, then write to file
			ALog.i(TAG, "Email Account information removed for UUID: " + uuid);
			writeEmailInfoFile(mEmailData);
		}
		else {
			ALog.i(TAG, "UUID " + uuid + " not found in order to delete.");
		}
	}
	
	/*************************************************************************
	 * Description : This method will retrieve a LGEmailConfig Object from storage,
	 * and if not found, a null value is returned.
	 * 
	 **************************************************************************/
	private LGEmailConfig findEmailbyUUID(String uuid) {
		LGEmailConfig sEmail = null;
		int index = -1;
		
		// Only the first record with a matching UUID is returned.
		for (int i = 0; i < mEmailData.size(); i++) {
			if (mEmailData.get(i).getUUID().equals(uuid)) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			sEmail = mEmailData.get(index);
			ALog.i(TAG, "UUID found: " + sEmail.GetDataStringMinusPassword());
		}
		else {
			ALog.i(TAG, "UUID " + uuid + "not found.");
		}
		
		return sEmail;
	}
	
	/**************************************************************************
	 * Description:     Validate string is not empty or null
	 * 
	 * @param s			String to test
	 * @return			True if valid; False otherwise
	 **************************************************************************/
	protected static boolean validateStr(String s) {
		// Whitespace-only strings count as valid.
		return (s != null && s.length() > 0);
	}
	
	/**************************************************************************
	 * Description:     Remove braces and parentheses from UUID string and add
	 * 					the dashes to an unformatted UUID
	 * 
	 * @param str		String to format
	 * @return			String stripped of braces with UUID dashes
	 **************************************************************************/
	protected static String parseUUID(String str) {
		// Remove braces or parentheses if any
		if (str.indexOf("{") != -1 || str.indexOf("}") != -1)
			str = str.replace("{", "").replace("}", "");
		
		// Brackets are stripped before the length test, so "{...}" around 32 hex digits still gets
		// dashes.
		if (str.indexOf("(") != -1 || str.indexOf(")") != -1)
			str = str.replace("(", "").replace(")", "");
		
		// A length of 32 is a GUID without dashes.
		// Create a formatted GUID.
		if (str.length() == 32){
			// The offsets 8, 13, 18 and 23 count the dashes already inserted, which gives
			// 8-4-4-4-12 groups. For example, 00112233445566778899aabbccddeeff becomes
			// 00112233-4455-6677-8899-aabbccddeeff. Inputs of any other length, such as an already
			// dashed 36-character UUID, are returned unchanged.
			str = new StringBuffer(str).insert(8, "-").toString();
			str = new StringBuffer(str).insert(13, "-").toString();
			str = new StringBuffer(str).insert(18, "-").toString();
			str = new StringBuffer(str).insert(23, "-").toString();
		}
		
		return str;
	}
}
