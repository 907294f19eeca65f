/*
 * Holds permission names as string constants, grouped in the nested permission class so callers
 * write Manifest.permission.NAME instead of repeating the literal. The first two names lie outside
 * this app's package, and every other name begins with the app's package prefix.
 */
package com.jalmelio.client.samsung2client;

public final class Manifest {
    /**
     * The nesting mirrors the layout of Android's own Manifest.permission class.
     */
    public static final class permission {
        public static final String MDM_ACCESS="com.Android.SamsungMMEP.MDM_ACCESS";
        public static final String REPORT_ADMIN="com.Android.SamsungMMEP.permission.REPORT_ADMIN";
		public static final String C2D_MESSAGE = "com.jalmelio.client.samsung2client.permission.C2D_MESSAGE";    	

		public static final String JALMELIO_MOTOWIPE = "com.jalmelio.client.samsung2client.permission.JALMELIO_MOTOWIPE";
		public static final String JALMELIO_LG = "com.jalmelio.client.samsung2client.permission.JALMELIO_LG";
		public static final String JALMELIO_ONBOOT = "com.jalmelio.client.samsung2client.permission.JALMELIO_ONBOOT";
		public static final String JALMELIO_NETWORKSTATUS = "com.jalmelio.client.samsung2client.permission.JALMELIO_NETWORKSTATUS";
		public static final String JALMELIO_API = "com.jalmelio.client.samsung2client.permission.JALMELIO_API";
		public static final String JALMELIO_PACKAGE = "com.jalmelio.client.samsung2client.permission.JALMELIO_PACKAGE";
		public static final String JALMELIO_TEMRESTARTSERVICE = "com.jalmelio.client.samsung2client.permission.JALMELIO_TEMRESTARTSERVICE";
		public static final String JALMELIO_TEMAFARIAPACKAGE = "com.jalmelio.client.samsung2client.permission.JALMELIO_TEMAFARIAPACKAGE";
    }
}
