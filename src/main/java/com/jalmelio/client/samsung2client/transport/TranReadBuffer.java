package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;

import java.io.IOException;

/**
 * Circular byte buffer between the reader thread (putBuf) and a consumer (getBuf); head is the
 * next byte to read, tail the next byte to write, size the bytes held.
 */
class TranReadBuffer {

    private static final String TAG = "Transport";
    // the maximum size of the buffer
    private int m_maxsize;
    // head and tail
    private int m_head, m_tail;
    // used size
    private int m_size;

    private boolean m_loaded = false;

    // terminate all operations on the buffer
    private boolean m_terminate = false;

    // the minimum size for the empty space required for a read
    private int m_minEmptySpace;

    private byte[] m_buf;

    TranReadBuffer(int size) throws IOException {
        m_maxsize = size;
        // allocate the memory
        m_buf = new byte[m_maxsize];
        // initialize the buffer circular pointers
        reset();
        // load the default size
        if (!m_loaded) {
            m_minEmptySpace = 0;
            // A configured value of zero falls back to 8192 bytes.
            m_minEmptySpace = ClientProperties.get("transport_read_emptybufsize", 8192);
            if (m_minEmptySpace == 0) {
                m_minEmptySpace = 8192;
            }
            m_loaded = true;
        }
    }

    final int maxSize() {
        return m_maxsize;
    }

    final int spaceLeft() {
        return m_maxsize - m_size;
    }

    // return the maximum continuous empty space
    final int readSpaceLeft() {
        // Contiguous free bytes at the tail. With 100 bytes, head 30 and tail 80 this is 20; with
        // head 80 and tail 30 it is 49.
        if (m_size >= m_maxsize) {
            return 0;
        }
        return m_tail >= m_head ? m_maxsize - m_tail : m_head - m_tail - 1;
    }

    final byte[] getBuf() {
        return m_buf;
    }

    final int getTail() {
        return m_tail;
    }

    /**
     * Wakes both waiters; afterwards putBuf returns 0 and getBuf throws. reset does not clear the
     * flag.
     */
    final synchronized void setTerminate() {
        m_terminate = true;
        notifyAll();
    }

    // only one thread can call this method at the same time
    final synchronized int putBuf(int plen) {
        // wait till there is at least plen bytes of free space
        int s = spaceLeft();
        // Waits until plen fits and at least the minimum empty space is free.
        while (!m_terminate && (plen > s || s < m_minEmptySpace)) {
            ALog.d(TAG, "TranReadBuffer.putBuf:waiting for empty space " + plen + "bytes");
            try {
                // we'll be waiting till something interesting happened
                wait();
            }
            catch (InterruptedException e) {
                ALog.e(TAG, "TranReadBuffer.putBuf: we have been woken up. Checking empty space");
            }
            s = spaceLeft();
        }
        if (m_terminate) {
            return 0;
        }
        ALog.d(TAG, "[Pre]TranReadBuffer.putBuf: plen = " + plen + " head = " + m_head + "size = "
                + m_size + "tail =" + m_tail);
        m_size += plen;
        m_tail += plen;
        // Wraps the tail: with 100 bytes, tail 90 and plen 15 it becomes 5.
        if (m_tail >= m_maxsize) {
            m_tail -= m_maxsize;
        }
        ALog.d(TAG, "[Post]TranReadBuffer.putBuf: head(" + m_head + ")" + "   size(" + m_size
                + ")" + "    tail(" + m_tail + ")");
        notifyAll();
        return readSpaceLeft();
    }

    // only one thread should call this method at a time
    final synchronized void getBuf(byte[] rbuf, int offset, int rlen) throws TransportException {
        ALog.d(TAG, "[Pre]TranReadBuffer.getBuf: rlen = " + rlen + " head = " + m_head + "size = "
                + m_size + "tail =" + m_tail);
        long startTime = 0;
        long elapsedTime = 0;
        long maxWaitTime = 1000l * 60 * 20;
        // wait till there are at least rlen bytes to read
        while (!m_terminate && rlen > m_size) {
            ALog.d(TAG, "TranReadBuffer.getBuf:waiting for space " + rlen + "bytes");
            int previousLen = rlen;
            try {
                // we'll be waiting till something interesting happened
                startTime = System.currentTimeMillis();
                wait(200 * 1000);
                elapsedTime += System.currentTimeMillis() - startTime;
                if (elapsedTime >= maxWaitTime) {
                    if (previousLen > rlen) {
                        ALog.d(TAG,
                                "TranReadBuffer.getBuf: waiting for space and we need more time. previousLen="
                                        + previousLen + " rlen=" + rlen);
                    }
                    else {
                        throw new Exception("Timeout waiting for idle object");
                    }
                }
            }
            catch (InterruptedException e) {
                ALog.e(TAG, "TranReadBuffer.getBuf: we have been woken up");
            }
            catch (Exception e) {
                ALog.d(TAG, "TranReadBuffer: previouslen(" + previousLen + ")" + "  rlen(" + rlen
                        + ")" + "  startTime(" + startTime + ")" + "  elapsedTime(" + elapsedTime
                        + ")" + "  maxWaitTime(" + maxWaitTime + ")");
                ALog.e(TAG, e.getMessage());
                setTerminate();
            }
        }
        if (m_terminate) {
            String er1 = "TranReadBuffer.getBuf: " + StringRes.load("TRANREADER_TERMINATE");
            ALog.e(TAG, er1);
            throw new TransportException(er1, false);
        }
        // this is the linear space to copy
        int bLinear = Math.min(rlen, m_maxsize - m_head);
        System.arraycopy(m_buf, m_head, rbuf, offset, bLinear);
        ALog.d(TAG, "Copying linear portion " + bLinear + " bytes");
        if (rlen > bLinear) {
            // we need to copy a wrapped portion
            System.arraycopy(m_buf, 0, rbuf, offset + bLinear, rlen - bLinear);
            ALog.d(TAG, "Copying wrapped portion " + (rlen - bLinear) + " bytes");
        }
        // update pointers
        m_size -= rlen;
        m_head += rlen;
        if (m_head >= m_maxsize) {
            m_head -= m_maxsize;
        }
        ALog.d(TAG, "[Post]TranReadBuffer.putBuf: head(" + m_head + ")  " + " size(" + m_size + ")"
                + "    tail(" + m_tail + ")");
        // Wakes a putBuf that is waiting for free space.
        notifyAll();
        return;
    }

    /**
     * Not synchronized; it is called from the constructor before any thread can share the buffer.
     */
    void reset() {
        m_head = 0;
        m_tail = 0;
        m_size = 0;
    }
}
