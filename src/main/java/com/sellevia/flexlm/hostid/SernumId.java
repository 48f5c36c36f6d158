package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

/**
 * class SernumId
 * <p>
 * This class represents hostids that consist of 0-9 decimal digits.
 */
public class SernumId extends IntHostId implements FlexlmConstants
{
  String idString;

  /**
   * Create a new SernumId, the default value is "123-456".
   */
  public SernumId() throws FlexlmException { this("ID=123-456"); }

  public SernumId(String encoded) throws FlexlmException { super(encoded); }

  protected void initHostIdValue(String value) throws FlexlmException
  {
    // Keeps the text with its dashes so toString can reproduce it, for example "123-456". Only the
    // digits "123456" are passed on for parsing.
    idString = value;

    // remove any '-' characters;
    // make sure the other chars are numeric.

    StringBuffer buf = new StringBuffer();
    int sz = value.length();
    for (int i=0; i < sz; ++i)
    {
      char ch = value.charAt(i);
      if (ch == '-')
        continue;

      // Any character other than a dash or a digit is rejected; dashes may appear anywhere,
      // including repeated.
      if (!Character.isDigit(ch))
        throw new FlexlmException(LM_BADHOSTID, 2020);
      buf.append(ch);
    }
    super.initHostIdValue(buf.toString());
  }

  public String getKeyword() { return "ID"; }
  public int getType() { return 18; }
  public int getCryptCode() { return 1551586460; }
  protected int getRadix() { return 10; }

  public String toString() { return getKeyword() + "=" + idString; }
}
