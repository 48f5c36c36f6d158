package com.sellevia.flexlm.misc;

import java.io.File;
import java.util.Vector;

/** 
 * This is a static class to glob file wildcards.
 */
public class Glob {
	/**
	 * The matchFiles method returns a String[] with a list of files
	 * which matches the glob pattern.
	 */
	public static String[] matchFiles(String path) {
		// A path with no '*' is returned unchanged, even if no such file exists.
		if (path.indexOf('*') < 0) {
			return new String[] { path };
		}
		// Backslashes are normalized so the rest of the code only has to split on '/'.
		path = path.replace('\\', '/');
		Vector     matches = new Vector();
		File       directory;
		if (new File(path).isAbsolute()) {
			// This keeps everything up to the first '/' as the root, for example "C:/" or "/", and
			// globs the remainder relative to it.
			int i = path.indexOf('/');
			directory = new File(path.substring(0, i+1));
			path      = path.substring(i+1);
		} else {
			directory = new File(".");
		}
		matchFiles(matches, directory, path);
		String[] list = new String[matches.size()];
		matches.copyInto(list);
		return list;
	}


	/**
	 * The method matchFiles is a recursive function which descends the
	 * filesystem one path component at a time.
	 */
	private static void matchFiles(Vector matches, File directory, String path) {

		// Remove any leading slash in path
		while (path.startsWith("/")) {
			// Leading slashes would make new File(directory, path) ignore the directory, so they
			// are stripped.
			path = path.substring(1);
		}

		// There may still be "/" or "../" in path
		int i = path.indexOf('*');
		if (i < 0) {
			File file = new File(directory, path);
			if (file.exists()) {
				matches.addElement(file.toString());
			}
			return;
		}

		// Move the fixed directory part before the first wildcard into directory
		i = path.lastIndexOf('/', i);
		if (i > 0) {
			String dirtmp = path.substring(0, i);
			while (dirtmp.endsWith("/")) {
				dirtmp = dirtmp.substring(0, dirtmp.length()-1);
			}
			directory = new File(directory, dirtmp);
			path      = path.substring(i+1);
		}

		// Now we can split the path into a head and tail
		String head = path;
		String tail = null;
		i = path.indexOf('/');
		// The head is the single path component containing the wildcard, and the tail is matched
		// recursively in each matching subdirectory.
		if (i > 0) {
			head = path.substring(0, i);
			tail = path.substring(i+1);
		}

		// Now here we'll find a lot of matching files
		File[] list = directory.listFiles(new GlobFilter(head));
		// listFiles returns null when the directory is missing or unreadable, which yields no
		// matches.
		if (list == null) {
			return;
		}
		for (i = 0; i < list.length; i++) {
			if (tail == null) {
				matches.addElement(list[i].toString());
			} else
			if (list[i].isDirectory()) {
				matchFiles(matches, list[i], tail);
			}
		}
	}


	/**
	 * The Glob routines can not be used for instantation.
	 */
	public Glob() {
		// This throws so the class is used only through its static method.
		throw new RuntimeException("Glob may not be instantiated");
	}
}
