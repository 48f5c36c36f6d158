/*
 * Wraps a USERNAME2 reply; getCheckoutData returns bytes from offset 2 up to the first zero byte,
 * or null if that byte is zero.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

public class Username2Message extends Message implements FlexlmConstants
{
    private final static int CODATA = 2;
    private final static int CODATA_LENGTH = 32;

    public Username2Message(byte[] buf)
    {
        super(buf);
    }

    public byte[] getCheckoutData()
    {
        return getByteString(message,CODATA);
    }
}
