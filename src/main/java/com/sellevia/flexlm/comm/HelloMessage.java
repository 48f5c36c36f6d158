/*
 * Builds the opening message of a connection. The constructor fixes the protocol version, vendor
 * name, transport flag, platform name, library version and revision, and a timeout of 255. The
 * setters then fill the user, host and display slots. Each string setter turns null into a single
 * zero byte; otherwise it encodes the text and hands it to the byte-array overload.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.UnsupportedEncodingException;

/**
 * Message sent when initiating a connection.
 * 
 */
public class HelloMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int VERSION = 2;
    private static final int VERSION_LENGTH = 2;
    private static final int USERNAME = VERSION + VERSION_LENGTH;
    private static final int USERNAME_LENGTH = 20;
    /**
     * Most fields are followed by one spare byte: USERNAME at 4, HOSTNAME at 25, VENDORNAME at 58,
     * DISPLAY at 69, REQUIREDCOMM at 102, PLATFORM at 126, and the last three at 139, 140 and 141.
     */
    private static final int HOSTNAME = USERNAME + USERNAME_LENGTH + 1;
    private static final int HOSTNAME_LENGTH = 32;
    private static final int VENDORNAME = HOSTNAME + HOSTNAME_LENGTH + 1;
    private static final int VENDORNAME_LENGTH = 10;
    private static final int DISPLAY = VENDORNAME + VENDORNAME_LENGTH + 1;
    private static final int DISPLAY_LENGTH = 32;
    private static final int REQUIREDCOMM = DISPLAY + DISPLAY_LENGTH + 1;
    private static final int REQUIREDCOMM_LENGTH = 2;
    private static final int UDPTIMEOUT = REQUIREDCOMM + REQUIREDCOMM_LENGTH;
    private static final int UDPTIMEOUT_LENGTH = 10;
    private static final int PID = UDPTIMEOUT + UDPTIMEOUT_LENGTH + 1;
    private static final int PID_LENGTH = 10;
    private static final int PLATFORM = PID + PID_LENGTH + 1;
    private static final int PLATFORM_LENGTH = 12;
    private static final int FLEXVERSION = PLATFORM + PLATFORM_LENGTH + 1;
    private static final int FLEXVERSION_LENGTH = 1;
    private static final int FLEXREVISION = FLEXVERSION + FLEXVERSION_LENGTH;
    private static final int FLEXREVISION_LENGTH = 1;
    private static final int TCPTIMEOUT = FLEXREVISION + FLEXREVISION_LENGTH;
    private static final int TCPTIMEOUT_LENGTH = 2;

    /**
     * A shared one-byte array holding zero, passed in place of a null string.
     */
    private static final byte[] nullByteArray = new byte[1];

    static {
        nullByteArray[0] = 0;
    }

    public HelloMessage(String vendorName)
    {
        message[COMMAND] = HELLO;
        message[VERSION] = '1';
        message[VERSION + 1] = '3';

        setVendorname(vendorName);

        message[REQUIREDCOMM] = 'T';

        copyBytes(message, PLATFORM, PLATFORM_LENGTH, FLEXLM_JAVA_PLATFORM_NAME.getBytes());

        message[FLEXVERSION] = FLEXLM_VERSION;
        message[FLEXREVISION] = FLEXLM_REVISION;

        setServerTimeout(255);
    }

    public void setUsername(byte[] data)
    {
        copyBytes(message, USERNAME, USERNAME_LENGTH, data);
    }

    public void setUsername(String username)
    {
        try {
            // Encoded with CHARACTER_ENCODING; if that encoding is unsupported, the checked
            // exception is rethrown as a RuntimeException carrying only its message.
            setUsername(username == null ? nullByteArray : username.getBytes(CHARACTER_ENCODING));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setHostname(byte[] data)
    {
        copyBytes(message, HOSTNAME, HOSTNAME_LENGTH, data);
    }

    public void setHostname(String hostname)
    {
        try {
            setHostname(hostname == null ? nullByteArray : hostname.getBytes(CHARACTER_ENCODING));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setVendorname(byte[] data)
    {
        copyBytes(message, VENDORNAME, VENDORNAME_LENGTH, data);
    }

    public void setVendorname(String vendorName)
    {
        // Unlike the other string setters, the vendor name uses the platform default charset and
        // has no encoding exception to handle.
        setVendorname(vendorName == null ? nullByteArray : vendorName.getBytes());
    }

    public void setDisplay(byte[] data)
    {
        copyBytes(message, DISPLAY, DISPLAY_LENGTH, data);
    }

    public void setDisplay(String display)
    {
        try {
            setDisplay(display == null ? nullByteArray : display.getBytes(CHARACTER_ENCODING));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void setServerTimeout(int timeout)
    {
        // Any value outside 0 to 255 becomes 255 rather than the nearest bound, so both 300 and -5
        // yield 255; the two-byte hex slot holds at most 255.
        if (timeout < 0 || timeout > 255) {
            timeout = 255;
        }
        encodeHex(message, TCPTIMEOUT, TCPTIMEOUT_LENGTH, timeout);
    }
}
