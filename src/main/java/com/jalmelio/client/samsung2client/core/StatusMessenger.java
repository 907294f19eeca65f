/*
 * Declares the sending side of status reporting: message-kind codes, session authentication and
 * assignment codes, a broadcast action name and one method for each kind of status event. Callers
 * use these methods, and each implementation decides how a message reaches its listeners.
 */
package com.jalmelio.client.samsung2client.core;

// use the StatusMessenger interface to hide specific metod called
// from actual message broadcast call

public interface StatusMessenger
{
    public static final int SM_MESSAGE_INVALID = 0;
    public static final int SM_MESSAGE_DEBUG = 1;
    public static final int SM_MESSAGE_USER = 2;
    public static final int SM_MESSAGE_ERROR = 3;
    public static final int SM_MESSAGE_FATAL = 4;
    public static final int SM_MESSAGE_INFO = 5;
    public static final int SM_CONNECTION_INFO = 6;
    public static final int SM_WORK_EVENT_CHANGE = 7;
    public static final int SM_TRANSFER_EVENT_CHANGE = 8;
    public static final int SM_PROGRESS_CHANGE = 9;
    public static final int SM_SESSION_START = 10;
    public static final int SM_SESSION_END = 11;

    /**
     * These session codes start at 101, apart from the message kinds 0 to 11, so the two sets
     * never overlap.
     */
    public static final int SM_SESSION_USERAUTH_REQUIRED = 101;
    public static final int SM_SESSION_USERAUTH_UNAUTHENTICATED_USER = 102;
    public static final int SM_SESSION_USERAUTH_USER_AUTH_ERROR = 103;
    public static final int SM_SESSION_ASSIGN_USER_NOT_ASSIGNED = 104;
    public static final int SM_SESSION_ASSIGN_USER_ASN_ERROR = 105;

    /**
     * Shared intent action name for status broadcasts; senders and receivers must use this same
     * string.
     */
    public static final String SM_ACTION_NAME = "com.jalmelio.client.samsung2client.STATUS_MESSAGE_BROADCAST";

    public void sendDebugMsg(String pMsg);

    public void sendErrorMsg(String pMsg);

    public void sendInfoMsg(String pMsg);

    public void sendUserMsg(String pMsg);

    /**
     * Only the fatal message carries a numeric reason along with its text.
     */
    public void sendFatalMsg(String pMsg, int pReason);

    public void sendSessionActive(String pUser);

    public void sendSessionDeactive(String pUser);

    public void sendProgressInfo(int pNewVal);

    public void sendConnInfoChange(String pState);

    public void sendTransInfoChange(String pState);

    public void sendWorkInfoChange(String pState);
}
