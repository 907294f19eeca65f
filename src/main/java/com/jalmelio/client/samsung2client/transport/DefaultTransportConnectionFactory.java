/*
 * Picks the connection class from the config's runtime type; only HTTP connections get the
 * caller's timestamp, and other configs are rejected.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.StringRes;

/**
 * Creates the transport connection matching the given transport config.
 */
class DefaultTransportConnectionFactory implements TransportConnectionFactory {

	//////////////////////////////////////////////////////////////////////////**/
	/**
	* @see com.jalmelio.client.samsung2client.transport.TransportConnectionFactory#
	* 		newTransportConnection(TransportConfig, long)
	*/
	public TransportConnection newTransportConnection(
			TransportConfig config, long lNow)
	throws IllegalArgumentException, ClassNotFoundException		
	{
		TransportConnection tc;
		
		if( config instanceof HttpTransportConfig) {
			// DefaultPacketHandlerFactory passes the same timestamp for its read and write HTTP
			// connections.
			tc = new HttpTransportConnection(config, lNow);
		}
		else if( config instanceof TcpTransportConfig) {
			tc = new TcpTransportConnection(config);
		}
		else{
			// A null config also lands here, since instanceof is false for null.
			throw new IllegalArgumentException( StringRes.load("TRAN_CONFACTORY_ERROR_BADARGS") );
		}
		
		return tc;
	}
}
