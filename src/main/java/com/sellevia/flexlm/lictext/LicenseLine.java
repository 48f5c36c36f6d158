package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Class representing each individual line in a LicenseCertificate object.
 */
public class LicenseLine implements FlexlmConstants, FlexlmInternalConstants {

	/** A String containing the entire text of the line that this object represents.  If the line contains multiple
	 * physical lines (i.e. the line ends in a continuation marker '\'), then this field will be a concatenation
	 * of all lines comprising this LicenseLine.
	 */
	private String line;

	/** An integer specifying the line number associated with this LicenseLine */
	private int lineNumber;

	/** Text broken into whitespace and '=' delimited elements */
	private Vector tokens;

	/** An integer specifying the type of line (1 SERVER, 2 VENDOR, 3 PACKAGE, 4 FEATURE, 5 UPGRADE,
	 * 6 USE_SERVER, 0 unknown) */
	private int type;

	/** A String specifying the name of the file or resource containing the data that this LicenseLine represents. */
	private String filename;

	private Vector positionalParameters;

	/** A Hashtable containing the keyword-value pairs for this LicenseLine.  Keywords without a value are assigned
	 * a value of ("").
	 */
	private Hashtable keywordParameters;

	/**
	 * Creates a LicenseLine by reading from a LineNumberReader and determining where reading should stop.  It will join
	 * all lines following a keyword line up to the next keyword line.  This constructor will not throw an
	 * exception unless an I/O error occurs while reading.
	 * @param r LineNumberReader to read the certificate from
	 * @param name The name of the file or resource that the certificate is being read from.
	 * @throws IOException When there is a file I/O error
	 */
	protected LicenseLine(LineNumberReader r, String name) throws IOException {
		// The line number is taken before reading, so it is the number of lines already consumed,
		// which may point at blank or comment lines before the keyword line.
		lineNumber = r.getLineNumber();
		filename = name;

		StringBuffer sbuffer = new StringBuffer();
		boolean bFirstRead = false;	// Used to determine what kind of line we are

		while (true) {
			if (bFirstRead)
				r.mark(10000);
			String thisLine = r.readLine();
			if (thisLine == null)
				break;
			thisLine = thisLine.trim();	// Skip leading and trailing whitespace

			if (thisLine.length() < 1) 		// Skip if zero length or just whitespace
				continue;

			// A line counts as a keyword line only when it starts with the keyword followed by a
			// space, or is exactly USE_SERVER.
			int lineType = getLineType(thisLine);
			boolean keyLine = (lineType != UNKNOWN_T);

			// Any keyword line after the first ends this LicenseLine, whether or not the previous
			// line ended in a continuation marker.
			if (bFirstRead && keyLine) {
				// Reached the next unrelated LicenseLine.  Back up and return
				r.reset();
				break;
			}

			// Comments are skipped even among continuation lines. Text before the first keyword
			// line is discarded.
			if (thisLine.startsWith("#") ||		// Comment
				(!bFirstRead && !keyLine))				// Doesn't start with a known keyword
				continue;

			if (!bFirstRead && keyLine)
				type = lineType;

			bFirstRead = true;	// The keyword line of this LicenseLine has been read
			thisLine = thisLine.trim();
			// The trailing backslash is removed; lines are joined by a single space whether or not
			// the backslash was present.
			if (thisLine.endsWith("\\")) {
				thisLine = thisLine.substring(0, thisLine.length() - 1).trim();
			}
			sbuffer.append(" " + thisLine);
		}
		// If no keyword line was found before end of input, line and tokens stay null and
		// hasContent() is false.
		if (sbuffer.length() > 0) {
			line = new String(sbuffer).trim();
			tokens = tokenizeLine(line);
		}
	}

	/**
	 * Returns the string that this LicenseLine represents without any tokenizing
	 * @return A string that contains the joined and trimmed text of the line.
	 */
	protected String getLine() {
		return line;
	}

	/**
	 * Returns the line number specifying the starting location of this LicenseLine in the file or resource
	 * that contains it.
	 * @return The line number
	 */
	protected int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Provides text broken into whitespace and equals delimited elements.
	 * @return A Vector containing tokens
	 */
	protected Vector getTokens() {
		return tokens;
	}

	/**
	 * Returns the type of license line.
	 * @return one of 1 (SERVER), 2 (VENDOR), 3 (PACKAGE), 4 (FEATURE), 5 (UPGRADE) or 6 (USE_SERVER)
	 */
	protected int getType() {
		return type;
	}

	/**
	 * Gets the name of the file containing this LicenseLine.
	 * @return The name of the file that contains this LicenseLine
	 */
	protected String getFilename() {
		return filename;
	}

	/**
	 * False only when end of input was reached without a keyword line.
	 */
	protected boolean hasContent() {
		return (line != null);
	}

	/**
	 * Returns the line type for <code>line</code>.
	 * The line type is returned according to:
	 * <table>
	 *   <caption>Return values</caption>
	 *   <tr><td>SERVER lines</td><td>1</td></tr>
	 *   <tr><td>VENDOR lines</td><td>2</td></tr>
	 *   <tr><td>FEATURE lines</td><td>4</td></tr>
	 *   <tr><td>INCREMENT lines</td><td>4</td></tr>
	 *   <tr><td>PACKAGE lines</td><td>3</td></tr>
	 *   <tr><td>UPGRADE lines</td><td>5</td></tr>
	 *   <tr><td>USE_SERVER lines</td><td>6</td></tr>
	 *   <tr><td>unknown license data type</td><td>0</td></tr>
	 * </table>
	 * @param line A license data line
	 * @return A type code specifying the type of
	 * <code>line</code>, depending on the license data type
	 */
	private static int getLineType(String line) {

		int result;

		line = line.trim();
		// The trailing space in each prefix keeps names such as "SERVERX" from matching. DAEMON
		// maps to the same type as VENDOR, and INCREMENT to the same type as FEATURE.
		if (line.startsWith("SERVER "))
			result = SERVER_T;
		else if (line.startsWith("VENDOR ") ||
				line.startsWith("DAEMON "))
			result = VENDOR_T;
		else if (line.startsWith("PACKAGE "))
			result = PACKAGE_T;
		else if (line.startsWith("FEATURE ") ||
				line.startsWith("INCREMENT "))
			result = FEATURE_T;
		else if (line.startsWith("UPGRADE "))
			result = UPGRADE_T;
		else if (line.equals("USE_SERVER") ||
				line.startsWith("USE_SERVER "))
			result = USE_SERVER_T;
		else
			result = UNKNOWN_T;

		return result;
	}

	/**
	 * Break text (<code>line</code>) into whitespace and '=' delimited elements.  The objective is to decompose
	 * the text into its logical elements.
	 * @param line Text to be broken up into tokens
	 * @return Tokens delimited by whitespace and '='
	 */
	private static Vector tokenizeLine(String line) {

		Vector resultTokens = new Vector();
		// Delimiters are returned as tokens so that a quote can start a quoted string; whitespace
		// delimiters are then dropped.
		String valueDelimiters = " \"\t\r\n\f";
		String valueQuoteSpecifiers = "\"\\";

		StringTokenizer st = new StringTokenizer(line, valueDelimiters, true);
		// -2 keeps priorIndex, which starts at 0, from ever equalling lastEquiv + 1 before any "="
		// is seen.
		int lastEquiv = -2;	// not 0 or -1
		int priorIndex = -1;	// index of last-fetched token

		while (st.hasMoreTokens()) {

			String token = st.nextToken(valueDelimiters);

			priorIndex++;
			if (isDelimiter(token, valueDelimiters)) {

				// A quote starts a quoted string that is collected as a single token

				if (token.equals("\"")) {
					// if the value following the preceding "=" is empty, remove it
					if ((priorIndex == (lastEquiv + 1)) && ((String)resultTokens.elementAt(resultTokens.size() - 1)).equals(""))
						resultTokens.removeElementAt(resultTokens.size() - 1);

					// Inside quotes only backslash and quote split the text, so spaces and "=" are
					// kept in the value.
					StringBuffer tbuffer = new StringBuffer("");
					boolean closedQuotes = false;

					while (st.hasMoreTokens()) {
						token = st.nextToken(valueQuoteSpecifiers);		// merge the string beginning with "..." up to the next occurrence of a \ or "

						if (isDelimiter(token, valueQuoteSpecifiers)) {
							if (token.equals("\\")) {
								// A backslash followed by a quote yields a literal quote;
								// otherwise the backslash is kept with the text after it. A
								// backslash as the last character makes nextToken throw.
								token = st.nextToken(valueQuoteSpecifiers);
								if (token.equals("\""))
									tbuffer.append(token);
								else
									tbuffer.append("\\").append(token);
							} else {
								// The quoted text becomes a single token; for key="a b" the tokens
								// are "key", "=", "a b", since the empty value before the quote
								// was removed above.
								resultTokens.add(new String(tbuffer));
								closedQuotes = true;
								break;
							}
						} else
							tbuffer.append(token);
					}
					// An unterminated quote takes everything up to the end of the line as its
					// value.
					if (!closedQuotes)
						resultTokens.add(new String(tbuffer));
				}
				continue;		// Skip all other delimiters
			}

			// Split a keyword=value token into keyword, "=" and value

			int equals = token.indexOf('=');

			// An equals sign at index 0 is not split, so "=x" stays one token. key=v yields three
			// tokens: "key", "=", "v".
			if (equals > 0) {
				resultTokens.add(token.substring(0, equals));
				resultTokens.add("=");
				resultTokens.add(token.substring(equals + 1));
				lastEquiv = priorIndex;
				continue;
			}

			resultTokens.add(token);	// Normal string, treat as wanted
		}
		return resultTokens;
	}

	/**
	 * indexOf tests a substring, so this is reliable only for single-character tokens, which is
	 * what the tokenizer yields in delimiter mode.
	 */
	private static boolean isDelimiter(String token, String delimiters) {
		return delimiters.indexOf(token) != -1;
	}

	/**
	 * Used to fill in <code>positionalParameters</code>
	 * and <code>keywordParameters</code>.
	 * @param keywordList A list of keywords to be used in substantiating all parameters.
	 * @see #getPositionalParameters
	 * @see #getKeywordParameters
	 */
	protected void findPositionalsAndKeywordValues(String[] keywordList) {

		// Requires tokens to be non-null, meaning the line has content.
		int next;	// Index of next keyword starting with the last one

		next = nextKeywordPosition(keywordList, 0);

		if (next == -1) {	// No keywords
			// With no keywords every token is positional and keywordParameters stays null.
			setPositionalParameters(0, tokens.size());
			return;
		}

		setPositionalParameters(0, next);
		keywordParameters = new Hashtable();

		int keywordPosition = next;

		while (true) {
			String nextToken = tokenAfter(keywordPosition);
			if (nextToken == null) {
				// A keyword that is the last token gets the value "".
				keywordParameters.put((String)tokens.elementAt(keywordPosition), "");
				break;
			}
			// An "=" marks a keyword that has a value; "key val" without "=" gives key the value
			// "", and val is skipped until the next keyword.
			if (nextToken.equals("=")) {
				String value = tokenAfter(keywordPosition + 1);
				if (value == null) {
					//No value for keyword mentioned in error message
					throw new RuntimeException(
							"bad tokens:\n" + toString());
				}
				// The value is whitespace-normalised, as the positional parameters are.
				keywordParameters.put((String)tokens.elementAt(keywordPosition), LicenseElement.normalizeWhitespace(value, true));
			} else {
				keywordParameters.put((String)tokens.elementAt(keywordPosition), "");
			}

			// The search restarts after the keyword and can land on a value token equal to a
			// keyword name; for K=K the value is read as the next keyword.
			keywordPosition = nextKeywordPosition(keywordList, keywordPosition + 1);

			if (keywordPosition == -1)
				break;
		}
	}

	/**
	 * Returns the element to the right of the given index.  If no such element exists
	 * (i.e. the end of the array), return <code>null</code>.
	 * @param index Index of the keyword, the value of which this function returns.
	 * @return value of the keyword referred to by <code>index</code>
	 */
	private String tokenAfter(int index) {
		// Returns null past the end rather than throwing.
		if (index + 1 >= tokens.size())
			return null;
		else
			return (String)tokens.elementAt(index + 1);
	}

	/**
	 * Returns the index of the next keyword beyond <code>index</code>.  Keywords are used to decompose the
	 * output of <code>tokenizeLine</code> into positionals and keywords. If there are no more keywords in
	 * <code>tokens</code> or <code>index</code> is at or beyond the last token, then this function
	 * returns <code>-1</code>.
	 * @param keywordList list of keyword Strings
	 * @param index Index offset of first token in <code>tokens</code>
	 * @return First token index subsequent to <code>index</code> beginning a keyword-value phrase. 
	 */
	private int nextKeywordPosition(String[] keywordList, int index) {

		// The last token is never returned as a keyword position: an index at or beyond size - 1
		// gives -1.
		if ((keywordList == null) || (index >= tokens.size() - 1))
			return -1;	// no more keywords

		for (int i = index; i < tokens.size(); i++) {
			for (int j = 0; j < keywordList.length; j++) {
				if (((String)tokens.elementAt(i)).equals(keywordList[j]))
					return i;
			}
		}
		return -1;
	}

	/**
	 * Set <code>positionalParameters</code> array by reading from
	 * <code>tokens</code> token-by-token from <code>start</code> to
	 * <code>end</code>.
	 * @param start Index in <code>tokens</code> to begin reading
	 * @param end One token past the end of positional parameters in <code>tokens</code>
	 */
	private void setPositionalParameters( int start, int end) {

		positionalParameters = new Vector();

		int i = start;

		while (i < end) {
            String resultString = null;
			String thisString = (String)tokens.elementAt(i);

			if (tokens.size() > i + 1) {
				String nextString = (String)tokens.elementAt(i + 1);
				// A positional written as a=b is joined back into one parameter "a=b", taking
				// three tokens; a trailing "a =" with nothing after it is not joined.
				if (nextString.equals("=") && (tokens.size() > i + 2)) {
					resultString = thisString + "=" + (String)tokens.elementAt(i + 2);
					i += 3;
				} else {
					resultString = thisString;
					i += 1;
				}
			} else  {
				resultString = thisString;
				i += 1;
			}

			String normalizedWhitespace= LicenseElement.normalizeWhitespace(resultString, true);
			positionalParameters.add(normalizedWhitespace);
		}
	}

	/**
	 * Get positional parameters for this LicenseLine.
	 * @return The positional parameters
	 * @see #setPositionalParameters
	 */
	protected Vector getPositionalParameters() {
		return positionalParameters;
	}

	/**
	 * Get keyword parameters in a Hashtable having key of the keyword parameter name and a value of the keyword
	 * parameter value.
	 *
	 * <p>Note that keyword parameters without a value take the value of the empty string ("").  If the line
	 * contains no keywords, <code>null</code> is returned.</p>
	 *
	 * @return Hashtable of keyword parameter name keys with keyword parameter values
	 * @see #findPositionalsAndKeywordValues
	 */
	protected Hashtable getKeywordParameters() {
		return keywordParameters;
	}

	/**
	 * Make a String to represent <code>this</code>.
	 * @return  String representation of LicenseLine
	 */
	public String toString() {
		return (
			"LicenseLine{\n" +
			"line=" + getLine() + "\n" +
			"tokens=" + tokenString() + "\n" +
			"lineNumber=" + getLineNumber() + "\n" +
			"filename=" + ((filename == null)? "null" : filename) + "\n" +
			"type=" + typeString() + "\n" +
			"positionalParameters=" + positionalParametersString() + "\n" +
			"keywordParameters=" + keywordParametersString() +"\n}"
			);
	}

	/**
	 * The keyword parameters element of the String representation of
	 * <code>this</code>
	 * @return The keyword parameters element of the String representation of
	 * <code>this</code>
	 */
	private String keywordParametersString() {
		if ( keywordParameters == null)
			return "none";
		else
			return keywordParameters.toString();
	}

	/**
	 * Text containing the representation of all elements in a
	 * <code>Vector</code> object of Strings.
	 * @param dv The <code>Vector</code> object
	 * @return Text containing the representation of all elements in
	 * <code>dv</code>
	 */
	private String dumpStringVector(Vector dv) {
			if (dv == null)
				return "none";
			else  if (dv.size() == 0)
				return "none";

			StringBuffer buffer = new StringBuffer();
			for ( int i = 0; i < dv.size(); i++) {
				buffer.append("  " + (String)dv.elementAt(i) + "\n");
			}
			return new String( buffer);
	}

	/**
	 * Return String representation of the
	 * <code>positionalParameters</code> object.
	 * @return String representation of the
	 * <code>positionalParameters</code> object
	 */
	private String positionalParametersString(){
		if (positionalParameters == null)
			return "none";
		else
			return dumpStringVector(positionalParameters );
	}

	/**
	 * Return representation of <code>tokens</code>.
	 * @return Representation of <code>tokens</code>
	 */
	private String tokenString(){
		return dumpStringVector(tokens) ;
	};

	/**
	 * Return String representation of <code>type</code>
	 * @return String representation of <code>type</code>
	 */
	private String typeString(){
		if (type == SERVER_T)
			return "SERVER";
		else if (type == VENDOR_T)
			return "VENDOR";
		else if (type == PACKAGE_T)
			return "PACKAGE";
		else if (type == FEATURE_T)
			return "FEATURE";
		else if (type == USE_SERVER_T)
			return "USE_SERVER";
		else if (type == UNKNOWN_T)
			return "UNKNOWN";
		else
			return "undefined type: " + type;
	}
}
