/*
 * TransportException subtype callers can catch separately; constructing it logs a stack trace.
 */
package com.jalmelio.client.samsung2client.transport;

public class TransportCancelException extends TransportException {

	private static final long serialVersionUID = 1L;

	public TransportCancelException(String msg) {
		super(msg);
	}

	public TransportCancelException() {
		super();
	}

}
