/*
 * Accepts FLEXID=7-hex, or the short form FLX=hex, which initHostId rewrites to the long form
 * before FlexIntHostId parses it and checks the prefix 7.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

public class FlexId1 extends FlexIntHostId implements FlexlmConstants {
    public FlexId1() throws FlexlmException {
        this("FLX=ffffffff");
    }

    public FlexId1(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    protected void initHostId(String str) throws FlexlmException {
        if (str.startsWith("FLX=")) {
            // Example: FLX=1a2b becomes FLEXID=7-1a2b, so both spellings yield the same value.
            str = "FLEXID=7-" + str.substring("FLX=".length());
        }
        super.initHostId(str);
    }

    public int getType() {
        return 10;
    }

    public int getCryptCode() {
        return 101982385;
    }

    protected String getValuePrefix() {
        return "7";
    }
}
