package com.jalmelio.client.samsung2client.core.storage;

/**
 * 
 * Interface: SessStoreIds
 * 
 * Interface for the definition of Session Stored Object Type IDs. Contains unique integer
 * identification values for each of the Session Store object types.
 * 
 */
public interface SessStoreIds 
{
	/** CPRS session storage objects */
	public static final int SST_CPRS 				= 1;
	
	/** Authentication token storage objects */
	public static final int SST_AUTHTOKEN 			= 2;
	
	/** GUID session storage objects */
	public static final int SST_GUID 				= 3;
	
	/** Unknown session storage */
	public static final int SST_UNKNOWN 			= 999;
}
