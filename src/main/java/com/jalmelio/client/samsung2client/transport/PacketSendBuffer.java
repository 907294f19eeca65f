/*
 * Holds one outgoing packet's sequence number, a recorded size, and a reusable byte stream with a
 * little-endian writer wrapped around it. setBufLen decides whether the stream is reused or
 * replaced, and the stream accessors and resetAndGetLeoStream depend on it having run at least
 * once, because m_buf and m_leobuf start out null.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

class PacketSendBuffer {

    private static final String TAG = "Transport";
    private byte  m_bufseqn = 0;
    private int m_bufsize = 0;
    private TransportByteArrayOutputStream m_buf = null;
    private LittleEndianOutputStream m_leobuf = null;
    /**
     * Capacity the current stream was allocated with, kept apart from m_bufsize, which callers set
     * through setSize.
     */
    private int m_size = 0;

    PacketSendBuffer() {}

    final byte getSeq() {
        return m_bufseqn;
    }

    final void setSeq(byte seq) {
        m_bufseqn = seq;
    }

    final int getSize() {
        return m_bufsize;
    }

    final void setSize(int size) {
        m_bufsize = size;
    }

    final byte[] getBuf() {
        return m_buf.getInternalBuffer();
    }

    final TransportByteArrayOutputStream getStream() {
        return m_buf;
    }

    final LittleEndianOutputStream resetAndGetLeoStream() {
        m_buf.reset();
        return m_leobuf;
    }

    final int getBufLen() {
        return m_buf.size();
    }

    void setBufLen(int size) {
       
        // Reuse when the request fits the last allocation: with 512 allocated, a request for 300
        // only resets the stream, while a request for 600 allocates a new 600-byte stream.
        if (m_buf != null && size <= m_size) {
            // reset the buffer
            m_buf.reset();
        }
        else {
            // allocate a new buffer
            if (m_buf != null) {
                ALog.d(TAG,
                        "TransportSendBuffer: Doing a buffer reallocation from len = "
                                + m_buf.size() + " to " + size);
            }
            m_buf = new TransportByteArrayOutputStream(size);
            // The writer wraps a specific stream, so it must be rebuilt whenever m_buf is replaced
            // or it would keep writing into the old one.
            m_leobuf = new LittleEndianOutputStream(m_buf);
            m_size = size;
        }
    }
}
