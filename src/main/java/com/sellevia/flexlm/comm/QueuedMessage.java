/*
 * Wraps a QUEUED reply; getFeatureIdentifier returns the 20 bytes from offset 2 as a String,
 * keeping any zero padding.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

public class QueuedMessage extends Message implements FlexlmConstants
{
    private final static int ID = 2;
    private final static int ID_LENGTH = 21;

    public QueuedMessage( byte[] buf ) 
    {
	    super(buf);
    }
    public String getFeatureIdentifier()
    {
	return new String(message,ID,ID_LENGTH-1);
    }
}
