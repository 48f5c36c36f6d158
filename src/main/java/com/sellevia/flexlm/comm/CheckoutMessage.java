/*
 * Builds the checkout request in the inherited fixed-size message buffer. The constructor writes
 * the command byte, feature, version, count and optional code. The setters then fill queue mode,
 * duplicate group, linger and vendor-defined data, in any order, before the message is sent. Each
 * field's offset derives from the previous field's offset and length.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * A message to send when checking out a feature.
 * 
 */
public class CheckoutMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int FEATURE = 2;
    private static final int FEATURE_LENGTH = 30;
    /**
     * Offsets chain: FEATURE 2 plus 30 plus one spare byte gives VERSION 33, then COUNT 44, CODE
     * 49 and QUEUE 70; QUEUE, like USE_VENDORDEF, has no spare byte after it, so DUP_GROUP is 71.
     */
    private static final int VERSION = FEATURE + FEATURE_LENGTH + 1;
    private static final int VERSION_LENGTH = 10;
    private static final int COUNT = VERSION + VERSION_LENGTH + 1;
    private static final int COUNT_LENGTH = 4;
    private static final int CODE = COUNT + COUNT_LENGTH + 1;
    private static final int CODE_LENGTH = 20;
    private static final int QUEUE = CODE + CODE_LENGTH + 1;
    private static final int QUEUE_LENGTH = 1;
    private static final int DUP_GROUP = QUEUE + QUEUE_LENGTH;
    private static final int DUP_GROUP_LENGTH = 10;
    private static final int LINGER = DUP_GROUP + DUP_GROUP_LENGTH + 1;
    private static final int LINGER_LENGTH = 10;
    private static final int USE_VENDORDEF = LINGER + LINGER_LENGTH + 1;
    private static final int USE_VENDORDEF_LENGTH = 1;
    private static final int VENDORDEF = USE_VENDORDEF + USE_VENDORDEF_LENGTH;
    private static final int VENDORDEF_LENGTH = 32;

    public CheckoutMessage(String feature, String version, int count, String code)
    {
        message[COMMAND] = CHECKOUT;
        copyBytes(message, FEATURE, FEATURE_LENGTH, feature.getBytes());
        copyBytes(message, VERSION, VERSION_LENGTH, version.getBytes());
        encodeDecimal(message, COUNT, COUNT_LENGTH, count);
        // A null code leaves the CODE field unwritten.
        if (code != null)
            copyBytes(message, CODE, CODE_LENGTH, code.getBytes());
    }

    public void setQueueMode(int queueMode)
    {
        encodeDecimal(message, QUEUE, QUEUE_LENGTH, queueMode);
    }

    public void setDupGroup(int dupGroup)
    {
        // Unlike the other numeric fields, the duplicate group is written in hex.
        encodeHex(message, DUP_GROUP, DUP_GROUP_LENGTH, dupGroup);
    }

    public void setLinger(int linger)
    {
        encodeDecimal(message, LINGER, LINGER_LENGTH, linger);
    }

    public void setCheckoutData(byte[] data)
    {
        copyBytes(message, VENDORDEF, VENDORDEF_LENGTH, data);
        // The '1' flag marks VENDORDEF as carrying data; without this call the flag byte stays
        // unset.
        message[USE_VENDORDEF] = '1';
    }
}
