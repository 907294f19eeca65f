package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.RequestProcessor;

import java.io.IOException;

/**
 * <code>PacketHandlerFactory</code> is the interface to implement a create packet handler class. 
 */
public interface PacketHandlerFactory
{
	/**
	 * Implementations may throw ClassNotFoundException or IOException instead of returning a
	 * handler.
	 */
	PacketHandler newPacketHandler( PacketConfig pcfg, TransportConfig tcfg, 
			RequestProcessor processor ) throws ClassNotFoundException, IOException;
}
