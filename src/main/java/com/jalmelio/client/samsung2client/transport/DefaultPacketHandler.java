package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;

/**
 * Holds one receive instance and one send instance per packet type. The new*Packet methods return
 * the shared send instance, and the *Copy methods return a fresh one.
 */
public class DefaultPacketHandler extends PacketHandler implements GlobalPacketConstants {

	private static final String TAG = "Transport";

	private java.util.Hashtable<Integer, Packet> m_packets = null;
	private java.util.Hashtable<Integer, Packet> m_sendPackets = null;
	
	
	//////////////////////////////////////////////////////////////////////////**/

	DefaultPacketHandler(PacketConfig packetConfig,
			TransportConfig transportConfig, 
			TransportConnection transportConnection,
			TranReadBuffer readBuffer,
			TranReader transportReader) 
					throws ClassNotFoundException,
					java.io.IOException,
					TransportCancelException {
		
		///
		/// Set the sending/receiving protocol
		///
		setProtocol( new DefaultSlidingWindowProtocol(transportConfig, packetConfig,
				transportConnection, readBuffer, this));
		
		//
		//	Load the classes...
		//	
		m_packets = new java.util.Hashtable<Integer, Packet>();
		m_sendPackets = new java.util.Hashtable<Integer, Packet>();
		
        // Separate receive and send objects per type keep incoming and outgoing data in different
        // buffers. A repeated type would replace the earlier entry.
        load(new WaitAckPacket(),new WaitAckPacket());
        load(new AckPacket(),new AckPacket());
        load(new ConnectPacket(),new ConnectPacket());
        load(new DataPacket(),new DataPacket());
        load(new DisconnectPacket(),new DisconnectPacket());
        load(new AbortPacket(),new AbortPacket());
        load(new HelloPacket(),new HelloPacket());

		ALog.d(TAG, "Packet factory m_classes has " + m_packets.size()  + " elements");	

        //
        // Prepare and start the transport reader.
        //
        transportReader.initTasksBeforeStart();
        transportReader.start();		

    }
    
	/**
	 * Gives a buffer to every send packet that still lacks one: 7 bytes for command packets, and
	 * the paced or normal packet size for the rest. The signal afterwards wakes callers waiting in
	 * getSendPacketObjectFromHash.
	 */
	void preAllocateSendBuffers() {
		java.util.Enumeration<Packet> packets = m_sendPackets.elements();
		while(packets.hasMoreElements()){
			Packet p = packets.nextElement();
			if (p.getOutputBuffer()==null){
				if (p.isCmdPkt()){
					p.allocOutputBuffer(7 /*READER_PACKET_SIZE_MIN*/);
				}else{
					if (getPacketConfig().getPacedMode())
						p.allocOutputBuffer(getPacketConfig().getSendPacedPacketSize());
					else
						p.allocOutputBuffer(getPacketConfig().getPacketSize());
				}
			}
		}
		try { 
			ConditionSignalManager.getInstance().notifySignal("AllocateSendBuffers");
		} catch (java.util.NoSuchElementException ex) {
			ALog.e("Apps", "NoSuchElementException: " + ex.getMessage());	
		}
	}
	
    private void load(Packet recvPacket,Packet sendPacket){
    	m_packets.put( new Integer(recvPacket.getType()),recvPacket );
    	m_sendPackets.put( new Integer(sendPacket.getType()),sendPacket );
    }
	
    /**
	 * This method returns the next packet received.
	 * 
	 * @return com.jalmelio.client.samsung2client.transport.Packet
	 * 		The next incoming packet
	 * @throws com.jalmelio.client.samsung2client.transport.TransportException
	 * 		If an error occurs waiting for an incoming packet.
	 */
	public Packet getNextPacket() throws TransportException{
    	Packet p = getProtocol().receivePacket();
    	return p;
	}

	/** 
	 * Constructs a new packet instance to use for sending a HELLO
	 * packet.
	 * 
	 * @return	HelloPacket	 
	 */
	public Packet newHelloPacket(){
		// Unlike the other new*Packet methods, this one returns a fresh instance on each call.
		return newHelloPacketCopy();
	}

	/** 
	 * @return	AcknowledgePacket
	 */
	public Packet newAcknowledgePacket(){
		// Returns the same shared object on every call.
		return (getSendPacketObjectFromHash(PacketType.getAckPacketType()));
	}

	/** 
	 * @return	WaitAcknowledgePacket
	 */
	public Packet newWaitAcknowledgePacket(){
		return (getSendPacketObjectFromHash(PacketType.getWaitAckPacketType()));
	}

	/** 
	 * @return	DisconnectPacket
	 */
	public Packet newDisconnectPacket(){
		return (getSendPacketObjectFromHash(PacketType.getDisconnectPacketType()));
	}

	/** 
	 * @return	AbortPacket
	 */
	public Packet newAbortPacket(){
		return (getSendPacketObjectFromHash(PacketType.getAbortPacketType()));
	}

	/** 
	 * @return	DataPacket
	 */
	public Packet newDataPacket(){
		return (getSendPacketObjectFromHash(PacketType.getDataPacketType()));
	}

	/** 
	 * @return	HelloPacket
	 */
	public Packet newHelloPacketCopy(){
		return new HelloPacket(getPacketConfig().getMinPacketSize());
	}

	/** 
	 * @return	AcknowledgePacket
	 */
	public Packet newAcknowledgePacketCopy(){
		return new AckPacket(7 /*READER_PACKET_SIZE_MIN*/);
	}

	/** 
	 * @return	WaitAcknowledgePacket
	 */
	public Packet newWaitAcknowledgePacketCopy(){
		return new WaitAckPacket(7 /*READER_PACKET_SIZE_MIN*/);
	}

	/** 
	 * @return	DisconnectPacket
	 */
	public Packet newDisconnectPacketCopy(){
		return new DisconnectPacket(7 /*READER_PACKET_SIZE_MIN*/);
	}

	/** 
	 * @return	AbortPacket
	 */
	public Packet newAbortPacketCopy(){
		return new AbortPacket(7 /*READER_PACKET_SIZE_MIN*/);
	}

	/** 
	 * @return	DataPacket
	 */
	public Packet newDataPacketCopy(){
		// Sized from getPacketSize even in paced mode.
		return new DataPacket(getPacketConfig().getPacketSize());
	}

	/**
	 * Reinitializes the packet protocol.
	 * 
	 * @throws com.jalmelio.client.samsung2client.transport.TransportException
	 */
	public void reinitPacket()  throws TransportException {
		getProtocol().reinit();
	}


    /** 
	* Send a packet.
	* @param p the packet to send
	* @exception TransportException is thrown if an error occurs sending the
	*        packet.
	*/
	public void sendPacket(Packet p) throws TransportException{
		try{
			getProtocol().sendPacket(p);
		}
		catch (PacketBufferFullException e){
			ALog.e(TAG, "PacketHandler.sendPacket exception ");
			throw new TransportException(e.getMessage());
		}
	}
	
	/** 
	 * Returns the receive packet instance registered for the given packet type.
	 * @return the packet instance, or null if none is registered
	 */
	public Packet getRecvPacketObjectFromHash(int packetType){
		Packet p = m_packets.get( new Integer(packetType));
		return p;
	}
	
	/**
	 * packetType must be registered, or this throws NullPointerException. A packet without a
	 * buffer waits up to 3000 ms for the allocation signal, unless isLocked reports it. After a
	 * timeout the packet may still lack a buffer.
	 */
	public Packet getSendPacketObjectFromHash(int packetType){
		Packet p = m_sendPackets.get( new Integer(packetType));
		if ( p.getOutputBuffer() == null ) {
			// Wait for the send buffers to be allocated.
			ConditionSignalManager csm = ConditionSignalManager.getInstance();
			csm.register("AllocateSendBuffers");
	        try { 
	        	if (!csm.isLocked("AllocateSendBuffers")) {
	        		csm.waitForSignal("AllocateSendBuffers",3000L);
	        		p = m_sendPackets.get( new Integer(packetType));
	        	}
	        } catch (java.util.NoSuchElementException ex) {
	        	ALog.e( TAG, "Exception: ", ex);	
	        } catch (InterruptedException ex) {
	        	ALog.e( TAG, "Exception: ", ex);	
			}
		}
		return p;
	}

}
