// Stand-in for the management server: the request kinds its script can name. A script line is
// "NAME arg arg ..."; each kind below turns its line into packets.
// A new kind is one more add(...) in the static block.
package com.jalmelio.stubs.server;

import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Deflater;

public class Requests {

	/** One kind of script line. */
	public static abstract class Kind {
		/**
		 * Runs the line: args are its words after the name, rest the text after the name as
		 * written.
		 */
		public abstract void run(ServerSession s, String[] args, String rest) throws IOException;

		/** Kinds that answer the Hello (ACCEPT, REFUSE) must come first; any other kind accepts it. */
		public boolean handshake() {
			return false;
		}
	}

	private static final Map<String, Kind> KINDS = new LinkedHashMap<String, Kind>();

	public static void add(String name, Kind kind) {
		KINDS.put(name, kind);
	}

	public static Kind get(String name) {
		Kind k = KINDS.get(name);
		if (k == null)
			throw new IllegalArgumentException("unknown request " + name + "; known: " + KINDS.keySet());
		return k;
	}

	/** The words of rest after the first n, as written; "@file" names a file on the server's disk. */
	static byte[] content(String rest, int n) throws IOException {
		String[] w = rest.split("\\s+", n + 1);
		String c = w.length > n ? w[n] : "";
		return c.startsWith("@") ? Files.readAllBytes(Paths.get(c.substring(1))) : c.getBytes("US-ASCII");
	}

	/** A request of a flags word (first argument, e.g. 0x200) and zero-terminated strings (the others). */
	static void flagged(String name, final int id) {
		add(name, new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(id);
				p.writeShort(Integer.decode(args[0]));
				for (int i = 1; i < args.length; i++)
					p.text(args[i]);
				s.request(p, true);
			}
		});
	}

	/** The header of a file sent to the client (FileHeader). */
	static Payload fileHeader(int options, String path, int size, long offset) throws IOException {
		Payload p = new Payload(0x01);
		p.writeLong(size);
		p.writeLong(System.currentTimeMillis() / 1000);
		p.writeLong(offset);
		p.writeInt(options);
		p.writeShort(path.length());
		p.writeShort(0);
		p.writeBytes(path);
		return p;
	}

	/** A FILE_BLOCK packet of the next len bytes of the file being sent. */
	static Payload fileBlock(ServerSession.Outgoing o, int len) throws IOException {
		Payload p = new Payload(0x06);
		p.write(o.data, o.pos, len);
		o.sent(len);
		return p;
	}

	/** An EOF packet: the byte sum and the time. */
	static Payload eof(int sum) throws IOException {
		Payload p = new Payload(0x0A);
		p.writeShort(sum);
		p.writeInt((int) (System.currentTimeMillis() / 1000));
		return p;
	}

	/** A SEND_FILE header (FileHeaderRecv): size, date, offset, options byte, 261-byte name. */
	static Payload recvHeader(int id, int options, String path, int offset) throws IOException {
		Payload p = new Payload(id);
		p.writeInt(0);
		p.writeInt(0);
		p.writeInt(offset);
		p.writeByte(options);
		p.fixed(path, 261);
		return p;
	}

	static {
		// ACCEPT [type=text ...] [cookie=minutes]: accepts the Hello, sending typed strings (15
		// transmitter id, 29 last session GUID, other types are taken as the server session id)
		// and a cookie baked now, valid for the minutes given
		add("ACCEPT", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Map<Integer, String> ts = new LinkedHashMap<Integer, String>();
				int cookie = 0;
				for (String a : args) {
					int eq = a.indexOf('=');
					if (a.startsWith("cookie="))
						cookie = Integer.parseInt(a.substring(eq + 1));
					else
						ts.put(Integer.parseInt(a.substring(0, eq)), a.substring(eq + 1));
				}
				s.accept(ts, cookie);
			}

			public boolean handshake() {
				return true;
			}
		});
		// REFUSE reason [subReason]: refuses the Hello (2 = server suspended) and ends the session
		add("REFUSE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.refuse(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
			}

			public boolean handshake() {
				return true;
			}
		});
		// LOG_MESSAGE text: a message the client shows its user
		add("LOG_MESSAGE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(new Payload(0x37).text(rest), true);
			}
		});
		// SET_WORK_OBJECT name [flag]: the work object the client names in its status (flag bit 0
		// clear: "requesting")
		add("SET_WORK_OBJECT", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x35).text(args[0]);
				if (args.length > 1)
					p.writeByte(Integer.parseInt(args[1]));
				s.request(p, true);
			}
		});
		// SET_REVISION which rev: 0 platform, 1 channel listing revision
		add("SET_REVISION", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x87);
				p.writeByte(Integer.parseInt(args[0]));
				p.writeByte(0);
				p.writeShort(Integer.parseInt(args[1]));
				s.request(p, true);
			}
		});
		// GET_TIME: the client answers with its clock (DATA 19)
		add("GET_TIME", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(new Payload(0x17), true);
			}
		});
		// IDLE: keep-alive, echoed by the client
		add("IDLE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(new Payload(0x24), false);
			}
		});
		// RECEIVE_FILE options path offset content: announces a file (content: text, or @file on the
		// server's disk) to be written at path; options 0x04 safe-send, 0x100 create the path; an
		// offset > 0 resumes it there
		add("RECEIVE_FILE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				byte[] data = content(rest, 3);
				int offset = Integer.parseInt(args[2]);
				s.outgoing = new ServerSession.Outgoing(data, offset);
				s.request(fileHeader(Integer.decode(args[0]), args[1], data.length, offset), true);
			}
		});
		// FILE_BLOCK [n]: the next n bytes (default: the rest) of the file, in packets of 16384
		add("FILE_BLOCK", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				ServerSession.Outgoing o = s.outgoing;
				int n = args.length > 0 ? Integer.parseInt(args[0]) : o.data.length - o.pos;
				do {
					int len = Math.min(n, 16384);
					s.request(fileBlock(o, len), true);
					n -= len;
				} while (n > 0);
			}
		});
		// COMPRESSED_BLOCK [n]: as FILE_BLOCK, deflated: one { i32 length, zlib data } per 8192 bytes
		add("COMPRESSED_BLOCK", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				ServerSession.Outgoing o = s.outgoing;
				int n = args.length > 0 ? Integer.parseInt(args[0]) : o.data.length - o.pos;
				do {
					int len = Math.min(n, 8192);
					Deflater d = new Deflater();
					d.setInput(o.data, o.pos, len);
					d.finish();
					byte[] z = new byte[len + 64];
					int zlen = d.deflate(z);
					d.end();
					Payload p = new Payload(0x07);
					p.writeInt(zlen);
					p.write(z, 0, zlen);
					o.sent(len);
					s.request(p, true);
					n -= len;
				} while (n > 0);
			}
		});
		// EOF [checksum]: ends the file; the checksum is the byte sum of what was sent unless given
		add("EOF", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(eof(args.length > 0 ? Integer.decode(args[0]) : s.outgoing.sum), true);
			}
		});
		// CHECK_FILE options path offset: the client's byte sum and count of the first offset bytes
		// (options 0x04: of the safe-send name)
		add("CHECK_FILE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(recvHeader(0x25, Integer.decode(args[0]), args[1], Integer.parseInt(args[2])), true);
			}
		});
		// SEND_FILE path [offset], SEND_COMPRESSED_FILE path [offset]: fetches a file from the client
		for (final int id : new int[] { 0x02, 0x03 })
			add(id == 0x02 ? "SEND_FILE" : "SEND_COMPRESSED_FILE", new Kind() {
				public void run(ServerSession s, String[] args, String rest) throws IOException {
					s.record(s.upload(recvHeader(id, 0, args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0)));
				}
			});
		// FILE_ACK: the server has the file the client sent
		add("FILE_ACK", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(new Payload(0x09), true);
			}
		});
		// GET_FILE_STATS name: size and time of a file, or count and total size of a '*' mask
		add("GET_FILE_STATS", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(new Payload(0x0F).text(rest), true);
			}
		});
		// MULTI_FILE_STATS name ...: status and stats of each file (the list ends with an empty name)
		add("MULTI_FILE_STATS", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x8F);
				for (String a : args)
					p.text(a);
				p.writeByte(0);
				s.request(p, true);
			}
		});
		// flags, then names: 0x100 create the path, 0x200 subdirectories too, 0x1000 skip hidden files
		flagged("FIND_FILE", 0x81);
		flagged("RENAME_FILE", 0x4C);
		flagged("COPY_FILE", 0x4D);
		flagged("APPEND_FILE", 0x4E);
		flagged("DELETE_FILE", 0x4B);
		flagged("SET_FILE_ATTRIBUTES", 0x8E);
		flagged("MAKE_DIRECTORY", 0x55);
		flagged("REMOVE_DIRECTORY", 0x56);
		flagged("GET_INI_VARIABLE_FILE", 0x85);
		flagged("SET_INI_VARIABLE_FILE", 0x86);
		flagged("DELETE_INI_VARIABLE_FILE", 0x8B);
		flagged("CHECK_VOLUME", 0x91);
		flagged("EXECUTE_PROGRAM", 0x5E);
		// GET_DIRECTORY flags listfile dir: the client writes the listing (DirFile records: i32
		// attributes, i32, i32 size, i32 time, u16 length, name), which the server then fetches
		add("GET_DIRECTORY", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x51);
				p.writeShort(Integer.decode(args[0]));
				ServerSession.Reply r = s.request(p.text(args[1]).text(args[2]), true);
				if (r.failCode() != 0)
					return;
				byte[] list = s.upload(recvHeader(0x02, 0, args[1], 0)).file;
				if (list == null)
					return;
				s.step(new Payload(0x09), true);
				LittleEndianInputStream in = new LittleEndianInputStream(new ByteArrayInputStream(list));
				while (in.available() > 0) {
					int attr = in.readInt();
					in.readInt();
					int size = in.readInt();
					in.readInt();
					byte[] name = new byte[in.readUnsignedShort()];
					in.readFully(name);
					r.lines.add(new String(name, "UTF-8") + ((attr & 0x10) != 0 ? "/" : " " + size));
				}
			}
		});
		// CHECK_ESD listfile name size time cmd ...: sends the ESD list (Esdpkt records: i32 size,
		// i32 time, 61-byte name, cmd 0/2 update if changed, 1/3 if newer) to listfile, then asks
		// which of the files the client needs (RSP_CHECK_ESD bit mask)
		add("CHECK_ESD", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload list = new Payload();
				for (int i = 1; i + 3 < args.length; i += 4) {
					list.writeInt(Integer.parseInt(args[i + 1]));
					list.writeInt((int) Long.parseLong(args[i + 2]));
					list.fixed(args[i], 61);
					list.writeByte(Integer.parseInt(args[i + 3]));
				}
				s.outgoing = new ServerSession.Outgoing(list.bytes(), 0);
				s.step(fileHeader(0, args[0], list.bytes().length, 0), true);
				s.step(fileBlock(s.outgoing, list.bytes().length), true);
				s.step(eof(s.outgoing.sum), true);
				Payload p = new Payload(0x5C);
				p.writeShort(0);
				s.request(p.text(args[0]), true);
			}
		});
		// SET_TIME time_t: the client's clock (it leaves it)
		add("SET_TIME", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x18);
				p.writeInt((int) Long.parseLong(args[0]));
				s.request(p, true);
			}
		});
		// GET_EQUIP_STATS [drive]: disk, memory and OS version (EQUIP_STATS)
		add("GET_EQUIP_STATS", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x1A);
				p.writeInt(args.length > 0 ? Integer.parseInt(args[0]) : 0);
				s.request(p, true);
			}
		});
		// SET_PROTOCOL packet window retransmit session: new packet size, window and timeouts
		add("SET_PROTOCOL", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x2F);
				for (String a : args)
					p.writeShort(Integer.parseInt(a));
				s.request(p, true);
			}
		});
		// CANCEL: cancels the transfer in progress (the client answers a receive with CANCEL 04 00)
		add("CANCEL", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.request(new Payload(0x04), true);
			}
		});
		// WAIT_ABORT: holds the session open until the client cancels it (ABORT), answers ABORT
		add("WAIT_ABORT", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.waitAbort();
			}
		});
		// ABORT: the server aborts the session
		add("ABORT", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.sendCommand(ServerSession.ABORT, 0);
				s.end("ABORT");
			}
		});
		// CLOSE: the server drops the connection without DSC (the client sees a lost connection)
		add("CLOSE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				s.end("CLOSE");
			}
		});
	}
}
