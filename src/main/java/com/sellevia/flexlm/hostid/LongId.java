package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

/**
 * A hexadecimal integer hostid without a keyword.
 */
public class LongId extends IntHostId
{
  /**
   * Create a new LongId of the default value ffffffff.
   */
  public LongId() throws FlexlmException { this("ffffffff"); }

  public LongId(String value) throws FlexlmException { super(value); }

  /**
   * Takes the bare hex value; no Keyword= prefix is expected or checked.
   */
  protected void initHostId(String value) throws FlexlmException { initHostIdValue(value); }

  /**
   * Returns null, this hostid has no keyword.
   */
  public String getKeyword() { return null; }
  public int getType() { return 1; }
  public int getCryptCode() { return 0; }
  protected int getRadix() { return 16; }
}
