/*
 * TCP connection that adds an abort flag, checked during the relay handshake, and a connection ID
 * built once from the given long and used in every Relay and XNet request path.
 */
package com.jalmelio.client.samsung2client.transport;

class HttpTransportConnection
        extends TcpTransportConnection {
    private boolean m_abortFlag = false;
    String m_connectionID;

    HttpTransportConnection(TransportConfig tc, long lNow)
            throws ClassNotFoundException {
        super(tc);
        // The long is written in base 4, right-padded with zeros to 16 digits, then split 8-4-4
        // with a fixed tail: 5 gives '11', padded to '1100000000000000', so the ID is
        // 11000000-0000-0000-1234-123456789ABC.
        String sNow = Long.toString(lNow, 4).toUpperCase();

        String sNowWithZeros =
                "0000000000000000";

        int len = sNowWithZeros.length() - sNow.length();
        if (len > 0)
            sNowWithZeros = sNowWithZeros.substring(0, len);

        sNow = sNow + sNowWithZeros;

        String firstPart = sNow.substring(0, 8);
        String secondPart = sNow.substring(8, 12);
        String thirdPart = sNow.substring(12, 16);

        StringBuffer strConnectionID = new StringBuffer(firstPart + "-" + secondPart + "-" + thirdPart + "-1234-123456789ABC");
        m_connectionID = strConnectionID.toString();
    }

    public String getConnectionID() {
        return m_connectionID;
    }


    public boolean abortFlag() {
        return m_abortFlag;
    }

    public void setAbortFlag(boolean abortFlag) {
        m_abortFlag = abortFlag;
    }

}
