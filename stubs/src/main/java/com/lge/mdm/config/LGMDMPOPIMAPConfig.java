package com.lge.mdm.config;

/**
 * Stand-in for the LG device-management SDK (LG MDM): a POP or IMAP e-mail account to add, modify
 * or delete, keyed by userEmail.
 */
public class LGMDMPOPIMAPConfig {
	public String name;
	public String userEmail;
	public int accountType;
	public String POPIMAPuserName;
	public String POPIMAPpassword;
	public String POPIMAPserverAddress;
	public String POPIMAPserverPort;
	public boolean POPIMAPSSLRequired;
	public String SMTPuserName;
	public boolean SMTPpasswordAuthentication;
	public String SMTPPassword;
	public String SMTPServerAddress;
	public String SMTPServerPort;
	public boolean SMTPSSLRequired;
	public int retrieveInterval;
	public boolean attachmentsEnabled;
	public int maxAttachmentSize;
	public int maxMailsToShow;
}
