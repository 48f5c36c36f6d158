/*
 * Base for host ids of the form FLEXID=prefix-text whose value stays textual. Parsing mirrors
 * FlexIntHostId: the FLEXID= start is required, the first dash separates prefix from value, the
 * prefix must equal getValuePrefix, and SimpleHostId takes the rest.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public abstract class FlexStringHostId extends SimpleHostId {
    public FlexStringHostId(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    // Parse key=FLEXID=7-abcdefgh to get 7-abcdefgh
    protected void initHostId(String str) throws FlexlmException {
        if (!str.startsWith("FLEXID=")) {
            throw new FlexlmException(LM_BADHOSTIDTYPE, 2030);
        }
        initHostIdValue(str.substring(str.indexOf("=") +1));
    }

    // Parse value=7-abcdefgh
    protected void initHostIdValue(String str) throws FlexlmException {
        final int sepIdx = str.indexOf("-");
        if (sepIdx < 0) {
            throw new FlexlmException(LM_BADHOSTID, 2027);
        }
        // Example: for prefix 8, 8-abcd passes on abcd, while 8abcd fails with 2027 and 9-abcd
        // with 2028.
        if (!str.substring(0, sepIdx).equals(getValuePrefix())) {
            throw new FlexlmException(LM_BADHOSTID, 2028);
        }

        super.initHostIdValue(str.substring(sepIdx +1));
    }

    public String getKeyword() {
        return "FLEXID=" + getValuePrefix();
    }

    abstract String getValuePrefix();

    public String toString() {
        // Joins the keyword, a dash and the string form of getValue.
        return getKeyword() + "-" + getValue();
    }
}
