/*
 * Transport error for a packet session timeout, created with or without message text.
 */
package com.jalmelio.client.samsung2client.transport;

public class PacketSessionTimeoutException extends TransportException {
    private static final long serialVersionUID = 1L;

    public PacketSessionTimeoutException(String text) {
        super(text);
    }

    public PacketSessionTimeoutException() {}
}
