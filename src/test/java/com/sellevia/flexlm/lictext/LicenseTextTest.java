/*
 * Tests how licence text is read into typed lines and how the rules that rewrite feature lists are
 * applied. LicenseCertificate reads a reader with the vendor info and sorts lines into servers,
 * vendors, features (FEATURE and INCREMENT), packages and upgrades, keeping each refused line as
 * an element exception instead of stopping. LicenseGroup builds on certificates read from text,
 * one file, a directory or a '*' pattern. The static helpers on LicenseElement, UpgradeLine and
 * PackageLine each rewrite a list of feature lines in place. The round-trip test checks that
 * toString prints a line that parses back to an equal one.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.FlexlmListException;
import com.sellevia.flexlm.TestVendor;
import com.sellevia.flexlm.VendorInfo;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;

import static com.sellevia.flexlm.TestVendor.SIGN;
import static org.junit.jupiter.api.Assertions.*;

class LicenseTextTest implements FlexlmConstants {
	/**
	 * Covers each line kind, comment lines, a backslash continuation with a comment line inside
	 * it, and escaped quotes in NOTICE.
	 */
	static final String LICENSE = "# a comment\n"
			+ "SERVER srv1 ANY 27001\n"
			+ "VENDOR sellev /opt/sellev options=sellev.opt\n"
			+ "FEATURE f1 sellev 1.0 1-jan-2030 10 \\\n"
			+ "  # a comment between continuation lines\n"
			+ "  NOTICE=\"a \\\"quoted\\\" notice\" ISSUED=1-jan-2020" + SIGN + "\n"
			+ "INCREMENT f1 sellev 1.5 permanent uncounted VENDOR_STRING=\"v s\" ISSUED=1-feb-2020 SUPERSEDE\n"
			+ "PACKAGE suite sellev 1.0 COMPONENTS=\"f2:2.0:3 f3\"" + SIGN + "\n"
			+ "FEATURE suite sellev 1.0 permanent 2" + SIGN + "\n"
			+ "UPGRADE f1 sellev 1.0 2.0 permanent 4" + SIGN + "\n";

	@TempDir
	Path dir;
	VendorInfo vi;

	@BeforeEach
	void setUp() throws Exception {
		vi = TestVendor.behindKeyCheck();
	}

	LicenseCertificate parse(String text) throws Exception {
		return new LicenseCertificate(new StringReader(text), null, vi);
	}

	/**
	 * Fails unless the line parsed without any exception, then returns the first feature line.
	 */
	FeatureLine feature(String line) throws Exception {
		LicenseCertificate c = parse(line);
		assertEquals(0, c.getElementExceptions().size(), () -> c.getElementExceptions().toString());
		return (FeatureLine) c.getFeatures().getFirst();
	}

	/**
	 * Requires exactly one refusal and returns it.
	 */
	static FlexlmException only(LicenseCertificate c) {
		assertEquals(1, c.getElementExceptions().size());
		return (FlexlmException) c.getElementExceptions().getFirst();
	}

	@Test
	void readsEachKindOfLine() throws Exception {
		LicenseCertificate c = parse(LICENSE);
		assertEquals(1, c.getServers().size());
		assertEquals(27001, ((ServerLine) c.getServers().getFirst()).getPortNumber());
		assertEquals("sellev.opt", ((VendorLine) c.getVendors().getFirst()).getOptionsFile());
		// FEATURE f1, INCREMENT f1 and FEATURE suite; PACKAGE and UPGRADE lines go to their own
		// lists.
		assertEquals(3, c.getFeatures().size());
		assertEquals(1, c.getPackages().size());
		assertEquals(1, c.getUpgrades().size());
		FeatureLine f1 = (FeatureLine) c.getFeatures().getFirst();
		assertTrue(f1.isAFeature());
		// The backslash escapes are removed from the quoted value.
		assertEquals("a \"quoted\" notice", f1.getNotice());
		assertEquals(10, f1.getIntCount());
		FeatureLine inc = (FeatureLine) c.getFeatures().get(1);
		assertTrue(inc.isAnIncrement());
		assertEquals("uncounted", inc.getCount());
		assertEquals("v s", inc.getVendorString());

		// Every line fails the signature check; the group still builds on its server.
		LicenseGroup g = new LicenseGroup(new StringReader(LICENSE), vi);
		assertArrayEquals(new String[] { "27001@srv1" }, g.getServers());
		assertNull(g.getFeaturesAvailable());
		// One refusal for each of the five FEATURE, INCREMENT, PACKAGE and UPGRADE lines: the
		// unsigned INCREMENT at index 1 needs a signature, and the four signed ones fail with
		// LM_BADCODE. Since none passes, no features are available.
		LinkedList refusals = g.getElementExceptions();
		assertEquals(5, refusals.size());
		assertEquals(LM_SIGNREQUIRED, ((FlexlmException) refusals.get(1)).getMajor());
		assertEquals(4, refusals.stream().filter(e -> ((FlexlmException) e).getMajor() == LM_BADCODE).count());
	}

	@Test
	void readsFilesDirectoriesAndPatterns() throws Exception {
		Files.writeString(dir.resolve("a.lic"), "SERVER a ANY 1\n");
		Files.writeString(dir.resolve("b.lic"), "SERVER b ANY 2\nSERVER c ANY 3\n");
		Files.writeString(dir.resolve("c.txt"), "SERVER d ANY 4\n");
		// A file named directly is read even though it does not end in .lic.
		assertArrayEquals(new String[] { "4@d" }, new LicenseGroup(dir.resolve("c.txt").toString(), vi).getServers());
		LicenseGroup fromDir = new LicenseGroup(dir.toString(), vi);
		// Reading the directory yields two certificates out of three files: c.txt is skipped.
		// b.lic's two SERVER lines are joined with a comma into one entry.
		assertEquals(2, fromDir.getLicenseCertificates().length);
		assertTrue(java.util.Arrays.asList(fromDir.getServers()).contains("2@b,3@c"));
		LicenseGroup fromPattern = new LicenseGroup(dir.resolve("*.txt").toString(), vi);
		assertEquals(1, fromPattern.getLicenseCertificates().length);
		FlexlmListException none = assertThrows(FlexlmListException.class,
				() -> new LicenseGroup(dir.resolve("nosuch.lic").toString(), vi));
		// A missing file yields LM_NOCONFFILE in the list, and a pattern that matches nothing also
		// throws.
		assertEquals(LM_NOCONFFILE, none.getExceptionList()[0].getMajor());
		assertThrows(FlexlmListException.class, () -> new LicenseGroup(dir.resolve("*.none").toString(), vi));
	}

	@Test
	void badFieldsAreRefusedWithTheirCodes() throws Exception {
		// Each row holds a line, its major code and its minor code; for example, 31 April is
		// refused as day out of range with the same 4015 as 30 February.
		Object[][] cases = {
			{ "FEATURE f sellev 1.0 permanent ten", LM_BADCOUNT, 4002 },
			{ "FEATURE f sellev 1.0 permanent -3", LM_BADCOUNT, 4003 },
			{ "FEATURE f sellev 1.0 31-apr-2030 1", LM_BADDATE, 4015 },
			{ "FEATURE f sellev 1.0 1-xyz-2030 1", LM_BADDATE, 4014 },
			{ "FEATURE f sellev x.1 permanent 1", LM_BAD_VERSION, 4046 },
			{ "FEATURE f sellev 1.0 permanent 1 HOSTID=NOSUCH=1", LM_BADHOSTID, 4023 },
			{ "FEATURE f sellev 1.0 permanent", LM_BADFEATURESYNTAX, 4001 },
			{ "FEATURE f sellev 1.0 permanent 1 BORROW=x", LM_BADINTEGER, 4006 },
			{ "SERVER h", LM_BADSERVERLINE, 4019 },
			{ "SERVER h ANY port", LM_BADPORT, 4018 },
			{ "PACKAGE p sellev 1.0 COMPONENTS=\"a:1.0:x\"", LM_BADPKG, 4039 },
		};
		for (Object[] c : cases) {
			FlexlmException e = only(parse((String) c[0]));
			assertEquals(c[1], e.getMajor(), (String) c[0]);
			assertEquals(c[2], e.getMinor(), (String) c[0]);
		}
		// The line number counts the lines read before the line's own.
		FlexlmLicenseElementException e = (FlexlmLicenseElementException) only(parse(
				"FEATURE g sellev 1.0 permanent 1" + SIGN + "\nFEATURE f sellev 1.0 permanent -3"));
		// The first line is valid and counts once, so the refused second line reports 1.
		assertEquals(1, e.getLineNumber());
		assertEquals("FEATURE f sellev 1.0 permanent -3", e.getLine());
	}

	@Test
	void supersedeUpgradeAndPackageRules() throws Exception {
		// Adds two f2 lines issued in 2019 and 2021; only the later one has SUPERSEDE="f2".
		LicenseCertificate c = parse(LICENSE + "FEATURE f2 sellev 2.0 permanent 5 ISSUED=1-jan-2019" + SIGN + "\n"
				+ "FEATURE f2 sellev 2.0 permanent 5 ISSUED=1-jan-2021 SUPERSEDE=\"f2\"" + SIGN + "\n");
		LinkedList features = c.getFeatures();
		FeatureLine f1 = (FeatureLine) features.get(0), f1inc = (FeatureLine) features.get(1);
		FeatureLine oldF2 = (FeatureLine) features.get(3), newF2 = (FeatureLine) features.get(4);

		// SUPERSEDE removes the same-named lines issued before it, and only those.
		LinkedList list = new LinkedList(features);
		// Applied to a copy, so features keeps all five lines for the upgrade and package steps
		// below.
		LicenseElement.applySupersede(list, true);
		// The INCREMENT's bare SUPERSEDE, issued 1-feb-2020, is later than f1's 1-jan-2020, so f1
		// is replaced by it.
		assertSame(f1inc, f1.getSupersededBy());
		assertSame(newF2, oldF2.getSupersededBy());
		assertFalse(list.contains(f1) || list.contains(oldF2));
		assertTrue(list.contains(f1inc) && list.contains(newF2));

		// The upgrade takes its count from the first f1 at or above its from-version.
		LinkedList upgrades = c.getUpgrades();
		LinkedList targets = new LinkedList(features);
		UpgradeLine.applyUpgrades(targets, upgrades);
		// f1's count of 10, less the upgrade's 4, leaves 6.
		assertEquals(6, f1.getIntCount());
		assertSame(upgrades.getFirst(), f1.getUpgradedBy());
		// An upgrade of all the licences removes the feature.
		UpgradeLine.applyUpgrades(targets, parse("UPGRADE f1 sellev 1.0 2.0 permanent 6" + SIGN).getUpgrades());
		assertFalse(targets.contains(f1));

		// The package replaces the feature of its name with one line per component.
		LinkedList withPackage = new LinkedList(features);
		// FEATURE suite with count 2 is replaced by its components: f2 gets 3 per suite times 2,
		// giving 6, and f3 names no count and gets 2. Five lines, less suite, plus two, gives six,
		// with the components appended last.
		PackageLine.applyPackages(withPackage, c.getPackages());
		FeatureLine f2 = (FeatureLine) withPackage.get(withPackage.size() - 2);
		FeatureLine f3 = (FeatureLine) withPackage.getLast();
		assertEquals("f2", f2.getName());
		assertEquals("2.0", f2.getVersion());
		assertEquals(6, f2.getIntCount());
		assertEquals("f3", f3.getName());
		assertEquals(2, f3.getIntCount());
		assertSame(c.getPackages().getFirst(), f3.getExpandedFrom());
		assertTrue(f3.isAuthentic());
		assertEquals(6, withPackage.size());
	}

	/**
	 * A single parsed line lands in exactly one of these lists, so this returns the line whatever
	 * its kind.
	 */
	static LicenseElement first(LicenseCertificate c) {
		LinkedList l = !c.getFeatures().isEmpty() ? c.getFeatures() : !c.getUpgrades().isEmpty() ? c.getUpgrades() : c.getPackages();
		return (LicenseElement) l.getFirst();
	}

	@Test
	void toStringGivesBackTheSameLine() throws Exception {
		// Together the lines use most of the attributes a line can carry, so each one must print
		// and parse back without loss.
		String[] lines = {
			"FEATURE f1 sellev 1.5 1-jan-2030 4 CODE12345 VENDOR_STRING=\"v s\" HOSTID=\"USER=ann HOSTNAME=box\""
					+ " OVERDRAFT=2 CAPACITY HOST_BASED=3 USER_BASED MINIMUM=1 PLATFORMS=\"java_01 x64_lsb\" BORROW=5"
					+ " SUPERSEDE=\"f0 f00\" DUP_GROUP=UH SUITE_DUP_GROUP=V vendor_info=vi dist_info=di user_info=ui"
					+ " asset_info=ai ISSUER=\"me\" ISSUED=2-feb-2020 NOTICE=\"n\" ck=12 SN=sn1 START=1-jan-2020 TS_OK"
					+ SIGN + " SIGN2=\"3006\" FLOAT_OK=ANY",
			"INCREMENT f1 sellev 1.0 permanent uncounted HOSTID=ANY BORROW SUPERSEDE" + SIGN,
			"UPGRADE f1 sellev 1.0 2.0 permanent 4" + SIGN,
			"PACKAGE suite sellev 1.0 COMPONENTS=\"f2:2.0:3 f3\" OPTIONS=SUITE SUPERSEDE=\"old\" ISSUED=1-jan-2020" + SIGN,
		};
		for (String line : lines) {
			LicenseElement le = first(parse(line));
			LicenseElement back = first(parse(le.toString()));
			assertTrue(le.cryptEquals(back), le.toString());
			assertEquals(le.toString(), back.toString());
			assertEquals(le.getFromVersion(), back.getFromVersion());
			assertEquals(le.getVendorInfo(), back.getVendorInfo());
			assertEquals(le.getSignature2(), back.getSignature2());
		}
		// The vendor_info attribute becomes the vendor info of the Feature built from the line.
		assertEquals("vi", ((FeatureLine) first(parse(lines[0]))).createFeature(null).getVendorInfo());
	}
}
