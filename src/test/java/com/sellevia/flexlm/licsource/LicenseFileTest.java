/*
 * Tests loading a licence given as a file on disk or as text wrapped in triple braces, and the
 * major codes each load or checkout gives. Each test writes its text into a JUnit temporary
 * directory, builds a LicenseFile or LicenseSource on it with the vendor info from setUp, and
 * checks the FlexlmException it gets, either at construction or from checking out a License built
 * on that source. All refused lines come back together in one FlexlmListException, one entry per
 * line. SERVER lines point at a port that was free when setUp ran, so a checkout sent to that
 * server cannot connect.
 */
package com.sellevia.flexlm.licsource;

import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.FlexlmListException;
import com.sellevia.flexlm.License;
import com.sellevia.flexlm.LicenseSource;
import com.sellevia.flexlm.TestVendor;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.lictext.LicenseGroup;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class LicenseFileTest implements FlexlmConstants {
	/**
	 * Carries no signature, so it is expected to be refused with LM_SIGNREQUIRED.
	 */
	static final String UNSIGNED = "FEATURE f1 sellev 1.0 permanent uncounted HOSTID=ANY\n";
	/**
	 * Carries TestVendor.SIGN, which the vendor key from behindKeyCheck does not accept, so it is
	 * expected to be refused with LM_BADCODE.
	 */
	static final String WRONGLY_SIGNED = "INCREMENT f2 sellev 2.0 permanent 4" + TestVendor.SIGN + "\n";

	@TempDir
	Path dir;
	VendorInfo vi;
	/**
	 * Found by LicenseServerTest.freePort, which releases the port before returning, so no server
	 * answers on it.
	 */
	int freePort;

	@BeforeEach
	void setUp() throws Exception {
		vi = TestVendor.behindKeyCheck();
		freePort = LicenseServerTest.freePort();
	}

	/**
	 * Returns the path as a string because LicenseFile takes a file name, and the same string is
	 * later compared with the filename that an element exception reports.
	 */
	private String write(String name, String text) throws Exception {
		return Files.writeString(dir.resolve(name), text).toString();
	}

	/**
	 * The exception's message is the failure text, so a wrong code shows why the call was refused.
	 */
	private static void assertCode(int major, FlexlmException e) {
		assertEquals(major, e.getMajor(), e.getMessage());
	}

	@Test
	void unsignedAndWronglySignedLinesAreRefusedLineByLine() throws Exception {
		String file = write("a.lic", UNSIGNED + WRONGLY_SIGNED);
		FlexlmListException fromFile = assertThrows(FlexlmListException.class, () -> new LicenseFile(file, vi, null));
		// The string form wraps the same two lines in "{{{" and "}}}"; both forms must refuse the
		// lines in file order with the same codes.
		FlexlmListException fromString = assertThrows(FlexlmListException.class,
				() -> LicenseSource.createLicenseSource("{{{" + UNSIGNED + WRONGLY_SIGNED + "}}}", vi, null));
		for (FlexlmListException le : new FlexlmListException[] { fromFile, fromString }) {
			assertCode(LM_ERRORLIST, le);
			FlexlmException[] each = le.getExceptionList();
			assertEquals(2, each.length);
			assertCode(LM_SIGNREQUIRED, each[0]);
			assertCode(LM_BADCODE, each[1]);
			assertTrue(((FlexlmLicenseElementException) each[1]).getLine().startsWith("INCREMENT f2"));
		}
		// Only the file-backed source is checked for the file name.
		assertEquals(file, ((FlexlmLicenseElementException) fromFile.getExceptionList()[0]).getFilename());
	}

	@Test
	void withServerLineCheckoutGoesToThatServer() throws Exception {
		// With SERVER and VENDOR lines, the feature is not known locally: the list is empty and
		// details are null. The checkout is still sent to the server and fails with LM_CANTCONNECT
		// rather than LM_NOFEATURE.
		String text = "SERVER localhost ANY " + freePort + "\nVENDOR sellev\n" + WRONGLY_SIGNED;
		LicenseSource[] sources = {
			new LicenseFile(write("s.lic", text), vi, null),
			LicenseSource.createLicenseSource("{{{" + text + "}}}", vi, null) };
		for (LicenseSource ls : sources) {
			assertEquals(0, ls.getFeatureList().length);
			assertNull(ls.getFeatureDetails("f2"));
			License lic = new License(new FeatureSpecifier("f2", "1.0"), ls);
			assertCode(LM_CANTCONNECT, assertThrows(FlexlmException.class, () -> lic.checkout(1)));
		}
	}

	@Test
	void dateSetbackIsDetectedOnlyWhenEnabled() throws Exception {
		String file = write("future.lic", "SERVER localhost ANY " + freePort + "\n");
		// 86400000 ms is 24 hours, so the file's modification time is one day later than the
		// clock.
		assertTrue(new File(file).setLastModified(System.currentTimeMillis() + 86400000L));
		LicenseFile lf = new LicenseFile(file, vi, null);
		License lic = new License(new FeatureSpecifier("f1", "1.0"), lf);
		// Detection is off until enabled, so the future time is ignored and the checkout only
		// fails at the connect step.
		assertCode(LM_CANTCONNECT, assertThrows(FlexlmException.class, () -> lic.checkout(1)));
		lf.enableDateSetbackDetection(true);
		// Once enabled, the same checkout is refused with LM_BADSYSDATE because the file is newer
		// than the clock.
		assertCode(LM_BADSYSDATE, assertThrows(FlexlmException.class, () -> lic.checkout(1)));
		// Moving the time to one second in the past makes the next checkout fail only at connect
		// again, so the check is made on each checkout.
		assertTrue(new File(file).setLastModified(System.currentTimeMillis() - 1000));
		assertCode(LM_CANTCONNECT, assertThrows(FlexlmException.class, () -> lic.checkout(1)));
	}

	@Test
	void withoutServerLineThereIsNoServerAndNoFeature() throws Exception {
		// A group whose lines all failed and that names no server; a real one would not build.
		LicenseGroup empty = new ObjenesisStd().newInstance(LicenseGroup.class);
		LicenseFile lf = new LicenseFile("none", empty, new String[0], vi, null);
		License lic = new License(new FeatureSpecifier("f1", "1.0"), lf);
		// With no server, a checkout ends in LM_NOFEATURE, while calls that need a server give
		// LM_NOSERVER.
		assertCode(LM_NOFEATURE, assertThrows(FlexlmException.class, () -> lic.checkout(1)));
		assertCode(LM_NOSERVER, assertThrows(FlexlmException.class, () -> lf.getServerInfo()));
		assertCode(LM_NOSERVER, assertThrows(FlexlmException.class, () -> lf.forceCheckin("u", "h", "d", "f1")));
	}

	@Test
	void licenseStringMustBeWrapped() {
		// A missing closing "}}}", or a closing of only two braces, is refused with
		// LM_BADLICSTRING.
		assertCode(LM_BADLICSTRING, assertThrows(FlexlmException.class, () -> new LicenseString("{{{" + UNSIGNED, vi, null)));
		assertCode(LM_BADLICSTRING, assertThrows(FlexlmException.class, () -> new LicenseString("{{{}}", vi, null)));
	}
}
