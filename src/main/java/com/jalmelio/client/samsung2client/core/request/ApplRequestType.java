/*
 * Holds the one-byte command codes that start request and reply packets. Request classes return
 * one from id() and write one when building replies, for example APPEND_FILE, CANCEL, CHECK_FILE
 * and RSP_CHECK_ESD. The class has only static constants and a private constructor, so it is never
 * instantiated. In most command pairs, the _OLD code is the newer code with bit 0x40 cleared.
 */
package com.jalmelio.client.samsung2client.core.request;

/**
 * List of all the application request types.
 */
public class ApplRequestType
{
  /**
   * The byte argument is not stored; the private constructor only blocks instantiation.
   */
  private ApplRequestType(byte value)
  {
      
  }
  /* General Commands */
  public static final byte        EOF                         = (byte)10;     /* Denotes end of file and block */    
  /**
   * FILE_ACK, BLOCK_ACK and EOF use the adjacent codes 8 to 10. The block codes FILE_BLOCK 6 and
   * COMPRESSED_BLOCK 7 sit just below them.
   */
  public static final byte        FILE_ACK                    = (byte)9;      /* Acknowledges file or block */
  public static final byte        BLOCK_ACK                   = (byte)8;      /* Acknowledges a block */
  /**
   * CancelRequest returns CANCEL from id() and also writes it as the first byte of the cancel
   * reply, followed by a short reason code.
   */
  public static final byte        CANCEL                      = (byte)4;      /* Cancels the transaction or session */
  public static final byte        COMPRESSED_BLOCK            = (byte)7;      /* delivers a "set" of compressed file data blocks */  
  public static final byte        LOG_MESSAGE                 = (byte)55;       /* Log message from the client */  
  public static final byte        MESSAGE_EXCHANGE            = (byte)54;       /* Metrics message from the client */  
  public static final byte        IDLE_MESSAGE                = (byte)36;       /* Sent periodically to keep the connection alive */
  /**
   * Some codes are written in decimal: SUCCESS 32 is 0x20, IDLE_MESSAGE 36 is 0x24,
   * MESSAGE_EXCHANGE 54 is 0x36 and LOG_MESSAGE 55 is 0x37.
   */
  public static final byte        SUCCESS                     = (byte)32;       /* Sessions successful completion */

  /* General session information */
  public static final byte        SET_PROTOCOL               = (byte)0x2F;     /* Allows client to set the protocol of the session */
  public static final byte        JOIN_ATTRIBUTES            = (byte)0x34;       /* join file attributes in outgoing file header */
  public static final byte        SPLIT_ATTRIBUTES           = (byte)0x33;      /* split file attributes in incoming file header */
  public static final byte        SET_WORK_OBJECT            = (byte)0x35;       /* Prepares host for V2 incoming data transfer */
  
  /* File transfer */
  public static final byte        RECEIVE_FILE               = (byte)1;      /* Receives a file from the server */
  /**
   * CancelRequest looks up the requests registered under SEND_FILE and RECEIVE_FILE by these
   * codes, in order to cancel a running transfer.
   */
  public static final byte        SEND_FILE                  = (byte)2;      /* sends one file to the server */  
  public static final byte        FILE_HEADER                = (byte)0x05;
  public static final byte        SEND_COMPRESSED_FILE        = (byte) 3;     /* Sends one file to the server in compressed mode            */
  public static final byte        COPY_FILE                  = (byte)0x4D;
  public static final byte        COPY_FILE_OLD              = (byte)0x0D;
  /**
   * AppendFileRequest returns APPEND_FILE from id(). Its value 0x4E is APPEND_FILE_OLD 0x0E with
   * bit 0x40 set, the same pattern as COPY_FILE 0x4D and COPY_FILE_OLD 0x0D.
   */
  public static final byte        APPEND_FILE                = (byte)0x4E;
  public static final byte        APPEND_FILE_OLD            = (byte)0x0E;
  public static final byte        FILE_BLOCK                 = (byte)6;     /* Decrypts and uncompresses data block        */

  /* Files stats and manipulation */
  public static final byte        GET_FILE_STATS            =  (byte)0x0F;       /* file stats, size, date, ...     */
  public static final byte        FILE_STATS                =  (byte)0x10;
  public static final byte        RENAME_FILE               =  (byte)0x4C; // 76       /* rename a single file                                       */
  public static final byte        RENAME_FILE_OLD           =  (byte)0xC; // 12 
  /**
   * DELETE_FILE and RENAME_FILE follow the same 0x40 pattern: 75 is 11 plus 64, and 76 is 12 plus
   * 64.
   */
  public static final byte        DELETE_FILE               =  (byte)0x4B; // 75       /* Delete a file                                              */
  public static final byte        DELETE_FILE_OLD           =  (byte)0xB; //11 
  public static final byte        ASCII_APPEND_FILE         =  (byte)0x30; // 48 
  public static final byte        ASCII_APPEND_DELETE       =  (byte)0x31; /* Append the file, delete the write file afterwords */ //49 
  public static final byte        APPEND_DELETE             =  (byte)0x22; // 34       /* Append the file, delete the write file afterwords */
  
  /* Check file Crypto */
  public static final byte        CHECK_VOLUME              =  (byte)0x91;       /* Request check of volume During boot */                              // 145
  /**
   * Java bytes are signed, so every code from 0x80 up is stored as a negative number; 0x92 becomes
   * -110 and 0x91 becomes -111. These codes match only bytes read as signed values, never the
   * unsigned int 146 or 145.
   */
  public static final byte        CHECK_VOLUME_RSP          =  (byte)0x92; // 146       /* F0x92: Return volume check data and fail code. No longer retry on fail  */

  /**
   * CheckFileRequest uses CHECK_FILE both as its id and as the first byte of the checksum reply it
   * sends back.
   */
  public static final byte        CHECK_FILE                =  (byte)0x25;       /* Crypto check file start data                                              */

  /* Directory stats and manipulation */
  
  public static final byte        FREE_DISK                 =  (byte)0x14; // 20       /* Free disk space                                                      */
  public static final byte        GET_FREE_DISK             =  (byte)0x13; // 19       /* Get free disk space                                                  */
  public static final byte        MAKE_DIRECTORY_OLD        =  (byte)0x15; // 21       /* Create a directory                                                   */
  /**
   * MAKE_DIRECTORY 85 and REMOVE_DIRECTORY 86 are their _OLD codes 21 and 22 plus 64.
   */
  public static final byte        MAKE_DIRECTORY            =  (byte)0x55; // 85       /* Create a directory                                                   */
  public static final byte        REMOVE_DIRECTORY_OLD      =  (byte)0x16; // 22       /* Delete a directory recursivly                                                   */
  public static final byte        REMOVE_DIRECTORY          =  (byte)0x56; // 86      /* Delete a directory recursivly                                                   */
  public static final byte        DIRECTORY_OLD             =  (byte)0x12; // 18       /* Send entire directory                                                   */
  public static final byte        DIRECTORY                 =  (byte)0x51; // 81       /* Send entire directory                                                   */
  public static final byte        GET_DIRECTORY_OLD         =  (byte)0x11; // 17       /* Get entire directory                                                   */
  public static final byte        GET_DIRECTORY             =  (byte)0x51; // 81       /* Get entire directory                                                   */
  
  public static final byte        EXECUTE_PROGRAM_OLD        = (byte)0x1E; //30      /* Execute a program on the machine */
  /**
   * EXECUTE_PROGRAM 0x5E is EXECUTE_PROGRAM_OLD 0x1E plus 0x40.
   */
  public static final byte        EXECUTE_PROGRAM            = (byte)0x5E; //94      /* Execute a program on the machine */
        
  /* Debug and stats */
  public static final byte        MULTI_FILE_STATS           = (byte)0x8F; // 143       /* F0x8F: Used for transferring multiple files            */
  public static final byte        DATE_TIME                  = (byte)0x19;
  public static final byte        GET_TIME                   = (byte)0x17;
  public static final byte        SET_TIME                   = (byte)0x18;
  public static final byte        GET_EQUIP_STATS            = (byte)0x1A;
  public static final byte        EQUIP_STATS                = (byte)0x1B;

  /* System op */
  public static final byte        ERROR_MESSAGE              = (byte)0x21;      /* F0x21: Prints a message box on the client screen      */
  public static final byte        FAIL                       = (byte)0x1F;
 
  /* Callisto specials */
  public static final byte        FIND_FILE                 = (byte)0x81;       /* F0x81: Get information on a group of files            */
  public static final byte        FILE_SAVEAS               = (byte)0x38; // 56       F0x38: Renames file to name, if it exists in THIS volume.
  /**
   * The ini-file codes 0x85, 0x86 and 0x8B are also stored as negative bytes, as are SET_REVISION
   * 0x87 and SET_FILE_ATTRIBUTES 0x8E; 0x86, for example, becomes -122.
   */
  public static final byte        SET_INI_VARIABLE_FILE     =(byte)0x86; // 134      /* Set section, variable and value in ini file */
  public static final byte        GET_INI_VARIABLE_FILE     = (byte)0x85; // 133     /* Get section, variable and value in ini file */
  public static final byte        SET_FILE_ATTRIBUTES       = (byte)0x8E; // 142      /* Sets, date, time, protcol, filename, etc into queue object */
  public static final byte        DELETE_INI_VARIABLE_FILE  =(byte)0x8B; // 139     /* Delete section, variable and value in ini file */
  public static final byte        SET_REVISION              = (byte)0x87; // 135
  
  /* All the ESD commands, which are not very ESD like anymore */
  public static final byte        ESD_CHECK                 =  (byte)0x5C; // 92       /* Sends a message to client to check the ESD         */
  public static final byte        ESD_CHECK_OLD             =  (byte)0x1C; // 28       /* Sends a message to client to check the ESD         */
  /**
   * CHECK_ESD has the same value 0x5C as ESD_CHECK, so either name matches it; it is the id
   * CheckESDRequest returns. RSP_CHECK_ESD, equal to RSP_ESD_CHECK at 0x5D, is the first byte of
   * that request's bit-mask reply.
   */
  public static final byte        CHECK_ESD                 =  (byte)0x5C; // 92  
  /**
   * CHECK_ALT_ESD 0x88 and its reply 0x89 are both above 0x7F, so they are stored as -120 and
   * -119.
   */
  public static final byte        CHECK_ALT_ESD             =  (byte)0x88; // 136  
  public static final byte        RSP_CHECK_ALT_ESD         =  (byte)0x89; // 137  
  public static final byte        RSP_CHECK_ESD             =  (byte)0x5D; // 93  
  public static final byte        RSP_ESD_CHECK             =  (byte)0x5D; //93       /* F0x5D: Here is the ESD mask from the server        */
  
  public static final byte        ESD_MASK                   =  (byte)0x1D; // 29       /* Masks files that the client has marked as ESD  */
  
}
