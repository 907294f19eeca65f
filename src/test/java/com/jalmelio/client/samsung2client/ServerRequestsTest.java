/*
 * Runs one synchronous session per test against a scripted stub server and checks both the replies
 * the client sent and what it did in a temporary external-storage folder. Each script line is one
 * server command, and the recorded replies come one per line in the same order, which is why tests
 * index them by position. session() starts the server, runs the session and returns what the
 * server recorded; answers() drops the bare ACKs so the rest compare as strings. setUp points
 * external storage at the temporary folder, so paths built from d in scripts and those read back
 * through file() name the same files.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.os.FileStat;
import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.server.ServerSession;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** What the server commands in a session: files, folders, settings files, software delivery, device facts. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();
	private ManagementServer server;
	/** The phone's external storage, as the scripts name it. */
	private String d;

	@Before
	public void setUp() {
		Jalmelio.Initialize(RuntimeEnvironment.getApplication());
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		d = storage.getRoot().getPath();
	}

	@After
	public void tearDown() {
		// Every test calls session() once, so the server it started is stopped here.
		server.stop();
	}

	private ServerSession session(String... script) throws Exception {
		server = SessionHost.server("xnet", script);
		// The test fails here unless the session returns 1.
		assertEquals(1, Core.executeSynchronousSession(0));
		return server.awaitSession(1, 5000);
	}

	/** The client's answers that say more than ACK, in order. */
	private static List<String> answers(ServerSession s) {
		List<String> a = new ArrayList<String>();
		// A reply's text is its answer and ACK together, such as DATA 09, ACK; only a reply that
		// is just ACK is dropped.
		for (ServerSession.Reply r : s.replies())
			if (!r.toString().equals("ACK"))
				a.add(r.toString());
		return a;
	}

	private File file(String name) {
		return new File(d, name);
	}

	private String read(String name) throws IOException {
		// Read as US-ASCII, the charset write() uses.
		return new String(Files.readAllBytes(file(name).toPath()), "US-ASCII");
	}

	private File write(String name, String text) throws IOException {
		File f = file(name);
		// Creates missing parent folders, so tests can write nested paths directly.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("US-ASCII"));
		return f;
	}

	/** The next start of the package installer service. */
	private static Intent installerStarted() {
		// Consumes the starts it passes over; returns null when no installer start is left.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
			if (i.getComponent().getClassName().equals(EsdApkProcessor.class.getName()))
				return i;
		return null;
	}

	@Test
	public void receiveFilePlainCompressedSafeSendResumedAndBadChecksum() throws Exception {
		// 20,000 characters.
		String big = "0123456789".repeat(2000);
		// A partial file under the .$sf name, as the resumed transfer below expects.
		write("resume.txt.$sf", "01234");	// left by a transfer that broke off
		ServerSession s = session(
				"RECEIVE_FILE 0 " + d + "/plain.txt 0 plain text", "FILE_BLOCK", "EOF",
				"RECEIVE_FILE 0x100 " + d + "/new/z.txt 0 " + big, "COMPRESSED_BLOCK", "EOF",
				"RECEIVE_FILE 4 " + d + "/safe.txt 0 safe text", "FILE_BLOCK", "EOF",
				"CHECK_FILE 4 " + d + "/resume.txt 5",
				"RECEIVE_FILE 4 " + d + "/resume.txt 5 0123456789", "FILE_BLOCK", "EOF",
				"RECEIVE_FILE 0 " + d + "/bad.txt 0 bad", "FILE_BLOCK", "EOF 7");
		// One answer for each transfer or check: four successful receives, the resume check, and
		// FAIL 23 because the checksum after EOF does not match.
		assertEquals(Arrays.asList("DATA 09, ACK", "DATA 09, ACK", "DATA 09, ACK", "DATA 25 FA0005000000, ACK",
				"DATA 09, ACK", "FAIL 23, ACK"), answers(s));
		assertEquals("plain text", read("plain.txt"));
		// Flag 0x100 created the missing new folder, and the compressed blocks came back as the
		// original text.
		assertEquals(big, read("new/z.txt"));
		assertEquals("safe text", read("safe.txt"));
		assertEquals("0123456789", read("resume.txt"));
		// Neither the safe-send nor the resumed transfer leaves its .$sf file behind.
		assertFalse(file("safe.txt.$sf").exists() || file("resume.txt.$sf").exists());
	}

	@Test
	public void sendFilePlainCompressedAndMissing() throws Exception {
		String big = "0123456789".repeat(2000);
		write("up.txt", "upload me");
		write("big.txt", big);
		ServerSession s = session("SEND_FILE " + d + "/up.txt", "FILE_ACK",
				"SEND_COMPRESSED_FILE " + d + "/big.txt", "FILE_ACK",
				"SEND_FILE " + d + "/missing.txt", "IDLE");
		List<ServerSession.Reply> r = s.replies();
		assertEquals("upload me", new String(r.get(0).file, "US-ASCII"));
		// Index 0 and 2 hold the uploaded bytes, the compressed one already expanded by the reply.
		assertEquals(big, new String(r.get(2).file, "US-ASCII"));
		// The FILE_ACK lines get ACK, the missing file FAIL 2, and IDLE DATA 24.
		assertEquals("[ACK, ACK, FAIL 2, DATA 24]", Arrays.asList(r.get(1), r.get(3), r.get(4), r.get(5)).toString());
	}

	@Test
	public void fileStatsCheckAndFind() throws Exception {
		// The mtime is set in milliseconds and must come back to the millisecond.
		write("facts/a.txt", "12345").setLastModified(1700000000000L);
		write("facts/b.txt", "123");
		write("facts/sub/x.log", "x");
		write("facts/.hidden", "h");
		String f = d + "/facts/";
		ServerSession s = session("GET_FILE_STATS " + f + "a.txt", "GET_FILE_STATS " + f + "*.txt",
				"MULTI_FILE_STATS " + f + "a.txt " + f + "none.txt", "CHECK_FILE 0 " + f + "a.txt 3",
				"FIND_FILE 0 " + f + "x*", "FIND_FILE 0x200 " + f + "x*", "FIND_FILE 0x1000 " + f + ".h*",
				"FIND_FILE 0 " + f + ".h*", "FIND_FILE 0x200 " + f + "none/x*", "GET_FILE_STATS " + f + "*.none");
		List<ServerSession.Reply> r = s.replies();
		FileStat fs = new FileStat();
		// importObject reads one FileStat from the first data block of the reply.
		fs.importObject(r.get(0).in(0));
		assertEquals(5, fs.getSize());
		assertEquals(1700000000000L, fs.getMTime().getTime());
		fs.importObject(r.get(1).in(0));
		// The wildcard *.txt matches a.txt and b.txt: a count of 2 and sizes 5 + 3 = 8.
		assertEquals(2, fs.getCount());
		assertEquals(8, fs.getSize());
		// For each path a status int comes first: 0 and a stat for a.txt, then 2 for none.txt with
		// no stat read after it.
		LittleEndianInputStream in = r.get(2).in(0);
		assertEquals(0, in.readInt());
		fs.importObject(in);
		assertEquals(5, fs.getSize());
		assertEquals(2, in.readInt());
		assertEquals("DATA 25 960003000000, ACK", r.get(3).toString());
		// With flag 0 the search stays in the folder and x* finds nothing, while 0x200 reaches
		// sub/x.log; .hidden is found with flag 0 but not with 0x1000; the last two lines get FAIL
		// 2.
		assertEquals(Arrays.asList("FAIL 2, ACK", "SUCCESS \"" + f + "sub/x.log\", ACK", "FAIL 2, ACK",
				"SUCCESS \"" + f + ".hidden\", ACK", "FAIL 2, ACK", "FAIL 2, ACK"), answers(s).subList(4, 10));
	}

	@Test
	public void fileAndFolderOperations() throws Exception {
		write("ops/a.txt", "abc");
		write("ops/b.txt", "def");
		write("ops/t/1.tmp", "1");
		write("ops/t/u/2.tmp", "2");
		String o = d + "/ops/";
		// The order matters: the copy is taken before the append, so c.txt holds abc while r.txt
		// becomes abcdef; the second MAKE_DIRECTORY on m gets FAIL 183.
		ServerSession s = session("RENAME_FILE 0 " + o + "a.txt " + o + "r.txt",
				"COPY_FILE 0x100 " + o + "r.txt " + o + "copy/c.txt", "APPEND_FILE 0 " + o + "b.txt " + o + "r.txt",
				"SET_FILE_ATTRIBUTES 0x10 " + o + "*.txt", "MAKE_DIRECTORY 0 " + o + "m", "MAKE_DIRECTORY 0 " + o + "m",
				"MAKE_DIRECTORY 0x100 " + o + "p/q", "DELETE_FILE 0x200 " + o + "t/*.tmp",
				"REMOVE_DIRECTORY 0x200 " + o + "t", "GET_DIRECTORY 0 " + d + "/list.dir " + o);
		assertEquals("[SUCCESS, ACK, SUCCESS, ACK, SUCCESS, ACK, SUCCESS, ACK, SUCCESS, ACK, FAIL 183, ACK, SUCCESS, ACK, "
				+ "SUCCESS, ACK, SUCCESS, ACK, SUCCESS, ACK]", answers(s).toString());
		assertEquals("abcdef", read("ops/r.txt"));
		assertEquals("abc", read("ops/copy/c.txt"));
		assertFalse(file("ops/a.txt").exists() || file("ops/t").exists());
		assertTrue(file("ops/m").isDirectory() && file("ops/p/q").isDirectory());
		// Flag 0x10 took away the owner's write permission; this read needs a POSIX file system.
		assertFalse(Files.getPosixFilePermissions(file("ops/b.txt").toPath()).contains(PosixFilePermission.OWNER_WRITE));
		// The tenth reply belongs to GET_DIRECTORY; its lines come in no fixed order, so they are
		// sorted, and list.dir lies outside ops and is not among them.
		List<String> listing = s.replies().get(9).lines;
		Collections.sort(listing);
		assertEquals("[../, ./, b.txt 3, copy/, m/, p/, r.txt 6]", listing.toString());
	}

	@Test
	public void iniSettingsFiles() throws Exception {
		String ini = d + "/ini/app.ini";
		write("ini/noted.ini", "[Server]\r\n;kept\r\nHost=h0\r\n");
		// GET with section and key in other case still finds h1; after the delete only Port is
		// left; the missing file gets FAIL 2; on noted.ini h2 replaces h0 and the ;kept line
		// stays.
		ServerSession s = session("SET_INI_VARIABLE_FILE 0x100 " + ini + " Server Host h1",
				"SET_INI_VARIABLE_FILE 0 " + ini + " Server Port 3007", "GET_INI_VARIABLE_FILE 0 " + ini + " server HOST",
				"DELETE_INI_VARIABLE_FILE 0 " + ini + " Server Host", "GET_INI_VARIABLE_FILE 0 " + d + "/none/app.ini Server Host",
				"SET_INI_VARIABLE_FILE 0 " + d + "/ini/noted.ini Server Host h2");
		assertEquals("[SUCCESS, ACK, SUCCESS, ACK, SUCCESS \"h1\", ACK, SUCCESS, ACK, FAIL 2, ACK, SUCCESS, ACK]", answers(s).toString());
		// Splitting on whitespace lets the check ignore line endings.
		assertEquals("[[Server], Port=3007]", Arrays.toString(read("ini/app.ini").split("\\s+")));
		assertEquals("[[Server], ;kept, Host=h2]", Arrays.toString(read("ini/noted.ini").split("\\s+")));
	}

	@Test
	public void softwareDelivery() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The files are set in milliseconds while CHECK_ESD gives seconds: 1700000000000 ms
		// matches 1700000000 s.
		write("esd/current.txt", "abc").setLastModified(1700000000000L);
		write("esd/stale.txt", "abc").setLastModified(1700000000000L);
		write("esd/resized.txt", "abc").setLastModified(1700000000000L);
		String e = d + "/esd/";
		// Against the files: current matches in size and time, stale has a later time, missing is
		// absent, resized has size 4.
		ServerSession s = session(
				"CHECK_ESD " + e + "list.esd " + e + "current.txt 3 1700000000 0 " + e + "stale.txt 3 1700000100 1 "
						+ e + "missing.txt 1 1700000000 0 " + e + "resized.txt 4 1700000000 2",
				"RECEIVE_FILE 0 " + d + "/delivered.apk 0 @target/delivered.apk", "FILE_BLOCK", "EOF",
				"EXECUTE_PROGRAM 0 " + d + "/delivered.apk",
				"RECEIVE_FILE 0 " + d + "/second.apk 0 @target/delivered.apk", "FILE_BLOCK", "EOF",
				"EXECUTE_PROGRAM 0 " + d + "/second.apk");
		assertEquals("[DATA 5D 0E, ACK]", answers(s).subList(0, 1).toString());
		// The list file the command names is not left on disk.
		assertFalse(file("esd/list.esd").exists());
		// The fifth reply belongs to the first EXECUTE_PROGRAM.
		assertEquals("SUCCESS, ACK", s.replies().get(4).toString());

		// after the session the installer runs: in the background it notifies
		EsdApkProcessor installer = Robolectric.setupService(EsdApkProcessor.class);
		installer.onHandleIntent(installerStarted());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification ready = shadowOf(nm).getNotification(36932);	// EsdApkProcessor.APK_NOTIFY_ID
		// the user taps it with the app in front: the package installer is asked to install each file in turn
		StartApp.phone(app, Jalmelio.class);
		installer.onHandleIntent(shadowOf(ready.contentIntent).getSavedIntent());
		// The file delivered last is installed first, then the earlier one.
		assertEquals(d + "/second.apk", install(installer, nm));
		// the next file follows at once, with a notification of its own
		assertEquals(d + "/delivered.apk", install(installer, nm));
	}

	/** Runs the installer's next start and taps the newest install notification: the file shown to the package installer. */
	private static String install(EsdApkProcessor installer, NotificationManager nm) {
		installer.onHandleIntent(installerStarted());
		Intent tap = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			Intent i = shadowOf(n.contentIntent).getSavedIntent();
			// Among notifications with the APK_INSTALL action, the highest APK_EXTRA_ID wins,
			// compared as ints, so an id of 10 beats 9.
			if (EsdApkProcessor.APK_INSTALL.equals(i.getAction()) && (tap == null
					|| Integer.parseInt(i.getStringExtra(EsdApkProcessor.APK_EXTRA_ID)) > Integer.parseInt(tap.getStringExtra(EsdApkProcessor.APK_EXTRA_ID))))
				tap = i;
		}
		installer.onHandleIntent(tap);
		((Timer) ReflectionHelpers.getStaticField(EsdApkProcessor.class, "mTimer")).cancel();
		// The installer starts a view of the file with the package-archive MIME type; its data
		// path is the file's.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", view.getType());
		return view.getData().getPath();
	}

	@Test
	public void deviceFactsAndSessionControl() throws Exception {
		ServerSession s = session("GET_TIME", "SET_TIME 1700000000", "GET_EQUIP_STATS", "CHECK_VOLUME 0 " + d,
				"SET_PROTOCOL 8192 2 60 120", "SET_REVISION 1 7", "SET_WORK_OBJECT Inventory 1", "LOG_MESSAGE Hello user",
				"IDLE", "RECEIVE_FILE 0 " + d + "/part.txt 0 abcdef", "FILE_BLOCK 3", "CANCEL");
		List<ServerSession.Reply> r = s.replies();
		// The first int is the device time in seconds and must be within 60 of the test's clock.
		assertTrue(Math.abs(r.get(0).in(0).readInt() - System.currentTimeMillis() / 1000) < 60);
		assertEquals(18, r.get(2).data.get(0).length);
		// the device's own figures: the disk holding "/" and its memory, and the volume holding the path
		LittleEndianInputStream stats = r.get(2).in(0);
		// The field is 32 bits, so only the low 32 bits of the total space are compared; the next
		// int is read past unchecked.
		assertEquals((int) new File("/").getTotalSpace(), stats.readInt());
		stats.readInt();
		// The first line of /proc/meminfo gives total memory in kB, so its digits times 1024 are
		// bytes; the reply keeps only the low 16 bits, compared as a short.
		long memory = 1024 * Long.parseLong(Files.readAllLines(new File("/proc/meminfo").toPath()).get(0).replaceAll("\\D", ""));
		assertEquals((short) memory, stats.readShort());
		LittleEndianInputStream volume = r.get(3).in(0);
		// Free space may change between the two reads, so it is compared within 1 << 30 bytes,
		// while total space must match exactly.
		assertEquals(new File(d).getFreeSpace(), volume.readLong(), 1 << 30);
		assertEquals(new File(d).getTotalSpace(), volume.readLong());
		assertEquals("SUCCESS, ACK", r.get(1).toString());
		// The CHECK_VOLUME reply's data is removed first so the rest compare as text; IDLE gets
		// DATA 24, and CANCEL after a 3-byte block gets DATA 04 0400.
		assertEquals("[ACK, SUCCESS, ACK, SUCCESS, ACK, ACK, SUCCESS, ACK, DATA 24, "
				+ "ACK, ACK, DATA 04 0400, ACK]", r.subList(3, 12).toString().replaceFirst("DATA 92 \\w+, ", ""));
		assertTrue(SessionHost.messages().containsAll(Arrays.asList("Running Inventory", "Hello user")));

		// An empty script for the second session.
		server.setScript();
		Core.executeSynchronousSession(0);
		// The revision set by SET_REVISION 1 7 carries over: the next session's hello reports 7.
		assertEquals(7, server.awaitSession(2, 5000).helloListingRevision());
	}
}
