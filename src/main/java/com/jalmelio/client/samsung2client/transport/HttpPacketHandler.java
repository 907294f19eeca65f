/*
 * Extends the default packet handler for the HTTP transport by writing an outgoing HTTP POST
 * header on the connection before any packet goes out. sendInitialPostRequest and sendPacket share
 * the m_sendPost flag, so whichever runs first writes the header once and later calls skip it;
 * sendPacket then passes every packet to the base handler. The path, farm ID and homing cookie
 * come from HttpRelayServer's static fields, so the relay prefix and cookie appear only after
 * HttpTranReader's setup has filled that state. close releases only the HTTP reader.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.BuildNum;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;
import java.io.OutputStream;

public class HttpPacketHandler
        extends DefaultPacketHandler {
    private static final String TAG = "Transport";

    /**
     * The same reader object passed in as tr, cast so close can reach HttpTranReader.close;
     * construction fails with a cast error if the reader is of another type.
     */
    HttpTranReader m_tranReader = null;

    /**
     * Stays true until the POST header has been written and flushed, so a failed write is tried
     * again on the next call.
     */
    boolean m_sendPost = true;
    /**
     * Holds the last POST header built; it is rebuilt from scratch each time one is written.
     */
    String POSTSTR = "";
    private OutputStream m_oPoststream = null;

    HttpPacketHandler(PacketConfig pc, TransportConfig tc, TransportConnection con, TranReadBuffer trb, TranReader tr)
            throws ClassNotFoundException, IOException {
        super(pc, tc, con, trb, tr);
        m_tranReader = (HttpTranReader) tr;
    }


    public void sendInitialPostRequest()
            throws TransportException {
        try {
            if (m_sendPost) {
                m_oPoststream = getProtocol().outputStream();

                HttpTransportConnection http_con = (HttpTransportConnection) getProtocol().getTransportConnection();
                // Without a relay cookie the prefix is empty, giving /XNet/<connection ID>;
                // otherwise the path is <RS prefix>/<farm ID>/XNet/<connection ID>.
                POSTSTR = "POST " + HttpRelayServer.GetRelayServerPrefix() + "/XNet/" + http_con.getConnectionID() + " HTTP/1.1\r\n";
                POSTSTR += "Host: " + http_con.peerHostAddress() + ":" + http_con.peerHostPort() + "\r\n";
                POSTSTR += "FarmID: " + HttpRelayServer.m_FarmId + "\r\n";
                // The homing cookie header is added only once the relay handshake has stored a
                // non-empty cookie, and the value is written exactly as stored.
                if (HttpRelayServer.m_sRelayCookie.length() > 0) {
                    POSTSTR += "ias-rs-homing-cookie:" + HttpRelayServer.m_sRelayCookie + "\r\n";
                }
                POSTSTR += "IAS-RS-User-Agent: Jalmelio/";
                POSTSTR += BuildNum.CMS_PRODUCT_VERSION;
                POSTSTR += "\r\n";
                POSTSTR += "Connection: Keep-Alive\r\n";
                POSTSTR += "User-Agent: RemoteWare Client\r\n";
                POSTSTR += "Expires: Mon, 18 May 1974 00:00:00 GMT\r\n";
                POSTSTR += "Pragma: no-cache\r\n";
                POSTSTR += "Accept: */*\r\n";
                POSTSTR += "Content-type: application/octet-stream\r\n";
                // The body length is declared as a fixed large value, and nothing after the blank
                // line is written here.
                POSTSTR += "Content-length: 999999999\r\n\r\n";

                m_oPoststream.write(POSTSTR.getBytes());
                m_oPoststream.flush();
                m_sendPost = false;
                ALog.d("Transport", ("m_sendPost: true\n" + POSTSTR));
            } else {
                ALog.d("Transport", "m_sendPost: false");
            }
        } catch (Exception exc) {
            throw new TransportException(exc.getMessage());
        }
    }

    public void sendPacket(Packet packet)
            throws TransportException {
        try {
            // Builds the same header as sendInitialPostRequest; if that method already ran, this
            // branch only logs and the packet is sent directly.
            if (m_sendPost) {
                m_oPoststream = getProtocol().outputStream();

                HttpTransportConnection http_con = (HttpTransportConnection) getProtocol().getTransportConnection();
                POSTSTR = "POST " + HttpRelayServer.GetRelayServerPrefix() + "/XNet/" + http_con.getConnectionID() + " HTTP/1.1\r\n";
                POSTSTR += "Host: " + http_con.peerHostAddress() + ":" + http_con.peerHostPort() + "\r\n";
                POSTSTR += "FarmID: " + HttpRelayServer.m_FarmId + "\r\n";
                if (HttpRelayServer.m_sRelayCookie.length() > 0) {
                    POSTSTR += "ias-rs-homing-cookie:" + HttpRelayServer.m_sRelayCookie + "\r\n";
                }
                POSTSTR += "IAS-RS-User-Agent: Jalmelio/";
                POSTSTR += BuildNum.CMS_PRODUCT_VERSION;
                POSTSTR += "\r\n";
                POSTSTR += "Connection: Keep-Alive\r\n";
                POSTSTR += "User-Agent: RemoteWare Client\r\n";
                POSTSTR += "Expires: Mon, 18 May 1974 00:00:00 GMT\r\n";
                POSTSTR += "Pragma: no-cache\r\n";
                POSTSTR += "Accept: */*\r\n";
                POSTSTR += "Content-type: application/octet-stream\r\n";
                POSTSTR += "Content-length: 999999999\r\n\r\n";

                m_oPoststream.write(POSTSTR.getBytes());
                m_oPoststream.flush();
                m_sendPost = false;
                ALog.d("HttpPacketHandler.sendPacket", ("m_sendPost: true\n" + POSTSTR));
            } else {
                ALog.d("HttpPacketHandler.sendPacket", "m_sendPost: false");
            }
        } catch (Exception exc) {
            throw new TransportException(exc.getMessage());
        }
        // Runs whether or not a header was just written, so every packet reaches the base handler.
        super.sendPacket(packet);
    }

    /**
     * The field is nulled after closing, so repeated calls do nothing.
     */
    public void close() {
        if (m_tranReader != null) {
            m_tranReader.close();
        }
        m_tranReader = null;
    }
}
