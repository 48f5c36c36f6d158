/*
 * Reuses the file name layout of SwitchMessage, then sets the command byte, which that constructor
 * leaves zero, to SWITCH_REPORT.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

public class SwitchReportlogMessage extends SwitchMessage implements
	FlexlmConstants, FlexlmInternalConstants
{
    public SwitchReportlogMessage( String filename )
    {
	super(filename);
	super.message[COMMAND] = Message.SWITCH_REPORT;
    } 
}
