/*
 * Holds one email account's POP/IMAP and SMTP settings in public fields, all filled once by the
 * constructor. CheckForChanges lets a caller test whether a newly received set of values differs
 * from the stored one. GetDataString and GetDataStringMinusPassword flatten the same fields into
 * one comma-separated line in a fixed order, the second with both passwords masked. The UUID is
 * written into both strings but is left out of the comparison, so a different UUID alone never
 * counts as a change.
 */
package com.jalmelio.client.samsung2client.LG;

public class LGEmailConfig {
	
	/**
	 * Separator for both data strings; no escaping is applied, so every field value is written
	 * exactly as stored.
	 */
	private final String DATA_DELIM = ",";

	/**
	 * Written first in both data strings but never compared in CheckForChanges.
	 */
	public String mUUID = null; 
	
	public String mUserEmail = null; 
	public int mAccountType = -1;
	public String mPOPIMAPuserName = null; 
	public String mPOPIMAPpassword = null; 
	public String mPOPIMAPserverAddress = null;
	public String mPOPIMAPserverPort = null; 
	public boolean mPOPIMAPSSLRequired = false;
	public String mSMTPuserName = null; 
	public boolean mSMTPpasswordAuthentication = false;
	public String mSMTPPassword = null; 
	public String mSMTPServerAddress = null; 
	public String mSMTPServerPort = null; 
	public boolean mSMTPSSLRequired = false;
	public int mRetrieveInterval = -1;
	public boolean mAttachmentsEnabled = false;
	public int mMaxAttachmentSize = -1;	
	public int mMaxMailsToShow = -1;
	/**
	 * Compared like every other setting, so a new hash value on its own is reported as a change.
	 */
	public int mHash = 0;
	
	public LGEmailConfig(String UUID, String userEmail, int accountType, String POPIMAPuserName,
			String POPIMAPpassword, String POPIMAPserverAddress, String POPIMAPserverPort, boolean POPIMAPSSLRequired, 
			String SMTPuserName, boolean SMTPpasswordAuthentication, String SMTPPassword, String SMTPServerAddress,
			String SMTPServerPort, boolean SMTPSSLRequired, int retrieveInterval, boolean attachmentsEnabled,
			int maxAttachmentSize, int maxMailsToShow, int hash) {
		
		mUUID = UUID; 
		
		mUserEmail = userEmail; 
		mAccountType = accountType;
		mPOPIMAPuserName = POPIMAPuserName; 
		mPOPIMAPpassword = POPIMAPpassword; 
		mPOPIMAPserverAddress = POPIMAPserverAddress;
		mPOPIMAPserverPort = POPIMAPserverPort; 
		mPOPIMAPSSLRequired = POPIMAPSSLRequired;
		mSMTPuserName = SMTPuserName; 
		mSMTPpasswordAuthentication = SMTPpasswordAuthentication;
		mSMTPPassword = SMTPPassword; 
		mSMTPServerAddress = SMTPServerAddress; 
		mSMTPServerPort = SMTPServerPort; 
		mSMTPSSLRequired = SMTPSSLRequired;
		mRetrieveInterval = retrieveInterval;
		mAttachmentsEnabled = attachmentsEnabled;
		mMaxAttachmentSize = maxAttachmentSize;
		mMaxMailsToShow = maxMailsToShow;
		mHash = hash;
	}
	   
    public String getUUID()
    {
        return mUUID;
    }       
	
    public int getHash()
    {
        return mHash;
    }    
    
    public int getAccountType()
    {
        return mAccountType;
    }        
    
    public String getUserEmail()
    {
        return mUserEmail;
    }        
    
	/**
	 * Returns true when any of the 18 passed values differs from its stored field. Strings are
	 * compared by calling equals on the stored value, so the stored string fields must be
	 * non-null. A null argument against a non-null stored value simply counts as a difference,
	 * while ints and booleans use plain inequality. Example: identical values except
	 * maxMailsToShow 50 against a stored 25 returns true.
	 */
	public boolean CheckForChanges(String userEmail, int accountType, String POPIMAPuserName, String POPIMAPpassword,
			String POPIMAPserverAddress, String POPIMAPserverPort, boolean POPIMAPSSLRequired, String SMTPuserName,
			boolean SMTPpasswordAuthentication, String SMTPPassword, String SMTPServerAddress, String SMTPServerPort,
			boolean SMTPSSLRequired, int retrieveInterval, boolean attachmentsEnabled, int maxAttachmentSize,
			int maxMailsToShow, int hash)
	{
		boolean bDiff = false;
		
		// stops at the first difference found
		if(!mUserEmail.equals(userEmail))
			bDiff = true;
		else if(mAccountType != accountType)
			bDiff = true;		
		else if(!mPOPIMAPuserName.equals(POPIMAPuserName))
			bDiff = true;	
		else if(!mPOPIMAPpassword.equals(POPIMAPpassword))
			bDiff = true;	
		else if(!mPOPIMAPserverAddress.equals(POPIMAPserverAddress))
			bDiff = true;
		else if(!mPOPIMAPserverPort.equals(POPIMAPserverPort))
			bDiff = true;	
		else if(mPOPIMAPSSLRequired != POPIMAPSSLRequired)
			bDiff = true;	
		else if(!mSMTPuserName.equals(SMTPuserName))
			bDiff = true;	
		else if(mSMTPpasswordAuthentication != SMTPpasswordAuthentication)
			bDiff = true;
		else if(!mSMTPPassword.equals(SMTPPassword))
			bDiff = true;	
		else if(!mSMTPServerAddress.equals(SMTPServerAddress))
			bDiff = true;	
		else if(!mSMTPServerPort.equals(SMTPServerPort))
			bDiff = true;
		else if(mSMTPSSLRequired != SMTPSSLRequired)
			bDiff = true;
		else if(mRetrieveInterval != retrieveInterval)
			bDiff = true;		
		else if(mAttachmentsEnabled != attachmentsEnabled)
			bDiff = true;		
		else if(mMaxAttachmentSize != maxAttachmentSize)
			bDiff = true;		
		else if(mMaxMailsToShow != maxMailsToShow)
			bDiff = true;		
		else if(mHash != hash)
			bDiff = true;		
		
		// Still false only when every compared field matched.
		return bDiff;
	}
	
	/**
	 * Joins 19 values in a fixed order with 18 commas between them. A null String field appears as
	 * the text "null", and booleans appear as "true" or "false".
	 */
	public String GetDataString()
	{
		return mUUID+ DATA_DELIM +mUserEmail+ DATA_DELIM +mAccountType+ DATA_DELIM +mPOPIMAPuserName+ DATA_DELIM +mPOPIMAPpassword+ DATA_DELIM +
			   mPOPIMAPserverAddress+ DATA_DELIM +mPOPIMAPserverPort+ DATA_DELIM +mPOPIMAPSSLRequired+ DATA_DELIM +mSMTPuserName+ DATA_DELIM +
			   mSMTPpasswordAuthentication+ DATA_DELIM +mSMTPPassword+ DATA_DELIM +mSMTPServerAddress+ DATA_DELIM +mSMTPServerPort+ DATA_DELIM +
			   mSMTPSSLRequired+ DATA_DELIM +mRetrieveInterval+ DATA_DELIM +mAttachmentsEnabled+ DATA_DELIM +mMaxAttachmentSize+ DATA_DELIM +
			   mMaxMailsToShow+ DATA_DELIM +mHash;
	}
	
	/**
	 * Keeps the same 19-position layout as GetDataString, but the 5th value (POP/IMAP password)
	 * and the 11th (SMTP password) become seven asterisks. A split on commas therefore finds every
	 * other field at the same index in both strings.
	 */
	public String GetDataStringMinusPassword()
	{
		return mUUID+ DATA_DELIM +mUserEmail+ DATA_DELIM +mAccountType+ DATA_DELIM +mPOPIMAPuserName+ DATA_DELIM +"*******"+ DATA_DELIM +
			   mPOPIMAPserverAddress+ DATA_DELIM +mPOPIMAPserverPort+ DATA_DELIM +mPOPIMAPSSLRequired+ DATA_DELIM +mSMTPuserName+ DATA_DELIM +
			   mSMTPpasswordAuthentication+ DATA_DELIM +"*******"+ DATA_DELIM +mSMTPServerAddress+ DATA_DELIM +mSMTPServerPort+ DATA_DELIM +
			   mSMTPSSLRequired+ DATA_DELIM +mRetrieveInterval+ DATA_DELIM +mAttachmentsEnabled+ DATA_DELIM +mMaxAttachmentSize+ DATA_DELIM +
			   mMaxMailsToShow+ DATA_DELIM +mHash;
	}	
}
