/*
 * Holds the supported flag that subclasses set and isSupported reports.
 */
package com.jalmelio.client.samsung2client.LG;

public abstract class LGPolicyBase {
    protected boolean bSupported;

    public boolean isSupported() {
        return bSupported;
    }
}
