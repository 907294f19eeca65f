// Stand-in for the management server: the request kinds its script can name. A script line is
// "NAME arg arg ..."; each kind below turns its line into packets (payloads in notes part-B 7.7).
// A new kind is one more add(...) in the static block.
package com.jalmelio.stubs.server;

import com.jalmelio.client.samsung2client.records.FileHeader;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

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

	static {
		// ACCEPT [type=text ...]: accepts the Hello, sending typed strings (15 transmitter id,
		// 29 last session GUID, other types are taken as the server session id)
		add("ACCEPT", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Map<Integer, String> ts = new LinkedHashMap<Integer, String>();
				for (String a : args) {
					int eq = a.indexOf('=');
					ts.put(Integer.parseInt(a.substring(0, eq)), a.substring(eq + 1));
				}
				s.accept(ts);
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
		// RECEIVE_FILE path localFile: the client receives the local file at path (header, blocks,
		// EOF with the byte-sum checksum), answering FILE_ACK
		add("RECEIVE_FILE", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				File local = new File(args[1]);
				byte[] bytes = new byte[(int) local.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(local));
				in.readFully(bytes);
				in.close();
				FileHeader h = new FileHeader();
				h.setFileSize(bytes.length);
				h.setFileDate(local.lastModified() / 1000);
				h.setFileName(args[0]);
				Payload p = new Payload(0x01);
				h.exportObject(p);
				s.request(p, true);
				int sum = 0;
				for (int off = 0; off < bytes.length; off += 1024) {
					Payload b = new Payload(0x06);
					b.write(bytes, off, Math.min(1024, bytes.length - off));
					s.request(b, true);
				}
				for (byte b : bytes)
					sum += b & 0xFF;
				Payload eof = new Payload(0x0A);
				eof.writeShort(sum & 0xFFFF);
				eof.writeInt((int) (local.lastModified() / 1000));
				s.request(eof, true);
			}
		});
		// EXECUTE_PROGRAM path: the client runs the program at path (an .apk is queued for install)
		add("EXECUTE_PROGRAM", new Kind() {
			public void run(ServerSession s, String[] args, String rest) throws IOException {
				Payload p = new Payload(0x5E);
				p.writeShort(0);
				s.request(p.text(args[0]), true);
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
