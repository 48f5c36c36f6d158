package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

/** 
 * OK message.  Optional data is available from getData().
 */
public class OKMessage extends Message implements FlexlmConstants
{
    public OKMessage( byte[] buf ) 
    {
	super(buf);
    }
    public byte[] getData()
    {
	return Message.getByteString(message,DATA);
    }
}
