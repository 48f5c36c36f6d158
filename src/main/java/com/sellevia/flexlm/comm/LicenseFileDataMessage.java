/*
 * Handles license file data sent in chunks, each with a decimal byte count at offset 2 and data
 * from offset 13. getMultipleChunkMessage reads chunks from the stream until the data is complete
 * and returns one combined message. getLicenseFileData pulls the data part out of a message.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.IOException;
import java.io.InputStream;

/**
 * The external representation of a license file data message.
 * 
 */
public class LicenseFileDataMessage
    extends Message
    implements FlexlmConstants,
               FlexlmInternalConstants {
    private static final int DATABYTE_COUNT = 2;
    private static final int DATABYTE_COUNT_LENGTH = 10;
    private static final int DATABYTES = DATABYTE_COUNT + DATABYTE_COUNT_LENGTH + 1;
    private static final int DATABYTES_LENGTH = 134;

    public LicenseFileDataMessage(byte[] data)
    {
        super(data);
    }

    /**
     * Get the data for the license file.
     */
    public byte[] getLicenseFileData()
    {
        // Now copy over all the license file data.
        byte[] licenseFileData = new byte[message.length - DATABYTES - 1];
        // The length above excludes the 13 header bytes and the final byte, so a 148-byte message
        // yields 134 bytes; a message shorter than 14 bytes makes the size negative and throws
        // NegativeArraySizeException.
        copyBytes(licenseFileData, 0, licenseFileData.length, message, DATABYTES);
        return licenseFileData;
    }

    /**
     * Assemble a license file data message whose data may span
     * several chunks read from the stream.
     */
    public static byte[] getMultipleChunkMessage(byte[] firstLicenseFileDataMessage,
                                          InputStream in,
                                          int enckey) throws IOException,
                                                          FlexlmException
    {
        byte[] dataLicenseBuffer = null;

        byte[] message = firstLicenseFileDataMessage;
        int lastMessageDataLength;
        int totalMessageDataLength = 0;

        while (true) {
            // The count is re-read from each chunk, so the exit test uses the latest chunk's own
            // count minus its own data length; the buffer size is set by the first chunk alone.
            lastMessageDataLength = decodeDecimal(message, DATABYTE_COUNT);

            if (dataLicenseBuffer == null) {
                // The buffer gets one byte beyond the announced count, so a negative count, or
                // Integer.MAX_VALUE (whose + 1 would overflow), is rejected.
                if (lastMessageDataLength < 0 || lastMessageDataLength == Integer.MAX_VALUE) {
                    throw new IOException("Invalid license file data length: " + lastMessageDataLength);
                }
                dataLicenseBuffer = new byte[lastMessageDataLength + 1];
            }

            // Copy the full byte string received in this chunk.
            byte[] licenseData = Message.getByteString(message, DATABYTES);

            // The room left is count + 1 minus the bytes already stored; a chunk that would
            // overrun it aborts the whole read.
            if (licenseData.length > dataLicenseBuffer.length - totalMessageDataLength) {
                throw new IOException("License file data exceeds the announced length");
            }

            Message.copyBytes(dataLicenseBuffer, totalMessageDataLength, licenseData.length, licenseData);

            lastMessageDataLength -= licenseData.length;

            totalMessageDataLength += licenseData.length;

            if (lastMessageDataLength <= 0) {
                // For example, a count of 100 delivered in one 100-byte chunk gives 100 - 100 = 0,
                // so the result is the first chunk's 13 header bytes plus the 101-byte buffer, 114
                // bytes in all, with the spare last byte left zero.
                byte[] returnValue = new byte[DATABYTES + dataLicenseBuffer.length];
                Message.copyBytes(returnValue, 0, DATABYTES, firstLicenseFileDataMessage);
                Message.copyBytes(returnValue, DATABYTES, dataLicenseBuffer.length, dataLicenseBuffer);
                return returnValue;
            }

            // Get a chunk of licensefile data.
            message = Message.getChunk(in, enckey);
        }
    }
}
