package com.jalmelio.client.samsung2client.transport;

/**
 * Indicates no valid packet was formed (invalid CRC, sequence #, etc.)
 */
public class PacketBadException extends TransportException {
	

	private static final long serialVersionUID = 1L;

	/**
	 * @param string - Message for exception
	 */
	public PacketBadException(String string)
	{
		super(string);
	}
	/**
	 * This is a TransportException, so handlers catching TransportException also see it.
	 */
	public PacketBadException()
	{
		super();
	}
}
