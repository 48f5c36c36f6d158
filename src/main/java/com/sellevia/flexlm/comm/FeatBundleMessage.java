/*
 * Reads a received feature bundle reply, where each getter decodes one decimal value from a fixed
 * offset in the array handed to the constructor. The instance holds no other state, so the getters
 * can be called in any order and as often as needed.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * The external representation of a feature bundle message.
 * 
 */
public class FeatBundleMessage extends Message implements FlexlmConstants, FlexlmInternalConstants
{
    private static final int REV = 2;
    private static final int REV_LENGTH = 10;
    /**
     * Every field is 10 bytes wide and followed by one separator byte, giving a stride of 11: REV
     * at 2, TIMEOUT at 13, LINGER at 24, and so on up to BORROWED at 123. Resizing one field
     * shifts every later offset.
     */
    private static final int TIMEOUT = REV + REV_LENGTH + 1;
    private static final int TIMEOUT_LENGTH = 10;
    private static final int LINGER = TIMEOUT + TIMEOUT_LENGTH + 1;
    private static final int LINGER_LENGTH = 10;
    private static final int DUP_SELECT = LINGER + LINGER_LENGTH + 1;
    private static final int DUP_SELECT_LENGTH = 10;
    private static final int RES = DUP_SELECT + DUP_SELECT_LENGTH + 1;
    private static final int RES_LENGTH = 10;
    private static final int TOTAL_IN_USE = RES + RES_LENGTH + 1;
    private static final int TOTAL_IN_USE_LENGTH = 10;
    private static final int FLOAT_IN_USE = TOTAL_IN_USE + TOTAL_IN_USE_LENGTH + 1;
    private static final int FLOAT_IN_USE_LENGTH = 10;
    private static final int USER_COUNT = FLOAT_IN_USE + FLOAT_IN_USE_LENGTH + 1;
    private static final int USER_COUNT_LENGTH = 10;
    private static final int NUM_LICENSES = USER_COUNT + USER_COUNT_LENGTH + 1;
    private static final int NUM_LICENSES_LENGTH = 10;
    private static final int QUEUED_COUNT = NUM_LICENSES + NUM_LICENSES_LENGTH + 1;
    private static final int QUEUED_COUNT_LENGTH = 10;
    private static final int OVERDRAFT = QUEUED_COUNT + QUEUED_COUNT_LENGTH + 1;
    private static final int OVERDRAFT_LENGTH = 10;
    private static final int BORROWED = OVERDRAFT + OVERDRAFT_LENGTH + 1;
    private static final int BORROWED_LENGTH = 10;

    public FeatBundleMessage(byte[] data)
    {
        // Nothing is parsed here; each getter decodes its own field on demand.
        super(data);
    }

    public int getRev()
    {
        // Only the start offset is passed to decodeDecimal, not the 10-byte width, so where a
        // field ends is left to that method.
        return decodeDecimal(message, REV);
    }

    public int getTimeout()
    {
        return decodeDecimal(message, TIMEOUT);
    }

    public int getLinger()
    {
        return decodeDecimal(message, LINGER);
    }

    public int getDup()
    {
        return decodeDecimal(message, DUP_SELECT);
    }

    public int getReserved()
    {
        return decodeDecimal(message, RES);
    }

    public int getTotalInUse()
    {
        return decodeDecimal(message, TOTAL_IN_USE);
    }

    public int getFloatInUse()
    {
        return decodeDecimal(message, FLOAT_IN_USE);
    }

    public int getUserCount()
    {
        return decodeDecimal(message, USER_COUNT);
    }

    public int getNumberLicenses()
    {
        return decodeDecimal(message, NUM_LICENSES);
    }

    public int getQueuedCount()
    {
        return decodeDecimal(message, QUEUED_COUNT);
    }

    public int getOverdraft()
    {
        return decodeDecimal(message, OVERDRAFT);
    }

    public int getBorrowed()
    {
        // BORROWED is the last slot and spans bytes 123 to 132, so the received array must reach
        // that far for this getter to have a field to read.
        return decodeDecimal(message, BORROWED);
    }
}
