package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

public class UserId extends HostId implements FlexlmConstants
{
  private String username;

  /**
   * Create a new UserId, the default value is "USER=xxxx".
   */
  public UserId() throws FlexlmException { this("USER=xxxx"); }

  public UserId(String encoded) throws FlexlmException
  {
    if (!encoded.startsWith(getKeyword() + "="))
      throw new FlexlmException(LM_BADHOSTIDTYPE, 2031);

    // substring the value after the '=' char
    String value = encoded.substring(encoded.indexOf("=") + 1);
    // An empty name such as "USER=" is rejected.
    if (value.length() < 1)
      throw new FlexlmException(LM_BADHOSTID, 2032);

    // save the value
    username = value;
  }

  public HostId createNew(String encoded) throws FlexlmException { return new UserId(encoded); }

  /**
   * Return true when this matches the current user name, ignoring case.
   */
  public boolean isCurrentHost() { return username.equalsIgnoreCase(getCurrent()); }

  /**
   * Returns an array containing an element of this hostid type,
   * representing the current user.
   */
  public HostId[] getCurrentHostIds()
  {
    HostId[] list = new HostId[1];
    // An empty current user name fails the length check and comes out as an unchecked exception.
    try { list[0] = new UserId(getKeyword()+"="+getCurrent()); }
    catch (FlexlmException ex) { throw new RuntimeException(ex.getMessage()); }
    return list;
  }

  /**
   * Returns the user name from the current connection data.
   */
  private String getCurrent() { return super.currentConnectionData().getUsername(); }
  
  public Object getValue() { return username; }
  public String getKeyword() { return "USER"; }
  public int getType() { return 4; }
  public int getCryptCode() { return -1172994910; }
}
