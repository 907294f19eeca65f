/*
 * Receives a file in three stages, each driven by its own packet. decodeAndProcess reads the file
 * header, maps the target path and prepares m_xfer. newFileBlock adds each data packet, plain or
 * compressed, to m_xfer. newEOF checks the checksum, expands a precompressed file, renames a
 * safe-send file onto the final name and sends an acknowledgment packet. All stages share the one
 * m_xfer object, so the header must be handled before any block or EOF, and cancel marks m_xfer so
 * that later blocks are skipped.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.FileOptions;
import com.jalmelio.client.samsung2client.records.CompressedFileHeader;
import com.jalmelio.client.samsung2client.records.EOFPkt;
import com.jalmelio.client.samsung2client.records.FileHeader;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.zip.Inflater;

public class ReceiveFileRequest extends ApplicationRequest
{
    private static final String TAG = "Requests";

    private RequestDispatcher m_reqDispatcher;

    protected boolean m_compress = false;

    /**
     * Holds the per-transfer state that the header, block and EOF handlers share: file names,
     * lengths, checksum, option flags and buffered data.
     */
    private XferState m_xfer = new XferState();

    ReceiveFileRequest()
    {
        super(needAck);
    }

    /**
     * Sets the cancel flag so that newFileBlock stops appending, completes the transfer, then
     * reports progress with the second argument true, where the other progress calls pass false.
     */
    public void cancel()
    {
        ALog.d(TAG, "\tCancel of ReceiveFileRequest");

        m_xfer.setCancel(true);
        m_xfer.xferComplete();
        ALog.d(TAG, "\tABORT - bt= " + m_xfer.getBytesTransferred() + " dl= "
                + m_xfer.getDiskLen() + " cs= " + m_xfer.getChksum());
        reqDispatcher().owner().uploadProgressMsg(m_xfer, true,
                0);
    }

    boolean isTransferring()
    {
        return m_xfer.isTransferring();
    }

    /**
     * Reads the file header and prepares m_xfer. Returns the create check's code if that check
     * fails, and ERROR_ACCESS_DENIED if the trial open fails. It returns IGNORE on success, on a
     * restart request and after an exception.
     */
    @Override
    public int decodeAndProcess(Packet pkt, PacketHandler ph)
    {
        // ok stays IGNORE and is what the end of the method returns, so even a good header yields
        // IGNORE rather than OK.
        int ok = ReturnCode.IGNORE;
        int result = ReturnCode.OK;
        try
        {
            ALog.d(TAG, "***ReceiveFileRequest***");
            m_xfer.xferStart();
            FileHeader filehdr = new FileHeader();
            filehdr.importObject(pkt.getInputStream());
            String tfname = filehdr.getFileName();
            // The sender's name is mapped through derivePath before any other use, and the mapped
            // name is written back so that later header reads give the local path.
            tfname = RequestPathHelper.derivePath(tfname);
            filehdr.setFileName(tfname);

            m_xfer.setExpectedLen(filehdr.getFileSize());
            // Both names start as the target. The safe-send and precompress options below change
            // only the real name, which is the file written during the transfer, while name keeps
            // the final destination.
            m_xfer.setRealName(tfname);
            m_xfer.setName(tfname);
            boolean st;
            final int fileoptions = filehdr.getFileOptions();
            if (FileOptions.isCreatePath(fileoptions))
            {
                // With the create-path option, the parent directories are made first. A false
                // mkdirs result, such as for directories that already exist, is only logged, and
                // the create check is told that path creation was requested.
                String filedir = OSFile.parseDirectory(filehdr.getFileName());

                File f1 = new File(filedir);
                st = f1.mkdirs();
                ALog.d(TAG,
                        "\tmkdirs (Status = " + Boolean.valueOf(st).toString()
                                + " ) for " + filehdr.getFileName());

                result = RequestPathHelper.checkFileForCreate(tfname, true);
            } else
            {
                result = RequestPathHelper.checkFileForCreate(tfname, false);
            }

            if (result != ReturnCode.OK)
            {
                cancel();
                return result;
            }

            // Safe send writes the data under a separate safe name. newEOF later deletes the
            // target and renames the safe file onto it.
            if (FileOptions.isSafeSend(fileoptions))
            {
                m_xfer.setRealName(FileOptions.makeSafeName(filehdr
                        .getFileName()));
                m_xfer.setSafeSend(true);
                ALog.d(TAG,
                        "\tSafeSend fn=" + m_xfer.getName() + " rn="
                                + m_xfer.getRealName() + " fs= "
                                + filehdr.getFileSize() + " bytes @ "
                                + filehdr.getFileOffset() + " O="
                                + Integer.toHexString(filehdr.getFileOptions()));
            }

            // Precompressed data also turns on safe send. Because this block runs after the
            // safe-send block, the precompressed name replaces the safe name when both options are
            // set.
            if (FileOptions.isPreCompressed(fileoptions))
            {
                m_xfer.setSafeSend(true);
                m_xfer.setPreCompress(true);
                m_xfer.setRealName(FileOptions.makePreCompressedName(filehdr
                        .getFileName()));
                ALog.d(TAG,
                        "\tPreCompressed fn=" + m_xfer.getName() + " rn="
                                + m_xfer.getRealName() + " fs= "
                                + filehdr.getFileSize() + " bytes @ "
                                + filehdr.getFileOffset() + " O="
                                + Integer.toHexString(filehdr.getFileOptions()));
            }

            // Temp mode gives the display name a fixed label. It also changes how newEOF chooses
            // which file to delete and whether to rename.
            if (FileOptions.isTempFile(fileoptions))
            {
                m_xfer.setTempMode(true);
                m_xfer.setName("System File");
                ALog.d(TAG,
                        "\tTempFile fn=" + m_xfer.getName() + " rn="
                                + m_xfer.getRealName() + " fs= "
                                + filehdr.getFileSize() + " bytes @ "
                                + filehdr.getFileOffset() + " O="
                                + Integer.toHexString(filehdr.getFileOptions()));
            }

            if (!m_xfer.getSafeSend())
            {
                ALog.d(TAG,
                        "\tNoSafeSend fn=" + m_xfer.getName() + " rn="
                                + m_xfer.getRealName() + " fs= "
                                + filehdr.getFileSize() + " bytes @ "
                                + filehdr.getFileOffset() + " O="
                                + Integer.toHexString(filehdr.getFileOptions()));
            }

            // A positive offset is a restart request. It is sent as a debug message and stored in
            // m_xfer, and the method returns IGNORE before any delete or open, so the data already
            // on disk is kept.
            if (filehdr.getFileOffset() > 0)
            {

                String restartMsg = StringRes
                        .load("UI_DBG_CPR_FILELEVEL_REQUESTED")
                        + " [f: "
                        + filehdr.getFileName()
                        + "],[os: "
                        + filehdr.getFileOffset() + "]";
                reqDispatcher().owner().SendDebugMsg(restartMsg);

                m_xfer.setOffset(filehdr.getFileOffset());
                ALog.d(TAG, "\tFile Restart Request");
                result = ReturnCode.IGNORE;
                return result;
            } else
            {

                // For a fresh transfer (offset 0), both the final file and the real-name file are
                // removed so that writing starts from nothing. The delete results are ignored.
                File f = new File(m_xfer.getName());
                f.delete();
                File f1 = new File(m_xfer.getRealName());
                f1.delete();

            }

            try
            {
                // Opening and at once closing proves the file can be created before any block
                // arrives. A failure cancels the transfer and returns ERROR_ACCESS_DENIED.
                m_xfer.open(false);
                m_xfer.close();
            } catch (Exception e)
            {
                cancel();
                result = ReturnCode.ERROR_ACCESS_DENIED;
                return result;
            }

            ALog.d(TAG, "\tBEGIN - bt= " + m_xfer.getBytesTransferred()
                    + " dl= " + m_xfer.getDiskLen() + " cs= "
                    + m_xfer.getChksum());
            reqDispatcher().owner().uploadProgressMsg(m_xfer, false,
                    2);
        } catch (Exception e)
        {
            // Any other failure while setting up is reported to the owner and cancels the
            // transfer. The method still returns IGNORE through ok.
            String emsg = "ReceiveFileRequest " + StringRes.load("GOT_EXCEPTION")
                    + e.getLocalizedMessage();
            reqDispatcher().owner().SendErrorMsg(emsg);
            ALog.e(TAG, "\t" + emsg);
            cancel();
            ok = ReturnCode.IGNORE;
            Core.printStackTrace(e);
        }
        result = ok;
        return result;
    }

    /**
     * Adds one data packet to the transfer unless it was cancelled. The payload length is the
     * packet data length minus one, so 1025 data bytes add 1024. An OK result from the append
     * becomes IGNORE, other codes pass through, and a cancelled transfer returns IGNORE.
     */
    int newFileBlock(final Packet pkt, final boolean compress)
            throws Exception
    {
        int ret = ReturnCode.IGNORE;
        if (!m_xfer.getCancel())
        {

            ALog.d(TAG, "\tfn= " + m_xfer.getName() + " rn= "
                            + m_xfer.getRealName() + " Size= "
                            + Integer.toString(pkt.getDataLength() - 1));
            if (compress) {
                // Setting the compress flag makes newEOF skip the checksum comparison for this
                // transfer.
                m_xfer.setCompress(true);
                ret = m_xfer.appendCompressBuffer(pkt.getInputStream(), pkt.getDataLength() - 1);
            } else {
                ret = m_xfer.appendBuffer(pkt.getInputStream(), pkt.getDataLength() - 1);
            }

            if (ret == ReturnCode.OK)
            {
                ret = ReturnCode.IGNORE;
            }
            ALog.d(TAG, "\tUPDATE - bt= " + m_xfer.getBytesTransferred()
                            + " dl= " + m_xfer.getDiskLen() + " cs= "
                            + m_xfer.getChksum());
            reqDispatcher().owner().uploadProgressMsg(m_xfer, false,
                    3);
        } else
        {
            ALog.d(TAG, "\tTransfer cancelled");
        }
        return ret;

    }

    /**
     * Plain data packets go through the same path with compression off.
     */
    int newFileBlock(final Packet pkt) throws Exception
    {
        return newFileBlock(pkt, false);
    }

    /**
     * Finishes the transfer when the EOF packet arrives: writes out buffered data, checks the path
     * and checksum, expands and renames as the options require, then acknowledges. Early returns
     * for access, CRC, precompress or rename failures skip the final progress report and
     * fileCleanup. Exceptions cancel the transfer and return ERROR, and success is returned as
     * IGNORE.
     */
    int newEOF(Packet pkt)
    {
        int ret = ReturnCode.OK;
        EOFPkt eof = new EOFPkt();
        try
        {
            eof.importObject(pkt.getInputStream());

            String sRealFileName = m_xfer.getRealName();

            ALog.d(TAG, "\tEOFRequest: ss="
                            + Boolean.valueOf(m_xfer.getSafeSend()).toString()
                            + " rn=" + sRealFileName + " n="
                            + m_xfer.getName() + " t="
                            + Long.toHexString(eof.getTime().getTime() / 1000L)
                            + " cs=" + Integer.toHexString(eof.getChksum()));

            // Data still held in memory (a non-zero disk length) is written before the checks,
            // expansion and rename, which all work on the file on disk.
            if (m_xfer.getDiskLen() != 0)
            {
                ret = m_xfer.writeBuffer();
            }

            if (ret == ReturnCode.OK)
            {
                // The real name, which is the file actually written, must sit in a valid directory
                // path, or ERROR_ACCESS_DENIED is returned.
                if (!OSFile.validDirectoryPath(sRealFileName)) {
                    ret = ReturnCode.ERROR_ACCESS_DENIED;
                    String emsg = "EOFRequest" + StringRes.load("ACCESS_DENIED")
                            + m_xfer.getName();
                    reqDispatcher().owner().SendErrorMsg(emsg);
                    ALog.e(TAG, "\t" + emsg);
                    return ret;
                }
                // The checksum is compared only when no block was compressed. If the EOF packet's
                // checksum differs from m_xfer's, ERROR_CRC is returned and the file is left where
                // it is.
                if (!m_xfer.getCompress()) {
                    if (m_xfer.getChksum() != eof.getChksum())
                    {
                        ret = ReturnCode.ERROR_CRC;
                        String emsg = "EOFRequest " + StringRes.load("CRC_ERROR")
                                + m_xfer.getName();
                        reqDispatcher().owner().SendErrorMsg(emsg);
                        ALog.e(TAG, "\t" + emsg);
                        return ret;
                    }
                }

                // preCompressFile switches the real name to the expanded file's safe name, so the
                // safe-send step below renames the expanded output rather than the compressed
                // input.
                if (m_xfer.getPreCompress())
                {
                    ret = preCompressFile();
                    if (ret != ReturnCode.OK)
                    {
                        return ret;
                    }
                }

                if (m_xfer.getSafeSend())
                {
                    final OSFile f;
                    final String mfname;
                    // In temp mode the file deleted is the real-name one and no rename follows.
                    // Otherwise the final target is deleted to clear the way for the rename.
                    if (m_xfer.getTempMode())
                    {
                        f = new OSFile(m_xfer.getRealName());
                        mfname = m_xfer.getRealName();
                    } else
                    {
                        f = new OSFile(m_xfer.getName());
                        mfname = m_xfer.getName();
                    }

                    f.delete();


                    ALog.d(TAG, "\tDel file - " + mfname);

                    if (!m_xfer.getTempMode())
                    {
                        final OSFile tempName = new OSFile(
                                m_xfer.getRealName());
                        ALog.d(TAG, "\tRenaming from " + tempName + " to " + mfname);
                        // A failed rename is reported and returns ERROR_ACCESS_DENIED, leaving the
                        // data under the real name.
                        if (!tempName.renameTo(f))
                        {
                            String emsg = "EOFRequest" + StringRes.load("RENAME_ERROR")
                                    + tempName + " to " + mfname;
                            reqDispatcher().owner().SendErrorMsg(emsg);
                            ALog.e(TAG, "\t" + emsg);
                            ret = ReturnCode.ERROR_ACCESS_DENIED;
                            return ret;
                        }

                        // Attribute and time failures are only logged, so a successful rename
                        // still counts as success. The file time is the EOF packet's time in
                        // milliseconds.
                        try
                        {
                            OSFile.setAttribute(
                                    OSFile.formatPath(m_xfer.getName()),
                                    1);
                        } catch (Exception e)
                        {
                            ALog.d(TAG, "\tEOFRequest setAttribute exception" + e.getLocalizedMessage());
                        }

                        try
                        {
                            OSFile.setTime(
                                    OSFile.formatPath(m_xfer.getName()),
                                    eof.getTime().getTime());
                        } catch (Exception e)
                        {
                            ALog.d(TAG, "\tEOFRequest setTime exception" + e.getLocalizedMessage());
                        }
                    }
                }
                // The acknowledgment is a new data packet holding a single byte, sent through the
                // owner's packet handler only after every check above passed.
                Packet ack = reqDispatcher().owner().packetHandler().newDataPacket();

                ack.getOutputStream().writeByte(
                        9);

                reqDispatcher().owner().packetHandler().sendPacket(ack);

                // The duration is in milliseconds since the transfer start time recorded in
                // m_xfer.
                long duration = (new Date().getTime() - m_xfer.getStartTime()
                        .getTime());

                ALog.d(TAG, "-+-+-+File receive of " + m_xfer.getRealName()
                        + " took " + duration + " milliseconds");
            }
        } catch (Exception e)
        {
            String emsg = "EOFRequest" + StringRes.load("GOT_EXCEPTION") + e.getLocalizedMessage();
            reqDispatcher().owner().SendErrorMsg(emsg);
            ALog.e(TAG, "\t" + emsg);
            cancel();
            ret = ReturnCode.ERROR;
        }

        // OK becomes IGNORE, matching what the header and block handlers return on success.
        if(ret == ReturnCode.OK)
            ret = ReturnCode.IGNORE;

        ALog.d(TAG, "\tEND - bt= " + m_xfer.getBytesTransferred()
                + " dl= " + m_xfer.getDiskLen() + " cs= "
                + m_xfer.getChksum());

        reqDispatcher().owner().uploadProgressMsg(m_xfer, false,
                1);

        // Runs on both success and exception, writing any remaining buffered data and completing
        // the transfer.
        fileCleanup();

        return ret;
    }

    /**
     * Expands the received precompressed file into the safe name made from the final name, then
     * deletes the precompressed file whether or not the expansion worked. The real name is
     * switched to the safe name first, so the caller renames the expanded output. Returns
     * expandCompressedFile's code.
     */
    public int preCompressFile()
    {
        String safefname = FileOptions.makeSafeName(m_xfer.getName());
        String precompfname = m_xfer.getRealName();

        m_xfer.setRealName(safefname);

        ALog.d(TAG,
                "\tpreCompressFile - (pfn:sfn) - " + precompfname + ":"
                        + safefname);

        try
        {
            ALog.d(TAG, "\tdeleting " + safefname);
            // A leftover file at the safe name is removed first, because RandomAccessFile in "rw"
            // mode keeps existing content and would leave stale bytes past the expanded length.
            File oldTempFile = new File(safefname);
            oldTempFile.delete();
        } catch (Exception e)
        {
        }

        reqDispatcher().owner().FileDbgStatus(
                String.format(StringRes.load(R.string.IDS_FILEXFER_EXPAND),
                        m_xfer.getName()));

        // The completion status is sent only when the expansion returned OK.
        int sts2 = expandCompressedFile(precompfname, safefname);
        if (sts2 == ReturnCode.OK)
        {
            reqDispatcher().owner().FileDbgStatus(
                    String.format(
                            StringRes.load(R.string.IDS_FILEXFER_EXPAND_COMPLETE),
                            m_xfer.getName()));
        }

        try
        {
            File oldfile = new File(precompfname);
            oldfile.delete();
            ALog.d(TAG, "\tdeleting " + precompfname);

        } catch (Exception e)
        {
        }
        return sts2;
    }

    /**
     * Reads a compressed file made of a CompressedFileHeader followed by blocks, each an int
     * length prefix and that many deflate bytes. Each block is inflated on its own, and the
     * results are written in order to the safe file. Returns FILE_NOT_FOUND or ERROR if a file
     * won't open, ERROR for an unreadable header or any exception while expanding,
     * ERROR_FILE_CORRUPT for bad sizes or lengths, and OK only when input ends exactly where
     * expected.
     */
    int expandCompressedFile(final String comfname, final String safefname)
    {
        FileInputStream comfileStream = null;
        LittleEndianInputStream comfile;
        boolean safeFileOpen = false;
        RandomAccessFile safefile = null;
        long cbSourceRead = 0L;
        long cbSourceFileSize;
        int retval = ReturnCode.OK;
        String emsg;

        ALog.d(TAG,"\tDecompressing file " + comfname + " to " + safefname);

        // open files
        try {
            comfileStream = new FileInputStream(comfname);
            comfile = new LittleEndianInputStream(comfileStream);
            // The source size from the file system is compared at the end with the bytes consumed,
            // to tell a clean end from a truncated one.
            cbSourceFileSize = new File(comfname).length();
        } catch (IOException e) {
            emsg = StringRes.load("EXCEPTION_FILEREAD") + comfname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            return ReturnCode.FILE_NOT_FOUND;
        } catch (Exception e) {
            emsg = StringRes.load("EXCEPTION_FILEREAD") + comfname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            return ReturnCode.ERROR;
        }

        ALog.d(TAG,"\tCreating file for write " + safefname);

        RandomAccessFile safeOut;
        try {
            // "rw" mode creates the output file if it is missing.
            safeOut = new RandomAccessFile(safefname, "rw");
        } catch (IOException e) {
            emsg = StringRes.load("EXCEPTION_FILEWRITE") + safefname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            return ReturnCode.FILE_NOT_FOUND;
        } catch (Exception e) {
            emsg = StringRes.load("EXCEPTION_FILEWRITE") + safefname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            return ReturnCode.ERROR;
        }

        finally {
            if (safeFileOpen) {
                try {
                    safefile.close();
                    safeFileOpen = false;
                } catch (Throwable e) {
                }
            }
        }

        CompressedFileHeader header = new CompressedFileHeader();
        try {
            header.importObject(comfile);
        } catch (IOException e) {
            emsg = StringRes.load("ERR_PRECOMPRESS_HEADERERROR") + comfname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            return ReturnCode.ERROR;
        }

        // cbSourceRead counts the source bytes consumed, starting with the header's fixed size.
        cbSourceRead += header.getFixedSize();

        // sanity checks
        if (header.getBlockSize() == 0 ||
            header.getMaxBlockSize() == 0 ||
            header.getMaxBlockSize() < header.getBlockSize()) {
            // A zero size, or a max block smaller than the block size, means the header can't
            // describe usable blocks, so the file is rejected before any buffers are sized from
            // it.
            emsg = StringRes.load("ERR_PRECOMPRESS_CORRUPT") + comfname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            return ReturnCode.ERROR_FILE_CORRUPT;
        }

        Inflater decompress = new Inflater();
        final int CBPREFIX = 4;
        // The input buffer holds at least 4 bytes and otherwise the max block size. The output
        // buffer is the max block size, so each block yields at most that many bytes from one
        // inflate call.
        final int cbDataIn = Math.max(CBPREFIX, header.getMaxBlockSize());
        final int cbDataOut = header.getMaxBlockSize();
        byte [] dataIn = new byte[cbDataIn];
        byte [] dataOut = new byte[cbDataOut];

        try {
            // possible idle
            IdleTimer it = new IdleTimer(reqDispatcher().owner()
                    .packetHandler());

            do {
                it.check();

                // The loop ends when the stream reports no bytes left. With a header fixed size of
                // 16 and blocks of 100 and 50 bytes, cbSourceRead is 16 + 104 + 54 = 174, so only
                // a 174-byte file returns OK and any other size is corrupt.
                if (comfileStream.available() == 0) {
                    if (cbSourceRead == cbSourceFileSize) {
                        comfileStream.close();
                        safeOut.close();
                        return retval;
                    }
                    emsg = StringRes.load("ERR_PRECOMPRESS_CORRUPT") + comfname;
                    ALog.e(TAG, emsg);
                    reqDispatcher().owner().SendErrorMsg(emsg);
                    return ReturnCode.ERROR_FILE_CORRUPT;
                }

                // each block is a length prefix followed by deflated data
                int len = comfile.readInt();
                // A negative length, or one larger than dataIn, would overrun the buffer, so it is
                // treated as corruption.
                if (len < 0 || len > cbDataIn) {
                    emsg = StringRes.load("ERR_PRECOMPRESS_CORRUPT") + comfname;
                    ALog.e(TAG, emsg);
                    reqDispatcher().owner().SendErrorMsg(emsg);
                    return ReturnCode.ERROR_FILE_CORRUPT;
                }
                comfile.readFully(dataIn,0,len);

                int cbWrite;
                int cbRead = len;

                // Each block counts its data bytes plus the 4-byte prefix.
                cbSourceRead += cbRead + CBPREFIX;

                decompress.needsInput();
                // Resetting before every block treats each block as an independent deflate stream,
                // so no dictionary carries over from the previous block.
                decompress.reset();
                decompress.setInput(dataIn, 0, cbRead);
                cbWrite = decompress.inflate(dataOut,0,cbDataOut);
                safeOut.write(dataOut,0,cbWrite);

            } while (retval == ReturnCode.OK);
        } catch (Exception e) {
            // Any exception while expanding is reported, including readFully reaching the end of
            // the file in the middle of a block, and returns ERROR.
            emsg = "expandCompressed " + StringRes.load("GOT_EXCEPTION") + comfname;
            ALog.e(TAG,emsg);
            reqDispatcher().owner().SendErrorMsg(emsg);
            retval = ReturnCode.ERROR;
        }

        return retval;
    }

    @Override
    public byte id()
    {
        return ApplRequestType.RECEIVE_FILE;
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

    /**
     * Writes out any data still buffered and marks the transfer complete. It is called at the end
     * of newEOF, so the next header starts from a completed transfer.
     */
    private void fileCleanup()
    {
        if (m_xfer.getDiskLen() > 0)
            m_xfer.writeBuffer();

        m_xfer.xferComplete();
    }
}
