/*
 * Holds relay-server state shared by the HTTP transport in static fields and performs the relay
 * handshake. SendRelayGetRequest writes a GET for the relay path, reads the response header byte
 * by byte, and on finding an IAS-RS-Set-Cookie header stores the cookie and marks the relay as
 * working. GetRelayServerPrefix then yields the RS prefix and farm ID used in later request paths,
 * or an empty string while the relay has failed or has not been tried. HttpTranReader sets the
 * farm ID, prefix and cookie before the handshake runs.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.BuildNum;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;

import java.io.InputStream;
import java.io.OutputStream;

class HttpRelayServer {
    private static final String TAG = "Transport";

    public static final String IAS_RS_SET_COOKIE = "IAS-RS-Set-Cookie";
    public static final String IAS_RS_HOMING_COOKIE = "ias-rs-homing-cookie:";

    //static values
    public static String m_RSPrefix = "";
    public static String m_FarmId = "";
    /**
     * Empty until a relay response carries a cookie; the other classes add the homing-cookie
     * header only when this is non-empty.
     */
    public static String m_sRelayCookie = "";
    public static boolean m_fNeedRelayCookie = true;
    /**
     * Starts true so the prefix is empty before any handshake; only a parsed cookie clears it.
     */
    private static boolean m_fRelayFailed = true;

    private HttpRelayServer() {
    }

    public static String GetRelayServerPrefix() {
        if (m_fRelayFailed) {
            return "";
        } else {
            return (m_RSPrefix + "/" + m_FarmId);
        }
    }

    public static void SendRelayGetRequest(HttpTransportConnection con)
            throws TransportException, TransportCancelException {
        try {
            // The relay path is always <RS prefix>/<farm ID>/Relay/<connection ID>, whatever the
            // state of m_fRelayFailed.
            String uri = "GET " + m_RSPrefix + "/" + m_FarmId + "/Relay/" + con.getConnectionID() + " HTTP/1.1\r\n";
            uri += "Accept: */*\r\n";
            uri += "Connection: Keep-Alive\r\n";
            uri += "User-Agent: RemoteWare Client\r\n";
            uri += "IAS-RS-User-Agent: Jalmelio/";
            uri += BuildNum.CMS_PRODUCT_VERSION + "\r\n";
            uri += "Expires: Mon, 18 May 1974 00:00:00 GMT\r\n";
            uri += "Host: " + con.peerHostAddress() + "\r\n";
            uri += "Pragma: no-cache\r\n";
            uri += "FarmID: " + m_FarmId + "\r\n\r\n";

            ALog.d("Transport", uri);

            OutputStream ostream = con.outputStream();
            ostream.write(uri.getBytes());
            ostream.flush();
            // Reset before reading, so a response without the cookie header leaves the prefix
            // empty even after an earlier successful handshake.
            m_fRelayFailed = true;
            boolean gotresponse = false;
            StringBuffer sb = new StringBuffer();
            while (!gotresponse) {
                int b = -1;
                InputStream istream = con.inputStream();
                int readcount = 0;
                do {
                    // Each single-byte read gets a short timeout that is removed again afterwards;
                    // a timeout or read error leaves b at -1.
                    con.setReadTimeout(1000);
                    b = -1;
                    try {
                        b = istream.read();
                    } catch (Exception e) {
                    }
                    con.setReadTimeout(0);
                    // A failed read after the connection's abort flag was set ends the handshake
                    // as a cancel instead of retrying.
                    if (b < 0 && con.abortFlag())
                        throw new TransportCancelException();
                    if (b < 0) {
                        // readcount is reset for each byte, so the limit counts consecutive failed
                        // reads: the 12501st miss in a row raises the connect error.
                        readcount++;
                        if (readcount > 12500) {
                            // give up after too many failed reads
                            String err1 = StringRes.load("TCPTRAN_CONNECT_ERROR");
                            ALog.e("Transport", err1);
                            throw new TransportException(err1);
                        }
                    }
                }
                while (b < 0);
                sb.append((char) b);
                String s = new String(sb);
                // The header is complete at the first blank line, and the whole text, including
                // the status line, is then searched.
                if (s.indexOf("\r\n\r\n") > 0) {
                    gotresponse = true;
                    int idx = s.toLowerCase().indexOf(IAS_RS_SET_COOKIE.toLowerCase());
                    if (idx > 0)
                        idx = s.indexOf(':', idx);
                    if (idx > 0) {
                        // The cookie is everything after the colon up to the line end, so
                        // 'IAS-RS-Set-Cookie: ab12' stores ' ab12' with its leading space.
                        m_sRelayCookie = s.substring(idx + 1, s.indexOf("\r\n", idx + 1));
                        m_fNeedRelayCookie = false;
                        m_fRelayFailed = false;
                    }
                    ALog.d("Transport", " Response: " + s);
                    ALog.d("Transport", " RelayCookie: '" + m_sRelayCookie + "'");
                    ALog.d("Transport", " NeedCookie: " + m_fNeedRelayCookie);
                    ALog.d("Transport", " RelayFailed: " + m_fRelayFailed);
                }
            }
        } catch (TransportCancelException ex) {
            throw new TransportCancelException();
        } catch (Exception e) {
            throw new TransportException();
        }
    }
}
