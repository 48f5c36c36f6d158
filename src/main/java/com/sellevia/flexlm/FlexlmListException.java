package com.sellevia.flexlm;

import java.util.Locale;
import java.util.Vector;

/**
 * Describes multiple problems resulting from a single operation.
 *
 *
 */
public class FlexlmListException extends FlexlmException {
	
	/** the list of exceptions that make up this compound exception */
	private FlexlmException[] exceptionList;
		
	/** 
	 * Construct an exception with the specified problem codes and 
	 * list of exceptions
	 * @param major the major error code
	 * @param minor the minor error code
	 * @param exceptions the problems underlying this exception
	 */
	public FlexlmListException(int major, int minor, FlexlmException[] exceptions) {
		// The array is kept by reference, so later changes by the caller show up through
		// getExceptionList().
		super(major, minor);
		this.exceptionList = exceptions;
	}
	
	/**
	 * Construct an exception containing the specified list of exceptions.
	 * @param exceptionList a list of exceptions that occurred
	 */
	public FlexlmListException(Vector exceptionList) {
		// This constructor sets no error codes, so both stay 0 and the message lookup uses the
		// bundle key "0". A non-FlexlmException element fails the cast with ClassCastException.
		this.exceptionList = new FlexlmException[exceptionList.size()];
		for (int i = 0; i < this.exceptionList.length; i++) {
			this.exceptionList[i] = 
				(FlexlmException) exceptionList.elementAt(i);
		}
	}
	
	
	/**
	 * Get a list of the exceptions comprising this exception.
	 * @return the list of exceptions that occurred
	 */
	public FlexlmException[] getExceptionList() {
		return exceptionList;
	}

	/**
	 * Get the accompanying information about the exception.
	 * The message consists of a general message (supplied by this exception's 
	 * implementation) and a message for each exception in the exception list.
	 * @param locale the language/locale to use
	 * @return message (containing details) for the exception
	 */
	public String getMessage(Locale locale) {
		StringBuffer sb = new StringBuffer();
		sb.append(super.getMessage(locale));
		for (int idx = 0; idx < exceptionList.length; idx++) {
			// Both branches append the same separator, so every child message, including the
			// first, follows "; ". A null exceptionList makes this throw.
			if (idx > 0) sb.append("; ");
			else sb.append("; ");
			sb.append(exceptionList[idx].getMessage(locale));
		}
		return sb.toString();
	}
}
