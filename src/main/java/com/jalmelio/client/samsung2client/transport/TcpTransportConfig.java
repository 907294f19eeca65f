/*
 * TCP transport settings: loads the generic parameters, then host, port and the secure flag from
 * Core.getXecInfo(). The constructor loads them immediately, and m_loaded makes any later
 * loadConfig call a no-op.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;

public class TcpTransportConfig extends TransportConfig {

    private static final String TAG = "Transport";
    protected boolean m_secure = false;

    public TcpTransportConfig() throws IOException {
        loadConfig();
    }

    @Override
    public void loadConfig() throws IOException {
        if (!m_loaded) {
            loadGenericParams();
            // IP address

            String vals = Core.getXecInfo().getSrvrIPAddr();
            setHost(vals);

            int val = Core.getXecInfo().getSrvrPort();
            setPort(val);

            // TcpTransportConnection checks this flag to choose between an SSL socket and a plain
            // socket.
            m_secure = Core.getXecInfo().getSecure();

            // Set last, so a failure in any earlier step leaves the config marked unloaded and a
            // later call retries.
            m_loaded = true;

            ALog.d(TAG, "Loaded TcpTransportConfig: host=" + getAddress() + ",sendport=" + getPort()
                    + ",readTimeout=" + getReadTimeout());
        }

    }

    public final boolean getSecure() {
        return m_secure;
    }

}
