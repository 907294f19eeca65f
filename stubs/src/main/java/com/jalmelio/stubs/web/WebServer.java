/*
 * Serves local files and generated pages to the client over HTTP and HTTPS on the loopback
 * address. Handler sends each request by Host header and path to the seed, SCEP, store or package
 * handler, after the NTLM or token login check. Mode, hold state and the log are shared by the
 * pooled handler threads, so setMode and hold take effect on requests already running. listen must
 * run before any traffic, and stop closes every listener and the pool.
 */
package com.jalmelio.stubs.web;

import com.jalmelio.client.samsung2client.ntlm.JalmelioMD4;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/*
 * Stand-in for the web servers the client talks to, on 127.0.0.1 over HTTP and HTTPS (a self-signed
 * certificate from the stand-ins' keystore the build makes, target/stubs-keystore.p12):
 * - the package server: <prefix>/ps.svc/packages/<client> serves <root>/packages.xml and
 *   <prefix>/ps.svc/Package/Content/<client>/<id>/<type>/<name> serves <root>/content/<id>/<name>
 *   (or a 404 error page);
 * - the enrollment short URLs: https://bit.ly/<code> (and tinyurl.com, goo.gl) serve the seed XML
 *   in <root>/<host>/<code> (see seed() for 204 and 412);
 * - a CA's SCEP service at any path ending in /mscep.dll (ScepCA);
 * - the store's app pages: https://play.google.com/store/apps/details?id=<pkg> is built from
 *   <root>/play.google.com/<pkg>/ (company.txt, description.html, icon.png, shot*), whose images it
 *   serves under /img/<pkg>/ as application/octet-stream (the JDK's URL.getContent() returns no
 *   stream for image types).
 * The hard-coded hosts reach it through the JVM hosts file and a listener on port 443. Outside the
 * store pages it can ask for NTLM (401) or for the client's JalmelioToken header (403) first. It can
 * hold a package file half sent, as a slow network does, until released. Every request and every
 * accepted login is recorded.
 * Hand run: java ... com.jalmelio.stubs.web.WebServer <root> [httpPort [httpsPort]]
 */
public class WebServer {

	public static final int OPEN = 0;
	public static final int NTLM = 401;
	public static final int TOKEN = 403;

	private static final String PASS = "changeit";

	private final File mRoot;
	private final List<HttpServer> mServers = new ArrayList<HttpServer>();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final List<String> mLog = Collections.synchronizedList(new ArrayList<String>());
	// NTLM challenge sent on each connection, by the client's address
	private final Map<String, byte[]> mChallenges = Collections.synchronizedMap(new HashMap<String, byte[]>());
	private volatile int mMode = OPEN;
	private ScepCA mCA;
	private volatile String mDomain = "", mUser = "", mPassword = "";
	private final Object mHold = new Object();
	private boolean mHeld;

	public WebServer(File root) {
		mRoot = root;
	}

	/* Listens on 127.0.0.1:port (0 picks a free port) and returns the port. A port taken by another
	 * run is waited for, up to 30 s. */
	public synchronized int listen(int port, boolean https) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		HttpServer server = null;
		for (int tries = 0; server == null; tries++) {
			try {
				server = https ? HttpsServer.create(address, 50) : HttpServer.create(address, 50);
			} catch (BindException e) {
				if (port == 0 || tries >= 300 || !String.valueOf(e.getMessage()).contains("in use"))
					throw e;
				Thread.sleep(100);
			}
		}
		if (https)
			((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", new Handler());
		server.setExecutor(mExecutor);
		server.start();
		mServers.add(server);
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		hold(false);
		for (HttpServer server : mServers)
			server.stop(0);
		mServers.clear();
		mExecutor.shutdownNow();
	}

	/* OPEN, NTLM or TOKEN, with the account the NTLM and TOKEN modes accept. */
	public void setMode(int mode, String domain, String user, String password) {
		mMode = mode;
		mDomain = domain;
		mUser = user;
		mPassword = password;
	}

	/* While held, a package file sends its first half and waits for the release to send the rest. */
	public void hold(boolean held) {
		synchronized (mHold) {
			mHeld = held;
			mHold.notifyAll();
		}
	}

	/* "GET <host><path>" per request, "ntlm <domain>\<user>" and "token <user>" per accepted login,
	 * "activation <code>" per enrollment request with one, "scep <operation>" per SCEP request. */
	public List<String> log() {
		synchronized (mLog) {
			return new ArrayList<String>(mLog);
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs-keystore.p12"));
		try {
			ks.load(in, PASS.toCharArray());
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private class Handler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
				String path = ex.getRequestURI().getRawPath();
				mLog.add(ex.getRequestMethod() + " " + host + ex.getRequestURI());
				ex.getRequestBody().readAllBytes();
				if (host.equals("play.google.com"))
					store(ex, path, ex.getRequestURI().getQuery());
				else if (loggedIn(ex)) {
					// The short-URL hosts answer with the seed file itself. The real services
					// answer a short URL with a redirect to its long URL, so the client never
					// follows a redirect here.
					if (host.equals("bit.ly") || host.equals("tinyurl.com") || host.equals("goo.gl"))
						seed(ex, new File(new File(mRoot, host), path.substring(1)));
					else if (path.endsWith("/mscep.dll"))
						scep(ex);
					else
						packageServer(ex, path);
				}
			} catch (Exception e) {
				send(ex, 500, null, e.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		}
	}

	/* An enrollment code's seed: 404 without one, 204 when it is empty, 412 when the code's
	 * <code>.activation file lists the activation codes it takes and the request's Activation
	 * header is not among them. */
	private void seed(HttpExchange ex, File f) throws IOException {
		String activation = ex.getRequestHeaders().getFirst("Activation");
		if (activation != null)
			mLog.add("activation " + activation);
		File allowed = new File(f.getPath() + ".activation");
		if (f.isFile() && f.length() == 0)
			send(ex, 204, null, new byte[0]);
		else if (f.isFile() && allowed.isFile() && !read(allowed).lines().anyMatch(l -> l.trim().equals(activation)))
			send(ex, 412, null, new byte[0]);
		else
			file(ex, f);
	}

	/* The CA's SCEP service (made at its first request), "scep <operation>" in the log. */
	private void scep(HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		for (String p : (query == null ? "" : query).split("&")) {
			int eq = p.indexOf('=');
			if (eq > 0)
				q.put(p.substring(0, eq), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
		}
		mLog.add("scep " + q.get("operation"));
		ScepCA.Answer a = ca().answer(q.get("operation"), q.get("message"));
		if (a.body == null)
			send(ex, 400, null, new byte[0]);
		else
			send(ex, 200, a.type, a.body);
	}

	/* The CA behind .../mscep.dll. */
	public synchronized ScepCA ca() throws Exception {
		if (mCA == null)
			mCA = new ScepCA();
		return mCA;
	}

	private void packageServer(HttpExchange ex, String path) throws IOException {
		int at = path.indexOf("/ps.svc/");
		String[] parts = at < 0 ? new String[0] : path.substring(at + 8).split("/", -1);
		if (parts.length == 2 && parts[0].equals("packages"))
			file(ex, new File(mRoot, "packages.xml"));
		else if (parts.length == 6 && parts[0].equals("Package") && parts[1].equals("Content")) {
			File f = new File(new File(new File(mRoot, "content"), parts[3]), parts[5].replace("%20", " "));
			if (f.isFile())
				file(ex, f, parts[4].equals("1"));
			else // the server's error page, as a web server sends one
				send(ex, 404, "text/html", "<html><body><h1>404 - File or directory not found.</h1></body></html>".getBytes(StandardCharsets.UTF_8));
		} else
			send(ex, 404, null, new byte[0]);
	}

	private void store(HttpExchange ex, String path, String query) throws IOException {
		File apps = new File(mRoot, "play.google.com");
		if (path.startsWith("/img/")) {
			// The icon URL carries a width ("=w65"), as the store's do; the file has none
			file(ex, new File(apps, path.substring(5).replaceFirst("=w\\d+$", "")));
			return;
		}
		String pkg = query != null && query.startsWith("id=") ? query.substring(3) : "";
		File dir = new File(apps, pkg);
		if (!path.equals("/store/apps/details") || pkg.length() == 0 || pkg.contains("/") || !dir.isDirectory()) {
			send(ex, 404, null, new byte[0]);
			return;
		}
		String img = "https://play.google.com/img/" + pkg + "/";
		// The page contains only the few elements built below, with fixed attributes. Real store
		// pages carry much more markup and script, so a parser that reads them gets a much simpler
		// document here.
		StringBuilder page = new StringBuilder("<html><body>\n");
		if (new File(dir, "icon.png").exists())
			page.append("<img class=\"cover\" data-docIconUrl=\"" + img + "icon.png=w65\" src=\"x\">\n");
		File company = new File(dir, "company.txt");
		if (company.exists()) {
			String name = escape(read(company).trim());
			page.append("<div itemprop=\"author\" itemscope><a itemprop=\"name\" content=\"" + name + "\" href=\"#\">" + name + "</a></div>\n");
		}
		File description = new File(dir, "description.html");
		if (description.exists())
			page.append("<div id=\"doc-original-text\">" + read(description) + "</div>\n");
		String[] shots = dir.list();
		Arrays.sort(shots);
		for (String shot : shots) {
			if (shot.startsWith("shot"))
				page.append("<img itemprop=\"screenshot\" data-baseUrl=\"" + img + shot + "\" src=\"x\">\n");
		}
		page.append("</body></html>\n");
		send(ex, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, File f) throws IOException {
		file(ex, f, false);
	}

	/* A package (type 1) can be held half sent. */
	private void file(HttpExchange ex, File f, boolean pkg) throws IOException {
		if (!f.isFile() || !f.getCanonicalPath().startsWith(mRoot.getCanonicalPath() + File.separator)) {
			send(ex, 404, null, new byte[0]);
			return;
		}
		String name = f.getName();
		String type = name.endsWith(".xml") ? "text/xml; charset=utf-8" : name.endsWith(".txt") ? "text/plain; charset=utf-8"
				: "application/octet-stream";
		if (pkg)
			held(ex, Files.readAllBytes(f.toPath()));
		else
			send(ex, 200, type, Files.readAllBytes(f.toPath()));
	}

	/* Sends the first half of a package at once and the rest when it is not held. */
	private void held(HttpExchange ex, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body, 0, body.length / 2);
		out.flush();
		synchronized (mHold) {
			while (mHeld) {
				try {
					mHold.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		out.write(body, body.length / 2, body.length - body.length / 2);
		out.close();
	}

	/* True when the mode lets the request through; otherwise the 401 or 403 is sent. */
	private boolean loggedIn(HttpExchange ex) throws Exception {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String client = ex.getRemoteAddress().toString();
		if (mMode == NTLM) {
			byte[] msg = auth != null && auth.startsWith("NTLM ") ? Base64.getMimeDecoder().decode(auth.substring(5)) : null;
			int type = msg != null && msg.length >= 12 ? ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN).getInt(8) : 0;
			if (type == 1) {
				byte[] challenge = new byte[8];
				new SecureRandom().nextBytes(challenge);
				mChallenges.put(client, challenge);
				ex.getResponseHeaders().add("WWW-Authenticate", "NTLM " + Base64.getEncoder().encodeToString(type2(challenge)));
				send(ex, 401, null, new byte[0]);
				return false;
			}
			if (type == 3 && ntlmValid(msg, mChallenges.remove(client)))
				return true;
			ex.getResponseHeaders().add("WWW-Authenticate", "NTLM");
			send(ex, 401, null, new byte[0]);
			return false;
		}
		if (mMode == TOKEN) {
			String token = ex.getRequestHeaders().getFirst("JalmelioToken");
			if ("1".equals(ex.getRequestHeaders().getFirst("JalmelioAuth")) && token != null && token.length() > 0) {
				String cred = new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
				if (mUser.equals(unescape(between(cred, "<u>", "</u>"))) && mPassword.equals(unescape(between(cred, "<p>", "</p>")))) {
					mLog.add("token " + mUser);
					return true;
				}
			}
			send(ex, 403, null, new byte[0]);
			return false;
		}
		return true;
	}

	/* Type-2 message: no target name, the flags the client offered, the challenge, empty target info. */
	private static byte[] type2(byte[] challenge) {
		// Real NTLM servers fill the target name and target info in this message. Here the name is
		// empty and the info holds only 4 zero bytes, so the client's NTLMv2 blob carries none of
		// the server's names.
		ByteBuffer m = ByteBuffer.allocate(52).order(ByteOrder.LITTLE_ENDIAN);
		m.put("NTLMSSP\0".getBytes(StandardCharsets.US_ASCII));
		m.putInt(2);
		m.putShort((short) 0).putShort((short) 0).putInt(48);
		m.putInt(0xA0088207);
		m.put(challenge);
		m.putLong(0);
		m.putShort((short) 4).putShort((short) 4).putInt(48);
		m.putInt(0);
		return m.array();
	}

	/* Checks the NTLMv2 response of a type-3 message against the configured account. */
	private boolean ntlmValid(byte[] msg, byte[] challenge) throws Exception {
		if (challenge == null)
			return false;
		ByteBuffer m = ByteBuffer.wrap(msg).order(ByteOrder.LITTLE_ENDIAN);
		byte[] nt = field(m, 20);
		String domain = new String(field(m, 28), StandardCharsets.UTF_16LE);
		String user = new String(field(m, 36), StandardCharsets.UTF_16LE);
		if (nt.length <= 16 || !user.equalsIgnoreCase(mUser) || !domain.equalsIgnoreCase(mDomain))
			return false;
		byte[] ntHash = new JalmelioMD4().digest(mPassword.getBytes(StandardCharsets.UTF_16LE));
		byte[] key = hmacMD5(ntHash, (user.toUpperCase(Locale.ENGLISH) + domain).getBytes(StandardCharsets.UTF_16LE));
		byte[] blob = Arrays.copyOfRange(nt, 16, nt.length);
		byte[] data = new byte[8 + blob.length];
		System.arraycopy(challenge, 0, data, 0, 8);
		System.arraycopy(blob, 0, data, 8, blob.length);
		if (!MessageDigest.isEqual(hmacMD5(key, data), Arrays.copyOf(nt, 16)))
			return false;
		mLog.add("ntlm " + domain + "\\" + user);
		return true;
	}

	private static byte[] field(ByteBuffer m, int at) {
		int len = m.getShort(at) & 0xFFFF;
		int offset = m.getInt(at + 4);
		return Arrays.copyOfRange(m.array(), offset, offset + len);
	}

	private static byte[] hmacMD5(byte[] key, byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key, "HmacMD5"));
		return mac.doFinal(data);
	}

	private static String between(String s, String open, String close) {
		int a = s.indexOf(open), b = s.indexOf(close);
		return a < 0 || b < a ? "" : s.substring(a + open.length(), b);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null)
			ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: WebServer <root> [httpPort [httpsPort]]");
			System.exit(2);
		}
		WebServer server = new WebServer(new File(args[0]));
		System.out.println("http  on 127.0.0.1:" + server.listen(args.length > 1 ? Integer.parseInt(args[1]) : 0, false));
		System.out.println("https on 127.0.0.1:" + server.listen(args.length > 2 ? Integer.parseInt(args[2]) : 443, true));
	}
}
