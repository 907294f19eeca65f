/*
 * TCP transport configuration that also carries the farm ID and relay-server prefix, which
 * HttpTranReader copies into HttpRelayServer.
 */
package com.jalmelio.client.samsung2client.transport;

import java.io.IOException;

public class HttpTransportConfig
        extends TcpTransportConfig {
    private String m_FarmId = "";
    private String m_RSPrefix = "";

    public HttpTransportConfig(String farmid, String rsprefix) throws IOException {
        m_FarmId = farmid;
        m_RSPrefix = rsprefix;
    }

    public String FarmId() {
        return m_FarmId;
    }

    public String RSPrefix() {
        return m_RSPrefix;
    }

    /**
     * Loads the base configuration only while the base flag m_loaded is false, so repeated calls
     * do nothing.
     */
    public void loadConfig()
            throws IOException {
        if (!m_loaded) {
            super.loadConfig();
        }
    }
}
