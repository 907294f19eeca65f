// Stand-in for Samsung's device-side PlatformChecker (com.sec.android.tool.pcheck), which exists only on Samsung phones.
package com.sec.android.tool.pcheck;

import android.os.Build;

/**
 * Tells which platform key the firmware is signed with: 65 and 66 are the two release keys, any
 * other value an engineering key. This stand-in is a phone with engineering-signed firmware; on a
 * phone of another maker the class is missing.
 */
public class PlatformChecker {
    private static final int ENGINEERING_KEY = 0;

    public static int getType() {
        if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
            throw new NoClassDefFoundError("com/sec/android/tool/pcheck/PlatformChecker");
        // Always returns 0, an engineering key, whatever key the firmware is really signed with,
        // which the device's own class reports.
        return ENGINEERING_KEY;
    }
}
