/*
 * Abstract base for a sliding-window packet protocol. It holds the packet config, transport config
 * and connection shared by subclasses, and declares the operations a concrete protocol must
 * supply: sending, buffering and receiving packets, acknowledging and checking sequence numbers,
 * resending, timer checks and resets. inputStream and outputStream go straight to the connection,
 * so a connection must be supplied by the constructor or setTransportConnection before either is
 * called.
 */
package com.jalmelio.client.samsung2client.transport;

import java.io.InputStream;
import java.io.OutputStream;

abstract class SlidingWindowProtocol {

    /**
     * Neither constructor sets this; it stays null until setPacketConfig is called.
     */
    private PacketConfig        m_packetConfig = null;
    private TransportConnection m_connection;
    private TransportConfig     m_transportConfig;

    /**
     * Leaves the connection and transport config null, so the setters must fill them in before the
     * stream accessors are used.
     */
    SlidingWindowProtocol() {
        m_connection = null;
        m_transportConfig = null;
    }

    /**
     * Only stores the two references; nothing here throws the declared exception.
     */
    SlidingWindowProtocol(TransportConfig transportConfig,
                          TransportConnection transportConnection)
            throws ClassNotFoundException {
        m_connection = transportConnection;
        m_transportConfig = transportConfig;
    }

    final void setPacketConfig(PacketConfig packetConfig) {
        m_packetConfig = packetConfig;
    }

    final PacketConfig getPacketConfig() {
        return m_packetConfig;
    }

    final void setTransportConfig(TransportConfig transportConfig) {
        m_transportConfig = transportConfig;
    }

    final TransportConfig getTransportConfig() {
        return m_transportConfig;
    }

    final void setTransportConnection(TransportConnection connection) {
        m_connection = connection;
    }

    final TransportConnection getTransportConnection() {
        return m_connection;
    }

    final InputStream inputStream() throws TransportException {
        return m_connection.inputStream();
    }

    final OutputStream outputStream() throws TransportException {
        return m_connection.outputStream();
    }

    abstract boolean ackPacket(byte seqn);

    abstract boolean checkPacket(byte seqn) throws TransportException;

    abstract void checkPacketTimers(
            long maxAcknowledgeDelay)
            throws PacketSessionTimeoutException,
            PacketRetransmissionTimeoutException;

    abstract void close();

    abstract Packet receivePacket()
            throws PacketSessionTimeoutException,
            PacketRetransmissionTimeoutException,
            PacketBadException,
            TransportException;

    abstract boolean reinit() throws TransportException;

    abstract boolean resendPackets(byte seqn) throws TransportException;

    abstract void resetRecvBuffer();

    abstract void resetSendBuffer();

    abstract void sendAllBuffers() throws TransportException;

    abstract void sendPacket(Packet packet)
            throws PacketBufferFullException, TransportException;

    abstract int sendWindowLeft();

}
