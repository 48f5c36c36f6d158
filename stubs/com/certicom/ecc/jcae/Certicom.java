/*
 * Stand-in for the Certicom JCA provider, which no registry serves. It offers Signature "ECDSA"
 * and KeyFactory "ECDSA" and hands the elliptic-curve work on to BouncyCastle; it verifies for
 * real and never says yes on its own.
 */
package com.certicom.ecc.jcae;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyFactorySpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

public final class Certicom extends Provider
{
    static final Provider BC = new BouncyCastleProvider();

    public Certicom()
    {
        super("Certicom", "1.0", "ECDSA stand-in backed by BouncyCastle");
        put("Signature.ECDSA", ECDSASignature.class.getName());
        put("KeyFactory.ECDSA", ECDSAKeyFactory.class.getName());
    }

    /** Verifies ECDSA signatures through BouncyCastle's "ECDSA" signature. */
    public static final class ECDSASignature extends SignatureSpi
    {
        private final Signature bc;

        public ECDSASignature() throws Exception
        {
            bc = Signature.getInstance("ECDSA", BC);
        }

        protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException
        {
            bc.initVerify(publicKey);
        }

        protected void engineUpdate(byte b) throws SignatureException
        {
            bc.update(b);
        }

        protected void engineUpdate(byte[] b, int off, int len) throws SignatureException
        {
            bc.update(b, off, len);
        }

        protected boolean engineVerify(byte[] sigBytes) throws SignatureException
        {
            return bc.verify(sigBytes);
        }

        protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException
        {
            throw new InvalidKeyException("this provider only verifies");
        }

        protected byte[] engineSign() throws SignatureException
        {
            throw new SignatureException("this provider only verifies");
        }

        protected void engineSetParameter(String param, Object value)
        {
            throw new UnsupportedOperationException(param);
        }

        protected Object engineGetParameter(String param)
        {
            throw new UnsupportedOperationException(param);
        }
    }

    /** Rebuilds public keys through BouncyCastle's "ECDSA" key factory. */
    public static final class ECDSAKeyFactory extends KeyFactorySpi
    {
        private final KeyFactory bc;

        public ECDSAKeyFactory() throws Exception
        {
            bc = KeyFactory.getInstance("ECDSA", BC);
        }

        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException
        {
            return bc.generatePublic(keySpec);
        }

        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException
        {
            throw new InvalidKeySpecException("this provider only verifies");
        }

        protected KeySpec engineGetKeySpec(Key key, Class keySpec) throws InvalidKeySpecException
        {
            throw new InvalidKeySpecException("this provider only verifies");
        }

        protected Key engineTranslateKey(Key key) throws InvalidKeyException
        {
            throw new InvalidKeyException("this provider only verifies");
        }
    }
}
