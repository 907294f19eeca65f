/*
 * Default TCP host name, listen and send ports, read buffer sizes and read timeout shared by the
 * transport classes.
 */
package com.jalmelio.client.samsung2client.transport;

public interface GlobalTransportConstants {
    String DEFAULT_TCP_HOSTNAME = "localhost";
    int DEFAULT_TCP_LISTEN_PORT = 3000;
    int DEFAULT_TCP_SEND_PORT = 3002;
    int DEFAULT_TRANREAD_BUFSIZE = 0x10000;
    int DEFAULT_READ_TIMEOUT = 1000000;
    int DEFAULT_TRANREAD_EMPTYBUFSIZE = 8192;
}
