// Stand-in for the management server: one session with one client. It reads
// the client's Hello, accepts or refuses it, runs the script's requests one by one, records what
// the client sent back and ends with DSC.
package com.jalmelio.stubs.server;

import com.jalmelio.client.samsung2client.records.CntPkt;
import com.jalmelio.client.samsung2client.security.Blowfish;
import com.jalmelio.client.samsung2client.tools.io.ExportableHelper;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.transport.Crc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ServerSession {
	// packet types
	public static final int ACK = 0x05;
	public static final int CNT = 0x06;
	public static final int DSC = 0x07;
	public static final int DATA = 0x08;
	public static final int WACK = 0x09;
	public static final int ABORT = 0x0A;
	/** Hello and reply record: the auth token (client) or cookie (server). */
	public static final int AUTH_RECORD = 0x00594B43;
	// between the Windows FILETIME epoch and the Java epoch, in 100 ns units
	private static final long FILETIME_OFFSET = 116444736000000000L;

	/** One packet from the client: a command (data == null) or a data packet. */
	public static class Packet {
		public final int type;
		public final int seq;
		public final byte[] data;

		Packet(int type, int seq, byte[] data) {
			this.type = type;
			this.seq = seq;
			this.data = data;
		}
	}

	/** What the client answered to one script request. */
	public static class Reply {
		public final String request;
		public final List<byte[]> data = new ArrayList<byte[]>();
		public boolean acked;
		/** SEND_FILE: the file the client sent, when its EOF checksum matched; else null. */
		public byte[] file;
		/** GET_DIRECTORY: the listing the server fetched ("name size", "name/" for a directory). */
		public final List<String> lines = new ArrayList<String>();

		Reply(String request) {
			this.request = request;
		}

		/** "SUCCESS", "FAIL <code>" or "DATA <id> <hex>" for each data packet, then "ACK" if acknowledged. */
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (byte[] d : data) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(describe(d));
			}
			if (acked)
				sb.append(sb.length() > 0 ? ", ACK" : "ACK");
			return sb.toString();
		}

		/** The fields of the n-th data packet after its id byte (little-endian). */
		public LittleEndianInputStream in(int n) {
			byte[] d = data.get(n);
			return new LittleEndianInputStream(new ByteArrayInputStream(d, 1, d.length - 1));
		}

		/** The client's FAIL code, or 0. */
		public int failCode() {
			for (byte[] d : data)
				if ((d[0] & 0xFF) == 0x1F && d.length >= 3)
					return (short) ((d[1] & 0xFF) | (d[2] & 0xFF) << 8);
			return 0;
		}
	}

	/** The file a RECEIVE_FILE line announced: FILE_BLOCK and COMPRESSED_BLOCK send it on, EOF ends it. */
	public static class Outgoing {
		public final byte[] data;
		public int pos;
		/** Byte sum of what was sent, 16 bits (the EOF checksum). */
		public int sum;

		public Outgoing(byte[] data, int offset) {
			this.data = data;
			this.pos = offset;
		}

		public void sent(int len) {
			for (int i = pos; i < pos + len; i++)
				sum = (sum + (data[i] & 0xFF)) & 0xFFFF;
			pos += len;
		}
	}

	/** Thrown inside the session when it is over (client ABORT, lost connection). */
	private static class Ended extends IOException {
		Ended() {
			super("session ended");
		}
	}

	private final List<String> mScript;
	private final InputStream mIn;
	private final OutputStream mOut;
	private final PrintStream mPrint;
	private final Crc mCrc = new Crc();

	private final Map<Integer, String> mHello = new LinkedHashMap<Integer, String>();
	private final Map<Integer, byte[]> mHelloRecords = new LinkedHashMap<Integer, byte[]>();
	private byte[] mCookie;
	private int mHelloFlags;
	private int mHelloListingRev;
	private int mHelloChannel;
	private String mHelloTransmitter;
	/** The file being sent to the client. */
	public Outgoing outgoing;
	private final List<String> mHttpRequests = new ArrayList<String>();
	private final List<Reply> mReplies = Collections.synchronizedList(new ArrayList<Reply>());
	private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
	private boolean mHandshakeDone = false;
	private String mLine = "";
	private volatile boolean mClientAborted = false;
	private volatile String mEnd = null;

	ServerSession(List<String> script, InputStream in, OutputStream out, PrintStream print) {
		mScript = script;
		mIn = in;
		mOut = out;
		mPrint = print;
	}

	// ---- what the client sent, for tests ----

	/** Typed string of the given type from the client's Hello, or null. */
	public String hello(int type) {
		return mHello.get(type);
	}

	/** All typed strings of the Hello, by type. */
	public Map<Integer, String> helloStrings() {
		return mHello;
	}

	/** The cookie the server's accept sent (ACCEPT cookie=minutes), or null. */
	public byte[] cookie() {
		return mCookie;
	}

	/** Optional records of the Hello (client GUID 0x00444943, ...), by record type. */
	public Map<Integer, byte[]> helloRecords() {
		return mHelloRecords;
	}

	/** The Hello's CNTREQ flags (0x40 = the client uses TLS). */
	public int helloFlags() {
		return mHelloFlags;
	}

	/** The channel listing revision of the Hello (what SET_REVISION 1 stored). */
	public int helloListingRevision() {
		return mHelloListingRev;
	}

	/** The channel id in the client's Hello. */
	public int helloChannel() {
		return mHelloChannel;
	}

	/** The original transmitter id in the client's Hello, or "". */
	public String helloTransmitter() {
		return mHelloTransmitter;
	}

	/** For http://: the request lines the client sent (relay GET, XNet GET, XNet POST). */
	public List<String> httpRequests() {
		return mHttpRequests;
	}

	public List<Reply> replies() {
		return mReplies;
	}

	public boolean clientAborted() {
		return mClientAborted;
	}

	/** How the session ended: "DSC", "ABORT", "REFUSE <reason>", "CLOSE", "LOST ..."; null while running. */
	public String end() {
		return mEnd;
	}

	/** Every line printed for this session. */
	public List<String> log() {
		return mLog;
	}

	public synchronized boolean awaitEnd(long timeoutMs) throws InterruptedException {
		long until = System.currentTimeMillis() + timeoutMs;
		while (mEnd == null && System.currentTimeMillis() < until)
			wait(Math.max(1, until - System.currentTimeMillis()));
		return mEnd != null;
	}

	// ---- the conversation ----

	void addHttpRequest(String line) {
		mHttpRequests.add(line);
		print("HTTP " + line);
	}

	void run() {
		try {
			readHello();
			for (String line : mScript) {
				String[] words = line.trim().split("\\s+");
				String rest = line.trim().substring(words[0].length()).trim();
				String[] args = new String[words.length - 1];
				System.arraycopy(words, 1, args, 0, args.length);
				Requests.Kind kind = Requests.get(words[0]);
				if (!mHandshakeDone && !kind.handshake())
					accept(null);
				mLine = line.trim();
				print("> " + mLine);
				kind.run(this, args, rest);
				if (mEnd != null)
					break;
			}
			if (!mHandshakeDone)
				accept(null);
			if (mEnd == null) {
				sendCommand(DSC, 0);
				end("DSC");
			}
		} catch (Ended e) {
			// mEnd is set
		} catch (IOException e) {
			end("LOST " + e);
		} catch (RuntimeException e) {
			end("LOST " + e);
		}
	}

	/** Marks the session over; the server then closes the connection. */
	public synchronized void end(String how) {
		if (mEnd == null) {
			mEnd = how;
			print("end " + how);
			notifyAll();
		}
	}

	void print(String line) {
		mLog.add(line);
		if (mPrint != null)
			mPrint.println(line);
	}

	private void readHello() throws IOException {
		Packet p = read();
		if (p.data == null || p.type != CNT)
			throw new IOException("expected the Hello, got type " + p.type);
		LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(p.data));
		CntPkt cnt = new CntPkt();
		cnt.importObject(in);
		mHelloFlags = in.readInt();
		in.readUnsignedShort();	// 0, client category
		mHelloListingRev = in.readUnsignedShort();
		in.skipBytes(16);
		mHelloChannel = in.readInt();
		in.skipBytes(8);
		in.readInt();			// original channel id (the same)
		byte[] tid = new byte[9];
		in.readFully(tid);
		mHelloTransmitter = new String(tid, "US-ASCII").replace("\0", "");
		int tsOff = cnt.getTypedStringOffset();
		int tsLen = cnt.getTypedStringLen();
		in = new LittleEndianInputStream(new ByteArrayInputStream(p.data, tsOff, tsLen));
		while (in.available() > 0) {
			int type = in.readUnsignedByte();
			mHello.put(type, ExportableHelper.importStringBytes(in, -1));
		}
		in = new LittleEndianInputStream(new ByteArrayInputStream(p.data, tsOff + tsLen, p.data.length - tsOff - tsLen));
		while (in.available() >= 8) {
			int len = in.readInt();
			int type = in.readInt();
			byte[] b = new byte[Math.max(0, len - 8)];
			in.readFully(b);
			mHelloRecords.put(type, b);
		}
		print("< Hello " + mHello);
	}

	/** Accepts the Hello, with typed strings (type -> text) for the client. */
	public void accept(Map<Integer, String> typedStrings) throws IOException {
		accept(typedStrings, 0);
	}

	/**
	 * Accepts the Hello; with cookieMinutes > 0 the reply carries a cookie (auth record
	 * 0x00594B43) the server baked now, valid for that many minutes.
	 */
	public void accept(Map<Integer, String> typedStrings, int cookieMinutes) throws IOException {
		Payload ts = new Payload();
		if (typedStrings != null)
			for (Map.Entry<Integer, String> e : typedStrings.entrySet()) {
				ts.writeByte(e.getKey());
				ts.text(e.getValue());
			}
		byte[] tsb = ts.bytes();
		Payload p = handshakeHeader(0x0010, tsb.length);
		p.writeInt(0);			// ok fdw
		p.writeInt(0);			// server enumeration
		p.writeInt(0);
		p.writeShort(16384);	// packet size
		p.writeShort(4);		// window
		p.writeShort(120);		// session timeout
		p.writeShort(0);
		p.writeInt(0);			// version
		p.writeInt(0);
		p.write(tsb);
		if (cookieMinutes > 0) {
			mCookie = bakeCookie(cookieMinutes, typedStrings == null ? null : typedStrings.get(52));
			p.writeInt(mCookie.length + 8);
			p.writeInt(AUTH_RECORD);
			p.write(mCookie);
		}
		finishHandshake(p, "accepted");
	}

	/**
	 * A baked cookie: the token format the client reads (i32 size, i16 version 0, then per property
	 * i16 value size, value, UTF-16LE name, 0) holding C = 2 (baked), B (baked) and E (expires),
	 * Windows FILETIMEs, encrypted with Blowfish under the key server and client share: the one
	 * this reply gives (typed string 52, Base64), else the built-in one.
	 */
	private byte[] bakeCookie(int minutes, String key) throws IOException {
		long now = System.currentTimeMillis() * 10000 + FILETIME_OFFSET;
		Payload t = new Payload();
		t.writeInt(6 + 10 + 2 * 14);	// the size of it all
		t.writeShort(0);
		t.writeShort(4);
		t.writeInt(2);
		t.writeChars("C");
		t.writeShort(0);
		t.writeShort(8);
		t.writeLong(now);
		t.writeChars("B");
		t.writeShort(0);
		t.writeShort(8);
		t.writeLong(now + minutes * 600000000L);
		t.writeChars("E");
		t.writeShort(0);
		byte[] b = t.bytes();
		try {
			Blowfish bf = new Blowfish();
			bf.reset(key != null ? Base64.getDecoder().decode(key) : new byte[20]);
			bf.encrypt(b, b.length);
		} catch (Exception e) {
			throw new IOException("cookie: " + e);
		}
		print("> cookie valid " + minutes + " min");
		return b;
	}

	/** Refuses the Hello with a reason (and sub-reason) code and ends the session. */
	public void refuse(int reason, int subReason) throws IOException {
		Payload p = handshakeHeader(0x0020, 0);
		p.writeInt(0);
		p.writeByte(reason);
		p.writeByte(subReason);
		p.writeShort(0);
		p.writeInt(0);
		p.writeInt(0);
		finishHandshake(p, "refused " + reason);
		end("REFUSE " + reason);
	}

	private Payload handshakeHeader(int flags, int tsLen) throws IOException {
		Payload p = new Payload();
		CntPkt cnt = new CntPkt();
		cnt.setFlags(flags);
		cnt.setTypedStringLen((short) tsLen);
		cnt.exportObject(p);
		return p;
	}

	private void finishHandshake(Payload p, String what) throws IOException {
		sendData(CNT, 0x01, p.bytes());
		mHandshakeDone = true;
		print("> Hello " + what);
		if (!what.startsWith("refused")) {
			Packet ack = read();
			if (ack.data != null || ack.type != ACK)
				throw new IOException("expected the ACK of the handshake");
		}
	}

	/**
	 * Sends one request and collects the client's answer: every data packet it sends is recorded
	 * and acknowledged; with clientAcks the answer ends with the client's ACK, otherwise with its
	 * first data packet.
	 */
	public Reply request(Payload p, boolean clientAcks) throws IOException {
		Reply r = step(p, clientAcks);
		record(r);
		return r;
	}

	/** A reply kept for the tests and the record (request does this itself). */
	public void record(Reply r) {
		mReplies.add(r);
	}

	/** As request, for one step of a script line: the reply is not recorded. */
	public Reply step(Payload p, boolean clientAcks) throws IOException {
		Reply r = new Reply(mLine);
		sendData(DATA, 0, p.bytes());
		for (;;) {
			Packet c = read();
			if (c.data != null) {
				r.data.add(c.data);
				print("< " + describe(c.data));
				sendCommand(ACK, c.seq >> 4);
				if (!clientAcks)
					break;
			} else if (c.type == ACK) {
				r.acked = true;
				print("< ACK");
				break;
			}
		}
		return r;
	}

	/**
	 * Asks for a file (SEND_FILE / SEND_COMPRESSED_FILE payload) and takes the client's blocks
	 * (FILE_BLOCK raw, COMPRESSED_BLOCK as { u16 length, deflate } runs), acknowledging each, up
	 * to its EOF (u16 byte sum, time) or a FAIL. The file is kept when the byte sum matches.
	 */
	public Reply upload(Payload p) throws IOException {
		Reply r = new Reply(mLine);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		sendData(DATA, 0, p.bytes());
		for (;;) {
			Packet c = read();
			if (c.data == null)
				continue;
			r.data.add(c.data);
			print("< " + describe(c.data));
			sendCommand(ACK, c.seq >> 4);
			int id = c.data[0] & 0xFF;
			if (id == 0x06)
				file.write(c.data, 1, c.data.length - 1);
			else if (id == 0x07)
				inflate(c.data, file);
			else {
				if (id == 0x0A) {
					int sum = 0;
					for (byte b : file.toByteArray())
						sum = (sum + (b & 0xFF)) & 0xFFFF;
					boolean ok = sum == ((c.data[1] & 0xFF) | (c.data[2] & 0xFF) << 8);
					print("  " + file.size() + " bytes, checksum " + (ok ? "ok" : "wrong"));
					if (ok)
						r.file = file.toByteArray();
				}
				return r;
			}
		}
	}

	private static void inflate(byte[] d, ByteArrayOutputStream out) throws IOException {
		byte[] buf = new byte[16384];
		for (int i = 1; i + 2 <= d.length; ) {
			int len = (d[i] & 0xFF) | (d[i + 1] & 0xFF) << 8;
			Inflater inf = new Inflater();
			inf.setInput(d, i + 2, len);
			try {
				while (!inf.finished() && !inf.needsInput())
					out.write(buf, 0, inf.inflate(buf));
			} catch (DataFormatException e) {
				throw new IOException("bad compressed block: " + e);
			}
			inf.end();
			i += 2 + len;
		}
	}

	/** Waits for the client's ABORT (a user's cancel); read() answers it and ends the session. */
	public void waitAbort() throws IOException {
		for (;;) {
			Packet c = read();
			if (c.data != null)
				sendCommand(ACK, c.seq >> 4);
		}
	}

	/**
	 * Next packet from the client; keep-alives are skipped. A client ABORT is answered with ABORT
	 * and ends the session.
	 */
	public Packet read() throws IOException {
		for (;;) {
			byte[] h = readFully(4);
			if (h[0] != 1)
				throw new IOException("bad packet start " + h[0]);
			int cmd = h[2] & 0xFF;
			int seq = h[3] & 0xFF;
			if ((cmd & 0xF0) == 0) {
				readFully(3);
				if (cmd == WACK)
					continue;
				if (cmd == ABORT) {
					mClientAborted = true;
					print("< ABORT");
					sendCommand(ABORT, 0);
					end("ABORT");
					throw new Ended();
				}
				return new Packet(cmd, seq, null);
			}
			byte[] l = readFully(2);
			byte[] data = readFully((l[0] & 0xFF) | (l[1] & 0xFF) << 8);
			readFully(3);
			return new Packet(cmd & 0x7F, seq, data);
		}
	}

	private byte[] readFully(int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = mIn.read(b, off, n - off);
			if (r < 0)
				throw new EOFException("client closed the connection");
			off += r;
		}
		return b;
	}

	/** A command packet (ACK, DSC, WACK, ABORT); for an ACK, seq is the client packet's send number. */
	public void sendCommand(int cmd, int seq) throws IOException {
		byte[] b = new byte[] { 1, 2, (byte) cmd, (byte) seq, 0, 0, 4 };
		putCrc(b, 4);
		send(b);
	}

	/** A data packet of the given type (CNT or DATA), sent with send number 0, which the client takes unchecked. */
	public void sendData(int type, int seq, byte[] data) throws IOException {
		int n = data.length;
		byte[] b = new byte[6 + n + 3];
		b[0] = 1;
		b[1] = 2;
		b[2] = (byte) (type | 0x80);
		b[3] = (byte) seq;
		b[4] = (byte) n;
		b[5] = (byte) (n >> 8);
		System.arraycopy(data, 0, b, 6, n);
		putCrc(b, 6 + n);
		b[6 + n + 2] = 4;
		send(b);
	}

	private void putCrc(byte[] b, int n) {
		int crc = mCrc.getCrc(0, b, n);
		b[n] = (byte) crc;
		b[n + 1] = (byte) (crc >> 8);
	}

	private synchronized void send(byte[] b) throws IOException {
		mOut.write(b);
		mOut.flush();
	}

	static String describe(byte[] d) {
		if (d.length == 0)
			return "DATA";
		int id = d[0] & 0xFF;
		if (id == 0x20 && d.length == 1)
			return "SUCCESS";
		if (id == 0x1F && d.length >= 3)
			return "FAIL " + (short) ((d[1] & 0xFF) | (d[2] & 0xFF) << 8);
		if (id == 0x06 || id == 0x07)
			return (id == 0x06 ? "FILE_BLOCK " : "COMPRESSED_BLOCK ") + (d.length - 1);
		String text = new String(d, 1, d.length - 1, StandardCharsets.ISO_8859_1);
		if (id == 0x20 && text.matches("[\\x20-\\x7E]*\\x00"))
			return "SUCCESS \"" + text.substring(0, text.length() - 1) + "\"";
		StringBuilder sb = new StringBuilder(id == 0x20 ? "SUCCESS" : String.format("DATA %02X", id));
		for (int i = 1; i < d.length; i++)
			sb.append(String.format(i == 1 ? " %02X" : "%02X", d[i]));
		return sb.toString();
	}
}
