package com.jalmelio.client.samsung2client.transport;

/**
 * Base public class for handling packet stuff.
 */
public abstract class PacketHandler {

	/** Protocol control parameters */
	private boolean m_clientInitiated;
	
	/** Protocol itself, protocol created when the packetHandler is created. */
	private SlidingWindowProtocol m_protocol;

	/**
	 * m_protocol stays null until setProtocol runs. Every accessor except close dereferences it.
	 */
	PacketHandler()
	{
		// The default is true, so getClientInitiated reports true until set otherwise.
		m_clientInitiated = true;
		m_protocol = null;
	}
	public PacketConfig getPacketConfig() { return m_protocol.getPacketConfig(); }

	protected void setPacketConfig(PacketConfig packetConfig) {	m_protocol.setPacketConfig(packetConfig); 	}

	public TransportConfig getTransportConfig() { return m_protocol.getTransportConfig(); }

	protected void setProtocol( SlidingWindowProtocol protocol )
	{
		m_protocol = protocol;
	}

	public final void setClientInitiated(boolean t) {
		m_clientInitiated = t;
	}

	public final boolean getClientInitiated() {
		return m_clientInitiated;
	}

	/**
	 * This returns the protocol's remaining send window and needs a protocol to be set.
	 */
	public int getSendWindow() { return m_protocol.sendWindowLeft(); }

	/**
	 * Close out the connection.
	 */
	public void close()
	{
		// This does nothing when no protocol has been set.
		if(m_protocol != null)
			m_protocol.close();
	}

	/**
	 * @return Returns the sliding window protocol for this packet handler.
	 */
	protected SlidingWindowProtocol getProtocol(){
		return m_protocol;
	}

	/*
	 * reinitialize the protocol, prepared for a new transaction.
	 */
	public abstract void reinitPacket() throws TransportException;

	/** Recipe for creating packets. */
	public abstract Packet newDataPacket()					;
	public abstract Packet newHelloPacket()					;
	public abstract Packet newWaitAcknowledgePacket()		;
	public abstract Packet newAcknowledgePacket()			;
	public abstract Packet newAbortPacket()					;
	public abstract Packet newDisconnectPacket()			;

	/** Create a new packet object and clone the protocol */
	public abstract Packet newDataPacketCopy()					;
	public abstract Packet newHelloPacketCopy()					;
	public abstract Packet newWaitAcknowledgePacketCopy()		;
	public abstract Packet newAcknowledgePacketCopy()			;
	public abstract Packet newAbortPacketCopy()					;
	public abstract Packet newDisconnectPacketCopy()			;

	/** Retrive a packet object from the sendQ given the seq number */
	public abstract Packet getSendPacketObjectFromHash(int seqid) 	;

	/** Retrive a packet object from the recvQ given the seq number */
	public abstract Packet getRecvPacketObjectFromHash(int seqid)	;

	/*
	 * Get the next packet (removes it readyQ in the protocol. Will be W_ACK,
	 * ACK, or DATA.
	 */
	public abstract Packet getNextPacket() throws TransportException;

	/* Preallocate all send buffers */
	abstract void preAllocateSendBuffers()	;

	/** Send a packet to the transport layer */
	public abstract void sendPacket(Packet pkt) throws TransportException;
}
