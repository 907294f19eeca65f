package com.jalmelio.client.samsung2client.transport;

/**
 * Indicates the packet is not complete
 */
public class PacketIncompleteException extends TransportException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param string message for exception
	 */
	public PacketIncompleteException(String string)
	{
		super(string);
	}
	/**
	 * This is a TransportException, so it is caught with the other transport errors.
	 */
	public PacketIncompleteException()
	{
		super();
	}
}
