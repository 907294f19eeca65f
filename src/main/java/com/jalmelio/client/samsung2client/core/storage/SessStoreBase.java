package com.jalmelio.client.samsung2client.core.storage;

import java.io.Serializable;

/**
 * 
 * Class: SessStoreBase
 * 
 * Base class fore all 'Session Store' classes.
 * 
 * 'Session Store' classes are intended to provide mechanisms for tracking and 
 * asociating important session level runtime data values with persisted data 
 * structures associated with a class type. 
 * 
 * 
 * ------
 * Base class interface is setup to support the following tasks:
 * 		type()					-- Returns the type value associated with this class type.
 * 		isEqual()				-- Compares the class instance with another 'Session Store' object instance.
 * 		isExpired()				-- Has the stored session data expired
 * 		dump()					-- Output function.
 * 		getCreateTimeStamp()	-- Create time of this session storage object instance.
 * 
 */
public abstract class SessStoreBase implements Serializable
{
	/***********
	 * Static Constants
	 ***********/
	
	/** Serial version */
	private static final long 		serialVersionUID = 1L;	
	
	
	/***********
	 * Class Members
	 ***********/
	
	/** Timestamp for when this object was created */
	protected long					m_timestamp;
	
			
	/**
	 * SessStoreBase (Constructor)
	 * 
	 * Initialize the Session Storage object.
	 */
	public SessStoreBase() 
	{
		// Capture the date and time of when this object was created.
		m_timestamp = System.currentTimeMillis();
	}
	
	
	/**
	 * type()
	 * 
	 * Method: Returns the Session Store identification integer value.
	 * 
	 * RetVal:
	 * 		SessStoreIds integer identifier for the class.
	 */
	public abstract int type();	
	
	
	/**
	 * isEqual (String compareValue)
	 * 
	 * Method: Base function for comparing class object equality by string value.
	 * 
	 * Args:
	 * 		String compareValue		Value of the data stored in the class object.
	 * 
	 * RetVal:
	 * 		True if the passed in value euqals the value returned by the toString() method.
	 */
	public abstract boolean isEqual(String compareValue);
	
	
	/**
	 * isExpired ()
	 * 
	 * Method: Has this session storage time expired.
	 * 
	 * RetVal:
	 * 		True if the session stored time has expired, false if it hasn't.
	 */
	public abstract boolean isExpired();
	
	/**
	 * dump()
	 * 
	 * Method: Debug dump message function.
	 */
	public void dump() {};
	
	
	/**
	 * getCreateTimeStamp ()
	 * 
	 * Method: Get the create time stamp for this storage object.
	 * 
	 * RetVal:
	 * 		long - Time in milliseconds when this storage object was created.
	 */
	protected long getCreateTimeStamp() {return m_timestamp;}		
}
