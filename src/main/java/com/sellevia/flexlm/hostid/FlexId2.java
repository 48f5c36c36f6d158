/*
 * Host id of the form FLEXID=8-value, parsed and printed by FlexStringHostId; getValuePrefix
 * supplies the 8 that the text before the dash must equal.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class FlexId2 extends FlexStringHostId {
    public FlexId2() throws FlexlmException {
        this("FLEXID=8-ffffffff");
    }

    public FlexId2(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public int getType() {
        return 14;
    }

    public int getCryptCode() {
        return 424155476;
    }

    protected String getValuePrefix() {
        return "8";
    }
}
