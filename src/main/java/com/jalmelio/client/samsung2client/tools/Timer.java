package com.jalmelio.client.samsung2client.tools;

/**
 * Owns one dispatch thread, created on first start. Later starts resume that same thread instead
 * of creating another.
 */
public class Timer {

    private TimerDispatchThread m_timer = null;
    private int m_signalTime;

    public Timer(){
        this(100);
    }

    /** 
    * @param signalTime the time interval between one event and 
    *        the next, if it is less than 100ms it will be set to 100ms
    */ 
    public Timer(int signalTime){
        m_signalTime=signalTime < 100 ? 100 : signalTime;
    }

    /**
     * The interval is fixed when the thread is created, and later calls do not change it.
     */
    public void startTimer(){
        if( m_timer == null ){
            m_timer=new TimerDispatchThread();
            m_timer.setEventTime(m_signalTime);
            m_timer.start()  ;
        }else{
            m_timer.resumeTimer();
        }
    }
  
    /**
     * Suspends the thread without ending it, so startTimer can resume it.
     */
    public void stopTimer(){
        if( m_timer != null )m_timer.suspendTimer();
    }
  
    /**
     * Adding a listener starts the timer if it has never been started.
     */
    public void addTimerListener(TimerListener listener){
        if( m_timer == null ){
            startTimer();
        }
        m_timer.add(listener);
    }
  
    public void removeTimerListener(TimerListener listener){
        if( m_timer != null )m_timer.remove(listener);
    }

}
