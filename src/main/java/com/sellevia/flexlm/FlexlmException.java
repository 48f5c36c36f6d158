package com.sellevia.flexlm;

import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides a mechanism to describe errors in licensing operations.
 * A FlexlmException encapsulate an error with a license, and provides ways to retrieve
 * a message string in English or another language.
 *
 */
public class FlexlmException extends Exception implements FlexlmConstants, FlexlmInternalConstants  {
	
	/** 
	 * major error codes
	 */
	private int majorErrorCode;

	/** 
	 * minor error code
	 */
	private int minorErrorCode;

	/** 
	 * optional text with additional information
	 */
	private String secondaryMessage;

	/**
	 * Construct an exception with a specified problem.
	 * @param major the major error code
	 * @param minor the minor error code
	 */
	public FlexlmException(int major, int minor) {
		// The message is passed as null on purpose, because getMessage() builds the text from the
		// resource bundle on every call.
		super((String) null);
		this.majorErrorCode = major;
		this.minorErrorCode = minor;
	}
	
	/**
	 * Construct an exception with a specified problem and more details.
	 * @param major the major error code
	 * @param minor the minor error code
	 * @param secondaryMessage a possibly empty string with more information about the problem
	 */
	public FlexlmException(int major, int minor, String secondaryMessage) {
		super((String) null);
		this.majorErrorCode = major;
		this.minorErrorCode = minor;
		this.secondaryMessage = secondaryMessage;
	}

	/**
	 * Construct an exception with no error codes specified.
	 *
	 */
	protected FlexlmException() {
	}
	
	/**
	 * Get the full message for this exception.
	 */
	private String getFullMessage(Locale loc, boolean includeSecondaryMsg) {
		ResourceBundle flm = getResourceBundle(loc);

		// get the secondary message if requested and set it up for the message
		String sm = includeSecondaryMsg ? this.getSecondaryMessage() : "";
		// Wraps a non-empty secondary message in parentheses and turns an empty one into "". As a
		// result the output always has the shape "text (major,minor) " with an optional trailing
		// part.
		if (sm != null) sm = sm.length() != 0 ? "(" + sm + ")" : "";
		else sm = "";

		// Example: major -5, minor 7 and secondary "x" give "<bundle text> (-5,7) (x)".
		StringBuffer sb = new StringBuffer();
		sb.append(getMessageFromBundle(flm));
		sb.append(" ");
		sb.append(getMajorMinorString());
		sb.append(" ");
		sb.append(sm);
		return sb.toString();
	}
	
	/**
	 * Get the basic message text for this exception.
	 * @param locale the locale to use
	 * @return message text corresponding to the error code
	 */
	public String getBasicMessage(Locale locale)
	{
		return getFullMessage(locale, false);
	}
	/**
	 * Get the basic message for this exception.
	 * @return msg the basic message in the default locale
	 */
	public String getBasicMessage()
	{
		return getFullMessage(null, false);
	}	

	/**
	 * Get the message for this exception.
	 * The value of getMessage() treats this class just like any other Exception object
	 */
	public String getMessage()
	{
		return getFullMessage(null, true);
	}

	/**
	 * Get the message for this exception
	 * @param locale the locale to use
	 * @return msg  the message in the given locale
	 */
	public String getMessage(Locale locale)
	{
		return getFullMessage(locale, true);
	}
	/**
	 * Get the major error code.
	 * @return code the major error code for this exception
	 * @see FlexlmConstants#LM_MAXUSERS
	 */
	public int getMajor() {
		return this.majorErrorCode;
	}
	
	/** 
	 * Get the minor error code.
	 * @return code the minor error code
	 */
	public int getMinor() {
		return this.minorErrorCode;
	}

	/**
	 * Get the formatted string with major and minor error codes.
	 * @return a string with the descriptive error code
	 * @see #getMessage(Locale)
	 */
	private String getMajorMinorString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(majorErrorCode);
		sb.append(",");
		sb.append(minorErrorCode);
		sb.append(")");
		return sb.toString();
	}

	/** 
	 * Get the secondary message for this exception.
	 * @return the secondary message or an empty string if none was provided
	 */
	private String getSecondaryMessage() {
		return this.secondaryMessage == null ? "" : this.secondaryMessage;
	}

	/**
	 * An error code with no bundle entry raises an unchecked RuntimeException instead of a
	 * FlexlmException, so even a getMessage() call can throw.
	 */
	private String getMessageFromBundle(ResourceBundle flm) {
		String key = getKeyString();
		String msg = null; 
		try {
			msg = flm.getString(key);
		} catch (MissingResourceException e) {
			throw new RuntimeException ("cannot get string for key " + key);
		}
		return msg;
		
	}
	protected ResourceBundle getResourceBundle(Locale loc) {
		ResourceBundle flm = null;
		// A null locale means the JVM default locale, which getMessage() and getBasicMessage() use
		// when called without arguments.
		if (loc == null) {
			try {
				flm = ResourceBundle.getBundle(FLEXLM_PROP_BASENAME);
			} catch (MissingResourceException e) {
				throw new RuntimeException ("cannot open properties file com.sellevia.flexlm.FlexlmResources");
			}
		} else  {
			try {
				flm = ResourceBundle.getBundle(FLEXLM_PROP_BASENAME, loc);
			} catch (MissingResourceException e) {
				throw new RuntimeException ("cannot open properties file for locale " + loc.getDisplayName());
			}
		}
		return flm;
	}
	/**
	 * Only the major code selects the text, so all minor codes under one major code share the same
	 * message.
	 */
	private String getKeyString() {
		return Integer.toString(this.majorErrorCode);
	}
}
