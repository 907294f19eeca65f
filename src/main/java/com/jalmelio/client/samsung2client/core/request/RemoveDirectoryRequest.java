/*
 * Removes a directory named in a request packet. It reads a flag word and a path, maps the path
 * through derivePath and checks access. It then deletes the single directory or, when flag bit
 * 0x0200 is set, the tree under the path through OSFile.deleteDirsUnder. Failures are reported to
 * the owner and returned as codes.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.File;

public class RemoveDirectoryRequest extends ApplicationRequest
{
    private static final String TAG = "Requests";

    private RequestDispatcher m_reqDispatcher;

    RemoveDirectoryRequest()
    {
        super(needAck);
    }

    @Override
    public int decodeAndProcess(Packet pkt, PacketHandler ph)
    {
        int ok = ReturnCode.OK;
        ALog.d(TAG, "***RemoveDirectoryRequest***");

        try
        {
            DataInput in = pkt.getInputStream();
            short flag = in.readShort();
            boolean recurse = false;
            String dpath = RequestPathHelper.derivePath(RWExportable
                    .importStringBytes(in, -1));
            // Only bit 0x0200 of the flag is examined. Any other bits leave the removal
            // non-recursive.
            if ((flag & 0x0200) > 0)
                recurse = true;

            ALog.d(TAG, "\tRD = " + dpath + "recurse= " + recurse);
            ok = RequestPathHelper.checkDirForAccess(dpath);
            if (ok == ReturnCode.OK) {
                File dir = new File(dpath);
                boolean st;
                // Without recursion, any failed delete of an existing directory is reported as
                // ERROR_DIR_NOT_EMPTY, and a path that names a plain file gives ERROR_DIRECTORY. A
                // missing path leaves ok at OK.
                if (!recurse) {
                    if (dir.exists() && dir.isDirectory()) {
                        if (!dir.delete()) {
                            ok = ReturnCode.ERROR_DIR_NOT_EMPTY;
                        }
                    } else if (dir.exists() && !dir.isDirectory()) {
                        ok = ReturnCode.ERROR_DIRECTORY;
                    }
                } else {
                    st = OSFile.deleteDirsUnder(dpath);
                    if (!st)
                        ok = ReturnCode.ERROR;
                }
                if (ok != ReturnCode.OK) {
                    String emsg = StringRes.load("REMOVEDIRECTORY_ERROR") + ok;
                    reqDispatcher().owner().SendErrorMsg(emsg);
                    ALog.e(TAG, "\t" + emsg);
                }
            }
        } catch (Exception e)
        {
            // The message carries the code value from before the exception, and the request then
            // returns ERROR_ACCESS_DENIED.
            String emsg = "RemoveDirectoryRequest " + StringRes.load("GOT_EXCEPTION") + ok;
            reqDispatcher().owner().SendErrorMsg(emsg);
            ALog.e(TAG, "\t" + emsg);
            ok = ReturnCode.ERROR_ACCESS_DENIED;
            Core.printStackTrace(e);
        }
        return ok;
    }

    @Override
    public byte id()
    {
        return ApplRequestType.REMOVE_DIRECTORY;
    }

    @Override
    public RequestDispatcher reqDispatcher()
    {
        return m_reqDispatcher;
    }

    @Override
    public void setReqDispatcher(RequestDispatcher req)
    {
        m_reqDispatcher = req;
    }

}
