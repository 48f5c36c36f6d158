package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

public class VDInfoMessage extends Message implements 
	FlexlmConstants, FlexlmInternalConstants
{
	private final static int SUBCOMMAND = 2;
	private final static int SUBCOMMAND_LENGTH = 1;
	private final static int FEATURE = 3;
	private final static int FEATURE_LENGTH = 31;
	private final static int CODE = 34;
	private final static int CODE_LENGTH = 21;

	public VDInfoMessage(String feat, String code) 
		throws FlexlmException
	{
                super();
		if ( feat == null || code == null )
		{
                        throw new FlexlmException(LM_INTERNALERROR,1007);
		}

                message[COMMAND] = DAEMON_INFO;
                if ( code.startsWith("P=") )
                {
                    message[SUBCOMMAND] = GET_CONFIG;
                }
                else
                {
                    message[SUBCOMMAND] = VERIFY_KEY;
                }
                Message.copyBytes(message,FEATURE,FEATURE_LENGTH,feat.getBytes());
		Message.copyBytes(message,CODE,CODE_LENGTH,code.getBytes());
	}
	
	public VDInfoMessage(String feat)
        throws FlexlmException
	{
		super();
		if ( feat == null )
			throw new FlexlmException(LM_INTERNALERROR,1010);
                message[COMMAND] = DAEMON_INFO;
                message[SUBCOMMAND] = GET_CONFIG;
		Message.copyBytes(message,FEATURE,FEATURE_LENGTH,feat.getBytes());
                Message.copyBytes(message,CODE,CODE_LENGTH,
                        PORT_AT_HOST_FLAG.getBytes());
	}
	
	public VDInfoMessage()
        throws FlexlmException
	{
                super();
		message[COMMAND] = DAEMON_INFO;
                message[SUBCOMMAND] = GET_FEATLIST;
                Message.copyBytes(message,FEATURE,FEATURE_LENGTH,"1".getBytes());

	}

	/** 
	 * Use this constructor to create generic info and feature info calls.
	 *
	 * <p>
	 * The code will be populated from the code argument.
	 *
	 * @param feat String feature name, may be null
	 * @param code String additional command code, may be null
	 * @param command One of GENERIC_INFO or FEATURE_INFO (there is a check)
	 * @exception FlexlmException If the command value isn't recognized.
	 */

	public VDInfoMessage(String feat, String code, byte command)
        throws FlexlmException
	{
                super();
		if ( command != GENERIC_INFO && command != FEATURE_INFO )
		{
		    throw new FlexlmException(LM_INTERNALERROR,1015);
		}
			
                message[COMMAND] = DAEMON_INFO;
                /*
                 * request code
                 */
                message[SUBCOMMAND] = command;

		if ( feat != null )
                	Message.copyBytes(message,FEATURE,FEATURE_LENGTH,feat.getBytes());

		if ( code != null )
                	Message.copyBytes(message,CODE,CODE_LENGTH,code.getBytes());
	}



}
