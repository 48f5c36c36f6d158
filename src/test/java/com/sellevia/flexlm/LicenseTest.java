/*
 * Tests License and LicenseSource through servers that cannot be reached: checkout over a source
 * list, how a source string picks its kind, parameter checks on count, queue mode and checkin, and
 * the vendor key check and message formats.
 */
package com.sellevia.flexlm;

import com.sellevia.flexlm.licsource.LicenseServer;
import com.sellevia.flexlm.licsource.LicenseString;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.net.ServerSocket;
import java.util.Locale;

import static org.junit.jupiter.api.Assertions.*;

class LicenseTest implements FlexlmConstants {
	VendorInfo vi;
	int port1, port2;

	@BeforeEach
	void setUp() throws Exception {
		vi = TestVendor.behindKeyCheck();
		// Binding port 0 takes two free ports; closing the sockets at once leaves nothing
		// listening there, so each connect fails with LM_CANTCONNECT.
		try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
			port1 = a.getLocalPort();
			port2 = b.getLocalPort();
		}
	}

	@Test
	void checkoutOverTwoSourcesGathersBothFailures() throws Exception {
		// Sources are joined by &; each fails in turn, and the failures are gathered into one
		// FlexlmListException, one per source.
		License lic = new License(new FeatureSpecifier("f1", "1.0"), port1 + "@localhost&" + port2 + "@127.0.0.1", vi, null);
		FlexlmListException le = assertThrows(FlexlmListException.class, () -> lic.checkout(1));
		assertEquals(LM_ERRORLIST, le.getMajor());
		assertEquals(2, le.getExceptionList().length);
		for (FlexlmException e : le.getExceptionList())
			assertEquals(LM_CANTCONNECT, e.getMajor());
		// After a failed checkout no source is left as the license's source.
		assertNull(lic.getLicenseSource());
		// The list message carries each member's text after a '; '.
		assertTrue(le.getMessage(Locale.ENGLISH).contains("; Cannot connect to the license server."));
	}

	@Test
	void sourceStringPicksEachKind() throws Exception {
		assertTrue(LicenseSource.createLicenseSource(port1 + "@localhost", vi, null) instanceof LicenseServer);
		assertTrue(LicenseSource.createLicenseSource("{{{SERVER h ANY 1}}}", vi, null) instanceof LicenseString);
		FlexlmListException noFile = assertThrows(FlexlmListException.class,
				() -> LicenseSource.createLicenseSource("no such@file", vi, null));
		assertEquals(LM_NOCONFFILE, noFile.getExceptionList()[0].getMajor());
		// createLicenseSource takes a single source, so an & list is refused with
		// LM_BADSOURCESPEC.
		assertEquals(LM_BADSOURCESPEC,
				assertThrows(FlexlmException.class, () -> LicenseSource.createLicenseSource("a&b", vi, null)).getMajor());
		// No source of the list can be made: the failures come back together.
		FlexlmException none = assertThrows(FlexlmException.class,
				() -> new License(new FeatureSpecifier("f1", "1.0"), "nofile1&nofile2", vi, null));
		assertEquals(LM_ERRORLIST, none.getMajor());
	}

	@Test
	void countQueueModeAndCheckinRules() throws Exception {
		License lic = new License(new FeatureSpecifier("f1", "1.0"), port1 + "@localhost", vi, null);
		// Valid counts run from 1 to MAX_COUNT; 0 and MAX_COUNT + 1 are refused with LM_BADPARAM
		// rather than a connect error.
		assertEquals(LM_BADPARAM, assertThrows(FlexlmException.class, () -> lic.checkout(0)).getMajor());
		assertEquals(LM_BADPARAM, assertThrows(FlexlmException.class, () -> lic.checkout(MAX_COUNT + 1)).getMajor());
		assertEquals(LM_BADPARAM, assertThrows(FlexlmException.class, () -> lic.setQueueMode(3)).getMajor());
		// Checking in with nothing checked out is refused.
		assertEquals(LM_NOLICENSEOUT, assertThrows(FlexlmException.class, () -> lic.checkin()).getMajor());
		// Queueing only applies to refusals for lack of licenses; a connect failure still throws.
		lic.setQueueMode(ASYNCH_QUEUE);
		assertEquals(LM_CANTCONNECT, assertThrows(FlexlmException.class, () -> lic.checkout(1)).getMajor());
		assertEquals(LM_BADPARAM, assertThrows(FlexlmException.class,
				() -> new License(null, (LicenseSource) null)).getMajor());
	}

	@Test
	void vendorKeysAndMessages() {
		FlexlmException fe = assertThrows(FlexlmException.class, TestVendor::new);
		assertEquals(LM_BADKEYDATA, fe.getMajor());
		// Messages read 'text (major,minor) ' with a trailing space, and any extra text follows in
		// parentheses; getBasicMessage leaves it out.
		assertEquals("Invalid vendor keys. (-44,7004) ", fe.getMessage());
		FlexlmException withText = new FlexlmException(LM_NOFEATURE, 7, "f1");
		assertEquals("No such feature exists. (-5,7) (f1)", withText.getMessage());
		assertEquals("No such feature exists. (-5,7) ", withText.getBasicMessage());
	}
}
