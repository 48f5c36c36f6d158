package com.sellevia.flexlm;

import com.sellevia.flexlm.lictext.FlexlmDate;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.security.PublicKey;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/** Vendor-specific configuration for FLEXnet Licensing.
  * Subclasses supply the vendor name and the vendor keys.
  */
public abstract class VendorInfo implements FlexlmConstants, FlexlmInternalConstants
{
	private Vector hostIdList;
	private boolean croEnabled;
	private boolean useNativeHostIds;
	int[] compositeHostIdTypes;

	/* Meaningful constants for this class */
	private static final int PLAT_java = 0x800;
	private static final int JUNK = 0xa3ef0000;
	private static final int NO_EXPIRE = 0x0014;
	private static final int SIGSIZE = 4;

	/** Creates an instance of {@link com.sellevia.flexlm.VendorInfo},
	  * validates the vendor keys and initializes the list of host ids.
	  * @throws FlexlmException if the vendor keys are invalid, have expired
	  * or are not enabled for Java
	  */
	public VendorInfo() throws FlexlmException
	{
		// validate runs before host ids are set up, so a key failure throws before any host id
		// list is built. Subclass getters are called here, before any subclass fields are
		// initialized, so they must return constants.
		validate();
		initializeHostIds();
	}

	/** Gets the name of the vendor associated with this class. This name must match the name
	  * provided in the license file.
	  * @return name of the vendor associated with this class
	  */
	public abstract String getVendorName();

	/** Gets the encryption seeds.
	  * @return the encryption seeds
	  */
	public abstract int[] getEncryptionSeeds();

	/** Gets vendor specific keys. 
	  * @return the vendor specific keys
	  */
	public abstract int[] getVendorKeys();

	/** Gets CRO keys.
	  * @return the CRO keys
	  */
	public abstract int[] getCroKeys();

	/** Gets the default strength in bits.
	  * @return the default strength in bits
	  */
	public abstract int getDefaultStrength();

	/** Gets the public key associated with this class.
	  * @param strength the strength of the key
	  * @return the public key associated with this class
	  */
	public abstract PublicKey getPublicKey(int strength);

	private void initializeHostIds() throws FlexlmException
	{
		hostIdList = HostId.initializeHostIdList();
	}

	/** Add a vendor defined hostid.
	  * @param newHostId a vendor defined hostid
	  */
	public void registerVendorHostId(HostId newHostId) throws FlexlmException
	{
		HostId.registerVendorHostId(newHostId, hostIdList);
	}

	/** For this vendor product tells whether to use the native methods of the platform. 
	  * @param on true to use the native methods of a platform or false if native methods has to 
	  *	be disabled
	  * @param compositeTypes is the array of compositehostids.
	  */
	public void useNativeHostIds(boolean on, int[] compositeTypes)
		throws FlexlmException
	{
		// A repeat enable is a no-op, so libraries are loaded at most once per successful enable.
		if (on && useNativeHostIds)
			return;

		if (on == false)
		{
			useNativeHostIds = false;
			compositeHostIdTypes = null;
			return;
		}

		ResourceBundle resBundle = null;
		try {
			resBundle = ResourceBundle.getBundle(FLEXLM_PROP_BASENAME);
		} catch (MissingResourceException mre) {
			throw new RuntimeException("cannot open properties file com.sellevia.flexlm.FlexlmResources");
		}

		String libsToLoad = resBundle.getString(NATIVE_SHARED_FLEX_NAME);
		if (libsToLoad == null)
		{
			throw new RuntimeException("Resource NativeFlexLibs" +
					"not present in com.sellevia.flexlm.FlexlmResources");
		}
		StringTokenizer lib_st = new StringTokenizer(libsToLoad);

		boolean flexLibPresent = false;
		// Tokens are tried in order, and the first library that loads wins. Security and link
		// failures are swallowed so the next token can be tried.
		while (lib_st.hasMoreElements())
		{
			String nativelib = lib_st.nextToken();
			try
			{
				System.loadLibrary(nativelib);
				flexLibPresent = true;
				break; // take the first one that is available
			}
			catch (SecurityException se)
			{
			}
			catch (UnsatisfiedLinkError ule)
			{
			}
		}

		if (flexLibPresent == false)
		{
			// State is left unchanged on failure, so useNativeHostIds stays false.
			throw new FlexlmException(LM_NONATIVELIB, 7024);
		}
		useNativeHostIds = true;
		compositeHostIdTypes = compositeTypes;
	}

	/** Gets whether to use the native methods of the platform.
	  * @return <B>true</B> to use the native methods of the platform, <B>false</B> otherwise
	  */
	public boolean getUseNativeHostIds()
	{
		return useNativeHostIds;
	}

	public int[] getCompositeHostIdTypes()
	{
		return compositeHostIdTypes;
	}

	Vector getHostIdList()
	{
		return hostIdList;
	}

	private void validate() throws FlexlmException
	{
	String vendorName;
	int[] key;
	int checksum, lastbits;

		vendorName = getVendorName();
		// key[3] carries a 16-bit check value in its high half, tested against its low half. The
		// low 7 bits of key[1] hold a bit count, which is cleared before countBits so those bits
		// are not counted themselves.
		key = decodeVendorKeys(false);

		checksum = ((key[3] ^ JUNK) >> 16) & 0xffff;
		checksum -= key[3] & 0xffff;
		lastbits = key[1] & 0x7f;
		key[1] &= ~(0x7f);

		if (checksum != 0 || lastbits != countBits(key))
		{
			throw new FlexlmException(-44, 7004);
		}

		// The expiry date in the low 16 bits of key[3] is only checked when this bit of key[0] is
		// clear.
		if ((key[0] & 0x100000) == 0)
		{
		int exp_date;

			exp_date = key[3] & 0xffff;
			if ((new FlexlmDate(exp_date)).isPast())
			{
				throw new FlexlmException(-50, 7005);
			}
		}

		if ((key[2] & PLAT_java) == 0)
		{
			throw new FlexlmException(-48, 7006);
		}

		// The demo vendor always has CRO enabled
		int[] cro_key = getCroKeys();
		// This must come after the key checks, so the demo vendor still has to pass them.
		if (vendorName.equals("demo"))
		{
			croEnabled = true;
			return;
		}

		// CRO stays disabled, without error, when either CRO key is zero.
		if (cro_key[0] == 0 || cro_key[1] == 0)
		{
			return;
		}

		key = decodeVendorKeys(true);
		checksum = 0;
		int lmnum = key[1];

		// This starts at i = 1, so the lowest byte of lmnum is excluded; all four bytes of key[2]
		// are folded in. Only the low 7 bits of the result are compared.
		for (int i = 1; i < SIGSIZE; i++)
			checksum ^= (lmnum >> (i * 8));

		for (int i = 0; i < SIGSIZE; i++)
			checksum ^= (key[2] >> (i * 8));

		if ((checksum & 0x7f) != (key[1] & 0x7f))
		{
			throw new FlexlmException(-44, 7007);
		}

		croEnabled = true;

	}

	private int getVendorSignature()
	{
	byte[] sig = new byte[4];
	int sigkey = 0x7648b98e;
	int[] key;
	String vendorName;
	int sa = 3;

		key = decodeVendorKeys(false);
		vendorName = getVendorName();

		for (int ci = 0; ci < vendorName.length(); ci++)
		{
			sig[sa] ^= vendorName.charAt(ci);
			if (--sa < 0)
				sa = 3;
		}

		// sig bytes are signed, so a byte of 0x80 or above sign-extends and sets the higher bits
		// before the OR.
		sigkey ^= (sig[0]) | (sig[1] << 8) | (sig[2] << 16) | (sig[3] << 24);
		sigkey ^= key[1];
		sigkey ^= key[2];
		sigkey &= (~0);
		if (sigkey == 0)
			sigkey = 0x7648b98e;
		return sigkey;
	}

	private int[] decodeVendorKeys(boolean CRO)
	{
	/* Decodes the 4 vendor keys (or the 2 CRO keys) into 4 keys. */

	int[] outkey = new int[4];
	String vendorName;
	int lastkey = 0;
	int[] user_key;

		vendorName = getVendorName();
		if (CRO)
		{
			user_key = new int[4];
			int[] cro_key = getCroKeys();
			user_key[1] = cro_key[0];
			user_key[2] = cro_key[1];
		}
		else
			user_key = getVendorKeys();

		int seed = (CRO) ? 0x62586954 : 0x72346b53;
		for (int ci = 0; ci < vendorName.length(); ci++)
			seed = (int) (seed ^ (long)vendorName.charAt(ci) << (ci % 4) * 8);

		// Each output key chains on the previous one. Changing any input key therefore changes
		// every later output.
		for (int i = 0; i < 4; i++)
		{
			if (i > 0)
			{
				lastkey = outkey[i-1];
				// With CRO, user_key[0] and user_key[3] are zero, so only the two CRO keys feed
				// in.
				outkey[i] = lastkey ^ user_key[i-1] ^ scramble(user_key[i]);
			}
			else
			{
				if (CRO)
					outkey[i] = seed;
				else
					outkey[i] = seed ^ scramble(user_key[i]);
			}
		}

		return outkey;
	}

	// Counts the set bits in the low 32 bits of each of the 4 keys
	private int countBits(int[] ndata)
	{
	int nbits, index;
	int i, mask;
	long nd;

		nbits = 0;
		index = 0;

		// The mask loop runs 32 times (93 down to 31 in steps of 2), so exactly 32 low bits of
		// each of the 4 keys are counted.
		for (i = 3; i >= 0; i--)
		{
			// The int is widened to long with sign extension, but only the low 32 bits are
			// examined.
			nd = ndata[index++];
			for (mask = 93; mask >= 31; mask -= 2)
			{
				if ((nd & 1) != 0)
					nbits++;
				nd >>= 1;
			}
		}
		return nbits;
	}

	// Implements a 32-bit scrambler
	private int scramble(int iv)
	{
	int b0, b1, b2, b3;
	int top, third, second;

		b0 = iv & 0xff;
		b1 = (iv >> 8) & 0xff;
		b2 = (iv >> 16) & 0xff;
		b3 = (iv >> 24) & 0xff;

		top = swapNibbles(reverseBits(b2));
		third = top ^ swapNibbles(b3);
		second = top ^ reverseBits(b1);

		// Every part is masked to 8 bits before shifting, so the four bytes do not overlap.
		return (second ^ reverseBits(swapNibbles(b0))) | (second << 8) | (third << 16) | (top << 24);
	}

	private int swapNibbles(int iv)
	{
		return ((iv & 0xf0) >> 4) | ((iv & 0x0f) << 4);
	}

	private int reverseBits(int iv)
	{
		// reverse bit order within word - 8 bit case
		return ((iv & 0x80) != 0 ? 0x01 : 0)
			| ((iv & 0x40) != 0 ? 0x02 : 0)
			| ((iv & 0x20) != 0 ? 0x04 : 0)
			| ((iv & 0x10) != 0 ? 0x08 : 0)
			| ((iv & 0x08) != 0 ? 0x10 : 0)
			| ((iv & 0x04) != 0 ? 0x20 : 0)
			| ((iv & 0x02) != 0 ? 0x40 : 0)
			| ((iv & 0x01) != 0 ? 0x80 : 0);
	}

}
