/*
 * Copies one file for a remote request. decodeAndProcess clears the two option flags, then
 * getNames reads a flag word and two path strings from the packet into fields. copyFiles then
 * checks the source and destination through RequestPathHelper and streams the bytes across. The
 * flags and both paths live in instance fields shared by getNames and copyFiles, so getNames must
 * run first for each request. Any exception is reported to the dispatcher's owner and yields
 * ERROR.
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
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a File from one location to another
 * 
 * flag = flags word, old = old filename, new = new filename
 * 
 * Returns: return code
 */
public class CopyFileRequest extends ApplicationRequest {
  /**
   * Raw flag word of the latest request, whose bits are tested against RequestCommandCodes masks
   * in getNames.
   */
  protected short m_flag = 0;
  protected String m_newfile;
  protected String m_oldfile;
  private RequestDispatcher m_reqDispatcher;
  protected boolean m_createpath = false;
  protected boolean m_ignorehidden = false;

  CopyFileRequest() {
    super(ApplicationRequest.needAck);
  }

  public int decodeAndProcess(Packet pkt, PacketHandler ph) {
    int sts = ReturnCode.OK;
    String emsg;
    // Reset for every request because the instance keeps them between calls and getNames only ever
    // sets them to true.
    m_createpath = false;
    m_ignorehidden = false;

    ALog.d("Requests", "***CopyFileRequest***");
    try {
      getNames(pkt);
      ALog.d("Requests", "Copying files " + m_oldfile + "+" + m_newfile);
      sts = copyFiles(m_oldfile, ph);
    } catch (Exception e) {
      emsg = "CopyFileRequest" + StringRes.load("GOT_EXCEPTION")
          + e.getLocalizedMessage();
      reqDispatcher().owner().SendErrorMsg(emsg);
      ALog.d("Requests", "\t" + emsg);
      sts = ReturnCode.ERROR;
      Core.printStackTrace(e);
    }
    return sts;

  }

  public byte id() {
    return ApplRequestType.COPY_FILE;
  }

  public RequestDispatcher reqDispatcher() {
    return m_reqDispatcher;
  }

  public void setReqDispatcher(RequestDispatcher req) {
    m_reqDispatcher = req;
  }

  protected final void getNames(Packet pkt) throws Exception {
    DataInput in = pkt.getInputStream();
    String attrstr = "";
    m_flag = in.readShort();
    String strbuf = RWExportable.importStringBytes(in, -1);
    m_oldfile = RequestPathHelper.derivePath(strbuf);
    strbuf = RWExportable.importStringBytes(in, -1);
    m_newfile = RequestPathHelper.derivePath(strbuf);
    // Check for P flag indicating creation of new path to points prior to copy
    if ((m_flag & RequestCommandCodes.XA_FLAG_MAKE_PATH) > 0) {
      attrstr = attrstr + "P";
      m_createpath = true;
    }
    // Check for hidden bit, if set hidden files are not copied
    if ((m_flag & RequestCommandCodes.XA_FLAG_IGNORE_HFILE) > 0) {
      m_ignorehidden = true;
      attrstr = attrstr + "H";
    }
    ALog.d("Requests", "\t attrstr = " + attrstr + " flag = "
        + Integer.toHexString((int) m_flag));
    ALog.d("Requests", "\t ofile = " + m_oldfile);
    ALog.d("Requests", "\t nfile = " + m_newfile);
  }

  /**
   * A hidden source skipped under the H flag still returns OK; otherwise the code from the path
   * check is returned unchanged, and bytes are copied only when it is OK.
   */
  protected final int copyFiles(String oldfile, PacketHandler ph)
      throws IOException, EOFException {
    int sts = ReturnCode.OK;
    FileInputStream fh1;
    FileOutputStream fh2;
    int bufferSize = 16 * 1024;
    IdleTimer it = new IdleTimer(ph);
    int readable;

    if (m_ignorehidden && OSFile.isHidden(oldfile)) {
      ALog.d("Requests", "\tIgnoring copy of file since hidden");
    } else {
      sts = RequestPathHelper.checkSourceFileForReadAndDestPathForWrite(
          oldfile, m_newfile, m_createpath);
      if (sts == ReturnCode.OK) {
        if (m_createpath) {
          OSFile.createDirectory(m_newfile);
        }
        fh1 = new FileInputStream(oldfile);
        fh2 = new FileOutputStream(m_newfile);
        byte[] buffer = new byte[bufferSize];

        // Each pass copies the smaller of 16 KiB and available() bytes and stops when available()
        // reports zero; 40000 readable bytes go across as 16384, 16384 and 7232, with it.check()
        // called once after each chunk.
        while (true) {
          readable = fh1.available();
          if (readable <= 0) {
            break;
          }
          readable = Math.min(bufferSize, readable);
          fh1.read(buffer, 0, readable);
          fh2.write(buffer, 0, readable);
          it.check();
        }

        fh1.close();
        fh2.close();
      }
    }
    return sts;
  }
}
