package com.sellevia.flexlm.example;

import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.License;
import com.sellevia.flexlm.LicenseSource;
import com.sellevia.flexlm.VendorInfo;

import java.security.PublicKey;
import java.util.Arrays;

/**
 * A caller's flow: its VendorInfo, a License over a source string, the feature list, a checkout
 * and a checkin. Arguments: [source string [feature [version]]].
 */
public class LicenseExample {

	/**
	 * The vendor's own VendorInfo: its name, keys and public keys go here. These keys are
	 * placeholders, so the constructor refuses them.
	 */
	static class ExampleVendor extends VendorInfo {
		ExampleVendor() throws FlexlmException {
			super();
		}

		public String getVendorName() { return "sellevia"; }
		public int[] getEncryptionSeeds() { return new int[] { 0x12345678, 0x0fedcba9 }; }
		public int[] getVendorKeys() { return new int[] { 0, 0, 0, 0 }; }
		public int[] getCroKeys() { return new int[] { 0, 0 }; }
		public int getDefaultStrength() { return LM_STRENGTH_113BIT; }
		public PublicKey getPublicKey(int strength) { return null; }
	}

	public static void main(String[] args) {
		String sources = args.length > 0 ? args[0] : "27000@localhost&licenses";
		String feature = args.length > 1 ? args[1] : "f1";
		String version = args.length > 2 ? args[2] : "1.0";
		try {
			VendorInfo vi = new ExampleVendor();
			String[] parts = sources.split(LicenseSource.LICENSE_SOURCE_SEPARATOR);
			for (int i = 0; i < parts.length; i++) {
				LicenseSource source = LicenseSource.createLicenseSource(parts[i], vi, null);
				System.out.println(source.getName() + ": " + Arrays.toString(source.getFeatureList()));
			}
			License license = new License(new FeatureSpecifier(feature, version), sources, vi, null);
			license.checkout(1);
			System.out.println("checked out: " + license.getFeature());
			license.checkin();
		} catch (FlexlmException fe) {
			System.out.println(fe.getMessage());
		}
	}
}
