/*
 * Implements a sliding-window packet protocol over a TransportConnection. Outgoing data packets
 * are framed with a header, a CRC and a trailer, then kept in a ring of send buffers until they
 * are acknowledged; command packets are written straight out and never queued. Incoming frames are
 * read through the TranReadBuffer into one receive array, checked, and mapped to Packet objects
 * supplied by the PacketHandler. Each frame packs a 4-bit send sequence and a 4-bit piggybacked
 * acknowledgement into one byte, so receivePacket both accepts inbound sequences through
 * checkPacket and releases acknowledged send slots through ackPacket. The constructor runs reset,
 * which allocates the buffers and the output stream that every send and receive path relies on.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.records.Aplpkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ByteDumper;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

class DefaultSlidingWindowProtocol
        extends SlidingWindowProtocol
        implements GlobalPacketConstants {
    private TransportConfig m_transportConfig;
    private TransportConnection m_connection;
    private PacketConfig m_packetConfig;
    private PacketHandler m_packetHandler;
    private TranReadBuffer m_readBuf;


    /**
     * Shared header objects that are reused for every send and receive, so only one packet may be
     * built or parsed at a time.
     */
    private PacketCommandHeader m_commandPacket = new PacketCommandHeader();
    private PacketDataHeader m_dataPacket = new PacketDataHeader();

    private Crc m_crc = new Crc();

    /**
     * Sequence of the last data packet sent; 0 means none has been sent yet, so the first data
     * packet goes out with sequence 1.
     */
    private byte m_sendseq = 0;
    /**
     * Sequence expected on the next inbound data packet; it starts at 1 because 0 is never
     * produced by getNextSeq.
     */
    private byte m_recvseq = 1;

    /**
     * Last inbound sequence accepted, echoed back as the acknowledgement nibble in every outgoing
     * packet.
     */
    private byte m_lastrecvseq = 0;

    private boolean m_needacklastpacket = false;

    /**
     * Remaining session and retransmission time in seconds, reloaded from PacketConfig on each
     * received packet and recomputed by checkPacketTimers.
     */
    private int m_timer1;
    private int m_timer2;

    /**
     * Length of the send buffer array; reinit also caps the window at 8, so the queue capacity
     * never exceeds this array.
     */
    private int m_maxsndque = 8;
    private PacketSendBuffer[] m_psendbuffer;
    /**
     * Ring capacity actually in use, at most m_maxsndque. It is the modulus for every head and
     * tail step.
     */
    private int m_curmaxquecnt;
    /**
     * Capacity recorded by the last full reinit; resetSendBuffer copies it into m_curmaxquecnt.
     */
    private int m_lastQueCount = 1;
    private int m_quecnt = 0;
    private int m_sendhead = 0;
    private int m_sendtail = 0;
    private boolean m_sendbufalloc = false;
    /**
     * Single receive array that every inbound frame is read into from offset 0; m_recvbuffer and
     * m_lrecvbuffer read from it.
     */
    private byte[] m_inbuf = null;
    private ByteArrayInputStream m_recvbuffer = null;
    private LittleEndianInputStream m_lrecvbuffer = null;
    private boolean m_recvbufalloc = false;

    /**
     * Sizes seen by the last reinit, compared on entry so an unchanged configuration returns
     * early.
     */
    private int m_lastWindowSize = 0;
    private int m_lastPacketSize = 0;

    /**
     * Set after the first buffer allocation so the next reinit calls preAllocateSendBuffers and
     * then sizes the send queue.
     */
    private boolean m_firsttime = false;

    /**
     * Scratch stream for command packets; ten bytes of initial capacity cover the seven-byte
     * command frame.
     */
    private TransportByteArrayOutputStream m_coutbuf = new TransportByteArrayOutputStream(10);
    private LittleEndianOutputStream m_cloutbuf = new LittleEndianOutputStream(m_coutbuf);

    private DataOutputStream m_sou = null;

    private boolean m_disconnected = false;

    private boolean m_configLoaded = false;
    private boolean m_statTime = false;

    /**
     * Builds the protocol from the transport and packet configurations and immediately resets it,
     * so the buffers exist before the first send or receive. The read timeout on the connection
     * comes from the transport configuration.
     */
    DefaultSlidingWindowProtocol(TransportConfig tc, PacketConfig pc, TransportConnection conn,
                                 TranReadBuffer readbuf, PacketHandler packetHandler)
            throws ClassNotFoundException, TransportException, IOException {
        super(tc, conn);
        setPacketConfig(pc);
        m_transportConfig = super.getTransportConfig();
        m_connection = super.getTransportConnection();
        m_packetConfig = super.getPacketConfig();
        m_packetHandler = packetHandler;
        m_readBuf = readbuf;
        m_connection.setReadTimeout(super.getTransportConfig().getReadTimeout());
        reset(m_packetConfig.getWindowSize(), m_packetConfig.getPacketSize());

        // m_statTime ends up false here, so the millisecond timing logs in the send and receive
        // paths stay off.
        if (m_configLoaded == false) {
            int t = 0;
            if (t == 0)
                m_statTime = false;
            else
                m_statTime = true;
            m_configLoaded = true;
        }

    }

    void close() {
        m_connection.close();
    }

    /**
     * Accepts only the window and packet sizes already held in PacketConfig; any other pair raises
     * IllegalArgumentException. Buffers are sized by reinit first, then timers, sequence numbers
     * and both buffers are reset, so resetSendBuffer picks up the queue count that reinit has just
     * recorded.
     */
    void reset(int window, int psize)
            throws TransportException {
        ALog.d("Transport", "Protocol.reset:  window = " + window + " psize = " + psize);
        if (window != m_packetConfig.getWindowSize() || psize != m_packetConfig.getPacketSize()) {
            String msg = "SLIDPROT_ILLEGAL_RESET";
            String err1 = StringRes.load(msg) +
                            "[ " + m_packetConfig.getWindowSize() + ":" + m_packetConfig.getPacketSize() +
                            " " + window + ":" + psize + " ] ";
            ALog.e("Transport", err1);
            throw new IllegalArgumentException(err1);
        }

        reinit();
        reinitTimers();
        resetSequenceNumbers();
        resetSendBuffer();
        resetRecvBuffer();
    }

    /**
     * Sizes the receive array and the send queue from PacketConfig, clamping the window so that
     * window times packet size stays within 64 KiB. The first call only allocates: it marks
     * m_firsttime and leaves the queue capacity at 1. A later call pre-allocates handler buffers
     * and sets the real per-slot size and queue count. It throws TransportException if
     * unacknowledged packets are still queued.
     */
    boolean reinit()
            throws TransportException {
        if (m_firsttime) {
            m_firsttime = false;
            m_packetHandler.preAllocateSendBuffers();
        }

        ALog.d("Transport", "Protocol.reinit:");
        if ((m_lastWindowSize == m_packetConfig.getWindowSize()) &&
                (m_lastPacketSize == m_packetConfig.getPacketSize())) {
            ALog.d("Transport", "Protocol.reinit: No change in either wsize or psize " +
                            "parameter. Returning ");
            return true;
        }

        m_lastWindowSize = m_packetConfig.getWindowSize();
        m_lastPacketSize = m_packetConfig.getPacketSize();

        final int cbMax = 65536;
        int wsize;
        int psize;

        ALog.d("Transport", "Protocol.reinit: win=" + m_packetConfig.getWindowSize() +
                        " pktsize=" + m_packetConfig.getPacketSize() +
                        " sbq=" + m_quecnt);

        wsize = m_packetConfig.getWindowSize();
        // The window is capped at 8 to match the length of the send buffer array.
        if (wsize > 8) {
            String msg = StringRes.load("SLIDPROT_DENY_WINDOWSIZE") +
                            wsize;
            ALog.d("Transport", msg);
            wsize = 8;
        }
        psize = m_packetConfig.getPacketSize();
        // A packet size over 64 KiB forces the size down to 64 KiB with a window of 1, and both
        // values are written back into PacketConfig.
        if (psize > cbMax) {
            String msg = StringRes.load("SLIDPROT_DENY_PACKETSIZE") +
                            wsize;
            ALog.d("Transport", msg);
            wsize = 1;
            psize = cbMax;
            m_packetConfig.setWindowSize(wsize);
            m_packetConfig.setPacketSize(psize);
        }

        int owsize = wsize;
        // The window is halved until the buffered total fits. Example: window 8 and packet size
        // 16384 give 131072, which is halved once to window 4, giving exactly 65536.
        while (wsize * psize > cbMax)
            wsize /= 2;

        if (wsize != owsize) {
            ALog.d("Transport", "Protocol.reinit: window size changed from " +
                            owsize + " to " + wsize + " due to buffering constraints");
            m_packetConfig.setWindowSize(wsize);
        }

        // The receive array is allocated only once, so later reinit calls with a larger window
        // keep the first size.
        if (m_recvbufalloc == false) {
            int rs = estimateMaxPacketSize(Aplpkt.estimateApplMsgSize(psize * wsize));
            ALog.d("Transport", "Protocol.reinit: Alloced receive stream of " +
                            rs + "bytes");
            m_inbuf = new byte[rs];
            m_recvbuffer = new ByteArrayInputStream(m_inbuf);
            try {
                m_lrecvbuffer = new LittleEndianInputStream(m_recvbuffer);
            } catch (Exception e) {
                String err1 = "Protocol.reinit:" + e.getMessage();
                ALog.e("Transport", err1);
                throw new TransportException(err1);
            }

            m_recvbufalloc = true;
        }

        if (m_sendbufalloc == false) {
            m_psendbuffer = new PacketSendBuffer[m_maxsndque];
            for (int i = 0; i < m_maxsndque; i++)
                m_psendbuffer[i] = new PacketSendBuffer();

            ALog.d("Transport", "Protocol.reinit: alloced " + m_maxsndque +
                            " send buffer array");

            // The first slot gets room for a full window, or at least a 16384-byte message, plus
            // an empty-message frame; the other slots keep their default size until the next
            // reinit.
            int ss = estimateMaxPacketSize(Aplpkt.estimateApplMsgSize(0));
            if (m_packetHandler.getClientInitiated()) {
                m_psendbuffer[0].setBufLen(Math.max(psize * wsize, estimateMaxPacketSize(
                                Aplpkt.estimateApplMsgSize(16384))) + ss);
            } else {
                m_psendbuffer[0].setBufLen(estimateMaxPacketSize(Aplpkt.estimateApplMsgSize(
                                16384)) + ss);
            }

            m_sendbufalloc = true;
            m_firsttime = true;
            // These deliberately mismatched values make the next reinit skip the early return and
            // go on to size the queue.
            m_lastPacketSize = 0;
            m_lastWindowSize = 1;
        }

        // Resizing while packets wait for acknowledgement would drop them, so a non-empty queue is
        // rejected here.
        if (m_quecnt != 0) {
            /* send buffer not empty */
            String err1 = StringRes.load("SLIDPROT_ILLEGAL_RESET") +
                            m_quecnt;
            ALog.e("Transport", err1);
            throw new TransportException(err1);
        }

        if (!m_firsttime) {
            int cbufs;
            int cbPkt;
            int cbNeeded;

            // In paced mode a single send slot is used. When the client initiated, that slot is
            // fixed at 16384 bytes, and that size is also recorded as the paced packet size;
            // otherwise there is one slot per window entry.
            if (m_packetConfig.getPacedMode() && m_packetHandler.getClientInitiated()) {
                psize = 16384;
                m_packetConfig.setSendPacedPacketSize(psize);
                cbPkt = estimateMaxPacketSize(Aplpkt.estimateApplMsgSize(psize));
                cbufs = 1;
                cbNeeded = cbPkt;
            } else {
                cbPkt = estimateMaxPacketSize(Aplpkt.estimateApplMsgSize(psize));
                cbufs = m_packetConfig.getPacedMode() ? 1 : wsize;
                cbNeeded = cbufs * cbPkt;
            }

            ALog.d("Transport", "Protocol.reinit: New Send Pkt sizes and queues" +
                            cbufs + "x" + cbPkt + "=" + cbNeeded);
            if (m_sendbufalloc == true) {
                m_curmaxquecnt = cbufs;
                m_lastQueCount = cbufs;
                for (int n = 0; n < cbufs; n++)
                    m_psendbuffer[n].setBufLen(cbPkt);
                ALog.d("Transport", "Protocol.Reinit: Alloc/Change send buffer queue " +
                                "sizes " + cbufs + "x" + cbPkt);
            }
        }

        // The DataOutputStream is created once and reused for every packet written.
        if (m_sou == null)
            m_sou = new DataOutputStream(m_connection.outputStream());

        return true;
    }


    private void reinitTimers() {
        m_timer1 = m_packetConfig.getSessionTimeout();
        m_timer2 = m_packetConfig.getRetransmissionTimeout();
        ALog.d("Transport", "Protocol.reinitTimers: " + m_timer1 + ":" + m_timer2);
    }

    /**
     * Takes the high nibble of the inbound sequence byte as the peer's send sequence. A value of 0
     * means the packet is not sequenced and is accepted as is. A packet whose sequence is not the
     * expected one is refused with false; if it repeats the last accepted sequence, the
     * acknowledgement is sent again. An accepted packet advances m_recvseq and flags that an
     * acknowledgement is owed.
     */
    boolean checkPacket(byte seqnum) throws TransportException {
        byte seq;

        seq = getSendSeq(seqnum);
        if (seq == 0) {
            ALog.d("Transport", "checkPacket: Noop since send seq = 0");
            return true;
        }

        ALog.d("Transport", "checkPacket(BU) (seq = " + seq + " ) " +
                        m_sendseq + ":" + m_recvseq + ":" + m_lastrecvseq);

        if (m_recvseq != seq) {
            Packet pkt;
            ALog.d("Transport", "Got Unexpected packet sequence");
            // A repeat of the last accepted packet suggests the peer missed the earlier
            // acknowledgement, so only that case is re-acknowledged; any other out-of-order
            // sequence is dropped silently.
            if (seq == m_lastrecvseq) {
                ALog.d("Transport", "checkPacket:Got last packet. Resending Ack");
                try {
                    pkt = m_packetHandler.newAcknowledgePacketCopy();
                    sendPacket(pkt);
                } catch (Exception e) {
                    String err1 = StringRes.load("PACKET_EXCEPTION_ERROR") +
                                    e.getMessage();
                    ALog.e("Transport", err1);
                    throw new TransportException(err1);
                }

            }
            return false;
        }

        m_lastrecvseq = seq;
        m_recvseq = getNextSeq(m_recvseq);
        m_needacklastpacket = true;
        ALog.d("Transport", "checkPacket(AU): " +
                        m_sendseq + ":" + m_recvseq + ":" + m_lastrecvseq);
        return true;
    }

    /**
     * Acknowledgements are cumulative. When seqn matches a queued packet, every slot from the head
     * up to and including that packet is freed. Example: slots holding 4, 5 and 6 with ack 5 free
     * 4 and 5 and leave 6 queued. An unknown sequence frees nothing and returns false.
     */
    boolean ackPacket(byte seqn) {
        if (seqn == 0 || m_quecnt == 0) {
            ALog.d("Transport", "ackPacket: Noop, since ack seq = 0 or since quecnt = 0 ( quecnt = " +
                            m_quecnt + " )");
            return true;
        }

        int i = m_sendhead;
        boolean found = false;

        // Checking for the sequence before freeing anything keeps a stale or unknown
        // acknowledgement from emptying the queue.
        for (int n = 0; n < m_quecnt; n++) {
            if (m_psendbuffer[i].getSeq() == seqn) {
                found = true;
                break;
            }
            i = getNextQueIndex(i, m_curmaxquecnt);
        }

        if (!found) {
            ALog.d("Transport", "ackPacket:Unable to find Packet with sequence " +
                            seqn + " to ack. Returning");
            return false;
        }

        i = m_sendhead;
        while (m_quecnt > 0) {
            freeSendQueBuf();
            ALog.d("Transport", "ackPacket: Ack pkts by freeing send buffer (seq = " +
                            m_psendbuffer[i].getSeq() + ")");
            if (m_psendbuffer[i].getSeq() == seqn)
                break;
            i = getNextQueIndex(i, m_curmaxquecnt);
        }
        return true;
    }

    /**
     * Resends queued packets from the one with sequence seqn through the tail, or the whole queue
     * when seqn is 0. Nothing is sent on a reliable connection or an empty queue. The result tells
     * whether a starting packet was found.
     */
    boolean resendPackets(byte seqn)
            throws TransportException {
        boolean found = false;
        int i;
        int n;
        ALog.d("Transport", "Protocol.resendPackets: (seq = %d) " + seqn);

        if (m_quecnt == 0 || m_connection.isReliable()) {
            ALog.d("Transport", " Skipping resending because either send queue " +
                            "is empty or connection is reliable");
            return true;
        }

        if (seqn == 0) {
            ALog.d("Transport", "Protocol.resendingPackets:  resending all packets");
            found = true;
        }

        i = m_sendhead;
        // Once found is set it stays set, so every slot after the match is resent as well, in
        // queue order.
        for (n = 0; n < m_quecnt; n++) {
            m_psendbuffer[i].getSize();
            if (m_psendbuffer[i].getSeq() == seqn)
                found = true;
            if (!found) {
                i = getNextQueIndex(i, m_curmaxquecnt);
                continue;
            }

            ALog.d("Transport", "ReSndPkt:Found seq to send at index %d in send bufque " + i);
            try {
                sendData(m_psendbuffer[i].getBuf());
            } catch (Exception e) {
                ALog.e("Transport", "Protocol.sendData Exception");
                throw new TransportException(e.getMessage());
            }
            i = getNextQueIndex(i, m_curmaxquecnt);
        }

        return found;
    }

    /**
     * Converts the time since startTime to whole seconds and subtracts it from each configured
     * timeout. The session timeout is checked first, so it wins when both expire. Example: session
     * 60, retransmission 10 and 12 seconds elapsed leave timer1 at 48 and timer2 at -2, which
     * raises the retransmission exception.
     */
    void checkPacketTimers(long startTime)
            throws PacketSessionTimeoutException,
            PacketRetransmissionTimeoutException {
        int secs = elapsedTime(startTime);
        ALog.d("Transport", "Protocol.checkPacketTimers: " + secs + " )");

        m_timer1 = m_packetConfig.getSessionTimeout() - secs;
        if (m_timer1 <= 0) {
            String err1 = "checkPacketTimers: No Activity timeout";
            ALog.e("Transport", err1);
            throw new PacketSessionTimeoutException(err1);
        }

        m_timer2 = m_packetConfig.getRetransmissionTimeout() - secs;
        if (m_timer2 <= 0) {
            String err1 = "checkPacketTimers:ReTransmit timer expired";
            ALog.e("Transport", err1);
            throw new PacketRetransmissionTimeoutException(err1);
        }

    }

    /**
     * Dispatches on packet kind. Data packets must carry at least one byte of output and are
     * queued for acknowledgement; command packets are written immediately.
     */
    void sendPacket(Packet packet)
            throws PacketBufferFullException,
            TransportException {
        TransportByteArrayOutputStream bs =
                (TransportByteArrayOutputStream) packet.getOutputBuffer();

        ALog.d("Transport", "Protocol.sendPacket:len ( " + bs.size() + " )");

        if (packet.isDataPkt() == true) {
            if (bs.size() == 0) {
                String err1 = StringRes.load("PACKET_EXCEPTION_NOOUTDATA");
                ALog.d("Transport", "Protocol.sendPacket: " + err1);
                throw new TransportException(err1);
            }

            sendDataPacket(packet);
        } else if (packet.isCmdPkt())
            sendCommandPacket(packet);
        else
            throw new TransportException(StringRes.load("PACKET_OBJECT_BADTYPE"));
    }

    private final void sendData(byte[] buf) throws TransportException {
        try {
            m_connection.outputStream().write(buf, 0, buf.length);
        } catch (IOException e) {
            ALog.d("Transport", "Protocol.sendData exception");
            throw new TransportException(e.getMessage());
        }
    }

    /**
     * Claims the tail slot of the send ring and advances the tail. It throws
     * PacketBufferFullException once the queue holds m_curmaxquecnt packets.
     */
    private final PacketSendBuffer getQueBuf()
            throws PacketBufferFullException {
        if (m_quecnt >= m_curmaxquecnt) {
            String err1 = StringRes.load("PACKET_EXCEPTION_BUFFERFULL");
            ALog.e("Transport", err1);
            throw new PacketBufferFullException(err1);
        }
        PacketSendBuffer pb = m_psendbuffer[m_sendtail];
        m_quecnt++;
        m_sendtail = getNextQueIndex(m_sendtail, m_curmaxquecnt);
        ALog.d("Transport", "Protocol:getQueBuf: After tail,que inc- " +
                        "(head:tail:quecnt) = " + m_sendhead + m_sendtail + m_quecnt);
        return pb;
    }

    /**
     * Releases the head slot, the oldest unacknowledged packet; it returns false when nothing is
     * queued.
     */
    private final boolean freeSendQueBuf() {
        if (m_quecnt > 0) {
            m_sendhead = getNextQueIndex(m_sendhead, m_curmaxquecnt);
            m_quecnt--;
            ALog.d("Transport", "Protocol.freeSendQueBuf: after head inc,que dec " +
                            "(head:tail:quecnt) = " + m_sendhead + m_sendtail + m_quecnt);
            return true;
        }
        return false;
    }

    /**
     * Builds and writes a seven-byte command frame whose sequence byte carries only the last
     * received sequence in its low nibble. The send nibble stays 0, so such frames pass this
     * class's own checkPacket as unsequenced. Because it carries the acknowledgement, the
     * pending-ack flag is cleared.
     */
    private final void sendCommandPacket(Packet pkt)
            throws TransportException {
        Date d1 = null;

        if (m_statTime)
            d1 = new Date();

        byte type = pkt.getType();

        ALog.d("Transport", "Protocol.sendCommandPacket: type = " +
                        Integer.toHexString(type));

        int diff = 4;
        PacketCommandHeader ph = m_commandPacket;

        ph.setXnsoh((byte) 1);
        ph.setXnadr((byte) 0);
        ph.setXncmd(type);
        ph.setXnseq(m_lastrecvseq);
        m_needacklastpacket = false;

        try {
            m_coutbuf.reset();
            ph.exportBase(m_cloutbuf);
        } catch (IOException e) {
            String err1 = "Packet.sendCommandPacket:" + e.getMessage();
            ALog.e("Transport", err1);
            throw new TransportException(err1);
        }

        // The header CRC covers the first four bytes of the exported header; reliable connections
        // skip it.
        if (!m_connection.isReliable()) {
            byte[] ob = m_coutbuf.getInternalBuffer();
            int crc = m_crc.getCrc(0, ob, diff);
            ph.setXnhcrc(crc);
        } else
            ALog.d("Transport", "Bypassing crc check ");

        ph.setXnheot((byte) 4);

        try {
            ph.exportTrailer(m_cloutbuf);
            byte[] ob = m_coutbuf.getInternalBuffer();
            binDumpCommandPacket("Protocol.sendCommandPacket:", ph, ob);
            m_sou.write(ob, 0, 7);
        } catch (Exception e) {
            String err1 = "Packet.sendCommandPacket:" + e.getMessage();
            ALog.e("Transport", err1);
            throw new TransportException(err1);
        }

        if (m_statTime) {
            Date d2 = new Date();
            long duration = d2.getTime() - d1.getTime();
            ALog.d("Transport","-+-+-+Command packet took " + duration + " millisecs");
        }
    }

    /**
     * Frames a data packet into a claimed send slot: a header, the payload, then a trailer with
     * CRC and end marker, giving len plus 9 bytes in all. The slot is claimed before the sequence
     * is advanced, so a full queue leaves m_sendseq unchanged. The slot keeps its sequence so
     * ackPacket and resendPackets can find it.
     */
    private final void sendDataPacket(Packet packet)
            throws PacketBufferFullException, TransportException {
        Date d1 = null;
        if (m_statTime)
            d1 = new Date();

        TransportByteArrayOutputStream o = (TransportByteArrayOutputStream)
                packet.getOutputBuffer();

        byte[] db = o.getInternalBuffer();
        int len = o.size();
        PacketSendBuffer pb = getQueBuf();
        LittleEndianOutputStream lostream = pb.resetAndGetLeoStream();
        PacketDataHeader pd = m_dataPacket;
        PacketTrailer pt = packet.getTrailer();

        m_sendseq = getNextSeq(m_sendseq);
        ALog.d("Transport", "sendDataPacket: sseq = " +
                        m_sendseq + "lrseq = " + m_lastrecvseq);

        pb.setSeq(m_sendseq);
        int totlen = len + 6 + 3;
        pb.setSize(len);

        pd.setXnsoh((byte) 1);
        pd.setXnadr((byte) 0);
        pd.setXndata(db[0]);

        byte datamask = PacketType.addDataModifier(packet.getType());
        pd.setXncmd(datamask);

        // Packs the new send sequence into the high nibble and the last received sequence into the
        // low nibble. Example: send 3 with last received 5 gives 0x35.
        pd.setXnseq(buildPacketSeq(m_sendseq, m_lastrecvseq));
        m_needacklastpacket = true;
        pd.setXnsize(len);

        try {
            pd.exportObject(lostream);
            lostream.write(db, 0, len);
            if (!m_connection.isReliable()) {
                byte[] db1 = pb.getBuf();
                // The trailer CRC covers the 6 header bytes plus the payload; a reliable
                // connection sends 0 instead.
                int crc = m_crc.getCrc(0, db1, 6 + len);
                pt.setXntcrc(crc);
            } else
                pt.setXntcrc(0);

            pt.setXnteot((byte) 4);
            pt.exportObject(lostream);
            byte[] ob = pb.getBuf();
            binDumpDataPacket("Protocol.sendDataPacket:", pd, ob);
            m_sou.write(ob, 0, totlen);
        } catch (Exception e) {
            String err1 = "Packet.sendDataPacket:" + e.getMessage();
            ALog.e("Transport", err1);
            throw new TransportException(err1);
        }

        if (m_statTime) {
            Date d2 = new Date();
            long duration = d2.getTime() - d1.getTime();
            ALog.d("Transport","-+-+-+Data Packet took " + duration + " millisecs");
        }
    }

    /**
     * Loops until a packet can be returned to the caller. Wait-ack frames and out-of-sequence
     * frames are skipped. Disconnect and abort frames close the connection and return fresh
     * disconnect or abort packets. Read timeouts and malformed frames fall through to the timer
     * checks, where a retransmission timeout resends the whole queue and a session timeout closes
     * the connection and returns a disconnect packet.
     */
    Packet receivePacket() throws TransportException {
        // The start time is taken once per call, so after a retransmission timeout each later
        // failed read in the same call resends again, until the session timeout ends the call.
        long timerRcvPktStart = System.currentTimeMillis();
        Packet p;
        byte cmd;
        byte seq;
        boolean timeoutcheck;

        p = null;
        Date d1 = null;

        if (m_statTime)
            d1 = new Date();

        ALog.d("Transport", "Protocol.receivePacket:");
        for (; ; ) {
            timeoutcheck = false;

            // Read the next packet
            try {
                p = getPacket();
            } catch (TransportEOFException e) {
                String err1 = "Protocol.receivePacket: " +
                                StringRes.load("TRANSPORT_DISCONNECTED_ERROR") +
                                e.getMessage();
                ALog.e("Transport", err1);
                throw new TransportEOFException(err1);
            } catch (TransportReadTimeoutException | PacketIncompleteException | PacketBadException e) {
                timeoutcheck = true;
            } catch (Exception e) {
                String err1 = "Protocol.receivePacket: " + e.getMessage();
                ALog.e("Transport", err1);
                throw new TransportException(err1);
            }

            if (timeoutcheck == false) {
                // Process Command packet & handle
                cmd = p.getCommandHeader().getXncmd();
                seq = p.getCommandHeader().getXnseq();

                // Any valid frame counts as activity, so both countdowns are restored to their
                // configured values.
                reinitTimers();

                if (cmd == PacketType.getWaitAckPacketType()) {
                    ALog.d("Transport", "receivePacket: cmd = WACK ");
                    continue;
                }

                if (cmd == PacketType.getDisconnectPacketType()) {
                    ALog.d("Transport", "receivePacket: cmd = DSC ");
                    m_connection.close();
                    p = m_packetHandler.newDisconnectPacket();
                    break;
                }

                // A connect frame restarts both sides, so the sequences and the send queue are
                // cleared before checkPacket, which then expects send sequence 1.
                if (cmd == PacketType.getConnectPacketType()) {
                    ALog.d("Transport", "receivePacket: cmd= XN_CNT");
                    resetSequenceNumbers();
                    resetSendBuffer();
                }

                if (checkPacket(seq) == false) {
                    ALog.d("Transport", "receivePacket: Got bad or invalid " +
                                    "packet sequence. Continuing");
                    continue;
                }

                if (cmd == PacketType.getAbortPacketType()) {
                    ALog.d("Transport", "receivePacket:cmd= XN_ABORT");
                    m_connection.close();

                    p = m_packetHandler.newAbortPacket();
                    break;
                }

                // The low nibble acknowledges our own sent packets, freeing their slots.
                byte ackseq = getAckSeq(seq);
                ackPacket(ackseq);

                if (m_statTime) {
                    Date d2 = new Date();
                    long duration = d2.getTime() - d1.getTime();
                    ALog.d("Transport","-+-+-+Recv packet took " + duration + " millisecs");
                }

                break;
            }

            // Handle timer-related errors
            try {
                checkPacketTimers(timerRcvPktStart);
            } catch (PacketSessionTimeoutException ept) {
                ALog.d("Transport", "receivePacket: got session timeout exception. Closing connection");
                reinitTimers();
                try {
                    m_connection.close();
                } catch (Exception e) {
                    ;
                }
                p = m_packetHandler.newDisconnectPacket();
                break;
            } catch (PacketRetransmissionTimeoutException eprt) {
                ALog.e("Transport", "receivePacket: got retransmission timeout " +
                                "exception. Resending all packets");
                m_timer2 = m_packetConfig.getRetransmissionTimeout();
                resendPackets((byte) 0);
                continue;
            }
        }

        return p;
    }


    /**
     * Whole seconds since timer1, truncated; for example, 2999 ms gives 2.
     */
    private final int elapsedTime(long timer1) {
        long timer2;

        timer2 = System.currentTimeMillis();
        int difftime = (new Long((timer2 - timer1) / 1000)).intValue();

        return difftime;
    }

    /**
     * Reads one frame into m_inbuf. The first 7 bytes are always read and parsed as a command
     * header. The start byte must be 1 and the address byte must be 2, and the command byte is
     * stripped of its command or data modifier to pick a Packet from the handler. Command frames
     * also need end byte 4 and, on unreliable links, a matching CRC over the first 4 bytes. Data
     * frames read their remaining bytes and hand the packet a stream over the payload.
     */
    private final Packet getPacket()
            throws TransportException, PacketBadException, IOException {
        ALog.d("Transport", "Protocol.getPacket:");

        Packet p;
        byte bTmp;
        byte cmd;
        byte ocmd;
        PacketCommandHeader ph = m_commandPacket;
        boolean datapacket = true;
        // Rewinding the stream and clearing the shared header keeps fields from the previous frame
        // from leaking into this one.
        m_recvbuffer.reset();
        m_commandPacket.reset();

        remoteRead(0, 7);
        ph.importObject(m_lrecvbuffer);

        bTmp = ph.getXnsoh();
        if (bTmp != 1) {
            String err = String.format("Protocol.getpacket(1): %x  %s", Byte.valueOf(bTmp),
                            StringRes.load("PACKET_EXCEPTION_BADPACKET"));
            ALog.e("Transport", err);
            throw new PacketBadException(err);
        }

        bTmp = ph.getXnadr();
        if (bTmp != 2) {
            String err = String.format("Protocol.getpacket(2): %x  %s", Byte.valueOf(bTmp),
                            StringRes.load("PACKET_EXCEPTION_NOTFROMHOST"));
            ALog.e("Transport", err);
            throw new PacketBadException(err);
        }

        ocmd = ph.getXncmd();
        if (PacketType.isCmdVerb(ocmd)) {
            cmd = PacketType.stripCommandModifier(ocmd);
            datapacket = false;
        } else {
            cmd = PacketType.stripDataModifier(ocmd);
        }

        ph.setXncmd(cmd);

        p = m_packetHandler.getRecvPacketObjectFromHash(cmd);

        if (p == null) {
            String err = "Protocol.getpacket(3): " + StringRes.load("PACKET_EXCEPTION_BADCMDTYPE") + cmd;
            ALog.e("Transport", err);
            throw new PacketBadException(err);
        }

        if (p.getType() != cmd) {
            String err1 = "Protocol.getpacket(4): " + StringRes.load("PACKET_EXCEPTION_MISMATCH") +
                            p.getType() + ":" + cmd;
            ALog.e("Transport", err1);
            throw new TransportException(err1);
        }

        int pos;
        int pktlen;
        int size;
        int size1;

        if (datapacket == false) {
            if (ph.getXnheot() != 4) {
                String err = "Protocol.getpacket(5): " + StringRes.load("PACKET_EXCEPTION_NOEOT");
                ALog.e("Transport", err);
                throw new PacketBadException(err);
            }

            if (!m_connection.isReliable()) {
                int crc = m_crc.getCrc(0, m_inbuf, 4);
                if (ph.getXnhcrc() != crc) {
                    String err = "Protocol.getpacket(6): " + StringRes.load("PACKET_EXCEPTION_BADCRC");
                    ALog.e("Transport", err);
                    throw new PacketBadException(err);
                }
            }
            binDumpCommandPacket("Protocol.getPacket (Command):", ph, m_inbuf);
        }

        p.setCommandHeader(ph);

        if (datapacket == true) {
            // The payload size is read through the header's getXnhcrc accessor and capped at the
            // application message size for the configured packet size.
            size = ph.getXnhcrc();
            size1 = Aplpkt.estimateApplMsgSize(m_packetConfig.getPacketSize());
            if (size > size1) {
                String msg = "Protocol.getPacketHeader:xnsize > XA_MAKEPKTSIZE (xnsize:psize:maxsize)" +
                                size + m_packetConfig.getPacketSize() +
                                size1;
                ALog.d("Transport", msg);
                throw new PacketBadException("Protocol.getpacket(7): " +
                                StringRes.load("PACKET_EXCEPTION_LARGEDATASIZE"));
            }

            m_dataPacket.copyFromCommandHeader(ph);
            p.setDataHeader(m_dataPacket);
            pos = 7;
            // The first 7-byte read already took 1 payload byte, so size plus 2 more bytes
            // complete a frame of size plus 9. The stream is then rewound and skipped to offset 6,
            // where the payload starts.
            pktlen = size + 3 - 1;

            remoteRead(pos, pktlen);
            m_recvbuffer.reset();
            m_recvbuffer.skip(pos - 1);
            p.setInputStream(m_recvbuffer);
            binDumpDataPacket("Protocol.getPacket (Data):", m_dataPacket, m_inbuf);
        }

        return p;
    }

    /**
     * Fills m_inbuf at off with exactly len bytes from the read buffer. Any failure, including a
     * timeout, is rethrown as TransportException.
     */
    private final void remoteRead(int off, int len)
            throws TransportReadTimeoutException,
            TransportException {
        try {
            m_readBuf.getBuf(m_inbuf, off, len);
        } catch (Exception e) {
            String err1 = "Protocol.remoteRead:General exception while read " +
                            "of the packet header: " +
                            e.getMessage();
            ALog.e("Transport", err1);
            throw new TransportException(err1);
        }
    }

    /**
     * Rewinds the receive stream to the start of m_inbuf; the array itself is kept.
     */
    void resetRecvBuffer() {
        ALog.d("Transport", "Protocol.resetRecvBuffer");
        m_recvbuffer.reset();
    }

    /**
     * Empties the send ring without sending anything, so queued packets that were never
     * acknowledged are dropped.
     */
    void resetSendBuffer() {
        ALog.d("Transport", "Protocol.resetSendBuffer");
        m_sendhead = 0;
        m_sendtail = 0;
        m_quecnt = 0;
        // Capacity becomes the queue size recorded by the last reinit. Every queue index
        // operation takes it as the modulus, so it must be above 0.
        m_curmaxquecnt = m_lastQueCount;
        m_coutbuf.reset();
    }

    /**
     * Puts the sequences back to their starting state: nothing sent, 1 expected next, nothing
     * received.
     */
    void resetSequenceNumbers() {
        ALog.d("Transport", "Protocol.resetSequenceNumbers");
        m_sendseq = 0;
        m_recvseq = 1;
        m_lastrecvseq = 0;
    }

    /**
     * Number of data packets that can still be queued before getQueBuf throws.
     */
    int sendWindowLeft() {
        return m_curmaxquecnt - m_quecnt;
    }

    /**
     * Writes every queued slot's buffer again, from head to tail, without changing the queue.
     */
    void sendAllBuffers() throws TransportException {
        int i, n;
        i = m_sendhead;
        for (n = 0; n < m_quecnt; n++) {
            byte[] b = m_psendbuffer[i].getBuf();
            sendData(b);
            i = getNextQueIndex(i, m_curmaxquecnt);
        }
    }

    /**
     * Adds the 6-byte data header and the 3-byte trailer to a payload size, the same total that
     * sendDataPacket writes.
     */
    private final int estimateMaxPacketSize(int s) {
        return (s + 9);
    }

    /**
     * Ring step. For example, with capacity 4, index 3 wraps to 0.
     */
    private final int getNextQueIndex(int indx, int maxque) {
        return (indx + 1) % maxque;
    }

    // Sequence numbers wrap from 15 back to 1; 0 is reserved
    private final byte getNextSeq(byte seq) {
        return seq == 15 ? (byte) 1 : (byte) (seq + 1);
    }

    /**
     * rcvseq must stay within 0..15, or it spills into the send nibble.
     */
    private final byte buildPacketSeq(byte sndseq, byte rcvseq) {
        byte t = (byte) ((sndseq << 4) | rcvseq);
        return t;
    }

    /**
     * Masking after the shift recovers the nibble even when the byte is negative. Example: 0x95 is
     * -107 as a byte; shifting gives -7, and masking with 0xf gives 9.
     */
    private final byte getSendSeq(byte seq) {
        byte t = (byte) ((seq >> 4) & 0xf);
        return t;
    }

    private final byte getAckSeq(byte seq) {
        return (byte) (seq & 0xf);
    }

    /**
     * Logs a packet's send and acknowledgement nibbles and, for data packets, its payload length.
     */
    void dumpPacket(String msg, Packet p) {
        byte seq = p.getCommandHeader().getXnseq();
        byte sndseq;
        byte ackseq;
        sndseq = getSendSeq(seq);
        ackseq = getAckSeq(seq);
        int len = 0;
        String type;
        if (p.isDataPkt()) {
            type = "Data Pkt-";
            len = p.getDataHeader().getXnsize();
        } else
            type = "Cmd Pkt-";

        ALog.d("Transport", msg + " -> " + type + " Seq ( " +
                        sndseq + ":" + ackseq + " ) len ( " + len + " )");
    }

    /**
     * Logs the command, both sequence nibbles and the length, then dumps the 6 header bytes and
     * the payload that follows them.
     */
    void binDumpDataPacket(String prefix, PacketDataHeader ph, byte[] data) {
        byte cmd = PacketType.stripCommandModifier(ph.getXncmd());

        String fmt = prefix;
        fmt += " cmd = " + PacketType.cmdToString(cmd) + ", ";
        fmt += ("seq = [" + getSendSeq(ph.getXnseq()) + ":" +
                        getAckSeq(ph.getXnseq()) + "], ");
        fmt += "len =" + ph.getXnsize();
        if (cmd == PacketType.getDataPacketType()) {
            fmt += ", appl =" + Aplpkt.aplToString(ph.getXndata()) + " ";
        }

        ALog.d("Transport", fmt);
        int l = ph.getXnsize();
        binDumpData(prefix, (byte) 6, l, data);
    }

    /**
     * Logs the command, the sequences and the CRC, then dumps the 7-byte command frame with no
     * payload.
     */
    void binDumpCommandPacket(String prefix, PacketCommandHeader ph, byte[] b) {
        byte cmd = PacketType.stripCommandModifier(ph.getXncmd());
        String fmt = prefix;
        fmt += " cmd = " + PacketType.cmdToString(cmd) + ", ";
        fmt += ("seq = [" + getSendSeq(ph.getXnseq()) + ":" +
                        getAckSeq(ph.getXnseq()) + "], ");
        fmt += "crc =" + ph.getXnhcrc();
        ALog.d("Transport", fmt);
        binDumpData(prefix, (byte) 7, 0, b);
    }

    /**
     * Dumps hdrlen bytes from offset 0, and then datalen bytes starting right after the header,
     * only when datalen is not 0.
     */
    void binDumpData(String prefix, byte hdrlen, int datalen, byte[] b) {
        ByteDumper bd = new ByteDumper(20, true, false);

        bd.dump("Transport", b, 0, hdrlen, prefix + "Header Dump[" +
                        datalen + "]");
        if (datalen != 0)
            bd.dump("Transport", b, hdrlen, datalen, prefix + "CommandDump:");
    }
}
