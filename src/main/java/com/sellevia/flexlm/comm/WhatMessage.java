package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

/** 
 * WHAT message: the server refuses a request, giving an error code at DATA.
 */
public class WhatMessage extends Message implements FlexlmConstants
{
    public WhatMessage( byte[] buf ) 
    {
	super(buf);
    }
    public int getParameter()
    {
	return getIntData();
    }
}
