/*
 * Builds the message that sends a host id: the id string goes into a 41-byte slot at offset 2, and
 * its type goes as decimal digits into a 10-byte slot at 44, after one spare byte.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * The external representation of a host id message.
 * 
 */
public class HostIdMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int HOSTID = 2;
    private static final int HOSTID_LENGTH = 41;
    private static final int HOSTID_TYPE = HOSTID + HOSTID_LENGTH + 1;
    private static final int HOSTID_TYPE_LENGTH = 10;

    public HostIdMessage(int hostIdType, String hostId)
    {
        message[COMMAND] = SENDHOSTID;
        copyBytes(message, HOSTID, HOSTID_LENGTH, hostId.getBytes());
        encodeDecimal(message, HOSTID_TYPE, HOSTID_TYPE_LENGTH, hostIdType);
    }
}
