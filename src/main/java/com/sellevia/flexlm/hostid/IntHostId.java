/*
 * Base for host ids whose value is a number from 1 to 0xffffffff written in a radix chosen by the
 * subclass. initHostIdValue trims the text, strips an optional 0x when the radix is 16, parses
 * into a long and checks the range. The number is stored as a long but handed to getValue and
 * compareValueTo as a signed int.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public abstract class IntHostId extends SimpleHostId {
    private long intHostid;

    public IntHostId(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    // Parse value=12345678
    protected void initHostIdValue(String str) throws FlexlmException {
        if (str == null) throw new FlexlmException(LM_BADHOSTID, 2016);
        final int radix = getRadix();
        String tmp = str.trim();
        // A leading "0x" is accepted for hex values
        if ((radix == 16) && (tmp.startsWith("0x") || tmp.startsWith("0X")) ) {
          tmp = tmp.substring(2);
        }
        try {
            intHostid = Long.parseLong(tmp, getRadix());
        } catch (NumberFormatException nfe)     {
            throw new FlexlmException(LM_BADHOSTID, 2018);
        }
        // Example: ffffffff is 4294967295 and passes; 0 and 100000000 fail with 2017, and text
        // that will not parse fails earlier with 2018.
        if (!((intHostid > 0) && (intHostid < 0x100000000L)))
            throw new FlexlmException(LM_BADHOSTID, 2017);
    }

    protected abstract int getRadix();

    public String toString() {
        final String keyword = getKeyword();
        final String name = (keyword != null) ? keyword + "=" : "";
        // Printing the long keeps the value unsigned; without a keyword only the digits are
        // written.
        return name + Long.toString(intHostid, getRadix());
    }

    public Object getValue() {
        return new Integer((int)intHostid);
    }

    protected int getIntValue() {
        return (int) intHostid;
    }

    protected int compareValueTo(Object other) {
        final int hid2 = ((Integer) other).intValue();
        // Both sides are signed ints here, so ffffffff, held as -1, sorts below 1.
        final long diff = (long) getIntValue() - hid2;
        if (diff < 0) {
            return -1;
        } else if (diff > 0) {
            return 1;
        }
        return 0;
    }
}
