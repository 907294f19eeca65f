package com.jalmelio.client.samsung2client.tools;

import java.util.Vector;

/// <summary>
/// This class holds a thread that is used to handle the execution of
/// registered timer listeners.
/// </summary>

class TimerDispatchThread extends Thread {
  
  /// <summary>
  /// Vector for registered TimerListeners
  /// </summary>
  private Vector<TimerListener> m_listeners = new Vector<TimerListener>();

  /// <summary>
  /// Indicates if thread is paused or not.
  /// </summary>
  private volatile boolean m_suspended = false;

  /// <summary>
  /// Indicates if sleeping or not.
  /// </summary>
  private boolean m_sleeping = false;

  /// <summary>
  /// Indicates if thread is able to continue running. False: thread will stop.
  /// </summary>
  private boolean m_continue = true;

  /// <summary>
  /// Time between wake ups
  /// </summary>
  private long m_sleepTime = 100;

  ///<sumary>
  /// The thread's main entry point.
  ///</sumary>
  public void run() {
	  
    while (m_continue) { // Check if it can still run
    	
       // If thread is suspended, then wait until being notified
      if (m_suspended) {
        try {
          synchronized(this) {
            // A suspended timer parks here until resumeTimer or add calls notify on this same
            // monitor; an interrupt also ends the wait and the loop carries on.
            while (m_suspended) {
              wait();
            }
          }
        } catch (ThreadDeath de) {
        } catch (InterruptedException ie) {}
      }

      // Sleep thread for speciefied interval
      try {
        m_sleeping = true;
        sleep(m_sleepTime);
        m_sleeping = false;
      } catch (ThreadDeath de) {
      } catch (InterruptedException ie) {}

      // Execute timerlisteners-unless it is suspended
      if (!m_suspended) {
        // Listeners run while this lock is held, so add, remove and purge from other threads wait
        // until the whole pass ends; size is re-read at each step.
        synchronized(m_listeners) {
          if (m_listeners.size() > 0) {
            TimerListener t = null;
            for (int i = 0; i < m_listeners.size(); ++i) {
              t = m_listeners.elementAt(i);
              if (t != null) {
                // Each listener gets its own clock reading, so the times within one pass can
                // differ.
                t.processTimerMsg(java.lang.System.currentTimeMillis());
              }
            }
          }
        }
      }
    }
  }

  ///<summary>
  /// Set the interval time in milliseconds
  ///</summary>
  ///<param name="eventTime">Long indicate event time in milliseconds.</param>
  public void setEventTime(long eventTime) {
    synchronized (this) {
      // The new interval applies from the next sleep. It must not be negative, since sleep would
      // then throw an uncaught exception and end the thread.
      m_sleepTime = eventTime;
    }
  }

  /// <summary>
  /// Suspend the timer without releasing it. 
  /// Use this method to stop TimerListeners from waking up
  /// </summary>
  public void suspendTimer() {
    m_suspended = true;
  }

  // <summary>
  // Resume the timer.
  // The add() method also does this automaticly.
  // </summary>
  public void resumeTimer() {
    synchronized(this) {
      notify();
      m_suspended = false;
    }
  }

  /// <summary>
  /// Adds a TimerListener to the collection and resumes the timer.
  /// </summary>
  /// <param name="listener">An object implementing the TimerListener interface</param>
  public void add(TimerListener listener) {
    synchronized(m_listeners) {
      m_listeners.addElement(listener);
    }
    // Adding a listener wakes a suspended timer so the new listener gets events.
    if (m_suspended) {
      synchronized(this) {
        notify();
        m_suspended = false;
      }
    }
  }

  /// <summary>
  /// Removes a TimerListener from the collection
  /// </summary>
  /// <param name="listener">An object implementing the TimerListener interface</param>
  public void remove(TimerListener listener) {
    synchronized (m_listeners) {
      TimerListener t = null;
      for(int i = 0; i < m_listeners.size(); ++i) {
        t = m_listeners.elementAt(i);
        // Matches by reference, not equals().
        if (listener == t) {
          m_listeners.removeElementAt(i);
        }
      }
    }
  }

  // <summary>
  // Removes all listeners from the current timer
  // </summary>
  void purge() {
    synchronized (m_listeners) {
      m_listeners.removeAllElements();
    }
  }  
}
