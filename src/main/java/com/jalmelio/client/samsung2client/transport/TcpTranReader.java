/*
 * Reads raw bytes from a TCP connection into the caller's array on behalf of the TranReader base.
 * The input stream is fetched from the connection on the first readBuffer call and kept
 * afterwards. readBuffer blocks across socket timeouts and returns the number of bytes read,
 * turning end of stream into TransportEOFException and other failures into TransportException.
 * deinitialize closes the connection and then the stream, ignoring errors.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ByteDumper;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class TcpTranReader extends TranReader {

    private static final String TAG = "Transport";
    protected TransportConnection m_con;
    /**
     * Null until the first readBuffer call fetches it from m_con.
     */
    protected InputStream m_istream;

    @Override
    void initialize() throws TransportException {

    }

    @Override
    public void initTasksBeforeStart() throws TransportException,
            TransportCancelException, TransportSSLException {
    }

    @Override
    void deinitialize() {
        // close the connection
        try {
            m_con.close();
            m_istream.close();
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    int readBuffer(byte[] rbuf, int offset, int size) throws TransportException,
            TransportReadTimeoutException, TransportEOFException {
        // open the stream if needed
        if (m_istream == null) {
            try {
                // Any failure to get the stream, for example from a connection that never opened,
                // is logged and rethrown as TransportException.
                m_istream = m_con.inputStream();
            } catch (Exception e) {
                ALog.e(TAG, "TcpTranReader:readBuffer" + e.getMessage());
                throw new TransportException("TcpTranReader:readBuffer" + e.getMessage());
            }
        }
        while (true) {
            try {
                int rsize;
                // Repeats until read gives a nonzero result, which is either a positive byte count
                // or -1 at end of stream.
                while (true) {
                    ALog.d(TAG, "TcpTranReader.readBuffer: offset = " + offset + " size = " + size);
                    // read() can return zero also
                    rsize = m_istream.read(rbuf, offset, size);
                    if (rsize != 0) {
                        break;
                    }
                    ALog.d(TAG, "TcpTranReader:readBuffer: Got zero bytes from read");
                }
                // Only -1 can reach this branch, because the inner loop never exits on zero.
                if (rsize <= 0) {
                    // this is a real EOF
                    ALog.d(TAG, "TcpTranReader:readBuffer: got return code of -1 ");
                    String er1 = "TcpTranReader:readBuffer: EOFException while read";
                    ALog.e(TAG, er1);
                    throw new TransportEOFException(er1);
                }
                ALog.d(TAG, "TcpTranReader.readBufer: Read " + rsize + "bytes");
                ByteDumper bd = new ByteDumper(16, true, true);
                bd.dump(TAG, rbuf, 0, rsize, "\tTcpTranReader.readBufer Dump:");

                // The count can be smaller than size; callers get whatever one read delivered.
                return rsize;
            }
            catch (InterruptedIOException e) {
                // this happens if a timeout occurs; the read is retried
                String err1 = "TcpTranReader:readBuffer: timed out on read of the header packet" + e;
                ALog.e(TAG, err1);
            }
            catch (EOFException e) {
                String er1 = "TcpTranReader:readBuffer: EOFException " + e;
                ALog.e(TAG, er1);
                throw new TransportEOFException(er1);
            }
            catch (Exception e) {
                String er1 = "TcpTranReader:readBuffer:Exception" + e;
                ALog.e(TAG, er1);
                throw new TransportException(er1);
            }
        }
    }

    /**
     * The read buffer goes to the base class; the stream stays null until the first read.
     */
    public TcpTranReader(TranReadBuffer buffer, TransportConnection connection) {
        super(buffer);
        m_con = connection;
        m_istream = null;
    }

}
