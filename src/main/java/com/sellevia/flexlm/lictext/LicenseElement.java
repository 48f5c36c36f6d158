/*
 * Parses one license line's positional and keyword tokens into typed fields, turns the signed
 * subset of those fields into a byte buffer, and checks SIGN or SIGN2 against that buffer.
 * assignTokensToFields must run first. It records the source line, vendor info and default
 * strength that doAuthenticate and the getters rely on. doAuthenticate calls buildCryptBuffer,
 * which grows an array until fillCryptBuffer fits, using add helpers that append ints, strings,
 * dates and host ids in a fixed order. Getters pass text through convertEncoding. The static
 * applySupersede links, or removes, elements that another element supersedes by name.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.HostId;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Subclasses supply isAuthentic and authenticate, while shared state lives in the protected and
 * package fields that assignTokensToFields fills.
 */
public abstract class LicenseElement implements FlexlmConstants, FlexlmInternalConstants, Comparable {

	/*
	 * type-specific
	 */
	protected String name;
	protected String vendor;
	protected FlexlmVersion version;
	protected String code;
	protected String signature1;
	protected String signature2;
	protected FlexlmDate expirationDate;
	/**
	 * Zero means uncounted: the positional Count token "uncounted", in any case, is stored as 0,
	 * and getCount maps 0 back to that word.
	 */
	protected int count;
	/**
	 * Set from the positional HOSTID when there is one, then replaced by a nonempty HOSTID
	 * keyword, which is parsed later.
	 */
	protected HostId hostid;
	/**
	 * True only for type 4 lines whose keyword token is FEATURE; fillCryptBuffer adds its type 4
	 * marker only when this is false.
	 */
	protected boolean isFeature;

	/*
	 * remaining fields common to increments and packages (the type mask fields)
	 */
	protected String vendorString;
	protected String notice;
	protected String serial;
	protected String issuer;
	protected FlexlmDate startDate;
	protected FlexlmDate issuedDate;
	protected DupGroup dupGroup;
	protected DupGroup suiteDupGroup;
	/**
	 * Set whenever SUPERSEDE appears, even with an empty value; namesSuperseded then stays null
	 * and applySupersede uses this element's own name instead.
	 */
	protected boolean supersedePresent;
	protected String[] namesSuperseded;
	/**
	 * Presence is tracked apart from the value because an empty HOST_BASED or USER_BASED still
	 * counts as present and copies count into the value.
	 */
	protected boolean hostBasedPresent;
	protected boolean userBasedPresent;
	protected int hostBased;
	protected int userBased;
	protected boolean terminalServerOK;
	protected boolean borrowPresent;
	/**
	 * A bare BORROW stores 168; the field stays 0 when BORROW is absent.
	 */
	protected int borrow;
	protected boolean capacity;
	protected boolean floatOKPresent;
	protected HostId floatOKHostid;
	/**
	 * Zero means absent for both: a zero minimum or overdraft leaves no bytes in the crypt buffer
	 * and no bit in the type mask.
	 */
	protected int minimum;
	protected int overdraft;
	protected String[] platforms;

	/*
	 * remaining fields common to increment and packages (non-crypt fields)
	 */
	protected String assetInfo;
	protected String distInfo;
	protected String userInfo;
	protected String vendorInfo;

	/**
	 * Parsed from the lowercase ck keyword; it never enters the crypt buffer.
	 */
	protected int checksum;
	protected int sort;

	/*
	 * the remaining fields in the structure are not for external use
	 */

	LicenseLine licenseLine;
	LicenseCertificate certificate;
	String lineText;
	String filename;
	int lineNumber;
	int type;
	Vector tokens;
	VendorInfo vInfo;
	/**
	 * Strength passed to PriKey.pubkeyVerify; assignTokensToFields sets it to the vendor default
	 * and setStrength can change it afterwards.
	 */
	protected int strength;
	protected String options;
	/**
	 * Both stay false until doAuthenticate runs; it sets them before throwing on a failed match.
	 */
	boolean authenticationAttempted;
	boolean authentic;
	protected String componentString;
	/**
	 * One PackageComponent per whitespace token of COMPONENTS, while componentString keeps the raw
	 * text that goes into the crypt buffer.
	 */
	protected PackageComponent[] components;
	protected UpgradeLine upgradedBy;
	protected PackageLine expandedFrom;
	protected FlexlmVersion fromVersion;
	/**
	 * Set by applySupersede or setSupersededBy; once non-null, applySupersede skips this element
	 * both as a superseder and as a target.
	 */
	protected LicenseElement supersededBy;

	public abstract boolean isAuthentic();

	public abstract void authenticate() throws FlexlmException;

	/**
	 * All elements compare as equal.
	 */
	public int compareTo(Object o) {
		// Because every pair ties, a stable sort such as Collections.sort leaves elements in their
		// existing order.
		return 0;
	}

	/**
	 * Compares the crypt buffers of this element and the given one.
	 */
	protected boolean cryptEquals(LicenseElement fle2) {
		// Both buffers are rebuilt on every call, so the result follows the current field values,
		// including a name changed through setName.
		return Arrays.equals(buildCryptBuffer(), fle2.buildCryptBuffer());
	}

	/**
	 * Sets the strength; a negative value restores the vendor's default strength.
	 */
	public void setStrength(int strength) {
		// vInfo is set by assignTokensToFields, so a negative value can only be resolved after
		// that call.
		if (strength < 0)
			this.strength = vInfo.getDefaultStrength();
		else
			this.strength = strength;
	}

	/**
	 * Positional tokens are mapped to fields by the index each field name has in
	 * orderOfPositionalParams, and then keyword values add to or override them. Missing optional
	 * positions are skipped. Too few tokens, a bad number, a negative count or an unparsable host
	 * id throws FlexlmLicenseElementException carrying the file, line number, line text and
	 * whatever name has been read so far.
	 */
	void assignTokensToFields(LicenseLine lll, LicenseCertificate lc, VendorInfo vendorInfo, int minimumNumPositionalParams, ArrayList orderOfPositionalParams,
			String[] keywords) throws FlexlmException {
		certificate = lc;
		licenseLine = lll;
		type = licenseLine.getType();
		filename = licenseLine.getFilename();
		lineNumber = licenseLine.getLineNumber();
		lineText = licenseLine.getLine();
		vInfo = vendorInfo;
		// Strength is reset to the vendor default on each call, discarding any earlier
		// setStrength.
		strength = vInfo.getDefaultStrength();

		licenseLine.findPositionalsAndKeywordValues(keywords);
		Vector positionals = licenseLine.getPositionalParameters();
		if (positionals.size() < minimumNumPositionalParams) {
			// name is still unassigned at this point, because positionals are mapped to fields
			// only below.
			throw new FlexlmLicenseElementException(LM_BADFEATURESYNTAX, 4001, filename, lineNumber, lineText, name); /* license line missing tokens */
		}

		/*
		 * assign positionals to fields.
		 */

		int i;
		// A field is taken only if its name is in the order list and that index exists. For
		// example, with order [Keyword, Name, Vendor] and two positionals, name comes from index 1
		// and vendor is left unset.
		if ((i = orderOfPositionalParams.indexOf("Name")) >= 0 && i < positionals.size()) {
			name = (String) positionals.elementAt(i);
		}
		if ((i = orderOfPositionalParams.indexOf("Vendor")) >= 0 && i < positionals.size()) {
			vendor = (String) positionals.elementAt(i);
		}
		if ((i = orderOfPositionalParams.indexOf("Version")) >= 0 && i < positionals.size()) {
			version = new FlexlmVersion((String) positionals.elementAt(i));
		}
		if ((i = orderOfPositionalParams.indexOf("FromVersion")) >= 0 && i < positionals.size()) {
			fromVersion = new FlexlmVersion((String) positionals.elementAt(i));
		}
		if ((i = orderOfPositionalParams.indexOf("Expiration")) >= 0 && i < positionals.size()) {
			try {
				expirationDate = new FlexlmDate((String) positionals.elementAt(i));
			} catch (FlexlmLicenseElementException flee) {
				// Rethrown with the same major and minor codes but with this line's location and
				// text attached.
				FlexlmLicenseElementException e2 = new FlexlmLicenseElementException(flee.getMajor(), flee.getMinor(), filename, lineNumber, lineText, name);
				throw e2;
			}
		}
		if ((i = orderOfPositionalParams.indexOf("Count")) >= 0 && i < positionals.size()) {
			String ctr = (String) positionals.elementAt(i);
			// For example "12" gives 12 and "UNCOUNTED" gives 0, while "-3" and "ten" throw with
			// different minor codes.
			if (ctr.equalsIgnoreCase("uncounted")) {
				count = 0;
			} else {
				try {
					count = Integer.parseInt(ctr);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADCOUNT, 4002, filename, lineNumber, lineText, name);
				}
				if (count < 0) {
					throw new FlexlmLicenseElementException(LM_BADCOUNT, 4003, filename, lineNumber, lineText, name);
				}
			}
		}
		if ((i = orderOfPositionalParams.indexOf("Code")) >= 0 && i < positionals.size()) {
			code = (String) positionals.elementAt(i);
		}
		if ((i = orderOfPositionalParams.indexOf("VENDOR_STRING")) >= 0 && i < positionals.size()) {
			vendorString = (String) positionals.elementAt(i);
		}
		if ((i = orderOfPositionalParams.indexOf("HOSTID")) >= 0 && i < positionals.size()) {
			hostid = doHostid((String) positionals.elementAt(i), vInfo);
			if (hostid == null) {
				throw new FlexlmLicenseElementException(LM_BADHOSTID, 4022, filename, lineNumber, lineText, name);
			}
		}

		// a line of type 4 whose keyword is FEATURE is a feature
		if (type == FEATURE_T) {
			// Keyword must be in the order list whenever type is 4, because this lookup is not
			// range-checked.
			if (((String) positionals.elementAt(orderOfPositionalParams.indexOf("Keyword"))).equals("FEATURE")) {
				isFeature = true;
			}
		}

		Hashtable keywordValues = licenseLine.getKeywordParameters();
		if (keywordValues == null)
			return; // all the fields that follow are associated with keyword strings; if none exist, we're done

		/*
		 * SIGN/SIGN2.
		 */
		String s = null;
		// SIGN, SIGN2 and the plain string keywords below are used only when nonempty, so an empty
		// value leaves any earlier value in place.
		if ((s = (String) keywordValues.get("SIGN")) != null && s.length() != 0) {
			signature1 = s;
		}

		if ((s = (String) keywordValues.get("SIGN2")) != null && s.length() != 0) {
			signature2 = s;
		}

		// Runs after the positional HOSTID, so a keyword host id replaces a positional one.
		if ((s = (String) keywordValues.get("HOSTID")) != null && s.length() != 0) {
			hostid = doHostid(s, vInfo);
			if (hostid == null) {
				throw new FlexlmLicenseElementException(LM_BADHOSTID, 4023, filename, lineNumber, lineText, name);
			}
		}
		if ((s = (String) keywordValues.get("VENDOR_STRING")) != null && s.length() != 0) {
			vendorString = s;
		}
		if ((s = (String) keywordValues.get("NOTICE")) != null && s.length() != 0) {
			notice = s;
		}
		if ((s = (String) keywordValues.get("SN")) != null && s.length() != 0) {
			serial = s;
		}
		if ((s = (String) keywordValues.get("ISSUER")) != null && s.length() != 0) {
			issuer = s;
		}
		if ((s = (String) keywordValues.get("START")) != null && s.length() != 0) {
			startDate = new FlexlmDate(s);
		}
		if ((s = (String) keywordValues.get("ISSUED")) != null && s.length() != 0) {
			issuedDate = new FlexlmDate(s);
		}

		if ((s = (String) keywordValues.get("DUP_GROUP")) != null && s.length() != 0) {
			dupGroup = new DupGroup(s);
		}
		if ((s = (String) keywordValues.get("SUITE_DUP_GROUP")) != null && s.length() != 0) {
			suiteDupGroup = new DupGroup(s);
		}
		// From here on, several keywords record presence even with an empty value, and that
		// presence alone changes the type or options mask written to the crypt buffer.
		if ((s = (String) keywordValues.get("SUPERSEDE")) != null) {
			supersedePresent = true;
			if (s.length() != 0) {
				namesSuperseded = toStringArray(s); /* null okay if s is empty */
			}
		}
		if ((s = (String) keywordValues.get("HOST_BASED")) != null) {
			hostBasedPresent = true;
			if (s.length() != 0) {
				try {
					hostBased = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4004, filename, lineNumber, lineText, name); /* field not a number */
				}
			} else {
				// An empty HOST_BASED takes the count parsed above; count 5 gives hostBased 5, and
				// an uncounted line gives 0.
				hostBased = count;
			}
		}
		if ((s = (String) keywordValues.get("USER_BASED")) != null) {
			userBasedPresent = true;
			if (s.length() != 0) {
				try {
					userBased = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4005, filename, lineNumber, lineText, name); /* field not a number */
				}
			} else {
				userBased = count;
			}
		}
		if ((s = (String) keywordValues.get("TS_OK")) != null) {
			terminalServerOK = true; // string arbitrary
		}
		if ((s = (String) keywordValues.get("BORROW")) != null) {
			borrowPresent = true;
			if (s.length() != 0) {
				try {
					borrow = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4006, filename, lineNumber, lineText, name); /* field not a number */
				}
			} else {
				borrow = DEFAULT_BORROW_INTERVAL;
			}
		}
		if ((s = (String) keywordValues.get("CAPACITY")) != null) {
			capacity = true; // tag string value is arbitrary.
		}
		// FLOAT_OK may be bare. A nonempty value must parse as a host id, and the flag is set only
		// after that parse succeeds.
		if ((s = (String) keywordValues.get("FLOAT_OK")) != null) {
			if (s.length() != 0) {
				floatOKHostid = doHostid(s, vInfo);
				if (floatOKHostid == null) {
					throw new FlexlmLicenseElementException(LM_BADHOSTID, 4024, filename, lineNumber, lineText, name);
				}
			}
			floatOKPresent = true;
		}
		// MINIMUM and OVERDRAFT have no presence flag, so an empty value leaves them at 0, the
		// same as an absent keyword.
		if ((s = (String) keywordValues.get("MINIMUM")) != null) {
			if (s.length() != 0) {
				try {
					minimum = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4008, filename, lineNumber, lineText, name);
				}
			}
		}
		if ((s = (String) keywordValues.get("OVERDRAFT")) != null) {
			if (s.length() != 0) {
				try {
					overdraft = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4009, filename, lineNumber, lineText, name);
				}
			}
		}
		if ((s = (String) keywordValues.get("PLATFORMS")) != null) {
			if (s.length() != 0) {
				platforms = toStringArray(s);
			}
		}
		if ((s = (String) keywordValues.get("OPTIONS")) != null) {
			if (s.length() > 0) {
				options = s;
			}
		}
		// Each whitespace token becomes one PackageComponent. A component failure is rethrown with
		// major code -82 and the component's own minor code.
		if ((s = (String) keywordValues.get("COMPONENTS")) != null) {
			if (s.length() > 0) {
				componentString = s;
				String comp = componentString;
				String[] s2 = toStringArray(comp);
				components = new PackageComponent[s2.length];
				for (int i2 = 0; i2 < s2.length; i2++) {
					try {
						components[i2] = new PackageComponent(s2[i2]);
					} catch (FlexlmException e) {
						/* "invalid component line in package" */
						throw new FlexlmLicenseElementException(LM_BADPKG, e.getMinor(), filename, lineNumber, lineText, name);
					}
				}
			}
		}
		// These lowercase keys, and ck and sort below, are matched exactly as written; they feed
		// getters only and never enter the crypt buffer.
		if ((s = (String) keywordValues.get("asset_info")) != null) {
			if (s.length() != 0) {
				assetInfo = s;
			}
		}
		if ((s = (String) keywordValues.get("dist_info")) != null) {
			if (s.length() != 0) {
				distInfo = s;
			}
		}
		if ((s = (String) keywordValues.get("user_info")) != null) {
			if (s.length() != 0) {
				userInfo = s;
			}
		}
		if ((s = (String) keywordValues.get("vendor_info")) != null) {
			if (s.length() != 0) {
				this.vendorInfo = s;
			}
		}
		if ((s = (String) keywordValues.get("ck")) != null) {
			if (s.length() != 0) {
				try {
					checksum = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4010, filename, lineNumber, lineText, name);
				}
			}
		}
		if ((s = (String) keywordValues.get("sort")) != null) {
			if (s.length() != 0) {
				try {
					sort = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					throw new FlexlmLicenseElementException(LM_BADINTEGER, 4025, filename, lineNumber, lineText, name);
				}
			}
		}
	}

	protected String getLineText() {
		return lineText;
	}

	/**
	 * Fails at once when neither SIGN nor SIGN2 is present. Otherwise the crypt buffer is built
	 * once, and each hex signature is decoded and passed with it to PriKey.pubkeyVerify. authentic
	 * and authenticationAttempted are recorded before a mismatch throws, so a caller can still
	 * read them after catching the exception.
	 */
	void doAuthenticate() throws FlexlmException {
		byte buf[] = buildCryptBuffer();

		boolean result = false;
		boolean sPresent = signature2 != null;
		boolean s1Present = signature1 != null;
		if (!s1Present && !sPresent) {
			throw new FlexlmLicenseElementException(-516, 4035, filename, lineNumber, lineText, name);
		}

		// try SIGN2 first, then fall back to SIGN
		if (sPresent) {
			byte[] key = hexToBinBytes(signature2);
			result = PriKey.pubkeyVerify(buf, key, vInfo, strength);
		}
		// SIGN is tried only when SIGN2 is absent or did not verify.
		if (result == false && s1Present) {
			byte[] key = hexToBinBytes(signature1);
			result = PriKey.pubkeyVerify(buf, key, vInfo, strength);
		}
		authentic = result;
		authenticationAttempted = true;
		if (!result) {
			// signature failed to match calculated signature
			throw new FlexlmLicenseElementException(-8, 4048, filename, lineNumber, lineText, name);
		}
		return;
	}

	/**
	 * fillCryptBuffer fails with ArrayIndexOutOfBoundsException when the array is too small. The
	 * size then doubles (4096, 8192, 16384 and so on) and the fill restarts on a fresh zeroed
	 * array. Once another doubling would overflow an int, the exception is rethrown.
	 */
	private byte[] buildCryptBuffer() {
		int size = 4096; // 4K holds a typical increment/package; grown as needed for longer ones.
		while (true) {
			byte buf[] = new byte[size];
			int idx;
			try {
				idx = fillCryptBuffer(buf);
			} catch (ArrayIndexOutOfBoundsException e) {
				if (size > Integer.MAX_VALUE / 2) {
					throw e;
				}
				size *= 2;
				continue;
			}
			// Trimmed to exactly the bytes written, so verification and cryptEquals never see
			// trailing zeros.
			byte buf2[] = new byte[idx];
			System.arraycopy(buf, 0, buf2, 0, buf2.length);
			return buf2;
		}
	}

	/**
	 * Writes the signed fields in a fixed order and returns the number of bytes used. Adding,
	 * removing or reordering a step changes the bytes and so the result of every signature check.
	 * Absent optional fields add nothing, because the helpers skip nulls and the masks skip zero.
	 */
	private int fillCryptBuffer(byte buf[]) {
		int idx = 0; // current index into the buffer
		idx = addHostId(buf, idx, hostid);
		// At most one type marker is written, and other types get none; type 5 also adds
		// fromVersion, so that field must be set for such lines.
		if (type == 4 && !isFeature) {
			idx = addInt(buf, idx, -805230353);
		} else if (type == 3)
			idx = addInt(buf, idx, 59629293);
		else if (type == 5) {
			idx = addInt(buf, idx, 285552499);
			idx = addInt(buf, idx, fromVersion.getWhole());
			idx = addInt(buf, idx, fromVersion.getCryptFraction());
		}

		idx = addInt(buf, idx, count);
		// Server host ids are included only for counted lines. They are sorted first, so the bytes
		// do not depend on the order of the SERVER lines in the certificate.
		if (count > 0) {
			LinkedList ll;
			if ((ll = certificate.getServers()).size() > 0) {
				ListIterator li = ll.listIterator(0);
				HostId hi[] = new HostId[ll.size()];
				int i = 0;
				while (li.hasNext()) {
					hi[i++] = ((ServerLine) li.next()).getHostId();
				}
				Arrays.sort(hi);
				for (i = 0; i < hi.length; i++) {
					idx = addHostId(buf, idx, hi[i]);
				}
			}
		}
		// version must be set here; its whole part and crypt fraction go in as two ints.
		idx = addString(buf, idx, null, name);
		idx = addInt(buf, idx, version.getWhole());
		idx = addInt(buf, idx, version.getCryptFraction());
		idx = addString(buf, idx, null, vendorString);
		idx = addString(buf, idx, null, componentString);
		idx = addDate(buf, idx, expirationDate);
		idx = addInt(buf, idx, 1943061895);

		if (dupGroup != null) {
			idx = addKeywordInt(buf, idx, "DUP_GROUP", dupGroup.getDupMask());
		}
		if (suiteDupGroup != null) {
			idx = addKeywordInt(buf, idx, "SUITE_DUP_GROUP", suiteDupGroup.getDupMask());
		}

		if (overdraft != 0) {
			idx = addKeywordInt(buf, idx, "OVERDRAFT", overdraft);
		}
		int typeMask;
		// For example, HOST_BASED and BORROW present give 0x04 | 0x100 = 260, so "TYPE=260" is
		// added, followed by the HOST_BASED and BORROW values.
		if ((typeMask = getTypeMask()) != 0) {
			idx = addKeywordInt(buf, idx, "TYPE", typeMask);
			if (userBasedPresent)
				idx = addKeywordInt(buf, idx, "USER_BASED", userBased);
			if (hostBasedPresent)
				idx = addKeywordInt(buf, idx, "HOST_BASED", hostBased);
			if (minimum != 0)
				idx = addKeywordInt(buf, idx, "MINIMUM", minimum);
			if (platforms != null) {
				for (int i = 0; i < platforms.length; i++)
					idx = addString(buf, idx, "PLATFORMS", platforms[i]);
			}
			if (borrowPresent)
				idx = addKeywordInt(buf, idx, "BORROW", borrow);
		}
		int optionsMask;
		// SUPERSEDE presence alone makes this mask nonzero, so the superseded names are always
		// added when they exist.
		if ((optionsMask = getOptionsMask()) != 0) {
			idx = addKeywordInt(buf, idx, "PKGOPT", optionsMask);
			if (namesSuperseded != null)
				for (int i = 0; i < namesSuperseded.length; i++)
					idx = addString(buf, idx, "SUPERSEDE", namesSuperseded[i]);
		}

		idx = addString(buf, idx, "ISSUER", issuer);
		idx = addDate(buf, idx, issuedDate);
		idx = addString(buf, idx, "NOTICE", notice);
		idx = addString(buf, idx, "SN", serial);
		// START is added as the bare word followed by the date, unlike the KEY=value form used
		// above.
		if (startDate != null) {
			idx = addString(buf, idx, null, "START");
			idx = addDate(buf, idx, startDate);
		}

		return idx;
	}

	/**
	 * For debugging.
	 */
	private void printByteArray(byte buf[]) {
		// Prints only the low two hex digits of each byte: -1 prints ff after "ffffffff" is
		// trimmed, and 10 prints a with no padding.
		System.out.print("bytes in hex: ");
		for (int i = 0; i < buf.length; i++) {
			String s = Integer.toHexString(buf[i]);
			if (s.length() > 2)
				s = s.substring(s.length() - 2);
			System.out.print(s + " ");
		}
		System.out.println("");
	}

	/**
	 * Builds the TYPE bits from presence flags and nonzero values; FLOAT_OK and TS_OK set bits
	 * here even though no value of theirs is added to the buffer.
	 */
	private int getTypeMask() {
		int result = 0;
		if (capacity) {
			result |= 0x01;
		}
		if (hostBasedPresent) {
			result |= 0x04;
		}
		if (userBasedPresent) {
			result |= 0x08;
		}
		if (minimum != 0) {
			result |= 0x10;
		}
		if (platforms != null) {
			result |= 0x20;
		}
		if (borrowPresent) {
			result |= 0x100;
		}
		if (floatOKPresent) {
			result |= 0x40;
		}
		if (terminalServerOK) {
			result |= 0x80;
		}
		return result;
	}

	/**
	 * Only an exact, case-sensitive SUITE or SUITE_RESERVED sets an options bit; any other OPTIONS
	 * text adds nothing.
	 */
	private int getOptionsMask() {
		int result = 0;
		if (options != null) {
			if (options.equals("SUITE")) {
				result |= 0x01;
			} else if (options.equals("SUITE_RESERVED")) {
				result |= 0x10;
			}
		}
		if (supersedePresent) {
			result |= 0x02;
		}
		return result;
	}

	/**
	 * Callers treat a null result as an unparsable host id and throw with their own minor code.
	 */
	private static HostId doHostid(String s, VendorInfo vInfo) {
		return HostId.parseHostId(s, vInfo);
	}

	/* ------------------------------------------- external methods ---------------------------- */

	/**
	 * Gets the name of the feature or package in this element.
	 * 
	 * @return name of the feature or package e.g. "test_feat"
	 */
	public String getName() {
		// The raw name field, not this converted value, is what the crypt buffer and
		// applySupersede compare.
		return convertEncoding(name);
	}

	public void setName(String s) {
		name = s;
	}

	/**
	 * Gets whether this is a FEATURE line.
	 * 
	 * @return true for a FEATURE line, else false.
	 */
	public boolean isAFeature() {
		return isFeature;
	}

	/**
	 * Every line that is not a FEATURE line counts as an increment here, whatever its type.
	 */
	public boolean isAnIncrement() {
		return !isAFeature();
	}
	
	/**
	 * Gets name of the vendor of the daemon responsible for this feature.
	 * 
	 * @return vendor name string e.g. "testco"
	 */
	public String getVendorName() {
		return convertEncoding(vendor);
	}

	public String getFromVersion() {
		// Returns an empty string rather than null when no FromVersion was parsed.
		return (fromVersion == null) ? "" : convertEncoding(fromVersion.toString());
	}

	public FlexlmVersion getFromVersionObject() {
		return (fromVersion);
	}

	/**
	 * Gets the version of the feature or package
	 * 
	 * @return the version string of this feature e.g. "3.0"
	 */
	public String getVersion() {
		return (version == null) ? "" : convertEncoding(version.toString());
	}

	public FlexlmVersion getVersionObject() {
		return version;
	}

	/**
	 * Gets expiration date of this feature or package.
	 * 
	 * @return expiration date
	 */
	public String getExpirationDate() {
		// Unlike the other date getters, this one has no null check, so an Expiration token must
		// have been parsed.
		return convertEncoding(expirationDate.toString());
	}

	public FlexlmDate getExpirationDateObject() {
		return expirationDate;
	}

	/**
	 * gets count; the maximum number of licenses for this feature or package are available at the same time. If 0, "uncounted" will be returned by
	 * getCount().
	 * 
	 * @return the count for this feature, or package. The special value 0 means "uncounted"
	 */
	public int getIntCount() {
		return count;
	}

	/**
	 * gets count; the maximum number of licenses for this feature or package are available at the same time. If 0, "uncounted" will be returned.
	 * 
	 * @return the count for this feature, or package. The special value 0 means "uncounted"
	 */
	public String getCount() {
		// Reverses the parse mapping: 0 gives "uncounted" and 7 gives "7".
		if (count == 0) {
			return "uncounted";
		} else {
			return Integer.toString(count);
		}
	}

	/**
	 * gets the code (aka auth) for this feature; the authorization code.
	 * 
	 * @return the authorization code for this feature
	 */
	public String getCode() {
		return convertEncoding(code);
	}

	/**
	 * gets this element's SIGN signature This is an internal value used to guarantee that the license file has not been tampered with.
	 * 
	 * @return SIGN signature as a hexstring
	 */
	public String getSignature() {
		return convertEncoding(signature1);
	}

	/**
	 * gets this element's SIGN2 signature This is an internal value used to guarantee that the license file has not been tampered with.
	 * 
	 * @return SIGN2 signature as a hexstring
	 */
	public String getSignature2() {
		return convertEncoding(signature2);
	}

	/**
	 * gets the identifier built from either the Code, SIGN or SIGN2. Implemented as the first 20 characters of the first of these that is present.
	 */
	public String getFeatureIdentifier() {
		// Precedence is code, then SIGN, then SIGN2, and at least one must be set. A 30-character
		// code yields its first 20 characters; with no code, a 12-character SIGN yields all 12.
		String s = null;

		if (code != null)
			s = code;
		else if (signature1 != null)
			s = signature1;
		else if (signature2 != null)
			s = signature2;
		return convertEncoding((s.substring(0, (s.length() < 20) ? s.length() : 20)));
	}

	/**
	 * gets HostId for this feature or package (eg "1234567", "XYZWPDQ12").
	 * 
	 * @return HostId object for this feature or package
	 * @see #getHostIdString()
	 */
	public HostId getHostId() {
		return hostid;
	}

	/**
	 * gets String version of the HostId for this feature or package (eg "1234567", "XYZWPDQ12").
	 * 
	 * @return HostId String for this feature or package.
	 * @see #getHostId()
	 */
	public String getHostIdString() {
		// An absent host id stays null rather than becoming an empty string.
		return (hostid == null) ? null : convertEncoding(hostid.toString());
	}

	/**
	 * gets the VENDOR_STRING value.
	 * 
	 * @return The vendor string
	 */
	public String getVendorString() {
		return convertEncoding(vendorString);
	}

	/**
	 * get NOTICE keyword value
	 */
	public String getNotice() {
		return convertEncoding(notice);
	}

	/**
	 * get ISSUER keyword value
	 */
	public String getIssuer() {
		return convertEncoding(issuer);
	}

	/**
	 * get serial number keyword value
	 */
	public String getSerialNumber() {
		return convertEncoding(serial);
	}

	/**
	 * get start date of license as a string
	 */
	public String getStartDate() {
		return (startDate == null) ? null : convertEncoding(startDate.toString());
	}

	/**
	 * get start date as a FlexlmDate object
	 */
	public FlexlmDate getStartDateObject() {
		return startDate;
	}

	/**
	 * Not supported; always returns null.
	 */
	public String getEncodedStartDate() {
		return null;
	}

	/**
	 * get issued date as a string
	 */
	public String getIssuedDate() {
		return (issuedDate == null) ? null : convertEncoding(issuedDate.toString());
	}

	/**
	 * get issued date as a FlexlmDate object
	 */
	public FlexlmDate getIssuedDateObject() {
		return issuedDate;
	}

	/**
	 * get DUP_GROUP keywords value
	 */
	public String getDupGroup() {
		return (dupGroup == null) ? null : convertEncoding(dupGroup.toString());
	}

	/**
	 * Gets the duplication mask for this line.
	 * 
	 * @return the duplication mask, or 134217728 if not specified on this line.
	 */
	public int getDupMask() {
		return (dupGroup == null) ? 134217728 : dupGroup.getDupMask();

	}

	/**
	 * get SUITE_DUP_GROUP keywords value
	 */
	public String getSuiteDupGroup() {
		return (suiteDupGroup == null) ? null : convertEncoding(suiteDupGroup.toString());
	}

	/**
	 * Gets the suite duplication mask for this line.
	 * 
	 * @return the duplication mask, or 134217728 if not specified on this line.
	 */
	public int getSuiteDupMask() {
		return (suiteDupGroup == null) ? 134217728 : suiteDupGroup.getDupMask();
	}

	public boolean supersedePresent() {
		return supersedePresent;
	}

	/**
	 * Return the list of names in the SUPERSEDE field, or null if there is none. The individual names in the list are the entitlements that get superseded.
	 */
	public String[] getSupersedeList() {
		return namesSuperseded;
	}

	/**
	 * For example, names {"a", "b"} give the quoted text "a b"; the result is null when there is
	 * no list, including for a bare SUPERSEDE.
	 */
	public String getSupersedeListString() {
		String[] str = getSupersedeList();
		if (str == null) {
			return null;
		}
		final String Q = "\"";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length; i++) {
			sb.append(str[i] + " ");
		}
		String s = new String(sb).trim();
		s = Q + s + Q;
		return convertEncoding(s);
	}

	public String[] getPlatformsArray() {
		return platforms;
	}

	/**
	 * get PLATFORMS keywords value
	 */
	public String getPlatforms() {
		// For example, {"x", "y"} gives "x y"; the result is null when PLATFORMS was absent or
		// empty.
		String retVal = null;
		if (platforms != null) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < platforms.length; i++) {
				sb.append(platforms[i] + " ");
			}
			retVal = new String(sb).trim();
		}
		return convertEncoding(retVal);
	}

	/**
	 * Gets a flag indicating whether this feature is enabled for use on a windows terminal server
	 * 
	 * @return boolean flag: true if this feature is enabled for use on a windows terminal server, false if not.
	 */
	public boolean getTerminalServerOK() {
		return terminalServerOK;
	}

	/**
	 * gets a boolean value as to whether the BORROW keyword is present.
	 * 
	 * @return true if present, else false.
	 */
	public boolean getBorrowPresent() {
		return borrowPresent;
	}

	/**
	 * Gets the BORROW value.
	 * 
	 * @return BORROW keyword's value, or 0 if BORROW not present.
	 */
	public int getBorrowCount() {
		// A bare BORROW keyword yields 168 here, as set during parsing.
		return borrow;
	}

	/**
	 * gets a boolean value as to whether the CAPACITY keyword is present.
	 * 
	 * @return true if present, else false.
	 */
	public boolean getCapacityPresent() {
		return capacity;
	}

	public int getMinimum() {
		return minimum;
	}

	public int getOverdraft() {
		return overdraft;
	}

	public String getAssetInfo() {
		return convertEncoding(assetInfo);
	}

	public String getDistInfo() {
		return convertEncoding(distInfo);
	}

	public String getUserInfo() {
		return convertEncoding(userInfo);
	}

	public String getVendorInfo() {
		return convertEncoding(vendorInfo);
	}

	/*
	 * return an array of the whitespace-separated tokens, or null if there are none.
	 */
	public static String[] toStringArray(String s) {
		if (s == null)
			return null;
		StringTokenizer st = new StringTokenizer(s);
		int i = st.countTokens();
		if (i < 1)
			return null;
		String sarray[] = new String[i];
		for (int j = 0; j < i; j++) {
			sarray[j] = st.nextToken();
		}
		return sarray;
	}

	/* ---------------------- support methods for buildCryptBuffer(): ----------------------*/

	protected int addInt(byte buf[], int idx, int n) {
		// XORs bytes into buf, which amounts to writing them because buildCryptBuffer supplies a
		// zeroed array. Higher bytes are added only past each threshold: 300 adds 0x2C and 0x01
		// and returns idx + 2, 5 adds one byte, and -1 adds only 0xFF since it is not below
		// -0x100.
		buf[idx++] ^= n & 0xff;
		if (n > 0xff || n < -0x100) {
			buf[idx++] ^= (n >> 8) & 0xff;
		}
		if (n > 0x7d00 || n < -0x7d00) {
			buf[idx++] ^= (n >> 16) & 0xff;
		}
		if (n > 0xf42400 || n < -0xf42400) {
			buf[idx++] ^= (n >> 24) & 0xff;
		}
		return idx;
	}

	/**
	 * A null host id adds nothing. Otherwise the crypt code, if nonzero, goes first, then the
	 * value in a form chosen by its runtime type. A HostId array recurses, so nested ids are added
	 * depth-first in array order.
	 */
	protected int addHostId(byte buf[], int idx, HostId hid) {
		if (hid == null)
			return idx;
		int crypCode = hid.getCryptCode();
		if (crypCode != 0) {
			int type = hid.getType();
			/* hostid types of 1000 and above are xored into the crypt code. */
			idx = addInt(buf, idx, type >= 1000 ? crypCode ^ type : crypCode);
		}
		Object o = hid.getValue();
		if (o != null) {
			if (o instanceof String) {
				idx = addString(buf, idx, null, (String) (o));
			} else if (o instanceof Integer) {
				idx = addInt(buf, idx, ((Integer) (o)).intValue());
			} else if (o instanceof byte[]) {
				idx = addBytes(buf, idx, (byte[]) (o));
			} else if (o instanceof int[]) {
				int[] a = (int[]) (o);
				for (int i = 0; i < a.length; i++) {
					idx = addInt(buf, idx, a[i]);
				}
			} else if (o instanceof HostId[]) {
				HostId[] a = (HostId[]) (o);
				for (int i = 0; i < a.length; i++) {
					idx = addHostId(buf, idx, a[i]);
				}
			} else {
				// Any other value type stops the buffer build with an unchecked exception that
				// names the host id.
				throw new RuntimeException("unknown type returned from HostId.getValue() (HostId =" + hid.toString() + ")");
			}
		}
		return idx;
	}

	/**
	 * strings are stripped of whitespace and uppercased before they are added to the buffer
	 */
	public int addString(byte buf[], int idx, String key, String mixedCaseString) {
		// For example, key "SN" and value "ab 12" become "SN=ab12" once all whitespace is removed,
		// then "SN=AB12" after toFlexUpper. A null value adds nothing, so an absent ISSUER, NOTICE
		// or SN leaves no bytes.
		if (mixedCaseString == null)
			return idx;
		String mc2;
		if (key != null) {
			mc2 = key + "=" + mixedCaseString;
		} else {
			mc2 = mixedCaseString;
		}
		String mixedCaseString3 = normalizeWhitespace(mc2, false);
		byte[] b;
		try {
			// ISO-8859-1 gives exactly one byte per char, which the byte-wise uppercasing below
			// relies on.
			b = mixedCaseString3.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UnsupportedEncodingException on ISO-8859-1");
		}
		b = toFlexUpper(b);
		return addBytes(buf, idx, b);
	}

	/**
	 * Uppercases byte by byte into a new array. Bytes below 0x80 go through Character.toUpperCase,
	 * and bytes with the high bit set are remapped by the table below or kept unchanged when not
	 * listed. Null or empty input returns null.
	 */
	private static byte[] toFlexUpper(byte[] bb) {
		byte[] b = null;
		if (bb != null && bb.length > 0) {
			b = new byte[bb.length];
			for (int i = 0; i < b.length; i++) {
				if ((bb[i] & 0x80) == 0) {
					b[i] = (byte) Character.toUpperCase((char) bb[i]);
				} else {
					byte t = bb[i];
					switch (t) {
					case -32:
						t = -64;
						break;
					case -31:
						t = -63;
						break;
					case -30:
						t = -62;
						break;
					case -29:
						t = -61;
						break;
					case -28:
						t = -60;
						break;
					case -27:
						t = -59;
						break;
					case -26:
						t = -58;
						break;
					case -25:
						t = -57;
						break;
					case -24:
						t = -56;
						break;
					case -23:
						t = -55;
						break;
					case -22:
						t = -54;
						break;
					case -21:
						t = -53;
						break;
					case -20:
						t = -52;
						break;
					case -19:
						t = -51;
						break;
					case -18:
						t = -50;
						break;
					case -17:
						t = -49;
						break;
					case -16:
						t = -48;
						break;
					case -15:
						t = -47;
						break;
					case -14:
						t = -46;
						break;
					case -13:
						t = -45;
						break;
					case -12:
						t = -44;
						break;
					case -11:
						t = -43;
						break;
					case -10:
						t = -42;
						break;
					case -8:
						t = -40;
						break;
					case -7:
						t = -39;
						break;
					case -6:
						t = -38;
						break;
					case -5:
						t = -37;
						break;
					case -4:
						t = -36;
						break;
					case -3:
						t = -35;
						break;
					case -2:
						t = -34;
						break;
					case -33:
						t = -33;
						break;
					case -1:
						t = -97;
						break;
					case -102:
						t = -118;
						break;
					case -100:
						t = -116;
						break;
					case -98:
						t = -114;
						break;
					case -125:
						t = -125;
						break;
					default:
						break;
					}
					b[i] = t;
				}
			}
			return b;
		}
		return b;
	}

	/**
	 * Copies b in at idx and returns the index just past it; unlike addInt, this overwrites
	 * instead of XORing.
	 */
	public int addBytes(byte buf[], int idx, byte[] b) {

		for (int i = 0; i < b.length; i++) {
			buf[idx++] = b[i];
		}
		return idx;
	}

	/**
	 * Adds the day, then the year, then the month's bytes in the platform default charset. A year
	 * above 1900 is reduced by 1900, so 1999 goes in as the int 99, while 1900 or less is added
	 * unchanged. A null date adds nothing.
	 */
	public int addDate(byte buf[], int idx, FlexlmDate d) {
		if (d == null)
			return idx;
		idx = addInt(buf, idx, d.getDay());
		int y = d.getYear();
		if (y > 1900) {
			y = y - 1900;
		}
		idx = addInt(buf, idx, y);
		idx = addBytes(buf, idx, d.getMonth().getBytes());
		return idx;
	}

	/**
	 * This adds a keyword-tag value (such as "TYPE=32") to the buffer.
	 */
	public int addKeywordInt(byte buf[], int idx, String keyword, int n) {
		// Uses the platform default charset. OVERDRAFT with 5 adds the bytes of "OVERDRAFT=5", and
		// a negative value keeps its minus sign.
		return addBytes(buf, idx, ((new String(keyword + "=" + n)).getBytes()));
	}

	/**
	 * Normalizes the white space in the string and returns the result.
	 * 
	 * @param str string to process.
	 * @param whiteSpaceAsWhiteSpace if true, each run of white space characters is replaced by a single space. If false, all white space characters are
	 * removed.
	 */
	public static String normalizeWhitespace(String str, boolean whiteSpaceAsWhiteSpace) {
		// For example, "a \t b" gives "a b" when the flag is true and "ab" when it is false; null
		// and empty strings come back unchanged.
		if (str == null || str.length() < 1)
			return str;
		char[] ch1 = str.toCharArray();
		char[] ch2 = new char[ch1.length];
		int i = 0;
		int j = 0;
		boolean previousWasWhite = false;
		while (i < ch1.length) {
			if (Character.isWhitespace(ch1[i])) {
				if (whiteSpaceAsWhiteSpace) {
					if (!previousWasWhite) {
						ch2[j++] = ' ';
						previousWasWhite = true;
					}
				}
			} else {
				ch2[j++] = ch1[i];
				previousWasWhite = false;
			}
			i++;
		}
		return new String(ch2).substring(0, j);
	}

	/**
	 * Reads hex digit pairs, skipping spaces and double quotes, so the quoted text "0A 1B" yields
	 * {0x0A, 0x1B}. The output is sized for the worst case, length / 2 + 1, and trimmed afterwards
	 * to the bytes actually decoded.
	 */
	protected static byte[] hexToBinBytes(String ll) {
		final int LEN = 2;
		byte[] in = new byte[LEN]; /* read line into this buffer */
		byte[] out = new byte[ll.length() / LEN + 1]; /* hexout's address space */
		int bi = 0; /* in index */
		int hi = 0; /* out index */
		for (int i2 = 0; i2 < ll.length(); i2++) {
			char c = ll.charAt(i2);
			/* skip spaces and quotes */
			if (c == ' ' || c == '\"')
				continue;
			in[bi++] = (byte) c;
			if (bi == 2) {
				bi = 0;
				String z = new String(in);
				// A pair above 7F wraps when cast: "FF" parses to 255 and is stored as -1. A
				// non-hex character makes parseInt throw NumberFormatException.
				int r = Integer.parseInt(z, 16);
				out[hi++] = (byte) r;
			}
		}

		if (hi < out.length) {
			byte[] out2 = new byte[hi];
			System.arraycopy(out, 0, out2, 0, hi);
			out = out2;
		}
		return out;
	}

	/**
	 * This method applies SUPERSEDE to the feature lines. Each superseding feature is applied in the order they are in the list.
	 * 
	 * @param supersedee the feature lines to superseded and (optionally) remove.
	 * @param removeSuperseded if true, the <code>supersedee</code> list will be modified, removing features that are superseded by other features in the list.
	 * Otherwise, the superseded features will have pointers to their superseding feature, which a facility is provided for retrieving.
	 * @see #getSupersededBy()
	 * @see #getUpgradedBy()
	 * @see #getExpandedFrom()
	 */
	public static void applySupersede(LinkedList supersedee, boolean removeSuperseded) {
		if (supersedee == null || supersedee.size() < 1)
			return;

		ListIterator li1;
		ListIterator li2;

		// Targets are searched in a clone, and removals are collected in tempOrdered and applied
		// only after the scan, so nothing is removed from supersedee while it is being iterated.
		LinkedList temp = (LinkedList) supersedee.clone();

		li1 = supersedee.listIterator();
		LicenseElement fl1;
		LicenseElement fl2;
		LinkedList tempOrdered = new LinkedList();
		while (li1.hasNext()) {
			fl1 = ((LicenseElement) (li1.next()));
			// An element already marked cannot supersede others, so list order decides chains: if
			// A supersedes B, B's own SUPERSEDE is skipped when B comes later in the list.
			if (fl1.supersededBy != null || !fl1.supersedePresent)
				continue;
			String sa[];
			// A bare SUPERSEDE targets the elements that share this element's name.
			if (fl1.namesSuperseded == null) {
				sa = new String[1];
				sa[0] = fl1.name;
			} else {
				sa = fl1.namesSuperseded;
			}
			for (int i = 0; i < sa.length; i++) {
				li2 = temp.listIterator();
				while (li2.hasNext()) {
					fl2 = ((LicenseElement) (li2.next()));
					if (sa[i].equals(fl2.name) && fl2.supersededBy == null) {
						// only apply the supersede if the date is greater.
						if (startsAfter(fl1, fl2)) {
							// The link is set even when removeSuperseded is true, so removed
							// elements still point to the element that superseded them.
							fl2.supersededBy = fl1;
							if (removeSuperseded) {
								tempOrdered.add(fl2);
							}
						}
					}
				}
			}
		}
		if (tempOrdered.size() > 0) { /* remove the superseded from the original list */
			ListIterator li3 = tempOrdered.listIterator();
			while (li3.hasNext()) {
				LicenseElement fle = ((LicenseElement) (li3.next()));
				// Removes the first element that equals fle according to equals.
				supersedee.remove(fle);
			}
		}
		return;
	}

	/**
	 * Supersede precedence test. Returns true if <code>lic</code> starts after <code>supersedee</code>, using each element's ISSUED date when present and its
	 * START date otherwise.
	 */
	static boolean startsAfter(LicenseElement lic, LicenseElement supersedee) {
		// Each side uses its ISSUED date, falling back to START. A supersedee with neither date
		// loses to anything, and a superseder with neither date loses whenever the supersedee has
		// one.
		boolean b = false;
		FlexlmDate date1 = (lic.issuedDate != null) ? lic.issuedDate : lic.startDate;
		FlexlmDate date2 = (supersedee.issuedDate != null) ? supersedee.issuedDate : supersedee.startDate;
		if (date2 == null) {
			return true; // supersede over EVERYTHING.
		}
		if (date1 == null) {
			return false; // everything supersedes it.
		}
		b = date1.after(date2);
		return b;
	}

	void setSupersededBy(LicenseElement sb) {
		this.supersededBy = sb;
	}

	void setUpgradedBy(UpgradeLine sb) {
		this.upgradedBy = sb;
	}

	void setExpandedFrom(PackageLine ef) {
		this.expandedFrom = ef;
	}

	public LicenseElement getSupersededBy() {
		return supersededBy;
	}

	public UpgradeLine getUpgradedBy() {
		return upgradedBy;
	}

	public PackageLine getExpandedFrom() {
		return expandedFrom;
	}

	/**
	 * Turns each char into its Latin-1 byte and decodes those bytes as UTF-8. Text that was read
	 * one byte per char from UTF-8 comes out as real characters, so the chars 0xC3 0xA9 become é,
	 * and plain ASCII comes back unchanged.
	 */
	protected String convertEncoding(String string) {
		if (string == null) {
			return null;
		}
		try {
			return new String(string.getBytes(CHARACTER_ENCODING), EXTERNAL_CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("convertEncoding: UnsupportedEncodingException.");
		}
	}
}
