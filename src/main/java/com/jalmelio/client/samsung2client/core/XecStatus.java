package com.jalmelio.client.samsung2client.core;

/**
 * Execution status codes. Here 0 means success, while SessionStatus uses 0 for no error and 1 for
 * success. The numbering is separate, for example no-updates is 18 here and 31 there.
 */
public final class XecStatus
{
	public static final int XEC_STATUS_SUCCESSFUL						= 0;	/* session successful */
	public static final int XEC_STATUS_CANCELLED						= 1;	/* cancelled by user */
	public static final int XEC_STATUS_INTERRUPTED						= 2;	/* interrupted */	
	public static final int XEC_STATUS_TRANSMITTER_NOT_FOUND			= 3;	/* channel not defined in the network */
	public static final int XEC_STATUS_TRANSMITTER_UNAVAILABLE			= 4;	/* transmitter not found or not responding */
	public static final int XEC_STATUS_CHANNEL_UNDEFINED				= 5;	/* channel undefined in XEC */
	public static final int XEC_STATUS_CHANNEL_UNPUBLISHED				= 6;	/* channel unpublished */
	public static final int XEC_STATUS_TRANSMITTER_PASSWORD				= 7;	/* error accessing the transmitter */
	public static final int XEC_STATUS_TRANSMITTER_VERSION				= 8;	/* tranmitter version not supportted in this version */
	public static final int XEC_STATUS_CHANNEL_ENCRYPTED				= 9;	/* channel encrypted */
	public static final int XEC_STATUS_TRANSMITTER_HIDDEN				= 10;	/* transmitter is stealth */
	public static final int XEC_STATUS_TRANSMITTER_DOMAIN				= 11;	/* route is restricted to entrance domains */
	public static final int XEC_STATUS_AUTHENTICATION_REQUIRED          = 13;   /* user authentication required */
	public static final int XEC_STATUS_USER_AUTH_FAILED                 = 14;   /* user authentication failed on the transmitter - wrong un/pwd */
	public static final int XEC_STATUS_USER_AUTH_ERROR					= 15;	/* user authentication failed */ 
	public static final int XEC_STATUS_USER_NOT_ASSIGNED				= 16;	/* user does not have any assigned objects */
	public static final int XEC_STATUS_USER_ASN_ERROR					= 17;	/* unable to handle assigned objects  */
	public static final int XEC_STATUS_NO_UPDATES						= 18;	/* no updates available */
	public static final int XEC_STATUS_TCPIP_NOT_INSTALLED				= 19;	/* tcpip is not installed on the device */
	public static final int XEC_STATUS_NO_VALID_WORKOBJS				= 20;	/* session does not contain any valid work objects */
    public static final int XEC_STATUS_NOT_APPROVED                     = 23;   /* session not approved on server */
    public static final int XEC_STATUS_NOT_APPROVED_PKG_CODE            = 26;   /* package code is not approved by the server */
	/**
	 * Declared out of order; 12 fills the gap between 11 and 13. Values 21, 22, 24 and 25 are not
	 * defined here.
	 */
	public static final int XEC_STATUS_ALREADY_RUNNING                  = 12;   /* session already running */
	/**
	 * UNKNOWN (101) and GENERAL_FAILURE (100) share a description but are distinct values, so
	 * compare by value.
	 */
	public static final int XEC_STATUS_UNKNOWN							= 101;	/* unknown error */
	public static final int XEC_STATUS_GENERAL_FAILURE					= 100;	/* unknown error */
}
