/*
 * Wraps a TRY_ANOTHER reply that names another server: a host name split over two 33-byte fields
 * at offsets 2 and 45, and a port as decimal text at offset 35.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.UnsupportedEncodingException;

public class TryAnotherMessage extends Message implements 
	FlexlmConstants, FlexlmInternalConstants
{
    /* 
     * The host name is split over the HOST and HOST2 fields.
     */

    protected final static int HOST = 2;
    protected final static int HOST_LENGTH = 33;
    protected final static int PORT = 35;
    protected final static int PORT_LENGTH = 10;
    protected final static int HOST2 = 45;
    protected final static int HOST2_LENGTH = 33;

    public TryAnotherMessage(byte[] buf)
    {
        super(buf);
    }

    public String getHost()
    {
        byte[] b = new byte[2*HOST_LENGTH];
        copyBytes( b, 0, HOST_LENGTH, message, HOST );
        // The halves are joined into a 66-byte buffer. trim then strips leading and trailing
        // characters at or below a space, zero padding included.
        copyBytes( b, HOST_LENGTH, HOST_LENGTH, message, HOST2 );
        String host = null;

        try{
            host = new String( b, CHARACTER_ENCODING );
        } catch(UnsupportedEncodingException ue) {
            throw new RuntimeException(ue.getMessage());
        }
        return host.trim();
    }

    public int getPort()
        throws FlexlmException
    {
        byte[] b = new byte[PORT_LENGTH];
	copyBytes( b, 0, PORT_LENGTH, message, PORT );

        int port = 0;
	// trim drops zero padding, so "27000" followed by five zero bytes parses as 27000; empty or
	// non-numeric text fails with code 1005.
	String s = (new String(b)).trim();
	try {
	    port = Integer.parseInt(s);
	} catch (NumberFormatException nfe) {
	    throw new FlexlmException(LM_BADCOMM,1005);
	}
	return port;
    }
}
