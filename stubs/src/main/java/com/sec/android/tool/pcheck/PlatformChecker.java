// Stand-in for Samsung's device-side PlatformChecker (com.sec.android.tool.pcheck), which exists only on Samsung phones.
package com.sec.android.tool.pcheck;

import android.os.Build;

/**
 * Tells which platform key the firmware is signed with: 65 and 66 are the two release keys, any
 * other value an engineering key. A run sets the device's key type with setType, as the firmware
 * would; on a phone of another maker the class is missing.
 */
public class PlatformChecker {
    private static int sType;

    public static int getType() {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
            throw new NoClassDefFoundError("com/sec/android/tool/pcheck/PlatformChecker");
        return sType;
    }

    public static void setType(int type) {
        sType = type;
    }
}
