package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

/**
 * The server's answer to a heartbeat.
 */
public class HeartbeatResponseMessage
    extends Message
    implements FlexlmConstants {
    public HeartbeatResponseMessage(byte[] data)
    {
        super(data);
    }
}
