package com.jalmelio.client.samsung2client.tools;

/**
 * implements a conditional event object.
 * 
 * 
 */
public class Event {

	/**
	 * generic error value returned from the waitFor( ) method.
	 */
	public static int ERROR = -1;
	/**
	 * generic success value returned from the waitFor( ) method.
	 */
	public static int OK = 0;
	/**
	 * timeout value returned from the waitFor( ) method.
	 */
	public static int TIMEOUT = -2;

	/**
	 * true blocks waiters. After a release it stays false until haltWaiters.
	 */
	private boolean m_locked;

	/**
	 * constructor.
	 * 
	 * @param initiallyLocked
	 *            initial state (false=signaled, true=blocked).
	 */
	public Event(boolean initiallyLocked) {
		// set requested lock status
		m_locked = initiallyLocked;
	}

	/**
	 * waits for the object to be signaled.
	 * 
	 * <p>
	 * <b><u>Return:</u></b>
	 * <p>
	 * <table>
	 * <tr>
	 * <td>OK</td>
	 * <td>indicates a waitfor/release success.</td>
	 * </tr>
	 * <tr>
	 * <td>ERROR</td>
	 * <td>indicates that the waiting thread was interrupted.</td>
	 * </tr>
	 * <tr>
	 * <td>TIMEOUT</td>
	 * <td>indicates a waitfor timeout.</td>
	 * </tr>
	 * </table>
	 * 
	 * @param timeoutMS
	 *            the time to wait for (milliseconds). zero means 'forever'.
	 * 
	 * @return a status value for the waitfor operation.
	 */
	public synchronized int waitFor(long timeoutMS) {
		if (m_locked) {
			try {
				// 0 waits with no limit, as in Object.wait.
				wait(timeoutMS);
			} catch (InterruptedException ie) {
				return ERROR;
			}
		}
		// If not locked on entry this returns OK without waiting. Still being locked after waking
		// means a timeout, a spurious wake-up, or haltWaiters called again, and all of these
		// report TIMEOUT.
		return m_locked ? TIMEOUT : OK;
	}

	/**
	 * waits for the object to be signaled (no timeout).
	 * 
	 * <p>
	 * <b><u>Return:</u></b>
	 * <p>
	 * <table>
	 * <tr>
	 * <td>OK</td>
	 * <td>indicates a waitfor/release success.</td>
	 * </tr>
	 * <tr>
	 * <td>ERROR</td>
	 * <td>indicates that the waiting thread was interrupted.</td>
	 * </tr>
	 * <tr>
	 * <td>TIMEOUT</td>
	 * <td>indicates the object is still locked after waking up.</td>
	 * </tr>
	 * </table>
	 * 
	 * @return a status value for the waitfor operation.
	 */
	public synchronized int waitFor() {
		if (m_locked) {
			try {
				wait();
			} catch (InterruptedException ie) {
				return ERROR;
			}
		}
		return m_locked ? TIMEOUT : OK;
	}

	/**
	 * signals the object and releases all blocking threads.
	 */
	public synchronized void releaseAll() {
		m_locked = false;
		notifyAll();
	}

	/**
	 * signals the object and releases one blocking thread.
	 */
	public synchronized void release() {
		m_locked = false;
		// Unlocks for everyone. Only one waiter is woken, but later callers pass straight through
		// until haltWaiters.
		notify();
	}

	/**
	 * blocks the object, and thus prevents threads from being signaled.
	 * <p>
	 * the event remains halted until release() or releaseAll() are called.
	 */
	public synchronized void haltWaiters() {
		// Wakes no one; threads already waiting keep waiting.
		m_locked = true;
	}
}
