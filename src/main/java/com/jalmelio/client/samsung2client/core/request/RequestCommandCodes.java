/*
 * Bit masks and small codes used to read the flag words carried in request packets. Each group
 * applies to its own field, so values from different groups may reuse the same bits.
 * RenameFileRequest, for example, tests XA_FLAG_IGNORE_HFILE and XA_FLAG_MAKE_PATH on its flag
 * short.
 */
package com.jalmelio.client.samsung2client.core.request;

class RequestCommandCodes {
   static final int  XA_SEARCH_REGISTRY_EX = 1;
   
   /*
    * The Set Work Object Reuqest has two different sets of Send to Server Flags
    */
   static final int  XA_SETWO_FLAGS_REQUESTED = 0;
   static final int  XA_SETWO_FLAGS_RUNNING = 1;
   
   
   static final int  XA_FHDR_PRECOMPRESSED = 0x0010;
   static final int  XA_FHDR_TEMPORARY = 0x0008;
   static final int  XA_FHDR_SAFE_SEND = 0x0004;
   
   static final int  XA_FLAG_IGNORE_HFILE = 0x1000;
   static final int  XA_FLAG_MAKE_PATH = 0x0100;
   /**
    * Covers the low byte 0x00ff, which does not overlap the other XA_FLAG bits (0x0100 through
    * 0x2000).
    */
   static final int  XA_FLAG_CMD_MASK = 0xff;
   static final int  XA_FLAG_SUBDIRS = 0x0200;
   static final int  XA_FLAG_DELETE_AFTER = 0x0400;
   static final int  XA_FLAG_UNIQUE_NAME = 0x0800;
   static final int  XA_FLAG_DIRECTORY_ONLY = 0x2000;
   
   static final int XA_ATTRIB_NORMAL    = 0x0001;
   static final int XA_ATTRIB_READONLY  = 0x0010;
   static final int XA_ATTRIB_HIDDEN    = 0x0020;
   static final int XA_ATTRIB_SYSTEM    = 0x0040;
   static final int XA_ATTRIB_ARCHIVE   = 0x0080;
   
   
   static final int XA_EXEC_WAIT        = 0x00000001;
   static final int XA_EXEC_SHELL       = 0x00000002;
   static final int XA_EXEC_MINIMZE     = 0x00000004;
   static final int XA_EXEC_ARGS        = 0x00000008;

}
