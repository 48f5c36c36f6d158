/*
 * Host id of the form FLEXID=9-value, parsed and printed by FlexStringHostId; getValuePrefix
 * supplies the 9 that the text before the dash must equal.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class FlexId3 extends FlexStringHostId {
    public FlexId3() throws FlexlmException {
        this("FLEXID=9-ffffffff");
    }

    public FlexId3(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public int getType() {
        return 15;
    }

    public int getCryptCode() {
        return 699101796;
    }

    protected String getValuePrefix() {
        return "9";
    }
}
