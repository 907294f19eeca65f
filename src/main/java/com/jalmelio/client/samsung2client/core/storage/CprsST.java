/*
 * Records a CPRS connection as a transmitter ID, a channel ID and the last server session ID, with
 * "transmitter:channel" as the string form used for equality. Both constructors go through set,
 * which validates the pair and resets the session ID to m_strInvalidConnectionID. setSrvrSessId
 * must therefore be called after construction to record a real session. isExpired measures the
 * object's age from the creation time captured in SessStoreBase, not from any server value.
 */
package com.jalmelio.client.samsung2client.core.storage;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.StringTokenizer;

/**
 * Class: CprsST
 * Abstract Base Class: SessStoreBase
 *
 * Container for CPRS data - Track CPRS connections.  Supports
 * operations to read, write and persist the CPRS data required
 * to re-initialize this client's CPRS connection to a server.
 *
 */
public class CprsST extends SessStoreBase
{
	/***********
	 * Static Constants
	 ***********/

	/** Serial version */
	private static final long serialVersionUID = 5891722419582L;

	/** Seperator string between transmitter and channel */
	public static final String CPRS_SEPERATOR = ":";

	/** Connection ID value when there is no server connection */
	public static String m_strInvalidConnectionID = "{00000000-0000-0000-0000-000000000000}";

	/***********
	 * Class Members
	 ***********/

	/** Value of the CPRS channel ID */
	private long m_lChannelId;

	/** Address and IP name of the CPRS transmitter used by the channel */
	private String m_strTransmitter;

	/** Tracks the server-side Session ID associated with the
	 * CPRS channel generated values */
	private String m_strSrvrSessId;


	/**
	 * CprsST (Constructor)
	 *
	 * Constructor: Initialize the CPRS Session Storage object based on this
	 * 		client's current default transmitter.
	 */
	public CprsST()
	{
		// Falls back to the current xecInfo transmitter ID and its channel at index 0.
		xecInfo xec_ = Core.getXecInfo();
		set(xec_.getTransId(), xec_.getChannelID(0));
	}


	/**
	 * CprsST (Constructor)
	 *
	 * Constructor: Initialize the CPRS Session Storage object based on the
	 * 		passed in name value "Transmitter:channel".
	 *
	 * Args:
	 * 		String cprssname	String value with the transmitter ID and channel ID,
	 * 							in format "Transmitter:channel"
	 */
	public CprsST(String cprssname)
	{
		boolean isNotValid = true;

		if (null != cprssname)
		{
			// StringTokenizer skips empty tokens, so "trans::5" still yields "trans" and "5", and
			// any fields after the channel, as in "trans:5:x", are ignored.
			StringTokenizer st = new StringTokenizer(cprssname, CPRS_SEPERATOR, false);

			if (st.hasMoreTokens())
			{
				String trans = st.nextToken();

				if (st.hasMoreTokens())
				{
					// Integer.parseInt throws NumberFormatException for a non-numeric channel;
					// nothing catches it, so the constructor fails instead of using the defaults.
					String chan = st.nextToken();
					set(trans, Integer.parseInt(chan));
					isNotValid = false;
				}
			}
		}

		// A null name, or a name without a second token such as "trans", uses the xecInfo
		// defaults.
		if (isNotValid)
		{
			xecInfo xec_ = Core.getXecInfo();
			set(xec_.getTransId(), xec_.getChannelID(0));
		}
	}


	/**
	 * type ()
	 *
	 * Method: Returns the CPRS storage identification integer value.
	 *
	 * RetVal:
	 * 		SessStoreIds.SST_CPRS value.
	 */
	@Override
	public int type()
	{
		return SessStoreIds.SST_CPRS;
	}


	/**
	 * getSrvrSessId ()
	 *
	 * Method: Get the current stored server Session ID.
	 *
	 * RetVal:
	 * 		String representation of the stored Session ID.
	 */
	public String getSrvrSessId()
	{
		return m_strSrvrSessId;
	}


	/**
	 * setSrvrSessId (String strSessId)
	 *
	 * Method: To store the last known server session ID string.
	 *
	 * Args:
	 * 		String strSessId	Session ID represented as a string
	 */
	public void setSrvrSessId(String strSessId)
	{
		m_strSrvrSessId = strSessId;
	}


	/**
	 * isEqual (CprsST yourIdent)
	 *
	 * Method: Compare another CPRS session storage object the 'this' one.
	 *
	 * Args:
	 * 		CprsST yourIdent	CPRS session storage object to compare to
	 *
	 * RetVal:
	 * 		True if the CPRS session storage objects equal, false if they are not
	 * 		the same.
	 */
	public boolean isEqual(CprsST yourIdent)
	{
		return (this.toString().compareTo(yourIdent.toString()) == 0);
	}


	/**
	 * isEqual (String compareValue)
	 *
	 * Method: Compare another CPRS session storage object the 'this' one.
	 *
	 * Args:
	 * 		String compareValue	A string representation a CPRS session storage object the 'this' one.
	 *
	 * RetVal:
	 * 		True if the CPRS session storage objects equal, false if they are not
	 * 		the same.
	 */
	public boolean isEqual(String compareValue)
	{
		return (this.toString().compareTo(compareValue) == 0);
	}


	/**
	 * isExpired ()
	 *
	 * Method: Has this session storage time expired.
	 *
	 * Return:
	 * 		True if the session stored time has expired, false if it hasn't.
	 */
	public boolean isExpired()
	{
		// Keeping all links for 60 days.
		final long offset = 60L * 24L * 60L * 60L * 1000L;
		boolean isExp = false;

		long d = System.currentTimeMillis();
		// The offset is 5,184,000,000 ms. An object created at time T reports expired from T plus
		// 60 days plus 1 ms. The timestamp is a serialized field, so a restored object keeps its
		// original age.
		if ((d - offset) > getCreateTimeStamp())
		{
			isExp = true;
		}

		return isExp;
	}


	/**
	 * toString ()
	 *
	 * Method: Convert this storage object to it's string representation.
	 *
	 * RetVal:
	 * 		String value of the CPRS representation in the format 'Transmitter:channel'.
	 */
	@Override
	public String toString()
	{
		// The channel is printed as a long, so a pair rejected by set prints as " :-1".
		return (m_strTransmitter + CPRS_SEPERATOR + m_lChannelId);
	}


	/**
	 * ((Method) void dump ()
	 *
	 * Method: Dumps the CprsST information.
	 *
	 * RetVal:
	 *		None.
	 */
	@Override
	public void dump()
	{
		ALog.d("Session", "\t--CprsST Object Dump");
		ALog.d("Session", "\t--Type: " + type());
		ALog.d("Session", "\t--Transmitter: " + m_strTransmitter);
		ALog.d("Session", "\t--Channel Version ID: " + m_lChannelId);
		ALog.d("Session", "\t--Session ID: " + m_strSrvrSessId);
	}


	/**
	 * set (String transmitter, long channelId)
	 *
	 * Method: Set (or re-set) the CprsST's storage values with new
	 * 		transmitter and channel values.
	 *
	 * Args:
	 * 		String transmitter	Transmitter ID value of remote service.
	 * 		long channelId		Channel ID value of the CPRS channel.
	 *
	 * RetVal:
	 * 		none
	 */
	private void set(String transmitter, long channelId)
	{
		// A null transmitter or a negative channel stores " " and -1 instead of the given values.
		if ((null != transmitter) && (0 <= channelId))
		{
			m_strTransmitter = new String(transmitter);
			m_lChannelId = channelId;
		}
		else
		{
			m_strTransmitter = " ";
			m_lChannelId = -1;
		}

		// Every call, including a re-set, discards any recorded session ID.
		m_strSrvrSessId = m_strInvalidConnectionID;
	}
}
