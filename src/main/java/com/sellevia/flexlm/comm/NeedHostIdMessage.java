/*
 * Wraps a NEED_HOSTID reply and parses its data in the constructor into a host id type and an
 * offset, so Message.receive throws on a malformed reply instead of returning it.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

import java.util.StringTokenizer;

public class NeedHostIdMessage extends Message implements
    FlexlmConstants
{
    private int type;
    private int offset;

    public NeedHostIdMessage( byte[] buf )
        throws FlexlmException
    {
        super(buf);
        findData();
    }
    public int getHostIdType()
    {
        return type;
    }
    public int getOffset()
    {
        return offset;
    }
    
    private void findData()
        throws FlexlmException
    {
        byte[] b = getByteString(message,DATA);

        if ( b != null )
        {
            /* 
             * We should have two tokens - the type and the offset.
             */
            String s = new String(b);
            // Tokens are split on whitespace, so data "3 57" gives type 3 and offset 57, while one
            // or three tokens fail with code 1011.
            StringTokenizer st = new StringTokenizer(s);
            if ( st.countTokens() != 2 )
                throw new FlexlmException(LM_INTERNALERROR,1011);
            try{
                type = Integer.parseInt(st.nextToken());
            }catch(NumberFormatException e){
                throw new FlexlmException(LM_INTERNALERROR,1013);
            }
            try {
                offset = Integer.parseInt(st.nextToken());
            }catch(NumberFormatException e){
                   throw new FlexlmException(LM_INTERNALERROR,1014);
            }

        }
        else
        {  
            // An empty data field, with a zero byte at offset 2, fails with code 1012.
            throw new FlexlmException(LM_INTERNALERROR,1012);
        }
    }
}
