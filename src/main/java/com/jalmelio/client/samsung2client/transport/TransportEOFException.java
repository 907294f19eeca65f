/*
 * TransportException subtype declared by TranReader.readBuffer; constructing it logs a stack
 * trace.
 */
package com.jalmelio.client.samsung2client.transport;

public class TransportEOFException extends TransportException {

	private static final long serialVersionUID = 1L;

	public TransportEOFException(String msg) {
		super(msg);
	}

	public TransportEOFException() {
		super();
	}
}
