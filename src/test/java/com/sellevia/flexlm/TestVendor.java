package com.sellevia.flexlm;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.objenesis.ObjenesisStd;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;

/**
 * The tests' VendorInfo. Its keys are made up, so its constructor refuses them;
 * {@link #behindKeyCheck()} makes an instance without running it, with the built-in host ids.
 */
public class TestVendor extends VendorInfo {
	public static final String NAME = "sellev";
	public static final int[] SEEDS = { 0x13572468, 0x0badcafe };
	/** A well-formed signature that does not verify: its lines are refused with -8. */
	public static final String SIGN = " SIGN=\"3006 0201 0102 0101\"";
	private static PublicKey publicKey;

	public TestVendor() throws FlexlmException {
	}

	public static TestVendor behindKeyCheck() throws Exception {
		TestVendor vi = new ObjenesisStd().newInstance(TestVendor.class);
		Field hostIds = VendorInfo.class.getDeclaredField("hostIdList");
		hostIds.setAccessible(true);
		hostIds.set(vi, HostId.initializeHostIdList());
		return vi;
	}

	public String getVendorName() { return NAME; }
	public int[] getEncryptionSeeds() { return SEEDS; }
	public int[] getVendorKeys() { return new int[] { 1, 2, 3, 4 }; }
	public int[] getCroKeys() { return new int[] { 0, 0 }; }
	public int getDefaultStrength() { return LM_STRENGTH_113BIT; }

	/** A public key of the tests' own on sect113r1; nothing is signed with its private key. */
	public synchronized PublicKey getPublicKey(int strength) {
		if (publicKey == null) {
			try {
				KeyPairGenerator kpg = KeyPairGenerator.getInstance("ECDSA", new BouncyCastleProvider());
				kpg.initialize(new ECGenParameterSpec("sect113r1"));
				publicKey = kpg.generateKeyPair().getPublic();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return publicKey;
	}
}
