/*
 * Same file name layout as NewReportlogMessage; the buffer the superclass constructor fills gets
 * SWITCH as its command byte afterwards.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

public class SwitchDebuglogMessage extends SwitchMessage implements
	FlexlmConstants, FlexlmInternalConstants
{
    public SwitchDebuglogMessage( String filename )
    {
	super(filename);
	super.message[COMMAND] = Message.SWITCH;
    } 
}
