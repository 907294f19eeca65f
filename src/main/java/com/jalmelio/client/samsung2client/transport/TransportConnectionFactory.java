/*
 * Builds a connection from a transport configuration and an establish timeout.
 */
package com.jalmelio.client.samsung2client.transport;

interface TransportConnectionFactory {
    TransportConnection newTransportConnection(TransportConfig routerRoute, long ConnectionEstablishTimeout)
            throws IllegalArgumentException, ClassNotFoundException;

}
