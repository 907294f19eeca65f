// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

import java.util.UUID;

/**
 * An Exchange (EAS) account, given to addEmailAccount and removeEmailAccount. Plain holder: what
 * is set reads back.
 */
public class EasConfig {
    private String mEmailAddress;
    private UUID mConfigurationId;
    private String mUserName;
    private String mPassword;
    private Boolean mIsSsl;
    private String mHostServer;

    public EasConfig() { }
    public void setEmailAddress(String aEmailAddress) { mEmailAddress = aEmailAddress; }
    public void setConfigurationId(UUID aConfigurationId) { mConfigurationId = aConfigurationId; }
    public void setUserName(String aUserName) { mUserName = aUserName; }
    public void setPassword(String aPassword) { mPassword = aPassword; }
    /**
     * The SSL flag is a boxed Boolean, so null is a possible value distinct from false.
     */
    public void setIsSsl(Boolean aIsSsl) { mIsSsl = aIsSsl; }
    public void setHostServer(String aHostServer) { mHostServer = aHostServer; }
    public String getEmailAddress() { return mEmailAddress; }
    public UUID getConfigurationId() { return mConfigurationId; }
    public String getUserName() { return mUserName; }
    public String getPassword() { return mPassword; }
    public Boolean getIsSsl() { return mIsSsl; }
    public String getHostServer() { return mHostServer; }
}
