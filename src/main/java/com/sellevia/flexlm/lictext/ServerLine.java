/*
 * Parses a SERVER line into server name, host id and optional port, and renders it back as text.
 * The line is always treated as authentic, since authenticate does nothing.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmLicenseElementException;
import com.sellevia.flexlm.HostId;
import com.sellevia.flexlm.VendorInfo;

import java.util.Vector;

/**
 * ServerLine holds the parsed content of a SERVER line: server name,
 * host id and optional port.
 */

public class ServerLine extends LicenseElement implements FlexlmConstants
{
 private String serverName;  
 private HostId hostId;
/*
 * When hostId is null, toString uses hostIdString instead.
 */
 private int    port;
 private String hostIdString;

 public ServerLine(LicenseLine lLine, LicenseCertificate lc, VendorInfo vi) throws FlexlmLicenseElementException
 {
  lLine.findPositionalsAndKeywordValues(null);
  Vector v = lLine.getPositionalParameters();
  String tok2;
  // Positional 0 is the keyword, 1 the server name and 2 the host id; fewer than three positionals
  // throw a bad-server-line error.
  if (v.size() >= 3)
   {
    this.serverName = (String)v.elementAt(1);
    // The raw host id text is kept alongside the parsed HostId.
    this.hostIdString = (String)v.elementAt(2);
    this.hostId = HostId.parseHostId((String)v.elementAt(2), vi);
    // A fourth token is the port, so a line ending in 27000 gives port 27000. Without that token
    // the port stays 0, and a non-numeric token throws a bad-port error.
    if (v.size() > 3)
     {
      tok2 = (String)v.elementAt(3);
      try
       {
        this.port = Integer.parseInt(tok2);
       }
      catch(NumberFormatException nfe)
       {
        throw new FlexlmLicenseElementException(LM_BADPORT,4018,lLine.getFilename(),lLine.getLineNumber(),lLine.getLine(),null);
       }
     }
   }
  else
   throw new FlexlmLicenseElementException(LM_BADSERVERLINE,4019,lLine.getFilename(),lLine.getLineNumber(),lLine.getLine(),null);
 }

 public void authenticate() throws FlexlmException
 {
 }

 public boolean isAuthentic()
 {
  return true;
 }

 public String getServerName() 
 { 
  return this.serverName; 
 }
 public HostId getHostId() 
 { 
  return this.hostId; 
 }
 public int getPortNumber() 
 { 
  return this.port; 
 }

 public String toString()
 {
  String thisHostId;
  if (getHostId() == null) {
      thisHostId = this.hostIdString; 
  } else {
      thisHostId = getHostId().toString();
  }      
  // The port is not part of the rendered line.
  return new StringBuffer("SERVER ").
  append(getServerName()).append(" ").
  append(thisHostId).toString(); 
}
}
