package com.sellevia.flexlm.misc;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The GlobFilter is a simple filter for a given file pattern,
 * such as "*.txt" or "lmgrd.log*".
 */
public class GlobFilter implements FilenameFilter {

	String pattern;
	int patternLen;

	/**
	 * Construct a filter for the given wildcard pattern,
	 * e.g. "*.txt".
	 */
	GlobFilter(String pattern) {
		this.pattern = pattern;
		this.patternLen = pattern.length();
	}

	/**
	 * The filter is called by the system for each file and returns
	 * whether the file matches.
	 */
	public boolean accept(File dir, String fn) {
		// The whole name must match; there is no partial or prefix matching.
		return match(fn, fn.length(), 0, 0);
	}

	/**
	 * Matches the whole name from position fni against the pattern
	 * from position pati; '*' matches any run of characters.
	 */
	boolean match(String fn, int fnlen, int fni, int pati) {
		while (pati < patternLen && fni < fnlen) {
			char c = pattern.charAt(pati);

			// Look for a wildcard
			if (c == '*') {
				// Consecutive '*' characters act as one, which avoids extra backtracking.
				while (pati < patternLen && pattern.charAt(pati) == '*') {
					pati++;
				}
				// Using <= lets '*' match the empty remainder of the name.
				while (fni <= fnlen) {
					if (match(fn, fnlen, fni, pati)) {
						return true;
					} else {
						fni++;
					}
				}
				return false;
			}

			// The characters must match
			if (c != fn.charAt(fni)) {
				return false;
			}

			// Advance both
			pati++;
			fni++;
		}

		// Skip trailing wildcards
		while (pati < patternLen) {
			char c = pattern.charAt(pati++);
			if (c != '*') {
				return false;
			}
		}
		return fni >= fnlen;
	}
}
