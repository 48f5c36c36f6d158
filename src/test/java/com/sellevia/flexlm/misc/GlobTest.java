/*
 * Tests Glob.matchFiles, which expands '*' in both directory and file parts of a path into the
 * matching files, and GlobFilter, which matches a whole name where only '*' is a wildcard.
 */
package com.sellevia.flexlm.misc;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class GlobTest {
	@TempDir
	Path dir;

	@Test
	void patternsMatchFilesAcrossDirectories() throws Exception {
		// x?.lic exists under its literal name, so '*' matches it, and the filter test below shows
		// '?' only matches itself.
		for (String f : new String[] { "a/one.lic", "a/two.lic", "a/two.lic.bak", "b/three.lic", "b/x?.lic" }) {
			Files.createDirectories(dir.resolve(f).getParent());
			Files.writeString(dir.resolve(f), "");
		}
		String[] found = Glob.matchFiles(dir + "/*/*.lic");
		// Sorted first because the test does not rely on the order in which matches are returned.
		Arrays.sort(found);
		assertArrayEquals(new String[] { dir + "/a/one.lic", dir + "/a/two.lic", dir + "/b/three.lic", dir + "/b/x?.lic" }, found);
		assertEquals(0, Glob.matchFiles(dir + "/*/*.none").length);
		// Without a '*' the name comes back as given, whether it exists or not.
		assertArrayEquals(new String[] { dir + "/nosuch.lic" }, Glob.matchFiles(dir + "/nosuch.lic"));
	}

	@Test
	void filterMatchesTheWholeName() {
		GlobFilter f = new GlobFilter("lm*.log*");
		File d = new File(".");
		assertTrue(f.accept(d, "lm.log"));
		assertTrue(f.accept(d, "lmgrd.log.1"));
		assertFalse(f.accept(d, "xlm.log"));
		assertFalse(f.accept(d, "lm.lo"));
		// Only '*' is a wildcard: '?' stands for itself.
		GlobFilter q = new GlobFilter("x?.lic");
		assertTrue(q.accept(d, "x?.lic"));
		assertFalse(q.accept(d, "xy.lic"));
		// "**" accepts the empty name, so '*' also matches zero characters.
		assertTrue(new GlobFilter("**").accept(d, ""));
	}
}
