/*
 * Opens the client's connection by having the default factory build a packet handler from the
 * packet and transport configs, then sends a hello packet through that handler. Closing the
 * handler undoes the setup. connect must succeed before initialize runs, because initialize calls
 * methods on the handler that connect installs. Client status codes are set at each step.
 */
package com.jalmelio.client.samsung2client.core;

import com.jalmelio.client.samsung2client.core.request.HelloRequest;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.transport.DefaultPacketHandlerFactory;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketConfig;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.TransportConfig;

import java.io.IOException;

/**
 * ClientInitiatedRequestProcessor class is used to handle the requests that
 * need to be initiated from the client
 * 
 */
class ClientInitiatedRequestProcessor extends RequestProcessor {

    ClientInitiatedRequestProcessor(PacketConfig pcfg, TransportConfig tcfg) throws ClassNotFoundException, IOException {
        super(pcfg, tcfg);
    }

    @Override
    public void connect() throws Exception {
        // Status is set to 8 before setup and to 32 only after a handler exists, so a failed setup
        // leaves the status at 8.
        setClientStatus(8);
        setupTransport((new DefaultPacketHandlerFactory()).newPacketHandler(packetConfig(), transportConfig(), this),
                null);
        // A null handler from the factory ends the connect with a plain exception that carries no
        // message.
        if (packetHandler() == null) {
            throw new Exception();
        }
        ALog.d("Session",
                "Connected to " + transportConfig().getAddress() + ":" + transportConfig().getPort() + " ok.");
        setClientStatus(32);
    }

    @Override
    protected void initialize() throws Exception {
        HelloRequest hello = new HelloRequest(packetConfig());
        Packet pkt = packetHandler().newHelloPacket();
        // A null packet fails here, before the status changes or anything is encoded.
        if (pkt == null)
            throw new Exception();
        // Sets status 16 through the static Core method, not the instance setter used in connect.
        Core.setClientStatus(16);
        hello.encode(pkt);
        ALog.d("Session", "Sending Hello Packet");
        packetHandler().sendPacket(pkt);
    }

    @Override
    protected void deinitialize() {
        // The null check lets deinitialize run even when connect never installed a handler.
        PacketHandler ph = packetHandler();
        if (ph != null)
            ph.close();
    }
}
