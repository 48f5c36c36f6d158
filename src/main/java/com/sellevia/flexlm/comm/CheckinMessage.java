/*
 * Builds the outgoing check-in request. The constructor sets the command byte and writes the
 * feature and code into fixed slots of the inherited buffer. setCheckoutData can then add
 * vendor-defined data and set its flag byte.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * A message to send when checking in a feature.
 * 
 */
public class CheckinMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int FEATURE = 2;
    private static final int FEATURE_LENGTH = 30;
    /**
     * One unused byte separates each field from the next, so the code slot starts at 2 + 30 + 1 =
     * 33 and the vendor-defined flag at 54.
     */
    private static final int CODE = FEATURE + FEATURE_LENGTH + 1;
    private static final int CODE_LENGTH = 20;
    private static final int USE_VENDORDEF = CODE + CODE_LENGTH + 1;
    private static final int USE_VENDORDEF_LENGTH = 1;
    private static final int VENDORDEF = USE_VENDORDEF + USE_VENDORDEF_LENGTH;
    private static final int VENDORDEF_LENGTH = 32;

    public CheckinMessage(String feature, String code)
    {
        message[COMMAND] = CHECKIN;
        copyBytes(message, FEATURE, FEATURE_LENGTH, feature.getBytes());
        copyBytes(message, CODE, CODE_LENGTH, code.getBytes());
    }

    public void setCheckoutData(byte[] data)
    {
        copyBytes(message, VENDORDEF, VENDORDEF_LENGTH, data);
        message[USE_VENDORDEF] = '1';
    }
}
