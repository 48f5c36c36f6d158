package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Represents an internet host address.  Octets may be given as "*" wildcards.
 */
public class InternetId extends HostId implements FlexlmConstants
{
  /**
   * Octets are 0-255, so -1 cannot clash with a real octet.
   */
  private static final int WILDCARD = -1;
  private int[] id;

  /**
   * Create an <code>InternetId</code> instance with the value of
   * "1.2.3.4".  This constructor is here for consistency with the constructors
   * on the other hostid subclasses.
   */
  public InternetId() throws FlexlmException { this("INTERNET=1.2.3.4"); }

  /**
   * Create an <code>InternetId</code> with the value in <code>encoded</code>
   * where encoded is a <code>Keyword=value</code> string representing
   * an internet address in flexlm format.
   * (internet keyword followed by an IP number eg: "INTERNET=203.0.113.57").
   */
  public InternetId(String encoded) throws FlexlmException
  {
    // The keyword comes from getKeyword(), so a subclass that overrides it changes the accepted
    // prefix.
    if (!encoded.startsWith(getKeyword() + "="))
      throw new FlexlmException(LM_BADHOSTIDTYPE, 2001);

    // substring the numbers after the '=' char
    String val = encoded.substring(encoded.indexOf("=") + 1);
    if (val.length() < 1)
      throw new FlexlmException(LM_BADHOSTID, 2002);

    // save the numbers
    id = parseOctetString(val);
  }

  public HostId createNew(String encoded) throws FlexlmException { return new InternetId(encoded); }

  /**
   * Parses a ip-like address and returns an int[] of 4 elements, one
   * for each number in the ip.  Valid strings would include:
   * <ul>
   * <li> 203.0.113.3
   * <li> 0.0.0.0
   * <li> 203.0.113.*
   * <li> *.*.*.*
   * </ul>
   * All of these turn into 4 element-long int arrays.
   * The "*" characters are represented as -1.  i.e. *.*.*.* is an int[] of -1's.
   */
  private static int[] parseOctetString(String address) throws FlexlmException
  {
    StringTokenizer tok = new StringTokenizer(address, ".");
    // StringTokenizer skips empty tokens, so "1..2.3.4" counts as 3 tokens and is rejected here.
    if (tok.countTokens() != 4)
      throw new FlexlmException(LM_BADHOSTID, 2003);

    int[] ip = new int[4];
    for (int i=0; i < 4; ++i)
    {
      String s = tok.nextToken();
      if (s.equals("*"))
        // asterisk represents wildcard
        ip[i] = WILDCARD;
      else
      {
        int num;
        try { num = Integer.parseInt(s); }
        catch (NumberFormatException ex)
        {
          throw new FlexlmException(LM_BADHOSTID, 2004);
        }

        // Octet numbers must fit in unsigned char.
        if (num < 0 || num > 0xFF)
          throw new FlexlmException(LM_BADHOSTID, 2005);

        ip[i] = num;
      }
    }
    return ip;
  }

  /** Return true if this represents the current (local) host. */
  public boolean isCurrentHost()
  {
    InternetId me = getLocalIp();
    // getLocalIp may return null, and matches() returns false for null, so an unknown host gives
    // false.
    return matches(me);
  }

  public HostId[] getCurrentHostIds()
  {
    InternetId localhost = getLocalIp();
    // if one was reached, return an array of the one
    // otherwise return null.
    if (localhost != null)
    {
      InternetId[] me = new InternetId[1];
      me[0] = localhost;
      return me;
    }
    return null;
  }

  /**
   * Create an InternetId representing the address of the local host.
   * @return InternetId or null on error
   */
  protected InternetId getLocalIp()
  {
    InetAddress addr = null;
    try { addr = InetAddress.getLocalHost(); }
    catch (UnknownHostException ex) { return null; }

    String saddr = addr.getHostAddress();
    InternetId iaddr = null;

    // The local address is re-parsed through the normal constructor. A parse failure becomes an
    // unchecked exception instead of a null result.
    try { iaddr = new InternetId(getKeyword() + "=" + saddr); }
    catch (FlexlmException ex)
    {
      throw new RuntimeException("unexpected FlexlmException in InternetId.getLocalIp()");
    }

    return iaddr;
  }

  /**
   * Returns this hostid's keyword, in this case "INTERNET".
   */
  public String getKeyword() { return "INTERNET"; }

  /**
   * Return this hostid's numeric type, in this case 12.
   */
  public int getType() { return 12; }

  /**
   * Returns true if the other hostid is an internet hostid whose octets
   * match this one's; wildcard octets on either side match anything.
   */
  public boolean matches(HostId other)
  {
    // if other is null or not internet type, definitely no match
    if ((other == null) || !(other instanceof InternetId))
      return false;

    int[] rhs = (int[])((InternetId)other).getValue();
    for (int i=0; i < 4; ++i)
    {
      // A wildcard on either side accepts any octet, so "*.*.*.*" matches every address.
      if (id[i] != WILDCARD && rhs[i] != WILDCARD)
        if (id[i] != rhs[i])
          return false;
    }

    // match, no conflicts found
    return true;
  }

  /**
   * Compare the values of two hostids of the same class type.
   * This one implementation compares the values of two InternetId's
   * octet by octet.
   */
  public int compareValueTo(Object value)
  {
    // ASSUME:  value is a int[]
    int[] other = (int[])value;

    for (int i=0; i < 4; ++i)
    {
      // Wildcards are -1, so a wildcard octet sorts below every real octet.
      if (id[i] != other[i])
        return id[i] - other[i];
    }

    // equal
    return 0;
  }

  /**
   * Return this hostid as an object (int[]).
   */
  public Object getValue() { return id; }

  /**
   * Return the cryptographic code associated with this hostid type.
   */
  public int getCryptCode() { return (2088566432); }

  /**
   * Returns the hostid in flexlm format.  For a <code>HostId</code> created
   * by calling the constructor like:
   * <pre>
   * 	HostId hostid = new InternetId("INTERNET=203.0.113.*")
   * </pre>
   *
   * this method will return a string formatted like:
   * <pre>
   * 	"INTERNET=203.0.113.*"
   * </pre>
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();

    // add octets separated by dots
    for (int i=0; i < 4; ++i)
    {
      if (i != 0)
        buff.append(".");

      if (id[i] == WILDCARD)
        buff.append("*");
      else
        buff.append(id[i]);
    }

    return getKeyword() + "=" + new String(buff);
  }

}
