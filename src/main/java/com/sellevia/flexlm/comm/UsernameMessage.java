/*
 * Wraps one received user-list entry and decodes its fields from fixed offsets: name, node,
 * display and version come back as byte strings, count, handle, linger and flags as decimals, and
 * the time as hex.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * One user of a user list.
 */
public class UsernameMessage extends Message implements
    FlexlmConstants, FlexlmInternalConstants
{
    /* field offsets and lengths */
    private final static int NAME = 2;
    private final static int NAME_LENGTH = 21;
    /**
     * Fields are packed with no gap: NODE 23, DISPLAY 56, VERSION 89, NLICENSES 100, HANDLE 105,
     * TIME 116, LINGER 125, FLAGS 136. The lengths only place the next offset; the getters pass
     * just the start.
     */
    private final static int NODE = NAME + NAME_LENGTH;
    private final static int NODE_LENGTH = 33;
    private final static int DISPLAY = NODE + NODE_LENGTH;
    private final static int DISPLAY_LENGTH = 33;
    private final static int VERSION = DISPLAY + DISPLAY_LENGTH;
    private final static int VERSION_LENGTH = 11;
    private final static int NLICENSES = VERSION + VERSION_LENGTH;
    private final static int NLICENSES_LENGTH = 5;
    private final static int HANDLE = NLICENSES + NLICENSES_LENGTH;
    private final static int HANDLE_LENGTH = 11;
    private final static int TIME = HANDLE + HANDLE_LENGTH;
    private final static int TIME_LENGTH = 9;
    private final static int LINGER = TIME + TIME_LENGTH;
    private final static int LINGER_LENGTH = 11;
    /**
     * FLAGS is last, so it has no length constant.
     */
    private final static int FLAGS = LINGER + LINGER_LENGTH;

    public UsernameMessage( byte[] buf )
    {
	super(buf);
    }
    public byte[] getName()
    {
	return getByteString( message, NAME );
    }
    public byte[] getNode()
    {
	return getByteString( message, NODE );
    }
    public byte[] getDisplay()
    {
	return getByteString( message, DISPLAY );
    }
    public byte[] getVersion()
    {
	return getByteString( message, VERSION );
    }
    public int getNumLicenses()
    {
	return decodeDecimal( message, NLICENSES );
    }
    public int getHandle()
    {
	return decodeDecimal( message, HANDLE );
    }
    public long getTime()
    {
	return decodeHexLong( message, TIME );
    }
    public long getLinger()
    {
	// The decimal is widened to long to match the return type.
	return decodeDecimal( message, LINGER );
    }
    public int getFlags()
    {
	return decodeDecimal( message, FLAGS );
    }
}
