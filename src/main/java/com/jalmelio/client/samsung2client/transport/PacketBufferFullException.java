package com.jalmelio.client.samsung2client.transport;

import java.io.IOException;

/**
 * Indicates the send-buffer is full, and we were unable to write to it.
 */
public class PacketBufferFullException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param string - Message for exception
	 */
	public PacketBufferFullException(String string)
	{
		// This is an IOException, not a TransportException, so TransportException handlers do not
		// catch it.
		super(string);
	}
	public PacketBufferFullException()
	{
		super();
	}
}
