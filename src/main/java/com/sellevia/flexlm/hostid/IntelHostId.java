package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

/**
 * Subclasses of <code>IntelHostId</code> represent hostids with radix base 65536 (16 bits per field).
 */
public abstract class IntelHostId extends SimpleHostId
{
  /**
   * Filled in during the superclass constructor. A field initializer here would run afterwards and
   * wipe the parsed value.
   */
  int[] intelHostid;

  /**
   * Initialize a new Intel-like hostid with the specified value
   * (the value <b>without</b> leading keyword, e.g. "80ab-0001-af02-1234").
   *
   * @throws FlexlmException  if the hostid is badly structured
   */
  public IntelHostId(String value) throws FlexlmException { super(value); }

  /**
   * The value carries no keyword, so the Keyword= check in SimpleHostId is skipped and the text
   * goes straight to the value parser.
   */
  protected void initHostId(String value) throws FlexlmException { initHostIdValue(value); }

  protected void initHostIdValue(String value) throws FlexlmException
  {
    int fieldCount = getGroupCount();
    // Each int holds two 16-bit groups, so 4 groups give 2 ints.
    intelHostid = new int[fieldCount / 2];

    // hostid should look like groups of 4 hex digits separated by dashes, e.g. 80ab-232f-01cd-ef23
    if (value.length() != (5 * fieldCount - 1))
      throw new FlexlmException(LM_BADHOSTID, 2021);

    int[] fields = new int[fieldCount];
    for (int i=0; i < fieldCount; ++i)
    {
      String field;
      if (i < fieldCount - 1)
      {
        // take up to the next dash '-'
        if (value.charAt(4) != '-')
          throw new FlexlmException(LM_BADHOSTID, 2022);

        field = value.substring(0, 4);
        // Drop the 4 digits and their dash so the next group starts at index 0.
        value = value.substring(5);
      }
      else
        // last field without '-'
        field = value;

      // parse the field
      fields[i] = parseHexPiece(field);
      // Catches a signed piece such as "-fff", which parseInt accepts and which still passes the
      // length checks.
      if ((fields[i] < 0) || (fields[i] >= 65536))
        throw new FlexlmException(LM_BADHOSTID, 2024);
    }

    // merge pairs of 16-bit pieces into ints, stored in reverse order
    for (int i=0; i < fieldCount/2; ++i)
      intelHostid[fieldCount/2 - i - 1] = ((fields[2*i] << 16) | fields[2*i+1]);
  }

  protected int parseHexPiece(String piece) throws FlexlmException
  {
    int value;
    try { value = Integer.parseInt(piece, 16); }
    catch (NumberFormatException ex) { throw new FlexlmException(LM_BADHOSTID, 2023); }
    return value;
  }

  protected abstract int getGroupCount();

  public String getKeyword() { return null; }
  public int getCryptCode() { return 0; }

  /**
   * Return this hostid, an instance of int[].
   */
  public Object getValue() { return intelHostid; }

  /**
   * Returns the hostid as dash-separated groups of 4 lowercase hex digits,
   * zero-padded, e.g. "80ab-0001-af02-1234".
   */
  public String toString()
  {
    StringBuffer b = new StringBuffer();
    // Highest index first, matching the reverse storage used when parsing.
    for (int i = intelHostid.length - 1; i >= 0; --i)
    {
      int left = (intelHostid[i] >> 16) & 0xFFFF;
      int right = intelHostid[i] & 0xFFFF;
      // Pads to exactly 4 digits so the output round-trips through the 19-character length check.
      if (left < 16)
        b.append("000");
      else if (left < 256)
        b.append("00");
      else if (left < 4096)
        b.append("0");
      b.append(Integer.toString(left, 16));
      b.append("-");
      if (right < 16)
        b.append("000");
      else if (right < 256)
        b.append("00");
      else if (right < 4096)
        b.append("0");
      b.append(Integer.toString(right, 16));
      if (i > 0)
        b.append("-");
    }
    return b.toString();
  }

  protected int compareValueTo(Object value)
  {
    int[] other = (int[])value;
    // Hostids with fewer ints sort first, before any value is compared.
    int rval = intelHostid.length - other.length;
    if (rval != 0)
      return rval;

    // size is the same, compare each int individually
    for (int i=0; i < intelHostid.length; ++i)
    {
      // convert to unsigned long to ensure proper comparison
      long d = ((long)intelHostid[i] & 0xFFFFFFFFL) - ((long)other[i] & 0xFFFFFFFFL);
      if (d < 0)
        return -1;
      if (d > 0)
        return 1;
    }
    return 0;
  }
}
