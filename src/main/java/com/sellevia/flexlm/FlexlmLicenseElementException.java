package com.sellevia.flexlm;

/**
 * An exception indicating a problem with a particular aspect of the license.
 *
 *
 */
public class FlexlmLicenseElementException extends FlexlmException {
	
	/** the line causing the exception */
	private int lineNumber;

	/** the text of the line causing the exception */
	private String line;

	/** the file containing the problem */
	private String filename;

	/** the name of the feature being problematic */
	private String featureName;

	/**
	 * Construct a FlexlmLicenseElementException.
	 * @param major the major error code
	 * @param minor the minor error code
	 * @param filename the file containing the erroneous element
	 * @param lineNumber the line number of the erroneous element
	 * @param line the text of the line containing the erroneous element
	 * @param featureName the name of the feature for which the bad element
	 *	was requested
	 */
	public FlexlmLicenseElementException (
			int major, int minor, String filename, int lineNumber, 
			String line, String featureName) {
		// A negative or zero line number is stored as given; nothing here validates the location
		// fields.
		super(major, minor);
		this.lineNumber = lineNumber;
		this.line = line;
		this.filename = filename;
		this.featureName = featureName;
	}

	/**
	 * Get the line number of the line containing the problem.
	 * @return the line number of the line containing the problem
	 */
	public int getLineNumber() {
		return lineNumber;
	}
	
	/**
	 * Get the line containing the problem.
	 * @return the line containing the problem
	 */
	public String getLine() {
		return line;
	}
	
	/**
	 * Get the file name of the file containing the problem.
	 * @return the filename of the file that has a problem on one of its lines
	 */
	public String getFilename() {
		return filename;
	}
	
	/**
	 * Get the name of the feature that was using the element when the problem
	 * occurred.
	 * @return the name of the feature using the element when the problem occurred
	 */
	public String getFeatureName() {
		return featureName;
	}
}
