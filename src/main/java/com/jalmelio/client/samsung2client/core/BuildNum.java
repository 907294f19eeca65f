package com.jalmelio.client.samsung2client.core;

/**
 * Product version information.
 */
public final class BuildNum {

    public static int CMS_GENERATION = 6;
    public static int CMS_VERSION_NUMBER = 60;
    public static int CMS_MAJOR_VERSION = CMS_GENERATION;
    /**
     * Keeps only the last digit of the version number: 60 % 10 gives 0. The major version copies
     * the generation, 6.
     */
    public static int CMS_MINOR_VERSION = CMS_VERSION_NUMBER % 10;
    public static int CMS_RELEASE_NUMBER = 0;

    public static String CMS_PRODUCT_NAME = "Jalmelio";

    public static String CMS_INTERNAL_NAME = "Wildcat";

    public static String CMS_COMPANY_NAME_INC = "Examplesoft Ltd.";

    public static String CMS_PRODUCT_TRADEMARKS = CMS_PRODUCT_NAME;

    public static String CMS_PRODUCT_COPYRIGHT = "Copyright © 2013 " + CMS_COMPANY_NAME_INC;

    public static String CMS_PRODUCT_COPYRIGHT_ABOUTBOX = "Copyright ©" + " 2013 " + CMS_COMPANY_NAME_INC
            + "\nAll Rights Reserved";

    /**
     * The version text here is a literal and is not built from the generation or version fields,
     * so changing those fields leaves it as it is.
     */
    public static String CMS_PRODUCT_COMMENTS = CMS_PRODUCT_NAME + " 6.60";

    public static String CMS_RELEASE_DATE = "December 2012";

    public static String CMS_BUILD_NUMBER = "6178";

    /**
     * A literal, not assembled from the fields above, so it must be edited by hand to stay in step
     * with them.
     */
    public static String CMS_PRODUCT_VERSION = "6.60.6178.0";

    public static String CMS_PRODUCT_VERSION_AND_BUILD_TYPE = CMS_PRODUCT_VERSION;
}
