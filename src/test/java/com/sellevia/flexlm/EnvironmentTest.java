/*
 * Checks LicenseSource.checkFeatureEnvironmentals against feature lines parsed from text, one case
 * per check, each with the major error code it must throw or 0 when it must pass.
 */
package com.sellevia.flexlm;

import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.LicenseCertificate;
import org.junit.jupiter.api.Test;

import java.io.StringReader;

import static com.sellevia.flexlm.TestVendor.SIGN;
import static org.junit.jupiter.api.Assertions.*;

/** The environment checks of a feature, on parsed lines. */
class EnvironmentTest implements FlexlmConstants {

	@Test
	void eachCheckRefusesWithItsCode() throws Exception {
		VendorInfo vi = TestVendor.behindKeyCheck();
		// A host id of the running user's own name, so that case passes the host check.
		String me = "USER=" + System.getProperty("user.name");
		Object[][] cases = {
			{ "1-jan-2999 1 HOSTID=ANY START=1-jan-2998", LM_TOOEARLY },
			{ "1-jan-2000 1 HOSTID=ANY", LM_LONGGONE },
			{ "permanent 1 HOSTID=USER=nosuch-user", LM_NOTTHISHOST },
			{ "permanent 1 PLATFORMS=\"x64_lsb i86_n\"", LM_PLATNOTLIC },
			{ "permanent 1 PLATFORMS=\"x64_lsb JAVA\" START=1-jan-2000 HOSTID=" + me, 0 },
			{ "1-jan-2999 uncounted", 0 },
		};
		for (Object[] c : cases) {
			String line = "FEATURE f1 sellev 1.0 " + c[0] + SIGN;
			FeatureLine fl = (FeatureLine) new LicenseCertificate(new StringReader(line), null, vi).getFeatures().getFirst();
			// A zero expects no exception; otherwise the thrown major code must match, with the
			// line as the failure message.
			if ((Integer) c[1] == 0)
				LicenseSource.checkFeatureEnvironmentals(fl, vi, null);
			else
				assertEquals(c[1], assertThrows(FlexlmException.class,
						() -> LicenseSource.checkFeatureEnvironmentals(fl, vi, null)).getMajor(), line);
		}
	}
}
