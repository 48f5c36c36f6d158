/*
 * Builds a request that forces a license back in, in one of two forms: by feature plus the user,
 * host and display holding it, or by feature plus a numeric handle. Both forms write the feature
 * at offset 2. The handle form uses a different command byte and its own layout for the rest of
 * the buffer.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * Message used when removing a checked out license or package.
 * 
 */
public class ForceCheckinMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int FEATURE = 2;
    private static final int FEATURE_LENGTH = 31;
    /**
     * These offsets chain with no separator byte: USER at 33, HOST at 54, DISP at 87 and CODE at
     * 120.
     */
    private static final int USER = FEATURE + FEATURE_LENGTH;
    private static final int USER_LENGTH = 21;
    private static final int HOST = USER + USER_LENGTH;
    private static final int HOST_LENGTH = 33;
    private static final int DISP = HOST + HOST_LENGTH;
    private static final int DISP_LENGTH = 33;

    private static final int CODE = DISP + DISP_LENGTH;
    private static final int CODE_LENGTH = 1;
    private static final int FORCE = CODE + CODE_LENGTH;
    private static final int FORCE_LENGTH = 20;

    /**
     * SERVER restarts the count at 33, so PORT is 66 and HANDLE is 77, which falls inside the HOST
     * range of the user/host layout; each constructor fills only its own layout of the same bytes.
     */
    private static final int SERVER = 33;
    private static final int SERVER_LENGTH = 33;
    private static final int PORT = SERVER + SERVER_LENGTH;
    private static final int PORT_LENGTH = 11;
    private static final int HANDLE = PORT + PORT_LENGTH;
    private static final int HANDLE_LENGTH = 11;

    public ForceCheckinMessage(String feature, String user, String host, String disp)
    {
        // message id
        message[COMMAND] = FORCE_CHECKIN;
        // feature name
        copyBytes(message, FEATURE, FEATURE_LENGTH, feature.getBytes());
        // user name
        copyBytes(message, USER, USER_LENGTH, user.getBytes());
        // host name
        copyBytes(message, HOST, HOST_LENGTH, host.getBytes());
        // display string
        copyBytes(message, DISP, DISP_LENGTH, disp.getBytes());
    }

    public ForceCheckinMessage(String feature, int handle)
    {
        // message id
        message[COMMAND] = FORCE_CHECKIN_H;
        // feature
        copyBytes(message, FEATURE, FEATURE_LENGTH, feature.getBytes());
        // handle
        copyBytes(message, HANDLE, HANDLE_LENGTH, Integer.toString(handle).getBytes());
    }
}
