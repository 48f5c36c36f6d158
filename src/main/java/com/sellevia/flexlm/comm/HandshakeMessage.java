/*
 * Carries the key exchange that opens a session. The VendorInfo constructor derives a key from the
 * vendor's two seeds, builds four 32-bit values d1 to d4 from the current second, writes each as 8
 * encrypted hex bytes, and stamps the time. getEncryption, called on a message wrapped from
 * received bytes with the constructed message as its argument, checks all four returned items and
 * yields the session value.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.VendorInfo;

import java.util.Arrays;
import java.util.Random;

public class HandshakeMessage
    extends Message
    implements FlexlmConstants {

    private static final int CRYPT = 2;
    private static final int CRYPT_LENGTH = 2;
    /**
     * Each HDATA slot is 9 bytes, but only the first 8 are written or compared; MAX_HDATA_LENGTH
     * is that 8-byte hex width.
     */
    private static final int MAX_HDATA_LENGTH = 8;
    private static final int HDATA = CRYPT + CRYPT_LENGTH;
    private static final int HDATA_LENGTH = 9;
    private static final int TIME = HDATA + HDATA_LENGTH;
    private static final int TIME_LENGTH = 9;
    private static final int HDATA2 = TIME + TIME_LENGTH;
    private static final int HDATA2_LENGTH = 9;
    private static final int HDATA3 = HDATA2 + HDATA2_LENGTH;
    private static final int HDATA3_LENGTH = 9;
    private static final int HDATA4 = HDATA3 + HDATA3_LENGTH;
    private static final int HDATA4_LENGTH = 9;
    private static final int GROUPID = HDATA4 + HDATA4_LENGTH;
    private static final int GROUPID_LENGTH = 4;
    private static final int CBFLAG = GROUPID + GROUPID_LENGTH;
    private static final int CBFLAG_LENGTH = 2;

    protected int newKey;
    /**
     * Only the VendorInfo constructor sets these; an instance made from received bytes keeps zeros
     * until getEncryption copies them from its argument.
     */
    protected long d1, d2, d3, d4;

    protected HandshakeMessage(byte[] data)
    {
        super(data);
    }

    public HandshakeMessage(VendorInfo info)
    {
        int[] encrobj;

        message[COMMAND] = HANDSHAKE;
        encrobj = info.getEncryptionSeeds();

        newKey = encrobj[0] ^ encrobj[1];

        long l_time = (System.currentTimeMillis() / 1000L);

        encodeHex(message, TIME, TIME_LENGTH, (int)l_time);

        message[CRYPT] = '1';

        d1 = (System.currentTimeMillis() / 1000L) & 0xFFFFFFFF;

        // Random is seeded with the current second, so two handshakes built within the same second
        // get identical d2 to d4.
        Random rand = new Random(d1);

        d2 = (rand.nextInt() ^ (rand.nextInt() << 8) ^ (rand.nextInt() << 16) ^ (rand.nextInt() << 24)) & 0xFFFFFFFF;
        d3 = (rand.nextInt() ^ (rand.nextInt() << 8) ^ (rand.nextInt() << 16) ^ (rand.nextInt() << 24)) & 0xFFFFFFFF;
        d4 = (rand.nextInt() ^ (rand.nextInt() << 8) ^ (rand.nextInt() << 16) ^ (rand.nextInt() << 24)) & 0xFFFFFFFF;

        // The d1 that is sent and later checked is the time XOR d4, not the raw time, and
        // getEncryption returns this combined value.
        d1 = d1 ^ d4;

        byte[] workEnc = encodeLong(d1, newKey);
        System.arraycopy(workEnc, 0, message, HDATA, workEnc.length);

        workEnc = encodeLong(d2, newKey);
        System.arraycopy(workEnc, 0, message, HDATA2, workEnc.length);

        workEnc = encodeLong(d3, newKey);
        System.arraycopy(workEnc, 0, message, HDATA3, workEnc.length);

        workEnc = encodeLong(d4, newKey);
        System.arraycopy(workEnc, 0, message, HDATA4, workEnc.length);

        encodePacked(message, GROUPID, 300);
    }

    /* This function encodes an long using the new encryption 
     * key.  It is used in the initial handshake response.  
     */
    private static byte[] encodeLong(long data, int newKey)
    {
        byte[] rVal = new byte[MAX_HDATA_LENGTH];

        encodeHex(rVal, 0, MAX_HDATA_LENGTH, (int)data);
        encryptBytes(rVal, newKey);
        return rVal;
    }

    private static boolean goodReturnedDataItem(long data, int newKey, byte[] msgbuffer)
    {
        byte[] buffer = new byte[HDATA_LENGTH - 1];

        // The expected bytes are modify(data) hex-encoded and then passed through decryptBytes, so
        // the peer's 8 bytes must match exactly that.
        encodeHex(buffer, 0, MAX_HDATA_LENGTH, (int)modify(data));
        decryptBytes(buffer, newKey);

        return Arrays.equals(buffer, msgbuffer);
    }

    public int getEncryption(HandshakeMessage reply)
    {
        int rval = 0;

        // This overwrites this instance's key and d values with the argument's, so the argument
        // must be the instance built by the VendorInfo constructor.
        this.newKey = reply.newKey;

        d1 = reply.d1;
        d2 = reply.d2;
        d3 = reply.d3;
        d4 = reply.d4;

        byte[] bTemp1 = new byte[HDATA_LENGTH - 1];
        byte[] bTemp2 = new byte[HDATA_LENGTH - 1];
        byte[] bTemp3 = new byte[HDATA_LENGTH - 1];
        byte[] bTemp4 = new byte[HDATA_LENGTH - 1];
        System.arraycopy(message, HDATA, bTemp1, 0, bTemp1.length);
        System.arraycopy(message, HDATA2, bTemp2, 0, bTemp2.length);
        System.arraycopy(message, HDATA3, bTemp3, 0, bTemp3.length);
        System.arraycopy(message, HDATA4, bTemp4, 0, bTemp4.length);

        // && stops at the first mismatch, and any mismatch leaves rval at 0; a d1 whose low 32
        // bits are 0 also yields 0.
        if (goodReturnedDataItem(d1, newKey, bTemp1)
            && goodReturnedDataItem(d2, newKey, bTemp2)
            && goodReturnedDataItem(d3, newKey, bTemp3)
            && goodReturnedDataItem(d4, newKey, bTemp4)) {

            rval = (int)(d1 & 0xFFFFFFFFL);
        }

        return rval;
    }

    // The transformation the peer is expected to apply to each data item.
    private static long modify(long data)
    {
        // XOR with a fixed mask, so applying it twice returns the input.
        return data ^ 0x12ff210L;
    }
}
