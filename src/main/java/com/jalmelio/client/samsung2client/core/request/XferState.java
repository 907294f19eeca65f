/*
 * Holds the state of one file transfer: when sending, it reads a local file into a disk buffer and
 * hands it out in packet-sized blocks; when receiving, it gathers incoming bytes in the same
 * buffer and flushes them to the file. xferStart resets the counters, nextBlock and readBuffer
 * drive sending, appendBuffer, appendCompressBuffer and writeBuffer drive receiving, and
 * xferComplete ends the transfer and registers config files with Core. m_offset is the file
 * position, m_disklen counts the valid bytes in the buffer and m_diskoff is the read position
 * within them. When compression is on, each 1024-byte slice is deflated on its own and carries its
 * own length header.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ChkSum;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class XferState {
	private static final String TAG = "Requests";
	static int DSKBUFSIZ =  32*1024;
	static int XA_COMPRESS_BLOCK = 1024;
	/**
	 * One and a half compression blocks, which is 1536 bytes; xaMakeCompressLimit uses it as
	 * headroom.
	 */
	static int XA_COMPRESS_BLOCK_LIMIT = (XA_COMPRESS_BLOCK*3)/2;
	/**
	 * Also sets the size of m_diskcopybuf and m_cmpbuf, so no compressed or inflated block can
	 * exceed 16384 bytes.
	 */
	static int XA_MAXCMPSIZE = 16*1024;
	
	/**
	 * Scratch stream used only by nextBlock to encode each 2-byte little-endian compressed-length
	 * header.
	 */
	private ByteArrayOutputStream m_sba = new ByteArrayOutputStream(10);
	private LittleEndianOutputStream m_sla = new LittleEndianOutputStream(m_sba);
	private String m_name;				// transfer file name
	private String m_real_name;			// local file that is read or written
	private RandomAccessFile m_file;
	private int m_block;				// current file block
    private int m_chksum;			 	// file checksum
	private long m_offset;				// byte offset into file
  	private int m_disklen;				// # of bytes held in the disk buffer
	private int m_diskoff;				// 0..m_disklen
	private boolean m_fCompress;			// transfer is compressed?
	private boolean m_safe_send;			// safe send?
	private boolean m_fCancel;			// user wants to cancel transfer?
	private Date m_started;				// timestamp of when transfer started
	private long m_expectedLen;			// expected number of bytes to transfer
	/**
	 * Receives inflated output, which appendCompressBuffer then feeds to appendBuffer through an
	 * input stream wrapped around this array.
	 */
	private byte m_diskcopybuf[] = new byte[XA_MAXCMPSIZE];
    private Inflater m_decompress = new Inflater();
    private Deflater m_compress = new Deflater();
	private int m_cmpBufAlloc = XA_MAXCMPSIZE;
	private int m_diskBufAlloc = DSKBUFSIZ;
	/**
	 * These initializers run in declaration order, so the alloc fields above must stay before
	 * them; otherwise the getters would return 0 and the buffers would be empty.
	 */
	private byte[] m_diskbuf = new byte[getDiskBufAlloc()];
    private byte[] m_cmpbuf = new byte[getCmpBufAlloc()];
    private long m_bytesTransferred;
    private boolean m_inProgress = false;
    private boolean m_precompress = false;
    private boolean m_tempfile = false;
    private String m_tempfilename;
    
    XferState() {
    }
    
    /**
     * Closes any file left open, ignoring close errors, and clears the counters. The block number,
     * disk offset and file names are kept.
     */
    void xferStart() {
        try { 
        	close(); 
        } catch (IOException ignor) {
        }
        m_safe_send = false;
        m_chksum = 0;
        m_disklen = 0;
        m_offset = 0L; 
        m_fCompress = false;
        m_fCancel = false;
        m_started = new Date();
        m_expectedLen = 0L;
        m_bytesTransferred = 0L;
        m_inProgress = true;
        m_precompress = false;
        m_tempfile = false;
    }

    void xferComplete() {
    	ALog.d(TAG, "######## m_tempfilename: " + m_tempfilename + "m_name: " + m_name + "m_real_name: " + m_real_name);    	
    	// Only the part after the last separator is tested, so a name with no separator is never
    	// flagged as a config file.
    	int idx = m_name.lastIndexOf(File.separatorChar);
    	if (-1 != idx){
			String filename = m_name.substring(idx + 1);
			if (filename.equalsIgnoreCase("wificonfig.xml") || (
				(filename.toUpperCase(Locale.US).startsWith("CONFIGDATA") && filename.toUpperCase(Locale.US).endsWith("DAT")))){
				// The flag is set even for a cancelled transfer; only the path registration is
				// skipped.
				Core.setProcessConfigFile(true);
				// applied after the session (Core.ProcessConfigFile), unless the transfer was cancelled
				if (!m_fCancel)
					Core.addConfigFilePath(m_name);
			}
    	}
        m_inProgress = false;
    }
    
    boolean isTransferring() {
        return m_inProgress;
    }
    
	boolean isOpen() {
		return m_file != null;
	}

	/**
	 * Throws if a file is already open, so callers must close first. Mode "rw" creates the file if
	 * it is missing.
	 */
	void open(boolean readonly) throws IOException {
		if (m_file != null)
			throw new IOException("File not null");
		m_file = new RandomAccessFile(getRealName(), readonly ? "r" : "rw");		
	}

	void close() throws IOException {
		if (m_file != null)
			m_file.close();
		m_file = null;
	}
    
    boolean getSafeSend() {
    	return m_safe_send;
    }
    
    void setSafeSend(boolean v) {
    	m_safe_send = v;
    }
    
    boolean getCompress() {
    	return m_fCompress;
    }
    
    void setCompress(boolean v) {
    	m_fCompress = v;
    }
    
    boolean getPreCompress() {
    	return m_precompress;
    }
    
    void setPreCompress(boolean v) {
    	m_precompress = v;
    }
    
    boolean getTempMode() {
    	return m_tempfile;
    }

    void setTempMode(boolean v) {
    	m_tempfile = v;
    }
    
    void setTempFileName (String s) {
    	m_tempfilename = s;
    }
    
    String getTempFileName () {
    	return m_tempfilename; 
    }    
    
    boolean getCancel() {
    	return m_fCancel;
    }
    
    void setCancel(boolean v) {
    	m_fCancel = v;
    }
    
    RandomAccessFile getFile() {
    	return m_file;
    }
    
    int getBlock() {
    	return m_block;
    }
    
    void setBlock(int v) {
    	m_block = v;
    }
    
    int getChksum() {
    	return m_chksum;
    }
    
    void setChksum(int v) {
    	m_chksum = v;
    }
    
    public long getOffset() {
    	return m_offset;
    }
    
    void setOffset(long v) {
    	m_offset = v;
    	// Resuming at an offset therefore counts the bytes already present as transferred.
    	m_bytesTransferred = v;
    }
    
    public int getDiskLen() {
    	return m_disklen;
    }
    
    void setDiskLen(int v) { 
    	m_disklen = v;
    }
    
    int getDiskOff() {
    	return m_diskoff;
    }
    
    void setDiskOff(int v) {
    	m_diskoff = v;
    }
    
    byte[] getDiskBuf() {
    	return m_diskbuf;
    }
    
    int getDiskBufAlloc() {
    	return m_diskBufAlloc;
    }
    
    byte[] getCmpBuf() {
    	return m_cmpbuf;
    }
    
    int getCmpBufAlloc() {
    	return m_cmpBufAlloc;
    }
    
    public String getName() {
    	return m_name;
    }
    
    void setName(String v) {
    	m_name = v;
    }
    
    public String getRealName() {
    	return m_real_name;
    }
    
    void setRealName(String v) {
    	m_real_name = v;
    }

	public long getExpectedLen() {
    	return m_expectedLen;
    }

	public long getBytesTransferred() {
		return m_bytesTransferred;
	}
	
    void setExpectedLen(long expectedLen) {
    	m_expectedLen = expectedLen;
    }
    
    public Date getStartTime() {
    	return m_started;
    }
    
	/**
	 * Opens the file, writes the buffered bytes at m_offset and moves m_offset to the new file
	 * pointer. The buffer is folded into the checksum before m_disklen is cleared, because
	 * calcChksum reads m_disklen. On any failure it closes the file, leaves m_disklen unchanged
	 * and returns ERROR_ACCESS_DENIED.
	 */
	int writeBuffer() {
    	int ret;		// return code
    	try {
			open(false);
    		m_file.seek(m_offset);
    		m_file.write(m_diskbuf,0, m_disklen);
            ALog.d(TAG, "\twriteBuffer.ws = "+m_disklen);
    		m_offset = m_file.getFilePointer();
            calcChksum();
            setDiskLen(0);
    		close();
    		ret = ReturnCode.OK;
    	} catch (Exception e) {
    		String emsg = "XferState.writeBuffer " + StringRes.load("GOT_EXCEPTION") + e;
    		SessionLog.ErrorMsg(emsg);
            try { close(); } catch (IOException ignor) {}
    	    ret = ReturnCode.ERROR_ACCESS_DENIED;
    	}
    	return ret;
    }
	
	void calcChksum() {
        m_chksum = ChkSum.calc(m_chksum, m_diskbuf, m_disklen);
    }
	
	/**
	 * Flushes the buffer first if the new data would not fit. For example, with 30000 bytes
	 * buffered and len 4000, 34000 exceeds 32768, so writeBuffer runs and the new data lands at
	 * buffer index 0. Counters advance only when the whole step succeeds.
	 */
	int appendBuffer(DataInput in, int len)  {
        int ok = ReturnCode.OK;
        getDiskBufAlloc();
        try {
        	if (len < 0 || len > getDiskBufAlloc()) {
        		throw new IOException("Invalid block length " + len);
        	}
        	if (getDiskLen() + len > getDiskBufAlloc()) { // will it fit?
        		ok = writeBuffer(); // no - must flush current contents
        	}
        	if (ok == ReturnCode.OK) {
	        	in.readFully(m_diskbuf, m_disklen, len);
	        }
        } catch (Exception e) {
    		String emsg = "XferState.appendBuffer " + StringRes.load("GOT_EXCEPTION") + e;
    		SessionLog.ErrorMsg(emsg);
    	    ok = ReturnCode.ERROR_ACCESS_DENIED;
        }
        if (ok == ReturnCode.OK) {
        	m_disklen += len;
        	m_bytesTransferred += len;
        }
        return ok;
    }
	
	
	/**
	 * len is the total size of the compressed payload, made of blocks that are each a 4-byte
	 * length followed by that many deflated bytes, so every loop pass subtracts bytes+4. For
	 * example, len 1030 holding one 1026-byte block ends after a single pass with length 0.
	 */
	int appendCompressBuffer(DataInput in, int len) {
        int ok = ReturnCode.OK;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(m_diskcopybuf, 0, m_cmpBufAlloc);                
            LittleEndianInputStream leis = new LittleEndianInputStream(bais);
            int length = len;
            while (length > 0 && ok == ReturnCode.OK) {
            	int bytes = in.readInt();
            	if (bytes < 0 || bytes > m_cmpbuf.length) {
            		throw new IOException("Invalid compressed block length " + bytes);
            	}
            	// Each block is a separate deflate stream, so the inflater must be reset before
            	// every block.
            	m_decompress.reset();
            	in.readFully(m_cmpbuf,0,bytes);
                m_decompress.setInput(m_cmpbuf, 0, bytes);
                int decompress_len = m_decompress.inflate(m_diskcopybuf,0,m_cmpBufAlloc);
                // Rewinds the stream to index 0 so that appendBuffer reads the freshly inflated
                // bytes from the start of m_diskcopybuf.
                bais.reset();
                ok = appendBuffer(leis, decompress_len);
                length -= (bytes+4);
            }
        } catch (Exception e) {
    		String emsg = "XferState.appendCompressBuffer " + StringRes.load("GOT_EXCEPTION") + e;
    		SessionLog.ErrorMsg(emsg);
    	    ok = ReturnCode.ERROR_ACCESS_DENIED;
        }
        return ok;
    }
	
	
	FileBlock nextBlock(int packetSize) {
		FileBlock fb = new FileBlock();

		int len = 0;
		len = getDiskLen() - getDiskOff();
		if (len > packetSize)
			len = packetSize;
		
		ALog.d(TAG, "\tps = "+packetSize+" len =" + len+" dl "+ getDiskLen() + " do "+ getDiskOff());
        // The buffer is refilled when it is empty or fully handed out. The checksum is then
        // updated over the newly read bytes, so every byte sent is counted exactly once.
        if ((getDiskLen() == 0) || (getDiskOff() >= getDiskLen())) {
        	fb.returnCode = readBuffer();
        	ALog.d(TAG, "\tfb.returnCode = "+fb.returnCode);
        	if (fb.returnCode != ReturnCode.OK) {
        		setDiskLen(0);
        		return fb;
        	}
        	
        	calcChksum();
            setDiskOff(0);
        }

        // Deflates slices of up to 1024 bytes into m_cmpbuf until the collected output reaches
        // xaMakeCompressLimit(packetSize) or the disk buffer runs out. A packet never spans a
        // buffer refill; the next call refills it.
        if (m_fCompress) {
        	int cbuf_length = 0;
            int cbuf_offset = 0;
            do {
                len = getDiskLen() - m_diskoff;
                if (len > XA_COMPRESS_BLOCK)
                    len = XA_COMPRESS_BLOCK;
                if (len > 0) {
                    // Remaining room in the compression buffer
                    int compress_len = XA_MAXCMPSIZE - cbuf_length;
                    compress_len -= 2;						// size of our header
                    cbuf_offset += 2;
                    m_compress.reset();
                    m_compress.setInput(m_diskbuf, m_diskoff, len);
                    m_compress.finish();
                    int actcomp_len = m_compress.deflate(m_cmpbuf, cbuf_offset, compress_len);
                    // Write the header info back
                    try {
                    	m_sba.reset(); 
                        // Writes the real compressed length back into the 2 reserved bytes in
                        // front of the slice.
                        m_sla.writeShort(actcomp_len);
                        byte sb[] = m_sba.toByteArray();
                        System.arraycopy(sb, 0, m_cmpbuf, cbuf_offset-2, 2);
                    } catch (Exception e) {
                       String emsg = "XferState.nextBlock - " + StringRes.load("EXCEPTION_WBASTREAM");
                       SessionLog.ErrorMsg(emsg);
                       fb.returnCode = ReturnCode.ERROR_ACCESS_DENIED;
                       return fb;
                    }
                    // For example, a first slice of 1024 bytes that deflates to 300 bytes leaves
                    // its header at 0..1 and its data at 2..301, so cbuf_length and cbuf_offset
                    // both become 302.
                    cbuf_length += actcomp_len+2;
                    cbuf_offset += actcomp_len;
                    m_diskoff += len;
                    m_bytesTransferred += len;
                }
            } while (cbuf_length < xaMakeCompressLimit(packetSize) &&
                     len > 0);
            fb.len = cbuf_length;
            fb.buffer = m_cmpbuf;
            fb.offset = 0;
            fb.returnCode = ReturnCode.OK;
            return fb;
		} else {
			// Returns a view into m_diskbuf rather than a copy, capped at packetSize. The caller
			// must use it before the next call, which may refill the buffer.
			len = getDiskLen() - getDiskOff();
			if (len > packetSize)
				len = packetSize;
			fb.len = len;
			fb.buffer = m_diskbuf;
			fb.offset = getDiskOff();
			fb.returnCode = ReturnCode.OK;
			m_diskoff += len;
			m_bytesTransferred += fb.len;
		}
        return fb;
    }
	
	// read up to an entire buffer worth of data
	int readBuffer() {
        // Opens the file read-only if needed and reads min(remaining, 32768) bytes starting at
        // m_offset. For example, a 40000-byte file gives 32768 bytes, then 7232, then EOF. The
        // file is left open for the next call.
        int sts = ReturnCode.OK;
        int maxRead;
        try {
            if (!isOpen()) {
            	 try {
		    		open(true);
		    	 } catch(Exception e) {
		     		String emsg = "XferState.readBuffer " + StringRes.load("GOT_EXCEPTION") + e;
		     		SessionLog.ErrorMsg(emsg);
		         	return ReturnCode.ERROR_ACCESS_DENIED;
		     	 }
            }
            m_file.seek(m_offset);
            maxRead =  (int)(m_file.length() - m_offset);
            if (maxRead >= m_diskBufAlloc) { // will it fit?
                // fill up the disk buffer
            	maxRead = m_diskBufAlloc; 
            }
            else if (maxRead == 0) { //eof
                sts = ReturnCode.EOF;
                return sts;
            }
            ALog.d(TAG, "\treadBuffer.rs ="+maxRead);
            m_file.readFully(m_diskbuf,0, maxRead);
            m_offset = m_file.getFilePointer();
            m_disklen = maxRead;
        } catch (Exception e) {
     		String emsg = "XferState.readBuffer " + StringRes.load("GOT_EXCEPTION") + e;
     		SessionLog.ErrorMsg(emsg);
            try { close(); } catch (IOException ignor) {}
        	sts = ReturnCode.ERROR_ACCESS_DENIED;
        }
        return sts;
    }
	
	/**
	 * Returns -1 when the length cannot be read.
	 */
	long fileSize() {
		long size = -1L;
		try {
			size = m_file.length();
		} catch (IOException ignor) {}
		return size;
	}
	
	/**
	 * For example, a packetSize of 8192 gives a limit of 7680, and a packetSize of 16384 gives
	 * 14848.
	 */
	int xaMakeCompressLimit(int cb) {
        // Limits how much compressed output is gathered for one packet, leaving headroom
        // for one more compressed block: half a block below the max compressed size,
        // one and a half blocks at or above it.
        return cb < XA_MAXCMPSIZE ? cb - (XA_COMPRESS_BLOCK / 2) : cb - (XA_COMPRESS_BLOCK_LIMIT);
    }
}
