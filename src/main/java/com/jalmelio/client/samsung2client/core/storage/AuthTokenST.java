/*
 * Holds one authentication token from a server login, keyed by a transmitter address and a
 * username whose "address:username" string form is all that isEqual compares. A constructor fills
 * the key either from the current xecInfo or by splitting a passed name at its first colon.
 * processSrvToken then copies the token bytes, the encryption flag and the received and expiry
 * times from a Token, and sets the has-token flag that getToken and getTokenSize rely on.
 * isExpired checks those times against the clock. The platform revision is read from and written
 * to ClientProperties under "platform_listing_rev", so it is shared with any other code that uses
 * that key.
 */
package com.jalmelio.client.samsung2client.core.storage;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.security.Token;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SystemUtils;

/**
 * Class: AuthTokenST (Session Storage - Authentication Token)
 * Abstract Base Class: SessStoreBase
 * 
 * Container for user authentication tokens. Tracks associations between login 
 * credentials and authentication tokens. Also tracks the MEST versioning 
 * of platform listing data from last synchronization.
 *
 */
public class AuthTokenST extends SessStoreBase 
{
	/***********
	 * Static Constants
	 ***********/
	private static final long					serialVersionUID		= 4891722419582L;
	
	/** Logging tag */
	private static final String					TAG						= "Authentication"; 
	
	/** Special standard token - value always use for auto sync */
	public static final String					AUTH_STANDARD_TOKEN		= "ALLTRANS:DEFAULT";
	
	/** Separator string between transmitter and username */
	public static final String					AUTH_SEPERATOR			= ":";
	
	/***********
	 * Class Members
	 ***********/
	
	/** Stored token value */
	private byte[]								m_t;
	
	/** Host name and IP value of transmitter */
	private String								m_transAddress;
	
	/** Logged in login credentials username value */
	private String								m_username;
	
	/** Does this storage have a token stored? */
	private boolean								m_fHasToks 			= false;
	
	/** Does the stored token have encryption? */
	private boolean								m_fTe				= false;
	
	/** Token Expiration Timestamp */
	private long								m_tokenExpTime;
	/**
	 * Time the token was received, copied from Token.getReceivedTime; isExpired treats a receive
	 * time later than the current time as expired.
	 */
	private long								m_tokenRcvTime;
	
	/** MEST Platform Listing version */
	private int									m_platformRevision;
	
	
	/**
	 * AuthTokenST [ Constructor] 
	 * Creates a default authentication token storage, based on
	 * transmitter current user credentials.
	 */
	public AuthTokenST()
	{
		// The key defaults to the server IP and user name of the current xecInfo; no token is held
		// until processSrvToken succeeds.
		xecInfo xec_ = Core.getXecInfo();
		m_transAddress = xec_.getSrvrIPAddr();
		m_username = xec_.getUserName();		
		m_fHasToks = false;

		// -1 marks a token that isExpired treats as never expiring, so a fresh default object does
		// not report itself expired.
		m_tokenExpTime = -1;

		// Only the in-memory field is set here; getPlatformRevision reads ClientProperties instead
		// of this field.
		m_platformRevision = 0;
	}
	
	/**
	 * Class Constructor
	 * 
	 * Construct an AuthToken ST.  Setup based on a transmitter address and username
	 * 
	 * @param authName -- Formatted string specifying transmitter address to which this token belongs
	 * 					  and the username the token is associated with.
	 */
	public AuthTokenST(String authName) 
	{
		boolean isValid = false;
		String trans = null;
		String usr = null;
		
		int index = authName.indexOf(AUTH_SEPERATOR);
		if( index > 0 ) 
		{
			trans = authName.substring(0, index);
			usr = authName.substring(index + AUTH_SEPERATOR.length(), authName.length());			
			isValid = true;
		}
		
		if(isValid) 
		{
			m_transAddress = trans;
			m_username = usr;
		}		
		else 
		{
			xecInfo xec_ = Core.getXecInfo();
			m_transAddress = xec_.getSrvrIPAddr();
			m_username = xec_.getUserName();
		}
		m_fHasToks = false;		
	}
		
	/**
	 * type()
	 * 
	 * Method: Returns the authentication token storage identification integer value.
	 * 
	 * RetVal:
	 * 		SessStoreIds.SST_AUTHTOKEN value.
	 */
	public int type() 
	{
		return SessStoreIds.SST_AUTHTOKEN;
	}
	
	/**
	 * processSrvToken (Token srvToken)
	 * 
	 * Method: Processes the token object passes with server successful authentication.
	 * 
	 * Args:
	 * 		Token srvToken	Token object to get token values from.
	 * 
	 * RetVal:
	 * 		Returns true if the token object had a valid token, false if it does not.
	 */
	public boolean processSrvToken(Token srvToken)
	{
		// Any exception from the Token, including a null srvToken, reaches the outer catch, which
		// drops the bytes and clears both flags so hasToken reports false.
		try 
		{
			if(srvToken.getTokenSize() > 0) 
			{
				try 
				{
					m_t = srvToken.getToken();
				}
				catch(Exception e) 
				{
					// Token is null.
				}
				
				// Flags and times are copied only for a non-empty token; a size of 0 or less
				// clears the flags but leaves m_t and the stored times unchanged.
				m_fTe = srvToken.isEncrypted();
				m_fHasToks = true;

				// Save the token's expiration time.
				m_tokenExpTime = srvToken.getExpiredTime();
				m_tokenRcvTime = srvToken.getReceivedTime();
			} 
			else 
			{
				m_fTe = false;
				m_fHasToks = false;
			}			
		}
		catch (Exception te_) 
		{
			m_fHasToks = false;
			m_t = null;
			m_fTe = false;
			ALog.e(TAG, "Exception: " + te_.getMessage());
		}
		
		// The result reflects this call only: true when a non-empty token was accepted.
		return m_fHasToks;
	}


	/**
	 * setUsr (String user)
	 * 
	 * Method: Set authorization token object's current user. Set's 
	 * the m_username member variable.
	 * 
	 * Args:
	 * 		String user		Formatted string with the username of the user.
	 * 
	 * RetVal:
	 * 		None.
	 */
	public void setUsr(String user)
	{
		// The name is stored as SystemUtils.parseUser returns it, not as it was passed in.
		m_username = SystemUtils.parseUser(user);
	}

	/**
	 * setUsrInfo (String transmitter, String user)
	 * 
	 * Method: Set the authorization token object's transmitter (m_transAddress) and
	 * 		user (m_username).
	 * 
	 * Args:
	 * 		String transmitter	Formatted string containing the transmitter's name and address.
	 * 		String user			Formatted string with the username of the user.
	 * 
	 * 
	 */
	public void setUsrInfo(String transmitter, String user) 
	{
		// The user goes through setUsr and its parsing, while the transmitter is stored exactly as
		// given.
		setUsr(user);
		m_transAddress = transmitter;
	}
	
	/**
	 * getToken ()
	 * 
	 * Method: Get the stored token value.
	 * 
	 * Return: Returns the stored token value as a byte array.
	 */
	public byte[] getToken()
	{
		byte[] t = null;
		
		// Returns a fresh copy so callers cannot change the stored bytes; null when no token is
		// held.
		if(m_fHasToks == true) 
		{
			t = new byte[m_t.length];
			System.arraycopy(m_t, 0, t, 0, m_t.length);			
		}
		
		return t;
	}

	/**
	 * getTokenSize ()
	 * 
	 * Method: Get the size of the stored token stored value.
	 * 
	 * Return:
	 *  	int - Length of the byte array stored as m_t if storing a token
	 *  				else Zero
	 */
	public int getTokenSize()
	{
		// The length is read from m_t only while the has-token flag is set, and is zero otherwise.
		return (m_fHasToks ? m_t.length : 0);
	}

	/**
	 * hasToken ()
	 * 
	 * Method: Does this object have a token value store.
	 * 
	 * RetVal
	 * 		True if the storage has a stored token value, false if not.
	 */
	public boolean hasToken()
	{
		return m_fHasToks;
	}

	/**
	 * isEqual (AuthTokenST yourIdent)
	 * 
	 * Method: Compare an AuthTokenST object to this one.
	 * 
	 * Args:
	 * 		AuthTokenST yourIdent	Another class object to compare to 'this' one
	 * 
	 * RetVal:
	 * 		True if the authorization token objects equal, false if they are not the
	 * 		same.
	 */
	public boolean isEqual(AuthTokenST yourIdent)
	{
		// Equality is by the "address:username" string only; token bytes, expiry and revision are
		// not compared, so two objects for the same login holding different tokens are equal, and
		// a null argument throws.
		return (this.toString().compareTo(yourIdent.toString()) == 0);
	}
	
	/**
	 * isEqual (String compareValue)
	 * 
	 * Method: Compare an AuthTokenST object to this one.
	 * 
	 * Args:
	 * 		String compareValue		String representation of an authorization token to compare this object to
	 * 
	 * RetVal:
	 * 		True if the authorization token objects equal, false if they are not the
	 * 		same.
	 */
	public boolean isEqual(String compareValue) 
	{
		// String.compareTo throws a NullPointerException when compareValue is null.
		return  (this.toString().compareTo(compareValue) == 0);
	}
	
	/**
	 * isExpired ()
	 * 
	 * Method: Is the authorization token stored in this object expired?
	 * 
	 * RetVal:
	 * 		True if the authorization token is expired, false if it is not.
	 */
	public boolean isExpired() 
	{
		boolean isExp = false;

		long expTime = m_tokenExpTime;
		long rcvTime = m_tokenRcvTime;
		long currTime = System.currentTimeMillis();

		// If the expire time is -1 then it never expires
		if (-1 != m_tokenExpTime)
		{
			// Example with expiry 1000 and receipt 500: at time 800 the token is valid, and at
			// 1200 it is expired. A receipt time of 900 at time 800, meaning the clock is earlier
			// than the receipt, also counts as expired.
			if (currTime > expTime || rcvTime > currTime)
			{
				isExp = true;
			}
		}

		// Every call logs all three times at debug level, whatever the result.
		ALog.d(TAG, "Current Time: " + SystemUtils.getDateStringFromLong(currTime) + " (" + currTime + ")");
		ALog.d(TAG, "Expire Time:  " + SystemUtils.getDateStringFromLong(expTime)  + " (" + expTime + ")");
		ALog.d(TAG, "Receive Time: " + SystemUtils.getDateStringFromLong(rcvTime)  + " (" + rcvTime + ")");
		ALog.d(TAG, "IsExpired:    " + isExp);

		return isExp;
	}

	/**
	 * toString ()
	 * 
	 * Method: Return the storage as a string.
	 * 
	 * RetVal:
	 * 		String - Returns m_transAddress + ":" + m_username (e.g. "203.0.113.1:user")
	 */
	@Override
	public String toString()
	{
		// Uses the same format the String constructor parses, so passing this string to that
		// constructor rebuilds the key when the address itself has no colon.
		return (m_transAddress + AUTH_SEPERATOR + m_username);
	}
		

	/**
	 * getPlatformRevision ()
	 * 
	 * Method: Get the stored platform revision value, that represents the platform
	 * 		listing version that was resolved when last synced with the server.
	 * 
	 * RetVal:
	 * 		Returns the revision value stored, or 0 if no revision value stored.
	 */
	public int getPlatformRevision() 
	{
		// The stored property is used with "0" as the default; Integer.parseInt throws
		// NumberFormatException if the stored text is not a number.
		String sDefPlatformRev = "0";
		StringBuilder sbPlatformRev = new StringBuilder();
		
		ClientProperties.get("platform_listing_rev", sbPlatformRev, sDefPlatformRev);

		return Integer.parseInt(sbPlatformRev.toString());
	}

	/**
	 * setPlatformRevision (int revisionNum)
	 * 
	 * Method: Set the current stored platform listing revision value.
	 * 
	 * Args:
	 * 		Int revisionNum		Value of the current platform listing revision
	 * 
	 *  RetVal:
	 *  	Returns the last platform listing value stored prior to the method call.
	 */
	public int setPlatformRevision(int revisionNum) 
	{
		// The previous value comes from the in-memory field, which starts at 0 in each new object
		// and is never loaded from ClientProperties, so it can differ from what
		// getPlatformRevision returned.
		int prevRevision = m_platformRevision;
		
		m_platformRevision = revisionNum;

		// Persisting the value makes it visible to getPlatformRevision and to any other reader of
		// the same property key.
		ClientProperties.set("platform_listing_rev",
				Integer.toString(revisionNum));
		
		return prevRevision;		
	}
	
	
	/**
	 * Method: void dump()
	 * 
	 * Printf Type output for debugging.
	 */
	@Override
	public void dump() 
	{
		ALog.v(TAG, "\t--AuthTokenST Object Dump");			
		ALog.v(TAG, "\t--Type: " + type());
		ALog.v(TAG, "\t--TransmitterIP: " + m_transAddress);
		ALog.v(TAG, "\t--Username: " + m_username);
		
		// Checks m_t directly rather than the has-token flag, so bytes left from an earlier token
		// still show a size here.
		if(m_t != null) 
		{
			ALog.v(TAG, "\t--Token Size: " + m_t.length);
		}
		else
		{
			ALog.v(TAG, "\t--Token Size: " + 0);
		}		

		ALog.v(TAG, "\t--Token Expire Time: " + m_tokenExpTime + " = "
				+ SystemUtils.getDateStringFromLong(m_tokenExpTime/10000L)); 	// This time is in Ticks so scale to milli-seconds

		ALog.v(TAG, "\t--Server Platform Revision: " + m_platformRevision);		
	}
}
