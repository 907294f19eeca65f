package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.RequestProcessor;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;

/**
 * Builds the connections, reader and handler for HTTP or TCP configs. Any other config type throws
 * ClassNotFoundException.
 */
public class DefaultPacketHandlerFactory implements PacketHandlerFactory { 
        
	/**
	 * The default packet handler factory
	 */
	public PacketHandler newPacketHandler(
			PacketConfig packetConfig, 
			TransportConfig transportConfig,
			RequestProcessor requestProcessor
			) throws ClassNotFoundException, 
			java.io.IOException,
			TransportException,
			TransportCancelException {

		PacketHandler packetHandler = null;

		///
		///	 Create Buffer pool
		///
		TranReadBuffer readBuffer = new TranReadBuffer(transportConfig.getReaderBufferSize());

		if (transportConfig instanceof HttpTransportConfig){
			// Both HTTP connections are created with the same timestamp.
			long now = System.currentTimeMillis();
	        //
	        // Create the read connection
	        //
			TransportConnection readConnection = new DefaultTransportConnectionFactory().
					newTransportConnection(transportConfig, now);

			//
	        // Create the send connection
	        //
			TransportConnection writeConnection = new DefaultTransportConnectionFactory().
					newTransportConnection(transportConfig, now);
			
			// Both connections are opened before the reader and handler are built, because the
			// handler's constructor starts the reader.
			readConnection.open();
			ALog.d("Transport","HttpRead socket " + readConnection.toString());
			writeConnection.open();
			ALog.d("Transport","HttpWrite socket " + writeConnection.toString());

			// The read connection, not the write one, is reported to the request processor as
			// active.
			requestProcessor.setActiveConnection(readConnection);

			//
	        // Create the transport reader
			//
			TranReader transportReader = new HttpTranReader(readBuffer,readConnection);
			
			//
			//	Create the packet handler (which contains the packet protocol m_protocol)
			//
			packetHandler = new HttpPacketHandler(
					packetConfig, 
					transportConfig,
					writeConnection,
					readBuffer,
					transportReader);
    	
		} else if( transportConfig instanceof TcpTransportConfig) {
					
			///
			///	 Create connection
			///
			
			TransportConnection connection = new DefaultTransportConnectionFactory().
					newTransportConnection(transportConfig,0L);
			// A single TCP connection serves both reading and writing. The 0 timestamp is ignored
			// for TCP.
			connection.open();

	        //
	        // Create the transport reader
			//
			TranReader transportReader = new TcpTranReader(readBuffer,connection);
			
			//
			//	Create the packet handler (which contains the packet protocol m_protocol)
			//
			packetHandler = new DefaultPacketHandler(
					packetConfig, 
					transportConfig,
					connection,
					readBuffer,
					transportReader);
		}
		else{
			throw new ClassNotFoundException("DefaultPacketHandlerFactory" + 
					StringRes.load("TRANREADER_NOIMPL"));
		}

		return packetHandler;
	}


	/**
	 * Creates a packet handler for an existing connection.
	 */
	public PacketHandler newPacketHandler(
			TransportConnection connection,
			PacketConfig packetConfig, 
			TransportConfig transportConfig
			) throws ClassNotFoundException, 
			java.io.IOException  {

		// Only TCP is accepted here. The given connection is used as is and is not opened by this
		// method.
		PacketHandler packetHandler = null;

		///
		///	 Create Buffer pool
		///
		TranReadBuffer readBuffer = new TranReadBuffer(transportConfig.getReaderBufferSize());

		if( transportConfig instanceof TcpTransportConfig) {
					
			///
	        // Create the transport reader
			///
			TranReader transportReader = new TcpTranReader(readBuffer,connection);
			
			//
			//	Create the packet handler (which contains the packet protocol m_protocol)
			//
			packetHandler = new DefaultPacketHandler(
					packetConfig, 
					transportConfig,
					connection,
					readBuffer,
					transportReader);
		}
		else{
			throw new ClassNotFoundException("DefaultPacketHandlerFactory" + 
					StringRes.load("TRANREADER_NOIMPL"));
		}

		return packetHandler;
	}
}
