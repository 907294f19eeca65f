package com.lge.mdm.config;

/**
 * Stand-in for the LG device-management SDK (LG MDM): an Exchange (ActiveSync) account to add,
 * modify or delete, keyed by userEmail.
 */
public class LGMDMEXCHANGEConfig {
	public String name;
	public String userEmail;
	public String serverAddress;
	public String domain;
	public String userName;
	public String password;
	public boolean SSLRequired;
	public boolean ContactsSyncronization;
	public boolean CalendarSyncronization;
	public boolean EmailSyncronization;
	public boolean TasksSyncronization;
	public boolean attachmentsEnabled;
	public boolean allowHTMLEmail;
	public int maxEmailAgeFilter;
	public int retrieveInterval;
	public int maxAttachmentSize;
	public int maxEmailBodyTruncationSize;
}
