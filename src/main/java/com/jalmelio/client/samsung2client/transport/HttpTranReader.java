/*
 * Extends the TCP reader for the HTTP transport: it opens the downstream HTTP GET and strips the
 * HTTP response header before passing raw bytes on. The constructor copies the farm ID and relay
 * prefix from the connection's HttpTransportConfig into HttpRelayServer's static fields and clears
 * the cookie. initTasksBeforeStart does its work once per reader: it runs the relay handshake when
 * a farm ID is set, reopens the connection and writes the GET. The first readBuffer call then
 * consumes the response header, and later calls read straight through the base reader.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.BuildNum;
import com.jalmelio.client.samsung2client.tools.ALog;

public class HttpTranReader
        extends TcpTranReader {
    private static final String TAG = "Transport";
    /**
     * Set false once the GET is written, so later initTasksBeforeStart calls only log.
     */
    private boolean m_sendGet = true;
    /**
     * False until the response header's blank line has been read; it is shared by all readBuffer
     * calls.
     */
    private boolean m_gotresponse = false;

    public HttpTranReader(TranReadBuffer rb, TransportConnection tc) {
        super(rb, tc);

        HttpTransportConnection htc = (HttpTransportConnection) tc;
        // Requires the connection's config to be an HttpTransportConfig; any other type makes the
        // cast fail.
        HttpTransportConfig htconfig = (HttpTransportConfig) htc.m_transportConfig;

        HttpRelayServer.m_FarmId = htconfig.FarmId();
        HttpRelayServer.m_RSPrefix = htconfig.RSPrefix();
        HttpRelayServer.m_sRelayCookie = "";
        // A relay cookie is requested only for a non-null, non-empty farm ID.
        if ((HttpRelayServer.m_FarmId != null) && (HttpRelayServer.m_FarmId.length() > 0)) {
            HttpRelayServer.m_fNeedRelayCookie = true;
        } else {
            HttpRelayServer.m_fNeedRelayCookie = false;
        }
    }

    public void initTasksBeforeStart()
            throws TransportException, TransportCancelException, TransportSSLException {
        try {
            if (m_sendGet) {
                HttpTransportConnection http_con = (HttpTransportConnection) m_con;
                if (HttpRelayServer.m_fNeedRelayCookie) {
                    boolean bAborted = false;
                    try {
                        HttpRelayServer.SendRelayGetRequest(http_con);
                    } catch (TransportCancelException ex) {
                        // The cancel is recorded instead of rethrown at once, so the connection's
                        // abort flag is cleared before the cancel propagates.
                        bAborted = true;
                    } catch (Exception exc) {
                        throw exc;
                    }

                    if (bAborted) {
                        http_con.setAbortFlag(false);
                        throw new TransportCancelException();
                    }

                    // The connection is closed and reopened after the handshake, so the GET below
                    // goes out on a fresh connection.
                    http_con.close();
                    http_con.reOpen();
                }

                // The path carries the relay prefix only if the handshake stored a cookie;
                // otherwise it is /XNet/<connection ID>, the same ID used by the POST in
                // HttpPacketHandler.
                String sGetStr = ("GET " + HttpRelayServer.GetRelayServerPrefix() + "/XNet/" + http_con.getConnectionID());
                sGetStr += " HTTP/1.1\r\n";
                sGetStr += ("Host: " + http_con.peerHostAddress() + ":" + http_con.peerHostPort() + "\r\n");
                sGetStr += ("FarmID: " + HttpRelayServer.m_FarmId + "\r\n");
                sGetStr += "IAS-RS-User-Agent: Jalmelio/";
                sGetStr += BuildNum.CMS_PRODUCT_VERSION;
                sGetStr += "\r\n";
                if (HttpRelayServer.m_sRelayCookie.length() > 0) {
                    sGetStr += ("ias-rs-homing-cookie:" + HttpRelayServer.m_sRelayCookie + "\r\n");
                }
                sGetStr += "Connection: Keep-Alive\r\n";
                sGetStr += "User-Agent: RemoteWare Client\r\n";
                sGetStr += "Expires: Mon, 18 May 1974 00:00:00 GMT\r\n";
                sGetStr += "Pragma: no-cache\r\n";
                sGetStr += "Accept: */*\r\n\r\n";
                http_con.outputStream().write(sGetStr.getBytes());
                http_con.outputStream().flush();
                m_sendGet = false;
                ALog.d("Transport", ("m_sendGet: true\n" + sGetStr));
            } else {
                ALog.d("Transport", "m_sendGet: false");
            }
        } catch (TransportSSLException e) {
            throw e;
        } catch (TransportCancelException ex) {
            throw new TransportCancelException();
        } catch (Exception e) {
            throw new TransportException();
        }
    }

    /**
     * Returns the number of bytes placed in rbuf. The first call reads the response header one
     * byte at a time up to the first blank line and throws if the stream ends before it. The scan
     * stops on the byte that completes CRLFCRLF, so the header end equals the bytes read: for a
     * 120-byte header, idx 116 plus 4 equals readlen 120. The base reader then fills rbuf from
     * index 0, and its count is returned.
     */
    int readBuffer(byte[] rbuf, int offset, int size) throws TransportException, TransportEOFException {
        int readlen = 0;
        try {
            if (!m_gotresponse) {
                byte[] b = new byte[4096];
                StringBuffer sb = new StringBuffer();
                while (!m_gotresponse) {
                    int readbyte = m_con.inputStream().read();
                    if (readbyte == -1) {
                        throw new TransportException();
                    }
                    readlen++;
                    sb.append((char) readbyte);
                    String s = new String(sb);
                    int idx = s.indexOf("\r\n\r\n");
                    if (idx > 0) {
                        m_gotresponse = true;

                        idx += 4;
                        if (idx == readlen) {
                            readlen = super.readBuffer(rbuf, 0, size);
                        } else {
                            System.arraycopy(b, idx, rbuf, 0, readlen - idx);
                            readlen -= idx;
                        }
                    }
                }
            } else {
                // Once the header is gone, reads go directly to the base reader with the caller's
                // offset.
                readlen = super.readBuffer(rbuf, offset, size);
            }
        } catch (Exception e) {
            ALog.e("Transport", "com.jalmelio.client.transport.HttpTranReader.readBuffer() -> Exception Throw Within TRY block " + e);
            throw new TransportException("TcpTranReader:readBuffer" + e.getMessage());
        }
        return readlen;
    }

    /**
     * Deinitializes the base reader; HttpPacketHandler.close calls this.
     */
    public void close() {
        super.deinitialize();
    }
}
