/*
 * Builds the keep-alive message, which carries only its command byte.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

public class HeartbeatMessage
    extends Message
    implements FlexlmConstants {
    public HeartbeatMessage()
    {
        message[COMMAND] = HEARTBEAT;
    }
}
