/*
 * IOException base for transport failures that logs its own stack trace under the Transport tag
 * when created.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;

public class TransportException extends IOException {

	private static final String TAG = "Transport";
	private static final long serialVersionUID = 1L;
	/**
	 * Always false when the first two constructors test it, so they always log; only the third
	 * lets a caller skip logging by passing false.
	 */
	private boolean m_stackDump = false;

	public TransportException() {
		super();
		if (!m_stackDump) {
			ALog.e(TAG, "TransportException: ", this);
			m_stackDump = true;
		}
	}

	public TransportException(String s) {
		super(s);
		if (!m_stackDump) {
			ALog.e(TAG, "TransportException: ", this);
			m_stackDump = true;
		}
	}

	/**
	 * Allows to dump stack if required
	 */
	public TransportException(String s, boolean stackDump) {
		super(s);
		if (stackDump) {
			ALog.e(TAG, "TransportException: ", this);
			m_stackDump = true;
		}
	}
}
