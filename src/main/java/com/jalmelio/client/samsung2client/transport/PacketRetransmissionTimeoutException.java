package com.jalmelio.client.samsung2client.transport;

/**
 * Indicates the packet timed out
 */
public class PacketRetransmissionTimeoutException extends TransportException {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @param string - Message for exception
	 */
	public PacketRetransmissionTimeoutException(String string)
	{
		super(string);
	}
	/**
	 * This is a TransportException, so TransportException handlers catch retransmission timeouts
	 * too.
	 */
	public PacketRetransmissionTimeoutException()
	{
		super();
	}
}
