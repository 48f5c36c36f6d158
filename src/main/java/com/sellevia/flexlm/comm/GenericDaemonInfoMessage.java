/*
 * Decodes the vendor daemon's description of itself from a received byte array. The constants lay
 * out a long run of fields packed end to end, mixing one-byte flags with 11-byte decimal and
 * 9-byte hex fields. Each getter reads one field at its computed offset. Fields without a getter
 * still matter, because every later offset is the sum of all the widths before it.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * Message containing generic information about the daemon.
 * 
 */
public class GenericDaemonInfoMessage
    extends Message
    implements FlexlmConstants,
                FlexlmInternalConstants {
    /**
     * There are no separator bytes here, so each field starts where the previous one ends: the
     * eight flags fill bytes 2 to 9, READ_WAIT takes 10 to 20, and CONN_TIMEOUT starts at 23.
     */
    private static final int USER_INIT1 = 2;
    private static final int USER_INIT1_LENGTH = 1;
    private static final int USER_INIT2 = USER_INIT1 + USER_INIT1_LENGTH;
    private static final int USER_INIT2_LENGTH = 1;
    private static final int OUTFILTER = USER_INIT2 + USER_INIT2_LENGTH;
    private static final int OUTFILTER_LENGTH = 1;
    private static final int INFILTER = OUTFILTER + OUTFILTER_LENGTH;
    private static final int INFILTER_LENGTH = 1;
    private static final int CALLBACK = INFILTER + INFILTER_LENGTH;
    private static final int CALLBACK_LENGTH = 1;
    private static final int VENDOR_MSG = CALLBACK + CALLBACK_LENGTH;
    private static final int VENDOR_MSG_LENGTH = 1;
    private static final int VENDOR_CHALLENGE = VENDOR_MSG + VENDOR_MSG_LENGTH;
    private static final int VENDOR_CHALLENGE_LENGTH = 1;
    private static final int LOCKFILE = VENDOR_CHALLENGE + VENDOR_CHALLENGE_LENGTH;
    private static final int LOCKFILE_LENGTH = 1;
    private static final int READ_WAIT = LOCKFILE + LOCKFILE_LENGTH;
    private static final int READ_WAIT_LENGTH = 11;
    private static final int DUMP_SEND_DATA = READ_WAIT + READ_WAIT_LENGTH;
    private static final int DUMP_SEND_DATA_LENGTH = 1;
    private static final int NORMAL_HOSTID = DUMP_SEND_DATA + DUMP_SEND_DATA_LENGTH;
    private static final int NORMAL_HOSTID_LENGTH = 1;
    private static final int CONN_TIMEOUT = NORMAL_HOSTID + NORMAL_HOSTID_LENGTH;
    private static final int CONN_TIMEOUT_LENGTH = 11;
    private static final int ENFORCE_STARTDATE = CONN_TIMEOUT + CONN_TIMEOUT_LENGTH;
    private static final int ENFORCE_STARTDATE_LENGTH = 1;
    private static final int TELL_STARTDATE = ENFORCE_STARTDATE + ENFORCE_STARTDATE_LENGTH;
    private static final int TELL_STARTDATE_LENGTH = 1;
    /**
     * With that chaining, MIN_USER_TIMEOUT sits at 36 and MIN_LMREMOVE at 47 (36 + 11); these are
     * the two decimal fields the getters below read.
     */
    private static final int MIN_USER_TIMEOUT = TELL_STARTDATE + TELL_STARTDATE_LENGTH;
    private static final int MIN_USER_TIMEOUT_LENGTH = 11;
    private static final int MIN_LMREMOVE = MIN_USER_TIMEOUT + MIN_USER_TIMEOUT_LENGTH;
    private static final int MIN_LMREMOVE_LENGTH = 11;

    private static final int USE_FEATSET = MIN_LMREMOVE + MIN_LMREMOVE_LENGTH;
    private static final int USE_FEATSET_LENGTH = 1;
    private static final int DUP_SEL = USE_FEATSET + USE_FEATSET_LENGTH;
    private static final int DUP_SEL_LENGTH = 11;

    private static final int USE_ALL_FEATS = DUP_SEL + DUP_SEL_LENGTH;
    private static final int USE_ALL_FEATS_LENGTH = 1;
    private static final int DO_CHECKROOT = USE_ALL_FEATS + USE_ALL_FEATS_LENGTH;
    private static final int DO_CHECKROOT_LENGTH = 1;
    private static final int SHOW_VENDORDEF = DO_CHECKROOT + DO_CHECKROOT_LENGTH;
    private static final int SHOW_VENDORDEF_LENGTH = 1;
    private static final int ALLOW_BORROW = SHOW_VENDORDEF + SHOW_VENDORDEF_LENGTH;
    private static final int ALLOW_BORROW_LENGTH = 1;
    private static final int REDIRECT_VERIFY = ALLOW_BORROW + ALLOW_BORROW_LENGTH;
    private static final int REDIRECT_VERIFY_LENGTH = 1;

    private static final int DAEMON_PERIODIC = REDIRECT_VERIFY + REDIRECT_VERIFY_LENGTH;
    private static final int DAEMON_PERIODIC_LENGTH = 1;

    /**
     * The two compare flags land at 76 and 77, followed directly by VERSION at 78 and REVISION at
     * 89, each 11 bytes wide.
     */
    private static final int COMPARE_ON_INCREMENT = DAEMON_PERIODIC + DAEMON_PERIODIC_LENGTH;
    private static final int COMPARE_ON_INCREMENT_LENGTH = 1;
    private static final int COMPARE_ON_UPGRADE = COMPARE_ON_INCREMENT + COMPARE_ON_INCREMENT_LENGTH;
    private static final int COMPARE_ON_UPGRADE_LENGTH = 1;
    private static final int VERSION = COMPARE_ON_UPGRADE + COMPARE_ON_UPGRADE_LENGTH;
    private static final int VERSION_LENGTH = 11;
    private static final int REVISION = VERSION + VERSION_LENGTH;
    private static final int REVISION_LENGTH = 11;

    private static final int LITE = REVISION + REVISION_LENGTH;
    private static final int LITE_LENGTH = 1;

    /**
     * The three 9-byte hex time fields start at 101, 110 and 119, so the last one ends at byte
     * 127.
     */
    private static final int LMGRD_START = LITE + LITE_LENGTH;
    private static final int LMGRD_START_LENGTH = 9;

    private static final int VD_START = LMGRD_START + LMGRD_START_LENGTH;
    private static final int VD_START_LENGTH = 9;

    private static final int VD_TIME = VD_START + VD_START_LENGTH;
    private static final int VD_TIME_LENGTH = 9;

    /**
     * Only hands the array to Message; nothing is decoded until a getter is called.
     */
    public GenericDaemonInfoMessage(byte[] data)
    {
        super(data);
    }

    public int getMinUserTimeout()
    {
        return decodeDecimal(message, MIN_USER_TIMEOUT);
    }

    public int getMinLmRemoveInterval()
    {
        return decodeDecimal(message, MIN_LMREMOVE);
    }

    public boolean getCompareOnIncrement()
    {
        // Any byte other than a space, including a zero byte or a '0', counts as set.
        return message[COMPARE_ON_INCREMENT] != ' ';
    }

    public boolean getCompareOnUpgrade()
    {
        return message[COMPARE_ON_UPGRADE] != ' ';
    }

    public int getDaemonVersion()
    {
        return decodeDecimal(message, VERSION);
    }

    public int getDaemonRevision()
    {
        return decodeDecimal(message, REVISION);
    }

    public long getLmgrdStart()
    {
        // Read as hex into a long rather than an int; decodeHexLong receives only the start offset
        // of the 9-byte slot.
        return decodeHexLong(message, LMGRD_START);
    }

    public long getVendorDaemonStart()
    {
        return decodeHexLong(message, VD_START);
    }

    public long getServerTime()
    {
        // Uses the same hex decoding as the two start times, applied to the daemon clock field at
        // 119.
        return decodeHexLong(message, VD_TIME);
    }
}
