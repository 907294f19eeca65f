/*
 * Holds one mail account's identifying settings (UUID, account ID, domain, user, server, email and
 * a hash), fixed at construction except for the account ID, which can be replaced. CheckForChanges
 * compares incoming settings with the stored ones, and GetDataString flattens every field into one
 * comma-separated line.
 */
package com.jalmelio.client.samsung2client.samsung;

public class SamsungEAS {
	
	//Data member for all Samsung EAS properties
    private final String DATA_DELIM = ",";
    private String mUUID = null;
    private long mAccountID = -1; //Application's Account ID
	private String mDomain = null;
	private String mUser = null;
	private String mServer = null;
	private String mEmail = null;
	private int mHash = 0;
	
	public SamsungEAS(String sUUID, long AccountID, String sDomain, String sUser, String sServer, String sEmail, int nHash)
	{
		mUUID = sUUID;
		mAccountID = AccountID;
		mDomain = sDomain;
		mUser = sUser;
		mServer = sServer;
		mEmail = sEmail;
		mHash = nHash;
	}
	
	public String getUUID()
	{
		return mUUID;
	}
	
	public long getAccountID()
	{
		return mAccountID;
	}
	
	public String getDomain()
	{
		return mDomain;
	}
	
	public String getUser()
	{
		return mUser;
	}
	
	public String getServer()
	{
		return mServer;
	}
	
	public String getEmail()
	{
		return mEmail;
	}
	
	public int getHash()
	{
		return mHash;
	}
	
	public void setAccountID(long ID)
	{
		mAccountID = ID;
	}
	
	/**
	 * Reports a change if any of domain, user, server, email or hash differs; UUID and account ID
	 * are not compared. The stored strings are dereferenced, so a null stored field throws
	 * NullPointerException, while a null argument simply counts as a change.
	 */
	public boolean CheckForChanges(String sDomain, String sUser, String sServer, String sEmail, int nHash)
	{
		boolean bChanged = false;		
		if ((mDomain.equals(sDomain) != true)||(mUser.equals(sUser) != true)||(mServer.equals(sServer) != true)||(mEmail.equals(sEmail) != true)||(mHash != nHash))
		{
			bChanged = true;
		}
		
		return bChanged;
	}
	
	public String GetDataString()
	{
		// Fields appear in constructor order with no escaping: a null field becomes the text null,
		// and a comma inside any value would split that value into extra fields.
		return mUUID + DATA_DELIM +mAccountID + DATA_DELIM + mDomain  + DATA_DELIM + mUser  + DATA_DELIM +mServer  + DATA_DELIM + mEmail  + DATA_DELIM + mHash;
	}
}
