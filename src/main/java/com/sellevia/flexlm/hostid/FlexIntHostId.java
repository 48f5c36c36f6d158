/*
 * Base for host ids of the form FLEXID=prefix-hex whose value is numeric. initHostId requires the
 * FLEXID= start, and initHostIdValue splits at the first dash, checks the part before it against
 * the subclass's getValuePrefix and hands the rest to IntHostId, which parses it as hex and
 * range-checks it. toString rebuilds the same form.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public abstract class FlexIntHostId extends IntHostId {
    public FlexIntHostId(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    // Parse key=FLEXID=7-12345678 to get 7-12345678
    protected void initHostId(String str) throws FlexlmException {
        if (!str.startsWith("FLEXID=")) {
            throw new FlexlmException(LM_BADHOSTIDTYPE, 2029);
        }
        initHostIdValue(str.substring(str.indexOf("=") +1));
    }

    // Parse value=7-12345678
    protected void initHostIdValue(String str) throws FlexlmException {
        final int sepIdx = str.indexOf("-");
        if (sepIdx < 0) {
            throw new FlexlmException(LM_BADHOSTID, 2025);
        }
        // The comparison is exact: for prefix 7, 7-1234 passes but 07-1234 fails with 2026.
        if (!str.substring(0, sepIdx).equals(getValuePrefix())) {
            throw new FlexlmException(LM_BADHOSTID, 2026);
        }

        super.initHostIdValue(str.substring(sepIdx +1));
    }

    public String getKeyword() {
        return "FLEXID=" + getValuePrefix();
    }

    protected int getRadix() {
        return 16;
    }

    abstract String getValuePrefix();

    public String toString() {
        // Masking prints the value unsigned: ffffffff held as int -1 prints as FLEXID=7-ffffffff.
        return getKeyword() + "-" + Long.toString(getIntValue() & 0xffffffffL, getRadix());
    }
}
