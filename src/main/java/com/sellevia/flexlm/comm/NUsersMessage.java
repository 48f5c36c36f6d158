/*
 * Wraps a NUSERS reply built by Message.receive and reads decimal text fields at offsets 2, 13 and
 * 24.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

public class NUsersMessage extends Message implements
    FlexlmConstants, FlexlmInternalConstants
{
    /* field offsets and lengths */
    private final static int NUSERS = 2;
    private final static int NUSERS_LENGTH = 11;
    private final static int NLICENSES = 13;
    private final static int NLICENSES_LENGTH = 11;
    private final static int TIME = 24;
    private final static int TIME_LENGTH = 11;

    public NUsersMessage( byte[] buf ) 
    {
	super(buf);
    }
    public int getNUsers()
    {
	return Message.decodeDecimal( message, NUSERS );
    }
    public int getNLicenses()
    {
	return Message.decodeDecimal( message, NLICENSES );
    }
    public long getTime()
    {
	// Unlike the int getters, a time that fails to parse yields 0 rather than the fixed fallback
	// value, and an empty field also gives 0.
	return Message.decodeDecimalLong( message, TIME );
    }
}
