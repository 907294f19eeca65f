/*
 * ByteArrayOutputStream that hands out its internal array without copying.
 */
package com.jalmelio.client.samsung2client.transport;

import java.io.ByteArrayOutputStream;

public class TransportByteArrayOutputStream extends ByteArrayOutputStream {
    public TransportByteArrayOutputStream() {
        super();
    }

    public TransportByteArrayOutputStream(int size) {
        super(size);
    }

    public byte[] getInternalBuffer() {
        // The live backing array; only the first size() bytes hold data, and the array is replaced
        // when the stream grows.
        return buf;
    }
}
