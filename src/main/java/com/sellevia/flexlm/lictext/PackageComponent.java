package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

import java.util.StringTokenizer;

/**
 * A class representing package component elements.
 *
 * <p>A FLEXlm package component consists of a number of elements:</p>
 *
 * <pre>
 *  componentName [":" componentVersion [":" componentQuantity]]
 * </pre>
 */
public class PackageComponent implements FlexlmConstants{

	/** Component name */
	private String name;

	/** Component version */
	private FlexlmVersion version;

	/** Component quantity, as committed by the package */
	private int count;

	/**
	 * Create a PackageComponent instance from its componentized components.
     * @param spec Is composed of a component name and optional version and quantity fields
     * @throws FlexlmException if count is not an integer (unconvertible to number)
     */
    public PackageComponent(String spec) throws FlexlmException {

		// An empty spec, or one holding only colons, makes nextToken throw NoSuchElementException.
		StringTokenizer componentParser = new StringTokenizer(spec, ":");

		name = componentParser.nextToken();
		if (componentParser.hasMoreTokens()) {
			version = new FlexlmVersion(componentParser.nextToken());
		}
		if (componentParser.hasMoreTokens()) {
			try {
				// Without a third field the count stays 0.
				count = Integer.parseInt(componentParser.nextToken());
			}
			catch (NumberFormatException e) {
                throw new FlexlmException(LM_BADPKG, 4039);
			}
		}
	}

	/**
	 * Access package component name
	 * @return Package component name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Access this package component's version.
	 * @return The package component version, or <code>null</code> if none was given
	 */
	public FlexlmVersion getVersion() {
		return version;
	}

	/**
	 * Get version String for <code>this</code>
	 * @return version String for <code>this</code>
	 */
	public String getVersionString() {
		// Throws NullPointerException when no version was given.
		return version.toString();
	}

	/**
	 * Get count for <code>this</code>
	 * @return count for <code>this</code>
	 */
	public int getCount() {
		return count;
	}

	/**
	 * Produce text that describes this package component.
	 * @return The text description of a package component
	 */
	public String toString() {
		String result;

		result = name;
		if (version != null) {
			// The count is written only with a version and only when nonzero, so "a:1.0:0" prints
			// as "a:1.0".
			result += (":" + version);
			if (count != 0)
				result += (":" + count);
		}

		return result;
	}
}
