package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

/**
 * SimpleHostId is the abstract base for hostid types whose value is kept
 * as a string after a <code>Keyword=</code> prefix, such as ID_STRING.
 */
public abstract class SimpleHostId extends HostId implements FlexlmConstants
{
  /** The value of this SimpleHostId */
  private String value;

  /**
   * Create a new SimpleHostId with the specified value.
   */
  public SimpleHostId(String encoded) throws FlexlmException { initHostId(encoded); }

  protected void initHostId(String encoded) throws FlexlmException
  {
    String keyword = getKeyword();
    // The keyword is taken from the subclass's getKeyword() and must be followed directly by '='.
    if (!encoded.startsWith(keyword + "="))
      throw new FlexlmException(LM_BADHOSTIDTYPE, 2014);

    // substring the value after the '=' char
    initHostIdValue(encoded.substring(encoded.indexOf("=") + 1));
  }

  protected void initHostIdValue(String value) throws FlexlmException
  {
    // An empty value such as "ID_STRING=" is rejected.
    if (value == null || value.length() < 1)
      throw new FlexlmException(LM_BADHOSTID, 2015);

    // save the value
    this.value = value;
  }

  /**
   * Create another instance of the same type of hostid represented by
   * <code>this</code>.  The value is extracted from the string <code>encoded</code>.
   * This method exists so that it may be used by applications that only
   * have reference to the super classes.
   * @param encoded  the encoded value of the new hostid.
   */
  public HostId createNew(String encoded) throws FlexlmException
  {
    try
    {
      // Create a new instance of this class
      // The Class object is returned by the getClass() method,
      // newInstance() creates a new one verbatim, w/ no-arg constructor.
      // When we cast, we know the cast will work, since it will be an
      // instance of us.

      SimpleHostId self = (SimpleHostId)getClass().newInstance();
      self.initHostId(encoded);
      return self;
    }
    catch (InstantiationException ex)
    {
      // A class without a usable no-arg constructor fails here with an unchecked exception, not a
      // FlexlmException.
      throw new RuntimeException(ex.getClass().getName() + ": " + ex.getMessage());
    }
    catch (IllegalAccessException ex)
    {
      throw new RuntimeException(ex.getClass().getName() + ": " + ex.getMessage());
    }
  }

  /**
   * Return true when this matches the host, by invoking <code>matches(...)</code>
   * with each of the current hostids.
   * <p>
   * In the generic case, the current hostids are not known,
   * therefore this implementation returns false.
   */
  public boolean isCurrentHost()
  {
    // A null list means the current host is unknown, which counts as no match.
    HostId[] list = getCurrentHostIds();
    if (list == null)
      return false;
    for (int i=0; i < list.length; ++i)
    {
      if (matches(list[i]))
        return true;
    }
    return false;
  }

  /**
   * Returns an array containing an element of this hostid type,
   * representing the current host/computer this program is running on,
   * or null if it is not known or cannot be determined.
   */
  public HostId[] getCurrentHostIds()
  {
    try
    {
      HostId hid = getCurrentHostId();
      if (hid == null)
        return null;
      HostId[] list = new HostId[1];
      list[0] = hid;
      return list;
    }
    catch (FlexlmException ex) { return null; }
  }

  /**
   * Returns a HostId instance representing the current host/computer this
   * program is running on.
   * <p>
   * In the generic case, the current hostid is not known,
   * therefore this implementation always returns null.
   */
  protected HostId getCurrentHostId() throws FlexlmException { return null; }

  /**
   * Return this hostid, an instance of String.
   */
  public Object getValue() { return value; }

}
