package com.sellevia.flexlm.licsource;

import com.sellevia.flexlm.ConnectionData;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.lictext.LicenseGroup;

import java.io.StringReader;

/**
 * LicenseString is the license source of license text given inline as
 * <code>{{{</code> license data <code>}}}</code>. It works as LicenseFile does; having no file,
 * it has no date setback detection.
 */
public class LicenseString extends LicenseFile {

	/**
	 * @throws FlexlmException LM_BADLICSTRING if the text is not wrapped in {{{ }}}, or as
	 *         LicenseFile when no license data validates
	 */
	public LicenseString(String licenseString, VendorInfo vi, ConnectionData connData) throws FlexlmException {
		super(licenseString, readString(licenseString, vi), new String[0], vi, connData);
	}

	private static LicenseGroup readString(String licenseString, VendorInfo vi) throws FlexlmException {
		if (!licenseString.startsWith(LICENSE_STRING_PREFIX) || !licenseString.endsWith(LICENSE_STRING_SUFFIX)
				|| licenseString.length() < LICENSE_STRING_PREFIX.length() + LICENSE_STRING_SUFFIX.length())
			throw new FlexlmException(LM_BADLICSTRING, 5004, licenseString);
		return new LicenseGroup(new StringReader(licenseString.substring(LICENSE_STRING_PREFIX.length(),
				licenseString.length() - LICENSE_STRING_SUFFIX.length())), vi);
	}
}
