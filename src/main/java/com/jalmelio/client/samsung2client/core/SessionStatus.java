package com.jalmelio.client.samsung2client.core;

/**
 * Session result codes. 0 means no error and 1 means success, so only values of 2 or more report a
 * failure. The numbering differs from XecStatus, for example user-not-assigned is 29 here and 16
 * there, so the two sets are never interchangeable.
 */
public final class SessionStatus  {
    public static final int XS_SESS_NONE							= 0;		/* no session error */
    public static final int XS_SESS_SUCCESSFUL						= 1;		/* session was successful */
    public static final int XS_SESS_ABORTED							= 2;		/* aborted */
    public static final int XS_SESS_TIMEOUT							= 3;		/* connection timed out */
    public static final int XS_SESS_LOST_CONNECTION					= 4;		/* lost connection */
    public static final int XS_SESS_REFUSED						    = 5;		/* connection refused */
    public static final int XS_SESS_CANCELED						= 6;		/* session cancelled by user */
    public static final int XS_SESS_NO_ANSWER						= 7; 		/* no answer */
    public static final int XS_SESS_RESOURCE_ERROR					= 8; 		/* error trying to allocate a resource */
    public static final int XS_SESS_SERVER_DOWN						= 9; 		/* server down */
    public static final int XS_SESS_SERVER_SUSPENDED				= 10; 		/* server suspended */		
    public static final int XS_SESS_SCHEDULER_OFF					= 11; 		/* server scheduler is not running */
    public static final int XS_SESS_OBJECT_DISABLED					= 12; 		/* object is disabled */
    public static final int XS_SESS_OBJECT_UNKNOWN					= 13; 		/*  object is unknown */
    public static final int XS_SESS_SERVER_BUSY						= 14; 		/* server busy */
    public static final int XS_SESS_VERSION							= 15; 		/* server version is not supported */
    public static final int XS_SESS_CHANNEL_NOTPUBLISHED			= 16;		/* channel not published */
    public static final int XS_SESS_CHANNEL_NOTREADY				= 17;		/* channel not ready */
    public static final int XS_SESS_CHANNEL_UNKNOWN					= 18; 		/* channel is unknown */
    public static final int XS_SESS_CHANNEL_ERROR					= 19; 		/* general channel error*/
    public static final int XS_SESS_CHANNEL_ENCRYPTED				= 20; 		/* encrypted channel*/
    public static final int XS_SESS_CHANNEL_NOTENCRYPTED			= 21; 		/* channel not encrypted*/
    public static final int XS_SESS_CRYPT_ERROR						= 22; 		/* encryption error*/
    public static final int XS_SESS_SECURITY						= 23;		/* security error */    
    public static final int XS_SESS_NO_LISTING						= 24;		/* the server listing is empty */    
    public static final int XS_SESS_LICENSE							= 25;		/* the server license expired */    
    public static final int XS_SESS_AUTHENTICATION_REQD				= 26;		/* the server requests authentication */    
    public static final int XS_SESS_UNAUTHENTICATED_USER			= 27;		/* unauthenticated user */    
    public static final int XS_SESS_USER_AUTH_ERROR					= 28;		/* general authentication error */    
    public static final int XS_SESS_USER_NOT_ASSIGNED				= 29;		/* the user made a session, but doesn't have objects to work on */    
    public static final int XS_SESS_USER_ASN_ERROR					= 30;		/* unable to handle the objects assigned to the user */    
    public static final int XS_SESS_NO_UPDATES						= 31;		/* no updates available */    
	public static final int XS_SESS_TCPIP_NOT_INSTALLED				= 32;		/* tcpip is not installed on the device */	
	public static final int XS_SESS_NO_VALID_WORKOBJS				= 33;		/* there were no valid work objects in this session */
	public static final int XS_SESS_INVALID_XECFILE					= 34; 		/* invalid xec file on server. header info mismatched */
    /**
     * No code 35 is defined; the value after 34 is 36.
     */
    public static final int XS_SESS_NOT_APPROVED                    = 36;       /* session not approved on server. */
    public static final int XS_SESS_NOT_APPROVED_PKG_CODE           = 37;       /* session not approved because of the package code. */
    public static final int XS_SESS_NO_ACTIVE_NETWORK				= 38;		/* there is no active network is the device. */
}
