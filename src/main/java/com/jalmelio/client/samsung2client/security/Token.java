/*
 * Interface for an authentication token that serializes to bytes and reports its size, whether it
 * is encrypted, its expiry time and its receive time.
 */
package com.jalmelio.client.samsung2client.security;

public abstract interface Token {

    /*
     * get the token as a byte string
     */
    byte[] getToken() throws Exception;

    /*
     * get the size, in bytes, of the token
     */
    int getTokenSize();

    /*
     * whether or not the filling is encrypted
     */
    boolean isEncrypted();

    /*
     * get the expired time in milliseconds
     */
    long getExpiredTime();

    /*
     * get the time the token was received in milliseconds
     */
    long getReceivedTime();

}
