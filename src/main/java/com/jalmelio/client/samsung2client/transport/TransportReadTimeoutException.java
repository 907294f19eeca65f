package com.jalmelio.client.samsung2client.transport;

/**
 * TransportException subtype declared by TranReader.readBuffer; constructing it logs a stack
 * trace.
 */
public class TransportReadTimeoutException extends TransportException {

	private static final long serialVersionUID = 1L;

	public TransportReadTimeoutException(String msg) {
		super(msg);
	}

	public TransportReadTimeoutException() {
		super();
	}
}
