/*
 * Parses a disk serial number host id written as DISK_SERIAL_NUM=hex or VSN=hex and keeps it as a
 * long. The field stays zero when the input is null, lacks both prefixes or has nothing after the
 * equals sign, and the range check then rejects zero, so each constructed instance holds 1 through
 * 0xffffffff. It never reports itself as the current host, toString always writes the first
 * keyword, and getValue and compareValueTo exchange the number as a 32-bit int.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

public class DiskSerialId extends HostId implements FlexlmConstants {
    private long serialNumber;

    /**
     * Keyword itself
     */
    public final static String HOSTID_DISK_SN_KEYWORD = "DISK_SERIAL_NUM";
    /**
     * alternative keyword
     */
    public final static String HOSTID_DISK_SN_KEYWORD2 = "VSN";

    public DiskSerialId() throws FlexlmException {
        this("DISK_SERIAL_NUM=fffffff");
    }

    public DiskSerialId(String hostidString) throws FlexlmException {
        if (hostidString != null) {
            String str = hostidString.trim();
            // The prefixes are case-sensitive and tested after trimming; an unknown prefix is not
            // rejected here but falls through to the range check with error 2013.
            if (str.startsWith(HOSTID_DISK_SN_KEYWORD + "=") || str.startsWith(HOSTID_DISK_SN_KEYWORD2 + "=")) {
                str = str.substring(str.indexOf("=") +1);
                if (str.length() > 0) {
                    try {
                        // Example: DISK_SERIAL_NUM=1A2b gives 6699; a non-hex character raises
                        // 2019, while a negative value such as -5 parses and is then rejected by
                        // the range check.
                        this.serialNumber = Long.parseLong(str, 16);
                    } catch (NumberFormatException nfe)	 {
                        throw new FlexlmException(LM_BADHOSTID, 2019);
                    }
                }
            }
        }

      /**
      * check for validly range value
      */
      if (!(this.serialNumber > 0 && this.serialNumber < 0x100000000L))
        throw new FlexlmException(LM_BADHOSTID, 2013);
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new DiskSerialId(hostidString);
    }

    public boolean isCurrentHost() {
        return false;
    }

    public HostId[] getCurrentHostIds() {
        return null;
    }

    public String getKeyword() {
        return HOSTID_DISK_SN_KEYWORD;
    }

    public int getType() {
        return 11;
    }

    public int getCryptCode() {
        return 2014517884;
    }

    public String toString() {
      return this.getKeyword() + "=" +  Long.toString(serialNumber,16);
    }

    public Object getValue() {
        // Narrowing keeps the low 32 bits, so serials above 0x7fffffff come out negative;
        // compareValueTo masks them back.
        return new Integer((int)serialNumber);
    }

    protected int compareValueTo(final Object other) {
        long thisValue = serialNumber;
        long otherValue = ((Number) other).longValue();
        // Masking recovers the unsigned value: an Integer of -1 becomes 0xffffffff and compares
        // equal to a stored serial of ffffffff; both sides lie within 0 to 2^32, so the
        // subtraction cannot overflow.
        otherValue &= 0xffffffffL;
        thisValue -= otherValue;
        if (thisValue < 0) return -1;
        if (thisValue > 0) return 1;
        return 0;
    }
}
