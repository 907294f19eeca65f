/*
 * Shared packet constants: SOH and EOT framing bytes, header, command and trailer sizes, sender
 * markers, a sequence wrap value, and default, minimum and maximum bounds for packet size, window
 * size and timeouts.
 */
package com.jalmelio.client.samsung2client.transport;

public interface GlobalPacketConstants {
    byte PACKET_SOH = 0x01;
    byte PACKET_EOT = 0x04;
    byte PACKET_HDRSIZE = 6;
    byte PACKET_CMDSIZE = 7;
    byte PACKET_TRLSIZE = 3;
    byte PACKET_FROM_NODE = 0x00;
    byte PACKET_FROM_HOST = 0x02;
    byte PACKET_SEQWRAP = 0x10;
    int PACKET_MAXSIZE = 0x401;
    int DEFAULT_PACKET_SIZE = 0x4000;
    int MIN_PACKET_SIZE = 0x1000;
    int MAX_PACKET_SIZE = 0x4000;
    int DEFAULT_PACED_PACKET_SIZE = 0x4000;
    int MAX_BUFFER_SIZE = 0x10000;
    /**
     * Each tunable default lies inside its own min/max range, for example a window of 4 within 1
     * to 8.
     */
    int DEFAULT_WINDOW_SIZE = 4;
    int MIN_WINDOW_SIZE = 1;
    int MAX_WINDOW_SIZE = 8;
    int DEFAULT_SESS_TIMEOUT = 120;
    int MIN_SESS_TIMEOUT = 30;
    int MAX_SESS_TIMEOUT = 120;
    int DEFAULT_REXMT_TIMEOUT = 60;
    int MIN_REXMT_TIMEOUT = 10;
    int MAX_REXMT_TIMEOUT = 60;
}
