/*
 * Builds an outgoing chunk holding a file name from offset 2, cut at 145 bytes, and leaves the
 * command byte zero.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

public class SwitchMessage extends Message implements 
	FlexlmConstants, FlexlmInternalConstants
{
    private final static int FILE = 2;
    private final static int FILE_LENGTH = 145;

    public SwitchMessage( String filename )
    {
	super();
	copyBytes( message, FILE, FILE_LENGTH, filename.getBytes() );
    } 
}
