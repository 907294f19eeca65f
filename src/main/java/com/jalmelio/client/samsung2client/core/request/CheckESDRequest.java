/*
 * Handles a check-ESD command. decodeAndProcess reads a flag word and the path of an ESD list
 * file, and checkEsd walks its records, calling checkForUpdate to compare each record's date, size
 * and command with the local file. A record that needs updating sets the bit at its record number
 * in a BitArray. The mask up to the last set bit is sent back as an RSP_CHECK_ESD packet, and the
 * ESD file is deleted after reading. OK, IGNORE and ERROR_NO_MORE_ITEMS pass through; any other
 * code, or an exception, becomes ERROR with an error message sent to the owner.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.ESDFile;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.BitArray;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.FileStat;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.TransportException;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.util.Date;

public class CheckESDRequest extends ApplicationRequest {
    private RequestDispatcher m_reqDispatcher;
    /**
     * Read from the packet and only logged.
     */
    private short m_flag;

    CheckESDRequest() {
        super(ApplicationRequest.needAck);
        m_flag = 0;
    }

    public byte id() {
        return ApplRequestType.CHECK_ESD;
    }
    public RequestDispatcher reqDispatcher() {
        return m_reqDispatcher;
    }
    public void setReqDispatcher(RequestDispatcher req) {
        m_reqDispatcher = req;
    }
    public int decodeAndProcess(Packet pkt, PacketHandler ph) {

        ALog.d("Requests", "***CheckESDRequest***");
        int ok = ReturnCode.IGNORE;

        try {
            DataInput in = pkt.getInputStream();
            m_flag = in.readShort();
            String esdFile = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));

            ALog.d("Requests", "\tFlag = " + Integer.toHexString(m_flag));
            ALog.d("Requests", "\tESD File = " + esdFile);

            ok = checkEsd(esdFile, ph);
            if (ok != ReturnCode.OK
                    && ok != ReturnCode.IGNORE
                    && ok != ReturnCode.ERROR_NO_MORE_ITEMS) {
                String emsg = "CheckESDRequest" + StringRes.load("GOT_ERROR")
                        + (new Integer(ok)).toString();
                reqDispatcher().owner().SendErrorMsg(emsg);
                ALog.e("Requests", "\t" + emsg);
                ok = ReturnCode.ERROR;
            }

        } catch (Exception e) {
            String emsg = "CheckESDRequest " + StringRes.load("GOT_EXCEPTION")
                    + e.getLocalizedMessage();
            reqDispatcher().owner().SendErrorMsg(emsg);
            ALog.e("Requests", "\t" + emsg);
            ok = ReturnCode.ERROR;
            Core.printStackTrace(e);
        }
        return ok;
    }

    // Checks each entry of the ESD file and sends a bit mask of the entries
    // whose files need to be updated.
    private int checkEsd(String pathname, PacketHandler ph)
    throws Exception, TransportException {
        ESDFile esdFile = new ESDFile();
        BitArray bits = new BitArray(4000, false); // initial size; grown as needed.
        byte bRspCmd = ApplRequestType.RSP_CHECK_ESD;
        ALog.d("Requests", "\tIn CheckEsd ('" + pathname + "')");
        int rc = esdFile.openFile(pathname, true);

        // If we can open the file then process the packets.
        if (rc == ReturnCode.OK) {
            IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler());
            String dbgName = "debugESD.txt";
            int recn = 0;
            int esdfiles = 0;
            int lastesd = 0;

            ALog.d("Requests", "\tOpening debug file (" + dbgName + ") for ESD output");

            // rc is OK on entry and is not changed inside the loop, so the loop runs exactly while
            // readNext returns OK.
            while (rc == esdFile.readNext() && rc == ReturnCode.OK) {
                String esdFileName = esdFile.getFileName();
                String esdCheckFileName = esdFile.getCheckFileName();
                boolean fUpdate = checkForUpdate(recn, esdFileName, esdFile);
                // When the main file needs updating and a check file is named, the check file's
                // result replaces it. The bit is therefore set only when both files need updating.
                if (fUpdate && esdCheckFileName != null
                        && esdCheckFileName.length() > 0) {
                    fUpdate = checkForUpdate(recn, esdCheckFileName, esdFile);
                }
                if (fUpdate) {
                    // The mask grows to double its size or to recn+1 bits, whichever is larger,
                    // with the byte array rounded up. With 4000 bits, record 4000 grows it to 8000
                    // bits, copied into (8000+7)/8 = 1000 bytes.
                    if (recn >= bits.size()) {
                        int bitCap = Math.max(bits.size() * 2, recn + 1);
                        bits.setArray(java.util.Arrays.copyOf(bits.array(), (bitCap + 7) / 8), bitCap);
                    }
                    bits.setBit(recn); // Set the bit if we update the file
                    esdfiles++;
                    lastesd = recn;
                }
                // recn counts every record, not just the updated ones, so bit positions follow
                // record order in the file.
                recn++;
                it.check();
            }
            esdFile.closeFile();

            (new File(pathname)).delete(); // Delete the original ESD file

            // If it didn't update, whack and return.
            if (esdfiles == 0) {
                // With no bits set, no reply packet is sent, and decodeAndProcess passes
                // ERROR_NO_MORE_ITEMS through without an error message.
                rc = ReturnCode.ERROR_NO_MORE_ITEMS;
            } else {
                ALog.d("Requests", " " + esdfiles + " ESD files");

                // Allocate a packet and build the response packet
                Packet pkt = ph.newDataPacket();
                DataOutput out = pkt.getOutputStream();
                out.write(bRspCmd);
                // (lastesd >> 3) + 1 bytes cover bits 0 to lastesd: a lastesd of 9 sends 2 bytes,
                // and a lastesd of 7 sends 1.
                out.write(bits.array(), 0, (lastesd >> 3)
                        + 1);

                // Logs the mask 20 bits per line. The inner loop prints bits i to i+19, and i = i
                // + 19 plus the loop's i++ moves to the next group.
                for (int i = 0; i <= lastesd; i++) {
                    StringBuffer s = new StringBuffer();
                    for (int j = i; j <= lastesd && j < i + 20; j++) {
                        s.append(bits.isSet(j) ? "1 " : "0 ");
                    }
                    i = i + 19;
                    ALog.d("Requests",
                            "LastESD is: " + lastesd + " Bits are " + s.toString());
                }
                ph.sendPacket(pkt);
                // IGNORE is returned once the reply has been sent, and decodeAndProcess passes it
                // through unchanged.
                rc = ReturnCode.IGNORE;
            }
        }

        return rc;
    }

    /**
     * Decides one record. A missing local file always needs updating. Commands 1 and 3 update only
     * when the ESD date is newer by at least acceptedTimeDiff seconds. Commands 0 and 2 update
     * when the sizes differ or the dates differ by at least that many seconds. Any other command
     * never updates an existing file.
     */
    public boolean checkForUpdate(int recn, String esdFileName, ESDFile esdFile) throws Exception
    {
        boolean fUpdate = false;

        FileStat fs = new FileStat();
        // Probably should be user-set
        int acceptedTimeDiff = 2;

        Date esdFileDate = esdFile.getFileDate();
        long esdFileSize = esdFile.getFileSize();
        byte esdFileCmd = esdFile.getFileCmd();

        // A return of 0 is treated as the file existing; any other value as missing.
        int rc = OSFile.getFileStats(RequestPathHelper.derivePath(esdFileName),fs);

        ALog.d("Requests", "Cmd: " + esdFile.commandString(esdFileCmd) + "\tFile: (#" + recn
                + ")" + esdFileName);
        if (rc == 0)
        {
            ALog.d("Requests", "\tSize:" + esdFileSize +
                    "\tDate:" + esdFileDate.getTime()/1000 + "\tTarget Date:" + fs.getMTime().getTime()/1000);
        }
        if (rc != 0)
        {
            ALog.d("Requests", "Target does not exist");
            ALog.d("Requests", "'" + esdFileName + "' does not exist " + recn);
            fUpdate = true;
        } else if (esdFileCmd == 1 || esdFileCmd == 3)
        {
            // Update only if the ESD entry is newer
            if ((esdFileDate.getTime())/1000 > (fs.getMTime().getTime())/1000)
            {
                ALog.d("Requests", "'" + esdFileName + "' is newer " + recn);
                // Times are compared in whole seconds. An ESD time of 1000 s against a local 999 s
                // counts as newer, but the 1 s gap is under 2, so there is no update; a 2 s gap
                // updates.
                if ((esdFileDate.getTime() - fs.getMTime().getTime())/1000 >= acceptedTimeDiff)
                    fUpdate = true;
            }
        } else if (esdFileCmd == 0 || esdFileCmd == 2)
        {
            // If dates are different or sizes are different, then it's changed
            if (((esdFileDate.getTime())/1000 != (fs.getMTime().getTime())/1000) ||
                    (esdFileSize  != fs.getSize())
            )
            {
                ALog.d("Requests", "'" + esdFileName + "' different " + recn);
                // A size mismatch updates whatever the times, while equal sizes with dates 1 s
                // apart are tolerated.
                if (esdFileSize != fs.getSize() ||
                        (Math.abs(esdFileDate.getTime() - fs.getMTime().getTime()))/1000 >= acceptedTimeDiff) fUpdate = true;
            }
        }

        return fUpdate;
    }
}
