/*
 * Builds a user list request: the command byte, then the feature name at offset 2 and the code at
 * 33, each copied into its fixed-length field.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * A message asking for the users of a feature.
 * 
 */
public class UserlistMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int FEATURE = 2;
    private static final int FEATURE_LENGTH = 30;
    private static final int CODE = FEATURE + FEATURE_LENGTH + 1;
    private static final int CODE_LENGTH = 20;

    public UserlistMessage(String feature, String code)
    {
        message[COMMAND] = LIST;
        copyBytes(message, FEATURE, FEATURE_LENGTH, feature.getBytes());
        // Here code must not be null; getBytes would throw.
        copyBytes(message, CODE, CODE_LENGTH, code.getBytes());
    }
}
