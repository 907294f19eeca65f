package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;

/**
 * <code>Packet</code> is the common packet object used by all packet object implementations.
 */
public abstract class Packet implements Cloneable {

	private static final String TAG = "Transport";

	// These are byte arrays, not streams. Need a way to read from them as
	// streams, perhaps.
	private TransportByteArrayOutputStream m_out;
	private ByteArrayInputStream m_in;

	/**
	 * This is built once, on the first setInputStream, over that stream. Later setInputStream or
	 * setInputBuffer calls do not rebind it, while getSafeInputStream wraps the current m_in.
	 */
	private LittleEndianInputStream m_lein;
	private LittleEndianOutputStream m_leout;

	/**
	 * Represents the packet type.
	 */

	private static PacketType m_packetType = null;

	/**
	 * Allow derived classes access to the output buffer, so that subclass may re-use the output
	 * buffer.
	 * 
	 * @param initialOutSize
	 *            size of the packet.
	 */
	protected void allocOutputBuffer(int initialOutSize) {
		// The buffer is allocated only once. Later calls keep the existing buffer and ignore the
		// new size.
		if (m_out == null) {
			m_out = new TransportByteArrayOutputStream(initialOutSize);
			m_leout = new LittleEndianOutputStream(m_out);
		}
	}

	/**
	 * Create a packet without buffers.
	 */
	protected Packet() {
		m_out = null;
		m_in = null;
	}

	/**
	 * Create a packet with a particular packet type.
	 * 
	 * @param packetType
	 *            initialize the packet type, can only be set once
	 */
	protected Packet(PacketType packetType) {
		// m_packetType is static, so the first typed Packet sets it for every Packet instance.
		// Types passed to later constructors are ignored.
		if (m_packetType == null) {
			m_packetType = packetType;
		}

		if (m_out == null) {
			m_out = new TransportByteArrayOutputStream();
			m_leout = new LittleEndianOutputStream(m_out);
		}
		m_in = null;

	}

	/**
	 * Create a packet with a given size.
	 * 
	 * @param initialOutSize
	 */
	protected Packet(int initialOutSize) {
		allocOutputBuffer(initialOutSize);
		m_in = null;
	}

	/**
	 * read the packet data into a data input stream.
	 * 
	 * @throws Exception
	 */
	public DataInput getInputStream() throws Exception {
		// This throws NullPointerException rather than returning null when no input buffer exists.
		if (m_in == null) {
			String err1 = "Packet.getInputStream: " + StringRes.load("PACKET_ACCESS_NOINPUT_STREAM");
			ALog.e(TAG, err1);
			throw new NullPointerException(err1);
		}

		// Do not allocate a new one, use the one originally allocated for this
		// packet.
		return m_lein;
	}

	/**
	 * get the data output stream
	 * 
	 * @throws Exception
	 */
	public DataOutput getOutputStream() throws Exception {
		// Each successful call resets the buffer and discards earlier writes. getSafeOutputStream
		// appends instead.
		if (m_out == null) {
			String err1 = "Packet.getOutputStream: " + StringRes.load("PACKET_ACCESS_NOOUTPUT_STREAM");
			ALog.e(TAG, err1);
			throw new NullPointerException(err1);
		}

		// only reset the data when we will write to output stream.
		m_out.reset();

		// Do not allocate a new one, use the one originally allocated for this
		// packet.
		return m_leout;
	}

	/**
	 * read the packet data into a new data input stream.
	 * 
	 * @throws Exception
	 */
	public DataInput getSafeInputStream() throws Exception {
		if (m_in == null) {
			String err1 = "Packet.getInputStream: " + StringRes.load("PACKET_ACCESS_NOINPUT_STREAM");
			ALog.e(TAG, err1);
			throw new NullPointerException(err1);
		}
		// The new reader shares m_in's read position with any other reader of that stream.
		return new LittleEndianInputStream(m_in);
	}

	/**
	 * get a new data output stream
	 * 
	 * @throws Exception
	 */
	public DataOutput getSafeOutputStream() throws Exception {
		if (m_out == null) {
			String err1 = "Packet.getOutputStream: " + StringRes.load("PACKET_ACCESS_NOOUTPUT_STREAM");
			ALog.e(TAG, err1);
			throw new NullPointerException(err1);
		}

		// There is no reset here, so writes append to what m_out already holds.
		return new LittleEndianOutputStream(m_out);
	}

	/**
	 * Packet constructor, with a specified packet buffer.
	 * 
	 * @param buffer
	 *            The packet buffer
	 */
	protected Packet(byte[] buffer) {
		// m_lein stays null, so getInputStream returns null until setInputStream is called.
		m_out = new TransportByteArrayOutputStream();
		m_in = new ByteArrayInputStream(buffer);
		// lein is not allocated here.
	}

	protected void setInputBuffer(byte[] buffer) {
		// Only m_in is replaced. m_lein keeps its old stream.
		m_in = new ByteArrayInputStream(buffer);
	}

	void setInputStream(ByteArrayInputStream in) {
		m_in = in;
		if (m_lein == null) {
			m_lein = new LittleEndianInputStream(m_in);
		}
	}

	public ByteArrayOutputStream getOutputBuffer() {
		return m_out;
	}

	public PacketType getPacketType() {
		return m_packetType;
	}

	/** The packet's command header object */
	private PacketCommandHeader m_packetCommand = null;

	/** The packet's data header object */
	private PacketDataHeader m_packetDataHeader = null;

	/** The packet's trailer object */
	private PacketTrailer m_packetTrailer = new PacketTrailer();

	void setCommandHeader(PacketCommandHeader packetCommand) {
		m_packetCommand = packetCommand;
	}

	void setDataHeader(PacketDataHeader packetHeader) {
		m_packetDataHeader = packetHeader;
	}

	PacketCommandHeader getCommandHeader() {
		return m_packetCommand;
	}

	PacketDataHeader getDataHeader() {
		// Command packets get a NullPointerException even if a data header object was set.
		if (isDataPkt() == false) {
			String err1 = "Packet.getDataHeader: " + StringRes.load("PACKET_ACCESS_NOTDATA_OBJECT");
			ALog.e(TAG, err1);
			throw new NullPointerException(err1);
		}

		return m_packetDataHeader;
	}

	PacketTrailer getTrailer() {
		return m_packetTrailer;
	}

	public abstract byte getType();

	public abstract boolean isCmdPkt();

	public abstract boolean isDataPkt();

	/**
	 * Get xnsize of this packet. Only usable on DataPacket objects.
	 * 
	 * @throws IllegalArgumentException
	 *             if called on command packets
	 */
	public int getDataLength() {
		// setDataHeader must have run first, or the call below fails with NullPointerException.
		if (isDataPkt() == false) {
			String err1 = "Packet.getDataLength: " + StringRes.load("PACKET_ACESSS_NODATA_OBJECT");
			ALog.e(TAG, err1);
			throw new IllegalArgumentException(err1);
		}

		return this.m_packetDataHeader.getXnsize();
	}

}
