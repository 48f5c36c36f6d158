/*
 * Sends a file name in SwitchMessage's layout; only the command byte differs, overwritten with
 * NEWREPLOG after the superclass constructor.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

public class NewReportlogMessage extends SwitchMessage implements
	FlexlmConstants, FlexlmInternalConstants
{
    public NewReportlogMessage( String filename )
    {
	super(filename);
	super.message[COMMAND] = Message.NEWREPLOG;
    } 
}
