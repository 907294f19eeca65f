/*
 * Defines a closed set of session outcome values, each holding a byte code from 0 to 15. Because
 * the constructor is private, only the sixteen declared instances exist, and identity comparison
 * between them is meaningful. toString maps an instance's code to its name through m_names, and
 * stringValue does the same for a raw byte received from elsewhere.
 */
package com.jalmelio.client.samsung2client.records;

/////////////////////////////////////////////////////////////////
// SessStatus
// registered constants
public final class SessStatus
{
   // no status
   public static SessStatus NONE = new SessStatus(0);
   // successful session
   public static SessStatus SUCCESSFUL = new SessStatus(1);
   // session aborted
   public static SessStatus ABORTED = new SessStatus(2);
   // session timed out
   public static SessStatus TIMEOUT = new SessStatus(3);
   // lost connection
   public static SessStatus LOST_CONNECTION = new SessStatus(4);
   // password check failed
   public static SessStatus PASSWORD_FAIL = new SessStatus(5);
   // session canceled
   public static SessStatus CANCELED = new SessStatus(6);
   // no answer
   public static SessStatus NO_ANSWER = new SessStatus(7);
   // resource error
   public static SessStatus RESOURCE_ERROR = new SessStatus(8);
   // server down
   public static SessStatus SERVER_DOWN = new SessStatus(9);
   // server suspended
   public static SessStatus SERVER_SUSPENDED = new SessStatus(10);
   // scheduling off
   public static SessStatus SCHEDULER_OFF = new SessStatus(11);
   // node not enabled for sessions
   public static SessStatus NODE_DISABLED = new SessStatus(12);
   // node undefined
   public static SessStatus NODE_UNDEFINED = new SessStatus(13);
   // node registration disabled
   public static SessStatus NODEREG_DISABLED = new SessStatus(14);
   // reserved status number
   public static SessStatus RESERVED = new SessStatus(15);

   /**
    * Position in this array is the status code, so a new status needs its name at the index equal
    * to its code.
    */
   private static final String[] m_names =
   {
      new String("NONE"),
      new String("SUCCESSFUL"),
      new String("ABORTED"),
      new String("TIMEOUT"),
      new String("LOST_CONNECTION"),
      new String("PASSWORD_FAIL"),
      new String("CANCELED"),
      new String("NO_ANSWER"),
      new String("RESOURCE_ERROR"),
      new String("SERVER_DOWN"),
      new String("SERVER_SUSPENDED"),
      new String("SCHEDULER_OFF"),
      new String("NODE_DISABLED"),
      new String("NODE_UNDEFINED"),
      new String("NODEREG_DISABLED"),
      new String("RESERVED")
   };

   private byte m_value;

   private SessStatus(int v)
   {
      m_value = (byte) v;
   }

   @Override
   public final String toString()
   {
      // No bounds check is needed here because the private constructor is only ever given 0
      // through 15.
      return m_names[m_value];
   }

   public final byte byteValue()
   {
      return m_value;
   }

   public static String stringValue(byte v)
   {
      // A raw byte can be anything, so codes outside 0 to m_names.length - 1 return a fallback
      // string instead of throwing; for example, 3 gives "TIMEOUT", while 16 or -1 gives the
      // fallback.
      return v >= 0
         && v < m_names.length ? m_names[v] : "Unkown";
   }
}
