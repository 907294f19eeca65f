/*
 * Assigns an integer code to each kind of string value, from user and machine names through
 * directories, transmitter and connection details to phone identifiers, so that a string can be
 * tagged with what it holds. Only constants are declared here; nothing in this class reads or
 * writes a packet. The codes run from 0 to 48, then 52 and 53, with 99 as the highest declared
 * value.
 */
package com.jalmelio.client.samsung2client.records;

/**
 * Holds only public static final ints, so each use is a compile-time constant inlined into the
 * calling class; changing a number here means recompiling every class that uses it.
 */
public class TypedStrings {
  /**
   * Names ending in _OBSOLETE (0, 10 and 11) still occupy their numbers, so the codes after them
   * keep their places.
   */
  public static final int XA_STRPKT_SWO_OBSOLETE = 0;
  public static final int XA_STRPKT_USER = 1;
  public static final int XA_STRPKT_MACHINE = 2;
  public static final int XA_STRPKT_SERVER = 3;
  public static final int XA_STRPKT_OS = 4;
  public static final int XA_STRPKT_WINDIR = 5;
  public static final int XA_STRPKT_WINSYSDIR = 6;
  public static final int XA_STRPKT_TEMPDIR = 7;
  public static final int XA_STRPKT_COMMONFILESDIR = 8;
  public static final int XA_STRPKT_PROGRAMFILESDIR = 9;
  public static final int XA_STRPKT_BROWSER_OBSOLETE = 10;
  public static final int XA_STRPKT_BROWSERCACHEDIR_OBSOLETE = 11;
  public static final int XA_STRPKT_OSVERSION = 12;
  public static final int XA_STRPKT_DOMAIN = 13;
  public static final int XA_STRPKT_INSTALLDIR = 14;
  public static final int XA_STRPKT_TRANSMITTER_ID = 15;
  public static final int XA_STRPKT_CHANNEL = 16;
  public static final int XA_STRPKT_TRANSMITTER_NAME = 17;
  public static final int XA_STRPKT_IP_ADDRESS = 18;
  public static final int XA_STRPKT_CONNECTION_TYPE = 19;
  public static final int XA_STRPKT_PROCESSOR = 20;
  public static final int XA_STRPKT_DEVICE_TYPE = 21;
  public static final int XA_STRPKT_SYNC_USER = 22;
  public static final int XA_STRPKT_RAS_USER = 23;
  public static final int XA_STRPKT_PROXY_INSTALLDIR = 24;
  /**
   * Shares the value 24 with XA_STRPKT_PROXY_INSTALLDIR, so the two cannot be told apart by number
   * and cannot both appear as case labels in one switch.
   */
  public static final int XA_STRPKT_ACTUAL_TRANSMITTER_ID = 24;
  public static final int XA_STRPKT_COMMON_DESKTOP_DIR = 25;
  public static final int XA_STRPKT_SERVICEPACK = 26;
  public static final int XA_STRPKT_USER_LANG = 27;
  public static final int XA_STRPKT_DEVICE_GROUPS = 28;
  public static final int XA_STRPKT_CONNECTION_ID = 29;
  public static final int XA_STRPKT_RESTART_CONNECTION_ID = 30;
  public static final int XA_STRPKT_MANIFEST = 31;
  public static final int XA_STRPKT_INTERACTIVE_USER = 32;
  public static final int XA_STRPKT_PLATFORM_TYPE = 33;
  public static final int XA_STRPKT_SMARTPHONE_STORAGE_DIR = 34;
  public static final int XA_STRPKT_CODE_SIGNER = 35;
  public static final int XA_STRPKT_DATADIR = 36;
  public static final int XA_STRPKT_ACTIVESYNC_GUID = 37;
  public static final int XA_STRPKT_EXCHANGE_USER = 38;
  public static final int XA_STRPKT_SEC_MGR_INSTALLED = 39;
  public static final int XA_STRPKT_MAKEKIT_AUTH = 40;
  public static final int XA_STRPKT_IMEI = 41;
  public static final int XA_STRPKT_PHONE_NUMBER = 42;
  public static final int XA_STRPKT_IMSI = 43;
  public static final int XA_STRPKT_TENANT_ID = 44;
  public static final int XA_STRPKT_PWD_SUFFICIENT = 45;
  public static final int XA_STRPKT_REGISTERED_USER = 46;
  public static final int XA_STRPKT_USER_PROMPTS = 47;
  public static final int XA_STRPKT_REMEDIATION_CAUSE = 48;
  /**
   * Values 49 to 51 are not declared in this class.
   */
  public static final int XA_STRPKT_ENCRYPTION_KEY = 52;
  public static final int XA_STRPKT_ENCRYPTION_SET = 53;
  public static final int XA_STRPKT_MAX = 99;
}
