/*
 * Base for request handlers: stores whether a request needs an acknowledgement, and encode writes
 * the one-byte id() code that starts an outgoing packet.
 */
package com.jalmelio.client.samsung2client.core.request;

import java.io.DataOutput;

public abstract class ApplicationRequest implements Request 
{
  static boolean needAck = true;
  static boolean noAck = false;
  protected boolean m_ack;
  
  ApplicationRequest(boolean ack)
  {
    m_ack = ack;
  }
  
  protected boolean encode(DataOutput out)  throws Exception
  {          
     out.write(id());
     return true;
  }
  
  final boolean sendAck() { return m_ack; }
  
}
