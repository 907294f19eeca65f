package com.jalmelio.client.samsung2client.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 
 * This class represent a way to manage conditional wait and notify signals
 * identified by name.
 * 
 * 
 */
public class ConditionSignalManager {

	/**
	 * A fresh signal is NO_RESPONSE. LOCKED can only be set through lock(), and TIMEOUT only by
	 * the timed wait.
	 */
	public enum ResponseCode {
		LOCKED, UNLOCKED, NO_RESPONSE, SUCCESSFUL, FAILED, TIMEOUT
	};

	/**
	 * Signals are matched by name ignoring case, through Signal.equals as used by contains and
	 * indexOf.
	 */
	private List<Signal> signals;
	private static ConditionSignalManager conditionSignalManager = null;
	private String TAG = "Session";

	/**
	 * Private constructor
	 */
	private ConditionSignalManager() {
		signals = new ArrayList<Signal>();
	}

	/**
	 * Get the ConditionSignalManager singleton from anywhere in application
	 * 
	 * @return ConditionSignalManager singleton reference
	 */
	public static ConditionSignalManager getInstance() {
		if (conditionSignalManager == null) {
			conditionSignalManager = new ConditionSignalManager();
		}

		return conditionSignalManager;
	}

	/**
	 * Returns the signal found
	 * 
	 * @param signal
	 *            name of signal
	 * 
	 * @return the signal found
	 * @throws NoSuchElementException
	 *             if signal is not found.
	 */
	private Signal findSignal(String signal) throws NoSuchElementException {
		try {
			Signal searched = new Signal(signal);
			// indexOf gives -1 for an unknown name, so get throws IndexOutOfBoundsException, which
			// is turned into NoSuchElementException below.
			Signal s = signals.get(signals.indexOf(searched));

			if (s == null) {
				throw new NoSuchElementException("Signal is not found.");
			}
			return s;
		} catch (IndexOutOfBoundsException e) {
			// indexOf returns -1 for a signal that was not registered
			throw new NoSuchElementException("Signal is not found.");
		}
	}

	/**
	 * Register signal in the ConditionSignalManager
	 * 
	 * @param signal
	 *            name of signal
	 */
	public void register(String signal) {
		Signal s = new Signal(signal);

		// Registering a name already present, in any letter case, keeps the existing signal and
		// its state.
		if (!signals.contains(s)) {
			signals.add(s);
		}
	}

	/**
	 * Determines whether specific signal was registered.
	 * 
	 * @param signal
	 *            name of signal
	 */
	public boolean isRegistered(String signal) {
		Signal s = new Signal(signal);
		return signals.contains(s);
	}

	/**
	 * Determines whether specific signal was locked.
	 * 
	 * @param signal
	 *            name of signal
	 * 
	 * @throws NoSuchElementException
	 *             if signal was not registered
	 */
	public boolean isLocked(String signal) throws NoSuchElementException {
		Signal s = findSignal(signal);

		// Each Signal is its own monitor, and its state is read and written only while holding it.
		synchronized (s) {
			return s.responseCode == ResponseCode.LOCKED;
		}
	}

	/**
	 * This method will block until signal is notified.
	 * 
	 * @param signal
	 *            name of signal to wait for
	 * 
	 * @throws InterruptedException
	 *             if the waiting thread is interrupted
	 * @throws NoSuchElementException
	 *             if signal was not registered
	 */
	public void waitForSignal(String signal) throws InterruptedException,
			NoSuchElementException {

		Signal s = findSignal(signal);

		synchronized (s) {
			// Waits once without testing responseCode first. A notify issued before this thread
			// waits is not seen, and any wake-up returns.
			s.wait();
		}
	}

	/**
	 * This method will block until signal is notified or the timeout elapses.
	 * 
	 * @param signal
	 *            name of signal to wait for
	 * 
	 * @throws InterruptedException
	 *             if the waiting thread is interrupted
	 * @throws NoSuchElementException
	 *             if signal was not registered
	 */
	public void waitForSignal(String signal, long timeout)
			throws InterruptedException, NoSuchElementException {

		Signal s = findSignal(signal);

		// A timeout of 0 waits with no limit, as in Object.wait.
		synchronized (s) {
			// Sleep
			s.wait(timeout);

			// If at this point the signal is in NO_RESPONSE state,
			// this mean that the thread woke up due to timeout, and
			// we would like to release the lock.

			if (s.responseCode == ResponseCode.NO_RESPONSE) {
				ALog.i(TAG, "Releasing lock to this signal due to timeout occur: "
						+ signal);
				// Only a signal still in NO_RESPONSE becomes TIMEOUT; a LOCKED one stays LOCKED.
				// The new state remains visible to later callers.
				s.responseCode = ResponseCode.TIMEOUT;
			}
		}
	}

	/**
	 * Marks a registered signal as locked.
	 * 
	 * @param signal
	 *            name of signal
	 */
	public void lock(final String signal) {
		Signal s = findSignal(signal);

		synchronized (s) {
			// Waiters are not woken by this.
			s.responseCode = ResponseCode.LOCKED;
		}
	}

	/**
	 * Notifies signal that waits for response.
	 * 
	 * @param signal
	 *            name of signal
	 * 
	 * @throws NoSuchElementException
	 *             if signaled was not registered
	 */
	public void notifySignal(String signal) throws NoSuchElementException {
		notifySignal(signal, ResponseCode.UNLOCKED);
	}

	/**
	 * Notifies signal that waits for response.
	 * 
	 * @param signal
	 *            name of signal
	 * @param responseCode
	 *            response code that this signal contains
	 * 
	 * @throws NoSuchElementException
	 *             if signaled was not registered
	 * @throws IllegalArgumentException
	 *             if an attempt was made to lock a notified signal
	 */
	public void notifySignal(String signal, ResponseCode responseCode)
			throws NoSuchElementException, IllegalArgumentException {

		// LOCKED is rejected before lookup, so even an unregistered name gets
		// IllegalArgumentException here.
		if (responseCode == ResponseCode.LOCKED) {
			throw new IllegalArgumentException("Cannot lock notified signal.");
		}

		Signal s = findSignal(signal);

		synchronized (s) {
			s.responseCode = responseCode;
			// All waiters wake and see the same responseCode.
			s.notifyAll();
		}
	}

	/**
	 * Notifies single signal that may waits for response. If the notifyAll is
	 * required, use {@link #notifySignal(String)}
	 * 
	 * @param signal
	 *            name of signal
	 * 
	 * @throws NoSuchElementException
	 *             if signaled was not registered
	 */
	public void notifySingleSignal(String signal) throws NoSuchElementException {
		notifySingleSignal(signal, ResponseCode.UNLOCKED);
	}

	/**
	 * Notifies single signal that may waits for response. If the notifyAll is
	 * required, use {@link #notifySignal(String, ResponseCode)}
	 * 
	 * @param signal
	 *            name of signal
	 * @param responseCode
	 *            response code that this signal contains
	 * 
	 * @throws NoSuchElementException
	 *             if signaled was not registered
	 * @throws IllegalArgumentException
	 *             if an attempt was made to lock a notified signal
	 */
	public void notifySingleSignal(String signal, ResponseCode responseCode)
			throws NoSuchElementException, IllegalArgumentException {

		if (responseCode == ResponseCode.LOCKED) {
			throw new IllegalArgumentException("Cannot lock notified signal.");
		}

		Signal s = findSignal(signal);

		synchronized (s) {
			s.responseCode = responseCode;
			// At most one waiter wakes, chosen by the JVM; the others keep waiting.
			s.notify();
		}
	}

	/**
	 * Return the response code of a signal.
	 * 
	 * @param signal
	 *            name of signal
	 * 
	 * @throws NoSuchElementException
	 *             if signaled was not registered
	 */
	public ResponseCode getResponseCode(final String signal)
			throws NoSuchElementException {
		Signal s = findSignal(signal);

		synchronized (s) {
			return s.responseCode;
		}
	}

	// /////////////////////
	// /// INNER CLASS /////
	// /////////////////////

	private class Signal {
		public String name;
		public ResponseCode responseCode;

		/**
		 * Constructor
		 * 
		 * @param name
		 *            Name of signal
		 */
		public Signal(final String name) {
			// Lookup keys built in findSignal, register and isRegistered use this too, but only
			// their name matters.
			this(name, ResponseCode.NO_RESPONSE);
		}

		/**
		 * Constructor
		 * 
		 * @param name
		 *            Name of signal
		 * @param responseCode
		 *            Response code insert to this signal
		 */
		public Signal(final String name, final ResponseCode responseCode) {
			this.name = name;
			this.responseCode = responseCode;
		}

		/**
		 * Check whether two signals are equals
		 * 
		 * @return true if signal's names are equal ignoring case, false
		 *         otherwise
		 */
		@Override
		public boolean equals(Object o) {
			// o must be a Signal, and both names non-null.
			Signal other = (Signal) o;
			return this.name.equalsIgnoreCase(other.name);
		}

	}
}
