/*
 * Base for transport settings: address, port, socket buffer sizes, read timeout and reader buffer
 * size. Subclasses implement loadConfig; loadGenericParams fills the timeout and reader buffer
 * size from client properties, which must be initialized first or an IOException is thrown, and it
 * overwrites values set earlier through setReadTimeout.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.ClientProperties;

import java.io.IOException;

public abstract class TransportConfig implements GlobalTransportConstants {

    protected boolean m_loaded = false;
    protected String m_address = null;
    protected int m_port = 0;
    protected int m_recvBufSize = 0;
    protected int m_sendBufSize = 0;
    protected int m_readTimeout = 0;
    protected int m_readerBufSize = 0;

    void loadGenericParams() throws IOException
    {
        if (!ClientProperties.Initialized())
            throw new IOException("Client properties are not initialized");

        // Non-positive values fall back to 1000000: a configured 0 or -5 becomes 1000000, while
        // 30000 is kept.
        int val = ClientProperties.get("transport_read_timeout", 1000000);
        if (val > 0)
            m_readTimeout = val;
        else
            m_readTimeout = 1000000;

        // The reader buffer never goes below 65536: a configured 4096 becomes 65536, while 131072
        // is kept.
        val = ClientProperties.get("transport_read_bufsize", 65536);
        if (val >= 65536)
            m_readerBufSize = val;
        else
            m_readerBufSize = 65536;

    }

    public abstract void loadConfig() throws IOException;

    public final void setPort(int port) {
        m_port = port;
    }

    public final void setHost(String host) {
        m_address = host;
    }

    public final int getPort() {
        return m_port;
    }

    public final String getAddress() {
        return m_address;
    }

    public final void setReceiveBufferSize(int size) {
        m_recvBufSize = size;
    }

    public final void setSendBufferSize(int size) {
        m_sendBufSize = size;
    }

    public final void setReadTimeout(int timeout) {
        m_readTimeout = timeout;
    }

    public final int getReaderBufferSize() {
        return m_readerBufSize;
    }

    public final int getReceiveBufferSize() {
        return m_recvBufSize;
    }

    public final int getSendBufferSize() {
        return m_sendBufSize;
    }

    public final int getReadTimeout() {
        return m_readTimeout;
    }


}
