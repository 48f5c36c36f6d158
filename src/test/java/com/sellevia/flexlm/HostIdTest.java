/*
 * Tests host id parsing, canonical printing, matching against the running machine, vendor-defined
 * types and ordering. Each test parses through HostId.parseHostId with a TestVendor made by
 * behindKeyCheck, and null marks a string that does not parse. The native test switches native
 * host ids on and back off, and the vendor test registers a type, so setUp makes a fresh vendor
 * for each test.
 */
package com.sellevia.flexlm;

import com.sellevia.flexlm.hostid.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class HostIdTest implements FlexlmConstants {
	VendorInfo vi;

	@BeforeEach
	void setUp() throws Exception {
		vi = TestVendor.behindKeyCheck();
	}

	HostId parse(String s) {
		return HostId.parseHostId(s, vi);
	}

	/** A vendor-defined host id type. */
	public static class DongleId extends SimpleHostId {
		/**
		 * The registered instance stands as the pattern for its keyword; after registration,
		 * DONGLE=42 parses to a DongleId printing as DONGLE=42.
		 */
		public DongleId() throws FlexlmException { super("DONGLE=0"); }
		public String getKeyword() { return "DONGLE"; }
		/**
		 * A type at VENDOR_HOSTID_TYPE_BASE + 1; registering the built-in UserId, type 4, is
		 * refused with minor 7001, and registering DONGLE twice with 7002.
		 */
		public int getType() { return VENDOR_HOSTID_TYPE_BASE + 1; }
	}

	static String ethernetAddressOfThisMachine() throws Exception {
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			byte[] mac = ni.getHardwareAddress();
			// Takes the first interface with a six-byte address that is not all zeros; OR-ing the
			// bytes gives 0 only when each is 0.
			if (mac != null && mac.length == 6 && (mac[0] | mac[1] | mac[2] | mac[3] | mac[4] | mac[5]) != 0) {
				StringBuilder hex = new StringBuilder();
				// %02x on a byte prints two unsigned digits, so -1 gives ff and 0x0a gives 0a; the
				// result has 12 hex digits.
				for (byte b : mac)
					hex.append(String.format("%02x", b));
				return hex.toString();
			}
		}
		return null;
	}

	@Test
	void nativeHostIdsMatchThisMachine() throws Exception {
		String mac = ethernetAddressOfThisMachine();
		// Skips the test, rather than failing it, on a machine with no such address.
		assumeTrue(mac != null, "this machine has no Ethernet address");
		HostId mine = parse(mac);
		assertTrue(mine instanceof EthernetId);
		// In Java alone an Ethernet address can never be read, so it never matches.
		assertFalse(mine.isThisHost(vi));
		// From here on the same Ethernet id matches, while 0123456789ab still does not.
		vi.useNativeHostIds(true, null);
		assertTrue(vi.getUseNativeHostIds());
		assertTrue(mine.isThisHost(vi));
		assertFalse(parse("0123456789ab").isThisHost(vi));
		assertTrue(java.util.Arrays.asList(HostId.getCurrentTypeHostIds(2, vi, null)).contains(mine));
		HostId[] names = HostId.getCurrentTypeHostIds(6, vi, null);
		assertEquals("HOSTNAME=" + InetAddress.getLocalHost().getHostName(), names[0].toString());
		assertTrue(parse("INTERNET=127.0.0.1").isThisHost(vi));
		assertTrue(parse("USER=" + System.getProperty("user.name")).isThisHost(vi));
		assertTrue(parse("ANY").isThisHost(vi));
		// A type the library does not read gives nothing.
		assertNull(HostId.getCurrentTypeHostIds(11, vi, null));
		// Switching native ids off restores the Java-only result.
		vi.useNativeHostIds(false, null);
		assertFalse(mine.isThisHost(vi));
	}

	@Test
	void everyKindParses() {
		Object[][] cases = {
			{ "ANY", AnyId.class, "ANY" },
			{ "DEMO", DemoId.class, "DEMO" },
			{ "FLEXLOCK", FlexlockId.class, "FLEXLOCK" },
			{ "0A1b2C3d4E5f", EthernetId.class, "0A1b2C3d4E5f" },
			{ "7fffffff", LongId.class, "7fffffff" },
			{ "HOSTNAME=box.example", HostnameId.class, "HOSTNAME=box.example" },
			{ "USER=ann", UserId.class, "USER=ann" },
			{ "DISPLAY=:0", DisplayId.class, "DISPLAY=:0" },
			{ "DOMAIN=example", DomainId.class, "DOMAIN=example" },
			{ "INTERNET=203.0.113.*", InternetId.class, "INTERNET=203.0.113.*" },
			{ "ID=12-34-56", SernumId.class, "ID=12-34-56" },
			{ "IDS=abc", StringId.class, "ID_STRING=abc" },
			{ "VSN=1A2B", DiskSerialId.class, "DISK_SERIAL_NUM=1a2b" },
			{ "FLX=0x1f", FlexId1.class, "FLEXID=7-1f" },
			{ "FLEXID=8-abc", FlexId2.class, "FLEXID=8-abc" },
			{ "FLEXID=9-abc", FlexId3.class, "FLEXID=9-abc" },
			{ "FLEXID=A-abc", FlexId4.class, "FLEXID=A-abc" },
			{ "SENTINEL_KEY=ff", FlexId5.class, "SENTINEL_KEY=ff" },
			{ "FL6=10", FlexId6.class, "FLEXID=6-10" },
			{ "0001-ffff", Intel32Id.class, "0001-ffff" },
			{ "0001-0002-0003-0004", Intel64Id.class, "0001-0002-0003-0004" },
			{ "0001-0002-0003-0004-0005-0006", Intel96Id.class, "0001-0002-0003-0004-0005-0006" },
			{ "COMPOSITE=1f2e", CompositeId.class, "COMPOSITE=1f2e" },
			{ "\"USER=ann HOSTNAME=box\"", HostIdList.class, "\"USER=ann HOSTNAME=box\"" },
		};
		for (Object[] c : cases) {
			HostId id = parse((String) c[0]);
			// Comparing classes null-safely fails a refused input with its text as message before
			// toString could throw on null.
			assertEquals(c[1], id == null ? null : id.getClass(), (String) c[0]);
			assertEquals(c[2], id.toString());
			// Parsing the printed form must give an equal id, so each canonical spelling, e.g.
			// VSN=1A2B printed as DISK_SERIAL_NUM=1a2b, reads back.
			assertEquals(id, parse(id.toString()), (String) c[0]);
		}
		// Without quotes the same list parses too; its members keep their order, USER then
		// HOSTNAME.
		HostId[] members = (HostId[]) parse("USER=ann HOSTNAME=box").getValue();
		assertEquals(4, members[0].getType());
		assertEquals(6, members[1].getType());
	}

	@Test
	void matchingThisHostInJava() throws Exception {
		String host = new ConnectionDataAdapter().getHostname();
		String[] ip = InetAddress.getLocalHost().getHostAddress().split("\\.");
		// Matches ignore the user name's case and take * for any octet, and a list matches when
		// any member does, as the last entry shows.
		String[] yes = { "HOSTNAME=" + host, "INTERNET=*.*.*.*", "INTERNET=" + ip[0] + "." + ip[1] + ".*.*",
				"USER=" + System.getProperty("user.name").toUpperCase(), "ANY", "DEMO",
				"HOSTNAME=nosuch.invalid USER=" + System.getProperty("user.name") };
		// Adding one to the first octet modulo 256, e.g. 127 to 128, gives a pattern this address
		// cannot fit.
		String[] no = { "HOSTNAME=nosuch.invalid", "INTERNET=" + ((Integer.parseInt(ip[0]) + 1) % 256) + ".*.*.*",
				"USER=nosuch-user", "DISPLAY=" + new ConnectionDataAdapter().getDisplay(), "FLEXLOCK", "VSN=1234" };
		for (String s : yes)
			assertTrue(parse(s).isThisHost(vi), s);
		for (String s : no)
			assertFalse(parse(s).isThisHost(vi), s);
		// The host id goes by the connection data it is given.
		HostId user = parse("USER=someone");
		// Overriding the user name makes USER=someone match whoever runs the test.
		user.setConnectionData(new ConnectionDataAdapter() {
			public String getUsername() { return "someone"; }
		});
		assertTrue(user.isThisHost(vi));
	}

	@Test
	void vendorDefinedTypes() throws Exception {
		assertNull(parse("DONGLE=42"));
		vi.registerVendorHostId(new DongleId());
		HostId dongle = parse("DONGLE=42");
		assertTrue(dongle instanceof DongleId);
		assertEquals("DONGLE=42", dongle.toString());
		FlexlmException low = assertThrows(FlexlmException.class, () -> vi.registerVendorHostId(new UserId()));
		assertEquals(7001, low.getMinor());
		FlexlmException again = assertThrows(FlexlmException.class, () -> vi.registerVendorHostId(new DongleId()));
		assertEquals(LM_BADHOSTIDTYPE, again.getMajor());
		assertEquals(7002, again.getMinor());
	}

	@Test
	void refusedHostIds() {
		String[] bad = { "", "\"", "0A1B2C3D4E5", "00:11:22:33:44:55", "INTERNET=1.2.3.256", "INTERNET=1.2.3",
				"FLEXID=8x", "HOSTNAME=", "USER=", "0", "100000000", "0001-0002-0003", "ffff_ffff", "ID=12a",
				"0123456789ab BAD%%" };
		for (String s : bad)
			assertNull(parse(s), s);
		// Constructors called directly throw with a minor code where parse gives null.
		FlexlmException e = assertThrows(FlexlmException.class, () -> new EthernetId("0A1B"));
		assertEquals(LM_BADHOSTID, e.getMajor());
		assertEquals(2011, e.getMinor());
		assertEquals(2026, assertThrows(FlexlmException.class, () -> new FlexId1("FLEXID=8-1")).getMinor());
		assertEquals(2005, assertThrows(FlexlmException.class, () -> new InternetId("INTERNET=1.2.3.999")).getMinor());
		// Ordering goes by type, then by value; Ethernet bytes compare unsigned.
		assertTrue(parse("ff0000000000").compareTo(parse("010000000000")) > 0);
		// Both values are a, so the types alone order them: USER, type 4, before HOSTNAME, type 6.
		assertTrue(parse("USER=a").compareTo(parse("HOSTNAME=a")) < 0);
	}
}
