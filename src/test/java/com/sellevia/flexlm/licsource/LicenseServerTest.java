/*
 * Tests LicenseServer over TCP against VendorDaemon instances that each test starts on loopback
 * ports, all serving the licence text written to served.lic in setUp. daemon() starts one and
 * records it, so tearDown stops every daemon the test started. server() connects a LicenseServer
 * to a fresh daemon, naming it as "port@localhost". Some tests use hand-written ServerSocket peers
 * instead of a daemon: one to show feature-available messages being kept, and freePort to get a
 * port with no listener. Daemon log files written through the admin calls are read back to see
 * what each request carried.
 */
package com.sellevia.flexlm.licsource;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.License;
import com.sellevia.flexlm.ServerInfo;
import com.sellevia.flexlm.TestVendor;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.comm.FeatureAvailableMessage;
import com.sellevia.flexlm.comm.Message;
import com.sellevia.flexlm.comm.OKMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;
import vendord.VendorDaemon;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** LicenseServer against the vendor daemon stand-in, started on a free loopback port. */
@Timeout(30)
class LicenseServerTest implements FlexlmConstants {
	/**
	 * Left open, so each licence line appends its own last byte and closing quote after it.
	 */
	static final String SIGN = " SIGN=\"3006 0201 0102 01";
	/** f2's line is longer than one message chunk holds. */
	static final String LICENSE = "SERVER localhost ANY\nVENDOR sellev\n"
			+ "FEATURE f1 sellev 1.0 permanent 4" + SIGN + "01\"\n"
			+ "INCREMENT f2 sellev 2.0 permanent 3 NOTICE=\"" + "a long notice ".repeat(12) + "\"" + SIGN + "02\"\n"
			+ "FEATURE f3 sellev 1.0 permanent 2 HOSTID=HOSTNAME=elsewhere" + SIGN + "03\"\n";

	@TempDir
	Path dir;
	Path licenseFile;
	VendorInfo vi;
	/**
	 * Lists each daemon started through daemon(), in start order, for tearDown to stop.
	 */
	List<VendorDaemon> daemons = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		vi = TestVendor.behindKeyCheck();
		licenseFile = Files.writeString(dir.resolve("served.lic"), LICENSE);
	}

	@AfterEach
	void tearDown() throws Exception {
		for (VendorDaemon d : daemons)
			d.stop();
	}

	/**
	 * Port 0 lets the daemon bind any free port, read back with getPort. A non-null redirect is
	 * handed to the daemon as the "port@host" of another daemon.
	 */
	VendorDaemon daemon(int port, String vendor, String redirect) throws Exception {
		VendorDaemon d = new VendorDaemon(port, vendor, TestVendor.SEEDS[0], TestVendor.SEEDS[1],
				licenseFile.toString(), redirect).start();
		daemons.add(d);
		return d;
	}

	LicenseServer server() throws Exception {
		return new LicenseServer(daemon(0, TestVendor.NAME, null).getPort() + "@localhost", vi, null);
	}

	/**
	 * Binding port 0 makes the system pick a free port; try-with-resources closes the socket on
	 * return, so nothing listens on the returned number.
	 */
	static int freePort() throws Exception {
		try (ServerSocket ss = new ServerSocket(0)) {
			return ss.getLocalPort();
		}
	}

	/**
	 * Takes an Executable so one call both runs the code and checks the major code, with the
	 * exception message as the failure text.
	 */
	static void assertCode(int major, Executable call) {
		FlexlmException e = assertThrows(FlexlmException.class, call);
		assertEquals(major, e.getMajor(), e.getMessage());
	}

	@Test
	void connectsAndListsFeatures() throws Exception {
		LicenseServer ls = server();
		assertArrayEquals(new String[] { "f1", "f2", "f3" }, ls.getFeatureList());
		assertTrue(ls.isConnected());
		// Three redundant servers, the first two down; then a redirect to a running daemon.
		int down = freePort();
		// The first two entries use a port with no listener, once by host name and once by
		// loopback address; the client must skip both and read all three features from the third.
		String three = down + "@localhost," + down + "@127.0.0.1," + daemon(0, TestVendor.NAME, null).getPort() + "@localhost";
		assertEquals(3, new LicenseServer(three, vi, null).getFeatureList().length);
		String target = daemon(0, TestVendor.NAME, null).getPort() + "@localhost";
		// The client only names the redirecting daemon; the full list of three shows the
		// connection still completes through the redirect.
		LicenseServer redirected = new LicenseServer(daemon(0, TestVendor.NAME, target).getPort() + "@localhost", vi, null);
		assertEquals(3, redirected.getFeatureList().length);
	}

	@Test
	void defaultPortsAreScanned() throws Exception {
		// A port in 27000 to 27009 that is already taken makes daemon() throw IOException, and the
		// next port is tried.
		for (int port = 27000; port <= 27009; port++) {
			try {
				daemon(port, TestVendor.NAME, null);
			} catch (java.io.IOException busy) {
				continue;
			}
			// The name has an empty port part, so the client must find the daemon on whichever of
			// those default ports it bound.
			assertEquals(3, new LicenseServer("@localhost", vi, null).getFeatureList().length);
			return;
		}
	}

	@Test
	void featureDetailsUsageInfoAndUsers() throws Exception {
		LicenseServer ls = server();
		// The served lines are not signed with the vendor's key: none passes.
		assertNull(ls.getFeatureDetails("f1"));
		// f2 is version 2.0 in the served text, so a request for 1.0 matches it while 3.0 gives
		// null. The notice check shows that a line longer than one message chunk arrives whole.
		FeatureUsage fu = ls.getFeatureUsage(new FeatureSpecifier("f2", "1.0"));
		assertEquals(3, fu.getCount());
		assertEquals(0, fu.getCountInUse());
		assertTrue(fu.getFeatures()[0].getNotice().startsWith("a long notice a long notice"));
		assertNull(ls.getFeatureUsage(new FeatureSpecifier("f2", "3.0")));
		ServerInfo info = ls.getServerInfo();
		assertEquals(FLEXLM_VERSION, info.getDaemonVersion());
		assertEquals(FLEXLM_REVISION, info.getDaemonRevision());
		// The daemon's clock must be within 5 seconds of the local one.
		assertTrue(Math.abs(info.getCurrentServerTime().getTime() - System.currentTimeMillis()) < 5000);
		Userlist ul = ls.getUserlist(TestVendor.NAME, "f1");
		// f1's count in the served text is 4; with nothing checked out, no user data is returned.
		assertEquals(4, ul.getTotalCount());
		assertEquals(0, ul.getInUseCount());
		assertNull(ul.getUserdata());
		assertNull(ls.getUserlist(TestVendor.NAME, "nosuch"));
	}

	@Test
	void checkoutIsRefusedWithTheCodeOfEachRefusal() throws Exception {
		LicenseServer ls = server();
		Path log = dir.resolve("debug.log");
		// From here the daemon writes each request it handles into debug.log, which the HOSTNAME
		// check below reads.
		ls.switchDebugLog(log.toString(), TestVendor.NAME);
		assertCode(LM_MAXUSERS, () -> new License(new FeatureSpecifier("f1", "1.0"), ls).checkout(1));
		assertCode(LM_NOFEATURE, () -> new License(new FeatureSpecifier("nosuch", "1.0"), ls).checkout(1));
		// f3 names a HOSTNAME host id: the daemon asks for this host's first, then refuses.
		assertCode(LM_MAXUSERS, () -> new License(new FeatureSpecifier("f3", "1.0"), ls).checkout(1));
		assertTrue(Files.readString(log).contains(" ~ HOSTNAME="));
		// The connection is encrypted since the checkout's handshake; it still serves.
		assertEquals(4, ls.getUserlist(TestVendor.NAME, "f1").getTotalCount());
		License nothingOut = new License(new FeatureSpecifier("f1", "1.0"), ls);
		// Checking in a License that never checked out is refused with LM_NOLICENSEOUT.
		assertCode(LM_NOLICENSEOUT, nothingOut::checkin);
	}

	@Test
	void administration() throws Exception {
		LicenseServer ls = server();
		String[] logs = { "report.log", "newreport.log", "debug.log" };
		ls.switchReportLog(dir.resolve(logs[0]).toString(), TestVendor.NAME);
		ls.newReportLog(dir.resolve(logs[1]).toString(), TestVendor.NAME);
		ls.switchDebugLog(dir.resolve(logs[2]).toString(), TestVendor.NAME);
		// Paired by index with logs: each file must contain its own command character followed by
		// its own path.
		char[] commands = { '^', '{', 'w' };
		for (int i = 0; i < logs.length; i++)
			assertTrue(Files.readString(dir.resolve(logs[i])).contains(" " + commands[i] + " " + dir.resolve(logs[i])));
		// The feature name lands in the feature field of the request.
		assertCode(LM_NOUSER, () -> ls.forceCheckin("user", "host", "display", "f1"));
		// Forcing a check-in by feature name and handle 7 is refused the same way; the two log
		// checks below show f1 in the request's feature field for both forms.
		assertCode(LM_NOUSER, () -> ls.forceCheckin("f1", 7));
		assertTrue(Files.readString(dir.resolve(logs[2])).contains(" u f1\n"));
		assertTrue(Files.readString(dir.resolve(logs[2])).contains(" # f1\n"));
		// Appending f4 to the served file and then calling rereadLicenses makes the daemon serve
		// four features instead of three.
		Files.writeString(licenseFile, LICENSE + "FEATURE f4 sellev 1.0 permanent 1" + SIGN + "04\"\n");
		ls.rereadLicenses(TestVendor.NAME);
		assertEquals(4, ls.getFeatureList().length);
		// A LicenseServer that has already connected is refused with LM_ALREADY_CONN; one made
		// fresh with the same name may shut the daemon down, after which nothing answers.
		assertCode(LM_ALREADY_CONN, ls::shutdownServer);
		LicenseServer fresh = new LicenseServer(ls.getName(), vi, null);
		fresh.shutdownServer();
		assertCode(LM_CANTCONNECT, () -> new LicenseServer(ls.getName(), vi, null).getFeatureList());
	}

	@Test
	void heartbeatIsAcknowledged() throws Exception {
		LicenseServer ls = server();
		ls.getFeatureList();
		// No heartbeat has been answered yet, so the reply time is still 0.
		assertEquals(0, ls.getLastHeartbeatResponseTime());
		long sent = System.currentTimeMillis();
		// The reply arrives later, so it is polled every 20 ms for up to 5 seconds; its time must
		// be no earlier than the send.
		assertEquals(0, ls.sendHeartbeat());
		long deadline = sent + 5000;
		while (ls.getLastHeartbeatResponseTime() == 0 && System.currentTimeMillis() < deadline)
			Thread.sleep(20);
		assertTrue(ls.getLastHeartbeatResponseTime() >= sent);
		// The heartbeat thread's read waits while a checkout holds the connection for its reply.
		Thread heartbeat = new Thread(() -> assertDoesNotThrow(ls::getLastHeartbeatResponseTime));
		// Holding the LicenseServer's monitor here blocks the getter in the other thread; after
		// 300 ms it is still alive, and it can only finish once the block is left and join is
		// called.
		synchronized (ls) {
			heartbeat.start();
			heartbeat.join(300);
			assertTrue(heartbeat.isAlive());
		}
		heartbeat.join();
		// Within the minimum interval the next heartbeat is not sent; shorter intervals are refused.
		assertEquals(0, ls.doHeartbeat());
		assertCode(LM_BADPARAM, () -> ls.setHeartbeatInterval(ls.getMinimumHeartbeatInterval() - 1));
		// A retry interval of 5 is also refused with LM_BADPARAM.
		assertCode(LM_BADPARAM, () -> ls.setRetryInterval(5));
	}

	/** One chunk of the protocol: the command, then text from byte 2. */
	static byte[] chunk(byte command, String text) {
		// 147 bytes, the size the hand-written peer reads per message; byte 1 stays zero, and text
		// longer than 145 bytes would overrun the array.
		byte[] b = new byte[147];
		b[0] = command;
		System.arraycopy(text.getBytes(), 0, b, 2, text.length());
		return b;
	}

	@Test
	void featureAvailableMessagesAreKeptForTheirFeature() throws Exception {
		// A server that sends f2's feature-available message with its hello reply, and f1's later.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread server = new Thread(() -> assertDoesNotThrow(() -> {
				try (Socket s = ss.accept()) {
					// Reads exactly one 147-byte chunk before answering OK.
					s.getInputStream().readNBytes(147); // hello
					new OKMessage(chunk(Message.OK, "")).send(s.getOutputStream());
					// "%-31s0" pads the name to 31 characters and appends "0", so "f2" becomes
					// "f2", 29 spaces and "0".
					new FeatureAvailableMessage(chunk(Message.FEATURE_AVAILABLE, String.format("%-31s0", "f2")))
							.send(s.getOutputStream());
					// Waits for the client's heartbeat, then pauses 300 ms, so f1's message
					// arrives while the client is polling.
					s.getInputStream().readNBytes(147); // heartbeat
					Thread.sleep(300);
					new FeatureAvailableMessage(chunk(Message.FEATURE_AVAILABLE, String.format("%-31s0", "f1")))
							.send(s.getOutputStream());
				}
			}));
			server.start();
			LicenseServer ls = new LicenseServer(ss.getLocalPort() + "@localhost", vi, null);
			ls.sendHeartbeat();
			FeatureSpecifier f1 = new FeatureSpecifier("f1", "1.0");
			// f1's message has not arrived yet, so f1 is still queued; the loop polls for up to 5
			// seconds until it is not.
			assertTrue(ls.checkoutQueued(f1));
			boolean queued = true;
			for (long deadline = System.currentTimeMillis() + 5000; queued && System.currentTimeMillis() < deadline;)
				queued = ls.checkoutQueued(f1);
			assertFalse(queued);
			// f2's message came with the hello reply, so f2 was never queued by the time it is
			// asked.
			assertFalse(ls.checkoutQueued(new FeatureSpecifier("f2", "1.0")));
			server.join();
		}
	}

	@Test
	void licenseFileHandsOnToItsServer() throws Exception {
		int port = daemon(0, TestVendor.NAME, null).getPort();
		// With USE_SERVER, the checkout, the user list and the usage query all come from the
		// daemon named on the SERVER line.
		Path file = Files.writeString(dir.resolve("client.lic"), "SERVER localhost ANY " + port + "\nUSE_SERVER\n");
		LicenseFile lf = new LicenseFile(file.toString(), vi, null);
		assertCode(LM_MAXUSERS, () -> new License(new FeatureSpecifier("f1", "1.0"), lf).checkout(1));
		assertEquals(4, lf.getUserlist(TestVendor.NAME, "f1").getTotalCount());
		assertEquals(3, lf.getFeatureUsage(new FeatureSpecifier("f2", "2.0")).getCount());
	}

	@Test
	void connectionRules() throws Exception {
		LicenseServer ls = server();
		ls.getFeatureList();
		// Asking for a vendor other than the one connected is refused with LM_WRONGVENDOR, before
		// any server reply is needed.
		assertCode(LM_WRONGVENDOR, () -> ls.getFeatureList("other"));
		assertCode(LM_WRONGVENDOR, () -> ls.getUserlist("other", "f1"));
		// A daemon of another vendor refuses the hello; nothing listening gives the connect error.
		int other = daemon(0, "other", null).getPort();
		// The daemon runs under the vendor name "other", so it refuses the hello with
		// LM_NOSERVSUPP.
		assertCode(LM_NOSERVSUPP, () -> new LicenseServer(other + "@localhost", vi, null).getFeatureList());
		int down = freePort();
		assertCode(LM_CANTCONNECT, () -> new LicenseServer(down + "@localhost", vi, null).getFeatureList());
		// These names are refused by the constructor itself, before any connection is tried.
		assertCode(LM_BADHOST, () -> new LicenseServer("1@a,1@b", vi, null));
		assertCode(LM_BADPORT, () -> new LicenseServer("x@localhost", vi, null));
	}
}
