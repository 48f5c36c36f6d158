package com.sellevia.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * ECDSA public key in raw form, built from a hex string and a seed string.
 */
public class FlexlmPublicKey implements PublicKey
{   
    /**
     * This array is modified in place by applyKey, and getEncoded returns it directly.
     */
    protected byte[] rawKey;
    /**
     * Constructor for Key
     * @param seed The string based seed material
     * @param hexKey The hex string value of key
     */
    public FlexlmPublicKey(String seed, String hexKey)
    {
        // Parsing as a signed BigInteger means toByteArray may add a leading zero byte when the
        // top bit is set, or drop leading zero bytes.
        BigInteger anm = new BigInteger(hexKey, 16 );
        rawKey = anm.toByteArray();
        applyKey(rawKey, seed);
    }
    //
    // Used to build the final byte array from the seed data
    //
    protected void applyKey(byte[] rawKey, String stringKey)
    {
        int i;
        // This uses the platform default charset, so the bytes can differ between platforms for
        // non-ASCII seeds. An empty seed throws ArrayIndexOutOfBoundsException.
        byte[] seed = stringKey.getBytes();
        int key_idx = 0;
        // Take rawkey[i] apply seed[j], with j reusing seed if needed
        for ( i = 0; i < rawKey.length; i++ )
        {
            // Even positions subtract the seed byte, odd multiples of 3 XOR it, and all other
            // positions add it. For example, i=3 XORs while i=5 adds.
            if ( i % 2 == 0 )
            {
                rawKey[i] -= seed[key_idx];
            }
            else if ( i % 3 == 0 )
            {
                rawKey[i] ^= seed[key_idx];
            }
            else
            {
                rawKey[i] += seed[key_idx];
            }
            // The seed index wraps around, so a short seed is repeated across the whole key.
            if ( ++key_idx >= seed.length )
            {
                key_idx = 0;
            }
        } 
    }
    ////////////////////////////////////////////////////////
	//
    // NOTE: Methods Below are required to implement PublicKey
    //
    ///////////////////////////////////////////////////////
    /**
     * The algorithm
     * @return the String ECDSA
     */
    public String getAlgorithm()
    {
        return "ECDSA";
    }
    /**
     * The Key itself
     * @return The byte[] for key
     */
    public byte[] getEncoded()
    {
        // This returns the internal array itself, not a copy, so callers can change the key.
        return rawKey;
    }
    /**
     * The "RAW" string
     * @return The string RAW
     */
    public String getFormat()
    {
        return "RAW";
    }
}
