/*
 * Routes incoming packets to registered handlers and sends the protocol reply. The constructor
 * puts one instance of each request class into a table keyed by its id and gives each a back
 * reference to this dispatcher. decodeRequest handles ack, disconnect and abort command packets
 * itself. For data packets it reads a leading type byte, runs the matching handler, and turns its
 * return code into success, fail or ack messages sent through the owning RequestProcessor.
 * waitForCmdPacket repeats this until a given command packet arrives or processing must stop.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.RequestProcessor;
import com.jalmelio.client.samsung2client.records.Aplpkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.Helper;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.PacketType;

import java.io.DataInput;
import java.io.IOException;
import java.util.Hashtable;

public class RequestDispatcher {
	private static final String TAG = "Requests";
    private RequestProcessor m_owner;
    /**
     * Keyed by the Integer of each request's signed byte id, as stored by loadRequests.
     */
    private Hashtable<Integer, ApplicationRequest> m_requests;
    
    public RequestDispatcher(RequestProcessor owner) throws ClassNotFoundException, IOException
    {
        m_owner = owner;
        // Classes are registered in the order below; if two report the same id, the later one
        // replaces the earlier in the table. SendFileCompressRequest extends SendFileRequest but
        // overrides id(), so both stay registered.
        m_requests = new Hashtable<Integer, ApplicationRequest>(); 
 	        
        // do registration of the classes....
        loadRequests(new SendFileRequest());
        loadRequests(new EOFRequest());
        loadRequests(new FileBlockRequest());  
        loadRequests(new ReceiveFileRequest());
        loadRequests(new GetFileStatsRequest());
        loadRequests(new FailRequest());
        loadRequests(new SetWorkObjectRequest());
        loadRequests(new SuccessRequest());
        loadRequests(new SetProtocolRequest());
        loadRequests(new IdleMessageRequest());
        loadRequests(new CopyFileRequest());
        loadRequests(new CancelRequest());
        loadRequests(new DeleteFileRequest());
        loadRequests(new GetDirectoryRequest());
        loadRequests(new MakeDirectoryRequest());
        loadRequests(new RemoveDirectoryRequest());
        loadRequests(new LogMessageRequest());
        loadRequests(new FileFindRequest());
        loadRequests(new SetFileAttributeRequest());
        loadRequests(new VarFileGetRequest());
        loadRequests(new VarFileSetRequest());
        loadRequests(new VarFileDelRequest());
        loadRequests(new SendFileCompressRequest());
        loadRequests(new FileCompressedBlockRequest());
        loadRequests(new CheckESDRequest());
        loadRequests(new CheckFileRequest());
        loadRequests(new RenameFileRequest());
        loadRequests(new FileAckRequest());
        loadRequests(new GetEquipStatsRequest());
        loadRequests(new ExecuteProgramRequest());
        loadRequests(new SetTimeRequest());
        loadRequests(new GetTimeRequest());
        loadRequests(new AppendFileRequest()); 
        loadRequests(new GetMultiFileStatsRequest()); 
        loadRequests(new SetRevisionRequest());
        loadRequests(new CheckVolumeRequest());
        
        ALog.d(TAG,"Appl factory m_classes has " + m_requests.size() + " elements");
    }

    public int decodeRequest(Packet pkt, PacketHandler ph) throws Exception {

        if (m_requests == null)
            throw new IllegalArgumentException("Hash table must be initialized first");

        int rc;
        // Command packets never reach a handler and never trigger a success or fail reply. Only
        // disconnect and abort return STOP_PROCESSING, which ends the loop in waitForCmdPacket.
        if (pkt.isCmdPkt()) {
            ALog.d(TAG,"RD: Cmd Pkt");
            if (pkt.getType() == PacketType.getAckPacketType()) {
                ALog.d(TAG,"RD: Ack Pkt");
                rc = ReturnCode.OK;
            } else if (pkt.getType() == PacketType.getDisconnectPacketType()) {
                ALog.d(TAG,"RD: Disconnect Pkt");
                // close the session
                m_owner.SessionStatus(String.format(StringRes.load(R.string.IDS_COMM_DISCONNECTING),
                        Core.getXecInfo().getSrvrIPAddr()));
                // They asked for a disconnect, set client status to completed    
                Core.setClientStatus(64);
                Core.setSessionStatus(1);
                Core.removeSessionObject(Core.getXecInfo().getCprsName(), 1);
                rc = ReturnCode.STOP_PROCESSING;
            } else if (pkt.getType() == PacketType.getAbortPacketType()) {
                ALog.d(TAG,"RD: Abort Pkt");
                // they asked for an abort, set client status accordingly
                m_owner.setClientStatus(256);
                m_owner.setSessionStatus(2);
                m_owner.SessionStatus(String.format(StringRes.load(R.string.IDS_SESS_ABORTED)));
                rc = ReturnCode.STOP_PROCESSING;
            } else {
                rc = ReturnCode.OK; // it wasn't an ack, disconnect or abort. Assume continue..
            }
        } else {
            ALog.d(TAG,"RD: Data Pkt");
            DataInput in = pkt.getInputStream();
            // The first byte of a data packet is the application type; the handler then reads the
            // rest of the same stream, so this byte must be consumed first.
            byte type = in.readByte();
            // stype is used only for logging and the error text; the lookup uses the raw signed
            // byte, so a type byte 0xC8 is looked up as Integer -56.
            short stype = Helper.promoteUBYTE(type);

            ALog.d(TAG,"RD: application message (" + stype + ") " + Aplpkt.aplToString(type));
            
            ApplicationRequest r = findApplRequest(type);
            rc = ReturnCode.OK;
            if (r != null) {
                try {
                    // A handler that throws is treated as STOP_PROCESSING, so no reply or ack is
                    // sent for that packet.
                    rc = r.decodeAndProcess(pkt, ph);
                } catch (Exception e) {
                    rc = ReturnCode.STOP_PROCESSING;
                }
                if (rc == ReturnCode.STOP_PROCESSING) {
                    ALog.d(TAG,"RD: stop processing");
                } else {
                    // OK sends success, IGNORE sends nothing, and any other code (ERROR,
                    // FILE_NOT_FOUND=2, and so on) is sent as a fail carrying that code. In all
                    // three cases an ack follows if the handler asks for one.
                    if (rc == ReturnCode.OK) 
                        owner().sendSuccess(true);  
                    else if(rc != ReturnCode.IGNORE)
                        owner().sendFail(rc, true); 
    
                    if (r.sendAck()) owner().sendAck(); 
                }
            } else {
                // The application message type was invalid...
                String emsg = StringRes.load("APPLFACT_READBADTYPE") + Integer.toHexString(stype);
                SessionLog.DebugMsg(emsg);
                rc = ReturnCode.ERROR;
                // An unknown type gets a fail with ERROR but no ack. Processing continues, since
                // ERROR is not STOP_PROCESSING.
                owner().sendFail(rc, true); 
            }
        }
        return rc;
    }

    /**
     * Looks up the request registered for the given application id.
     * Returns null if no request of the right class is registered.
     */
    public ApplicationRequest findApplRequest(byte id) {
        // Boxing the id again finds the stored entry because Integer keys compare by value.
        Request r = m_requests.get(new Integer(id));
        if (r == null) {
            ALog.d(TAG,"RD:Asked for application id " + id + " and got null");
        } else if (r instanceof ApplicationRequest == false) {
            ALog.d(TAG,"RD:Asked for application id " + id + " and got wrong class");
            r = null;
        }

        return (ApplicationRequest)r;
    }

    RequestProcessor owner() {
        return m_owner;
    }

    /**
     * Handles packets in arrival order and stops in one of three cases. It stops after decoding a
     * command packet of type cmd and returns that decode result. It stops when decodeRequest
     * returns STOP_PROCESSING. It stops when getNextPacket returns null, returning the last code,
     * or OK if nothing was read. Data packets met on the way are fully handled and replied to.
     */
    int waitForCmdPacket(byte cmd) {
    	ALog.d(TAG, "RD.waitForCmdPacket");
        int rc = ReturnCode.OK;
        
        try { 
            while (rc != ReturnCode.STOP_PROCESSING) { 
                Packet pkt = owner().packetHandler().getNextPacket();
                if (pkt == null) 
                    return rc;
                rc = decodeRequest(pkt, owner().packetHandler());
                if (rc == ReturnCode.STOP_PROCESSING )
                   return rc;
                // The awaited packet has already gone through decodeRequest before this test, so
                // it is processed like any other command packet.
                if (pkt.isCmdPkt() && pkt.getType() == cmd) break; 
            } 
        } catch (Exception e) { 
            String emsg = "RequestDispatcher.waitForCmdPacket " + StringRes.load("GOT_EXCEPTION") + e;
            ALog.e(TAG, emsg);
            SessionLog.ErrorMsg(emsg);
            rc = ReturnCode.STOP_PROCESSING;
        }
        
        return rc; 
    }

    private void loadRequests(ApplicationRequest  request) {
        // put returns the previous value for the key, so non-null means a duplicate id. The new
        // request replaces the old one in the table.
        if(m_requests.put(new Integer(request.id()), request) != null) {
            
            // A request with this id was already registered and has been replaced
            String emsg = StringRes.load("APPLFACT_DUPLICATEID") + request.id();
            SessionLog.DebugMsg(emsg);
            ALog.e(TAG, emsg);
        }
        // Every registered handler gets this dispatcher, which handlers use to reach owner() and
        // its packet handler.
        request.setReqDispatcher(this);
    }
}
