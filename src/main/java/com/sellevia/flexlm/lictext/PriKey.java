/*
 * Checks an ECDSA signature over supplied bytes with one of a vendor's public keys, through the
 * Certicom JCA provider. initCerticom registers the provider once and caches its name in a static
 * field. pubkeyVerify calls it first, picks a curve from the key type, sets curve and encoding
 * options on the SystemConfig, rebuilds the vendor key through a KeyFactory and runs a Signature
 * verify. A mismatched signature returns false. A missing provider, an unknown key type, a missing
 * key or a JCA setup error becomes a FlexlmException. The printBytes helpers write byte arrays to
 * standard output.
 */
package com.sellevia.flexlm.lictext;

import com.certicom.ecc.jcae.Certicom;
import com.certicom.ecc.system.SystemConfig;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * ECDSA signature verification with the vendor's public keys, using the
 * Certicom provider.
 */

public class PriKey implements FlexlmConstants
{
 static final String CVSId = "$Id";

 protected static String certicomName = null;

 protected static final String signatureAlgorithmName = "ECDSA";

 /**
  * Verifies a signature with the vendor's public key of the given type.
  * @param digest the signed data
  * @param signature the signature to check
  * @param avi vendor information supplying the public key
  * @param key_type selects the curve and the public key
  * @return <code>true</code> if signature verified ok, <code>false</code> otherwise
  */
 public static boolean pubkeyVerify(byte[] digest, byte[] signature, VendorInfo avi, int key_type) throws FlexlmException
 {
  String sigProviderName = initCerticom();
  if (sigProviderName == null)
   throw new FlexlmException(-514,4026);

  String curvename = null;

  switch(key_type)
   {
    // Only key types 2, 3 and 4 are accepted; any other value throws before the curve is
    // configured.
    case 2:  curvename = "sect113r1"; break;
    case 3:  curvename = "ec163a02";  break;
    case 4:  curvename = "ec239a03";  break; 
    default: throw new FlexlmException(-515,4027);
   }

  // The curve and format are set on this configuration before the key is decoded and the signature
  // checked.
  SystemConfig config = SystemConfig.getConfig();
  config.setCurve(curvename);
  config.setConformance(16);
  config.setPtCompression(2);
  config.setFormat(10);

  Key pubKey_key = avi.getPublicKey(key_type);
  if (pubKey_key == null)
   throw new FlexlmException(-515,4028);

  byte[] pubKey_enc = pubKey_key.getEncoded();
  // The key's encoded form is wrapped as an X.509 spec so the ECDSA KeyFactory can turn it back
  // into a PublicKey.
  X509EncodedKeySpec pubKey_keyspec = new X509EncodedKeySpec(pubKey_enc);

  KeyFactory pubKey_kf;
  try
   {
    pubKey_kf = KeyFactory.getInstance(PriKey.signatureAlgorithmName);
   }
  catch(NoSuchAlgorithmException nsae)
   {
    throw new FlexlmException(-515,4029);
   }

  PublicKey pubKey;
  try
   {
    pubKey = pubKey_kf.generatePublic(pubKey_keyspec);
   }
  catch(InvalidKeySpecException iks)
   {
    throw new FlexlmException(-515,4030);
   }

  Signature sigObj;
  try
   {
    // The KeyFactory above takes any registered ECDSA provider, but the Signature is requested
    // from the Certicom provider by name.
    sigObj = Signature.getInstance(PriKey.signatureAlgorithmName, sigProviderName);
    sigObj.initVerify(pubKey);
    sigObj.update(digest);
    return sigObj.verify(signature);
   }
  catch(NoSuchProviderException nspe)
   {
    throw new FlexlmException(-515,4031);
   }
  catch(NoSuchAlgorithmException nsae)
   {
    throw new FlexlmException(-515,4032);
   }
  catch(InvalidKeyException ike)
   {
    throw new FlexlmException(-515,4033);
   }
  catch(SignatureException se)
   {
    throw new FlexlmException(-515,4034);
   }
 }

 protected static String initCerticom()
 {
  // Later calls reuse the cached name without creating another provider.
  if (certicomName != null)
   return certicomName;

  Provider provider = new com.certicom.ecc.jcae.Certicom();
  // addProvider returns -1 when a provider of that name is already installed; the name is recorded
  // either way.
  if (Security.addProvider(provider) < 0)
   {
    // provider was already installed
   }
  PriKey.certicomName = provider.getName();
  
  return PriKey.certicomName;
 }

 public static void printBytes(byte[] b)
 {
  // Each byte is masked to 0 through 255 and printed in hex without padding, so the byte 0x0A
  // prints as "a" and 0xFF as "ff".
  for(int i=0; i<b.length;i++)
   { System.out.print(Integer.toString(0x00ff&((int)(b[i])), 16)); System.out.print(" "); }
 }

 public static void printBytes(String prompt, byte[] b)
 {
  System.out.print(prompt + " = { ");
  printBytes(b);
  System.out.println(" }");
 }
}
