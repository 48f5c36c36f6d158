package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

/**
 * Represents an ID_STRING or IDS hostid.
 */
public class StringId extends SimpleHostId implements FlexlmConstants
{
  /**
   * Create a new StringId, the default value is "ID_STRING=xxxx".
   */
  public StringId() throws FlexlmException { this("ID_STRING=xxxx"); }

  public StringId(String encoded) throws FlexlmException { super(encoded); }

  protected void initHostId(String encoded) throws FlexlmException
  {
    // accept the short "IDS=" form as "ID_STRING="
    if (encoded.startsWith("IDS="))
      encoded = "ID_STRING=" + encoded.substring("IDS=".length());
    // The keyword check in the superclass only ever sees the "ID_STRING=" spelling.
    super.initHostId(encoded);
  }

  public String getKeyword() { return "ID_STRING"; }
  public int getType() { return 9; }
  public int getCryptCode() { return -1430585220; }

}
