// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

import java.util.UUID;

/**
 * Stub account settings passed to addEmailAccount and removeEmailAccount. All members throw
 * RuntimeException.
 */
public class EasConfig {
    public EasConfig() { throw new RuntimeException("stub"); }
    public void setEmailAddress(String aEmailAddress) { throw new RuntimeException("stub"); }
    public void setConfigurationId(UUID aConfigurationId) { throw new RuntimeException("stub"); }
    public void setUserName(String aUserName) { throw new RuntimeException("stub"); }
    public void setPassword(String aPassword) { throw new RuntimeException("stub"); }
    /**
     * The SSL flag is a boxed Boolean, so null is a possible value distinct from false.
     */
    public void setIsSsl(Boolean aIsSsl) { throw new RuntimeException("stub"); }
    public void setHostServer(String aHostServer) { throw new RuntimeException("stub"); }
    public String getEmailAddress() { throw new RuntimeException("stub"); }
    public UUID getConfigurationId() { throw new RuntimeException("stub"); }
    public String getUserName() { throw new RuntimeException("stub"); }
    public String getPassword() { throw new RuntimeException("stub"); }
    public Boolean getIsSsl() { throw new RuntimeException("stub"); }
    public String getHostServer() { throw new RuntimeException("stub"); }
}
