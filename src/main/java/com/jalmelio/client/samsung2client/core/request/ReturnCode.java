/*
 * Shared result codes. RequestDispatcher treats OK, IGNORE and STOP_PROCESSING specially; any
 * other value, including ERROR and the positive Windows-style codes below, is passed to sendFail
 * as the fail code.
 */
package com.jalmelio.client.samsung2client.core.request;

/**
 * Use as return values/constants from the routines 
 */
public class ReturnCode {
   // Return values
   public static int OK = 0;
   public static int ERROR = -1;
   public static int IGNORE = -2;
   public static int STOP_PROCESSING = -4;
   public static int EOF = -3;
   
   // Platform Specific Return values
   public static int FILE_NOT_FOUND = 2;   /* Windows error codes */
   public static int PATH_NOT_FOUND = 3;
   public static int ERROR_DISK_FULL = 112;
   public static int ERROR_CRC = 23;  
   public static int ERROR_ACCESS_DENIED = 5;

   
   public static int ERROR_FILE_CORRUPT = 1392; 
   public static int ERROR_READ_FAULT = 30;
   public static int ERROR_INVALID_PARAMETER = 87;
   public static int ERROR_ALREADY_EXISTS = 183;
   public static int ERROR_DIR_NOT_EMPTY = 145;
   public static int ERROR_DIRECTORY = 267;  // The directory name is invalid (system error values)
   
   public static int ERROR_NO_MORE_ITEMS = 259; // (system error values)


   private ReturnCode() { }
}
