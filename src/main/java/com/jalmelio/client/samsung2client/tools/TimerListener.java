package com.jalmelio.client.samsung2client.tools;

///<summary>
/// TimerListener interface.
/// Implement this interface to receive timer events.
///</summary>
public interface TimerListener {

  //Handle the event at X millis. 
  void processTimerMsg(long time);
}
