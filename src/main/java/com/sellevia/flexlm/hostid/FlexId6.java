/*
 * Accepts FLEXID=6-hex, or the short form FL6=hex, which initHostId rewrites to the long form
 * before FlexIntHostId parses it and checks the prefix 6.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class FlexId6 extends FlexIntHostId {
    public FlexId6() throws FlexlmException {
        this("FL6=ffffffff");
    }

    public FlexId6(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    protected void initHostId(String str) throws FlexlmException {
        if (str.startsWith("FL6=")) {
            // Example: FL6=00ff becomes FLEXID=6-00ff, which then parses to 255.
            str = "FLEXID=6-" + str.substring("FL6=".length());
        }
        super.initHostId(str);
    }

    public int getType() {
        return 23;
    }

    public int getCryptCode() {
        return 101982385;
    }

    protected String getValuePrefix() {
        return "6";
    }
}
