/*
 * Abstract connection that a transport implements: opening or reopening it, handing out its input
 * and output streams, changing the read timeout and closing it. It also reports the peer's address
 * and port, whether it is reliable, and accepts an abort flag.
 */
package com.jalmelio.client.samsung2client.transport;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class TransportConnection {
    public abstract String toString();

    protected abstract InputStream inputStream() throws TransportReadTimeoutException, TransportException;

    protected abstract OutputStream outputStream() throws TransportException;

    protected abstract void reOpen() throws TransportException, ClassNotFoundException, TransportSSLException;

    protected abstract void open() throws TransportException, ClassNotFoundException, TransportSSLException;

    protected abstract void setReadTimeout(int timeout) throws TransportException;

    public abstract void close();

    public abstract int peerHostPort();

    public abstract String peerHostAddress();

    protected abstract boolean isReliable();

    public abstract void setAbortFlag(boolean scheduled);
}
