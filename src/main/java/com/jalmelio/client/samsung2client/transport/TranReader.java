/*
 * Background thread that fills a shared read buffer from a transport. Subclasses supply
 * initialize, readBuffer and deinitialize; run initializes once, then repeatedly reads into the
 * buffer at its tail and commits the bytes through putBuf. Any exception marks the buffer
 * terminated and deinitializes, which is the only way the loop ends. initTasksBeforeStart is to be
 * called before start.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ByteDumper;

public abstract class TranReader extends Thread {

    private static final String TAG = "Transport";

    private TranReadBuffer m_readBuf;

    protected TranReader(TranReadBuffer rb) {
        m_readBuf = rb;
    }

    // this routine should be called before starting the task.
    public abstract void initTasksBeforeStart() throws TransportException,
            TransportCancelException, TransportSSLException;

    /**
     * Reads at most len bytes into b at off and returns the count; a timeout, end of stream or
     * failure is thrown and ends the reader thread.
     */
    abstract int readBuffer(byte[] b, int off, int len)
            throws TransportException, TransportReadTimeoutException,
            TransportEOFException;

    abstract void deinitialize();

    abstract void initialize() throws TransportException;

    public final void run() {

        byte[] readbuf = m_readBuf.getBuf();
        // The first read may fill the whole buffer; afterwards the space left is whatever putBuf
        // returns.
        int spaceleft = m_readBuf.maxSize();

        new ByteDumper(20, true, false);

        try {

            initialize();
            ALog.d(TAG, "Transport Reader Completed initialization ");

            while (true) {
                int offset = m_readBuf.getTail();
                int readlen = readBuffer(readbuf, offset, spaceleft);

                // Commits readlen bytes at the tail; the returned free space caps the next read.
                spaceleft = m_readBuf.putBuf(readlen);
                if (spaceleft <= 0) {
                    // a full buffer waits in putBuf for free space; still none only once terminated
                    spaceleft = m_readBuf.putBuf(0);
                }
                if (spaceleft <= 0) {
                    throw new IllegalStateException("read buffer terminated");
                }
            }

        } catch (Exception e) {
            // Timeouts and end of stream end the thread too; the buffer is flagged terminated
            // before the connection resources are released.
            m_readBuf.setTerminate();
            ALog.e(TAG, "TranReader Exception" + e.getMessage());

            // the reader loop only ends on an exception; release the connection resources
            deinitialize();
            ALog.e(TAG, "TranReader deinitialized");
        }
    }

}
