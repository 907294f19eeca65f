// Stand-in for the management server the client holds its sessions with.
// It listens on a loopback port, speaking xnet:// (TCP), xnets:// (TLS, with the build's
// self-signed certificate) or http:// (the relay's two HTTP connections), and runs its script in
// every session, one session after another. Used by the tests and, through main(), by hand.
package com.jalmelio.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ManagementServer {
	/** The server's key and certificate (127.0.0.1, localhost), made by the build (pom.xml, keytool). */
	public static final String KEYSTORE = System.getProperty("stubs.keystore", "target/stubs-keystore.p12");
	public static final String KEYSTORE_PASSWORD = "changeit";
	/** The cookie the relay handshake hands out (http:// with a farm id). */
	public static final String RELAY_COOKIE = "stub-relay-cookie";

	private final String mScheme;
	private volatile List<String> mScript = new ArrayList<String>();
	private final List<ServerSession> mSessions = new ArrayList<ServerSession>();
	private ServerSocket mListener;
	private Thread mThread;
	private PrintStream mPrint = null;
	private final List<Socket> mOpen = new ArrayList<Socket>();
	private Socket mClientToServer;

	/** scheme: "xnet", "xnets" or "http"; script: one request a line (see Requests). */
	public ManagementServer(String scheme, String... script) {
		if (!Arrays.asList("xnet", "xnets", "http").contains(scheme))
			throw new IllegalArgumentException("scheme must be xnet, xnets or http: " + scheme);
		mScheme = scheme;
		setScript(script);
	}

	/** The script of the sessions that start from now on; blank lines and # comments are skipped. */
	public void setScript(String... lines) {
		List<String> script = new ArrayList<String>();
		for (String line : lines) {
			String l = line.trim();
			if (l.length() == 0 || l.startsWith("#"))
				continue;
			Requests.get(l.split("\\s+")[0]);
			script.add(l);
		}
		mScript = script;
	}

	/** Prints every line of every session (requests, the client's replies) to out. */
	public void setPrint(PrintStream out) {
		mPrint = out;
	}

	/** Listens on 127.0.0.1:port (0 = any free port) and serves sessions in the background; returns the port. */
	public int start(int port) throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		if (mScheme.equals("xnets")) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(KEYSTORE);
			try {
				ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			mListener = ctx.getServerSocketFactory().createServerSocket(port, 50, lo);
		} else {
			mListener = new ServerSocket(port, 50, lo);
		}
		mThread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		}, "ManagementServer");
		mThread.setDaemon(true);
		mThread.start();
		return mListener.getLocalPort();
	}

	public int getPort() {
		return mListener.getLocalPort();
	}

	/** The address the client's server setting takes, e.g. "xnet://127.0.0.1:40123". */
	public String address() {
		return mScheme + "://127.0.0.1:" + getPort();
	}

	public void stop() {
		try {
			mListener.close();
		} catch (IOException e) {
			// closed
		}
		closeOpen();
	}

	/** The sessions so far, oldest first. */
	public List<ServerSession> sessions() {
		synchronized (mSessions) {
			return new ArrayList<ServerSession>(mSessions);
		}
	}

	/** Waits until the n-th session (1 = the first) has ended; null if it has not within the time. */
	public ServerSession awaitSession(int n, long timeoutMs) throws InterruptedException {
		long until = System.currentTimeMillis() + timeoutMs;
		ServerSession s = null;
		synchronized (mSessions) {
			while (mSessions.size() < n && System.currentTimeMillis() < until)
				mSessions.wait(Math.max(1, until - System.currentTimeMillis()));
			if (mSessions.size() >= n)
				s = mSessions.get(n - 1);
		}
		if (s != null && s.awaitEnd(Math.max(1, until - System.currentTimeMillis())))
			return s;
		return null;
	}

	private void serve() {
		while (!mListener.isClosed()) {
			try {
				Socket c = accept();
				ServerSession s;
				if (mScheme.equals("http")) {
					s = httpSession(c);
					c = mClientToServer;
				} else {
					s = new ServerSession(mScript, c.getInputStream(), c.getOutputStream(), mPrint);
					add(s);
				}
				s.run();
				if (!"CLOSE".equals(s.end()))
					drain(c);
			} catch (Exception e) {
				// an exception must not leave this thread: the app's screens end the process on one
				if (!mListener.isClosed() && mPrint != null)
					mPrint.println("connection failed: " + e);
			}
			closeOpen();
		}
	}

	/**
	 * After DSC, ABORT or a refusal the client closes the connection itself; closing it first
	 * would reach the client as a lost connection.
	 */
	private static void drain(Socket c) {
		try {
			c.setSoTimeout(10000);
			InputStream in = c.getInputStream();
			while (in.read() >= 0)
				;
		} catch (IOException e) {
			// closed or timed out
		}
	}

	private Socket accept() throws IOException {
		Socket c = mListener.accept();
		synchronized (mOpen) {
			mOpen.add(c);
		}
		return c;
	}

	private void add(ServerSession s) {
		synchronized (mSessions) {
			mSessions.add(s);
			mSessions.notifyAll();
		}
	}

	private void closeOpen() {
		synchronized (mOpen) {
			for (Socket c : mOpen) {
				try {
					c.close();
				} catch (IOException e) {
					// closed
				}
			}
			mOpen.clear();
		}
	}

	/**
	 * http://: the client opens a read connection (GET .../XNet/<id>, answered
	 * with a response header, then server packets follow on it) and a write connection
	 * (POST .../XNet/<id>, whose body carries the client's packets). With a farm id it first asks
	 * GET <prefix>/<farm>/Relay/<id> on a connection of its own, answered with the relay cookie.
	 */
	private ServerSession httpSession(Socket first) throws IOException {
		List<String> lines = new ArrayList<String>();
		Socket read = null;
		Socket write = null;
		Socket c = first;
		while (read == null || write == null) {
			String header = readHeader(c.getInputStream());
			String line = header.substring(0, header.indexOf("\r\n"));
			lines.add(line);
			OutputStream out = c.getOutputStream();
			if (line.startsWith("GET ") && line.contains("/Relay/")) {
				out.write(("HTTP/1.1 200 OK\r\nIAS-RS-Set-Cookie: " + RELAY_COOKIE + "\r\nContent-Length: 0\r\n\r\n").getBytes("US-ASCII"));
				out.flush();
				c.close();
			} else if (line.startsWith("GET ") && line.contains("/XNet/")) {
				out.write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes("US-ASCII"));
				out.flush();
				read = c;
			} else if (line.startsWith("POST ") && line.contains("/XNet/")) {
				write = c;
			} else {
				throw new IOException("unexpected HTTP request: " + line);
			}
			if (read == null || write == null)
				c = accept();
		}
		mClientToServer = write;
		ServerSession s = new ServerSession(mScript, write.getInputStream(), read.getOutputStream(), mPrint);
		for (String l : lines)
			s.addHttpRequest(l);
		add(s);
		return s;
	}

	/** Reads an HTTP request header up to its blank line, byte by byte (the body stays in the stream). */
	private static String readHeader(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String s = "";
		while (!s.endsWith("\r\n\r\n")) {
			int c = in.read();
			if (c < 0)
				throw new IOException("connection closed in the HTTP header");
			b.write(c);
			s = b.toString("US-ASCII");
		}
		return s;
	}

	/**
	 * By hand: ManagementServer &lt;xnet|xnets|http&gt; &lt;port&gt; [script file]. Serves sessions until
	 * stopped, printing each request and the client's reply; without a file every session is
	 * accepted and ended with DSC.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ManagementServer <xnet|xnets|http> <port> [script file]");
			System.exit(2);
		}
		String[] script = new String[0];
		if (args.length > 2)
			script = Files.readAllLines(Paths.get(args[2])).toArray(new String[0]);
		ManagementServer server = new ManagementServer(args[0], script);
		server.setPrint(System.out);
		server.start(Integer.parseInt(args[1]));
		System.out.println("management server stand-in at " + server.address());
		server.mThread.join();
	}
}
