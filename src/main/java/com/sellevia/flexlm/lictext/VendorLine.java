/*
 * Parses a VENDOR line into name, vendor name, path, options file and port. Values come from
 * positional tokens and from options and port keywords. The line is always treated as authentic.
 * toString writes the fields back, with the options file and port in /opt= and /port= form.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.VendorInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * VendorLine contains the parsed content of a VENDOR line: the vendor
 * daemon's name, path, options file and port.
 */

public class VendorLine extends LicenseElement implements FlexlmConstants 
{
 /**
  * These names are passed to the line parser and then looked up in its keyword table.
  */
 private static final String[] vendorKeywords = { "options", "port"	};
    
 // license file vendor daemon information
 private String name;
 private String vendorName;
 private String path;
 private String optionsFile;
 private int    port;

 public VendorLine(LicenseLine lLine, LicenseCertificate lc, VendorInfo vi) throws FlexlmLicenseElementException 
 {
  lLine.findPositionalsAndKeywordValues(vendorKeywords);
  Vector v = lLine.getPositionalParameters();
  Hashtable h = lLine.getKeywordParameters();
  String keyTok;

  // Positionals fill the fields in order. Any after the first may be absent, which leaves its
  // field null, or 0 for the port.
  this.name = (String)v.elementAt(0);

  if (v.size() > 1)
   this.vendorName = (String)v.elementAt(1);

  if (v.size() > 2)
   this.path = (String)v.elementAt(2);

  if (v.size() > 3)
   this.optionsFile = (String)v.elementAt(3);

  if (v.size() > 4)
   this.port = VendorLine.getPort(lLine, (String)v.elementAt(4));

  // Keyword values are read after the positionals, so options=b.opt overrides a positional options
  // file a.opt. The port keyword overrides a positional port the same way.
  if (h != null) // keyword parameters may be absent
   {
    keyTok = (String)h.get("options");
    if (keyTok != null)
     this.optionsFile = keyTok;

    keyTok = (String)h.get("port");
    if (keyTok != null)
     this.port = VendorLine.getPort(lLine, keyTok);
   }
 }

 public void authenticate() throws FlexlmException
 {
 }

 public boolean isAuthentic()
 {
  return true;
 }

 public String getName()        { return this.name; }
 public String getVendorName()  { return this.vendorName; }
 public String getPath()        { return this.path; }
 public String getOptionsFile() { return this.optionsFile; }
 public int    getPort()        { return this.port; }

 /**
  * A non-numeric port throws a bad-port error that carries the file name, line number and text of
  * the line.
  */
 private static int getPort(LicenseLine lLine, String portString) throws FlexlmLicenseElementException
 {
  int port = 0;
  try
   {
    port = Integer.parseInt(portString);
   }
  catch(NumberFormatException e)
   {
       throw new FlexlmLicenseElementException(LM_BADPORT,4020,lLine.getFilename(),lLine.getLineNumber(),lLine.getLine(),null);
   }
   return port;
 }

 public String toString()
 {
  // An absent path or options file prints as empty, and a port of 0 is omitted.
  return new StringBuffer().
  append(getName()).append(" ").
  append(getVendorName()).append(" ").
  append(getPath() == null ? "" : getPath()).append(" ").
  append(getOptionsFile() == null ? "" : "/opt=" + getOptionsFile()).append(" ").
  append(getPort() == 0 ? "" : "/port=" + getPort()).toString();
 }
}
