/*
 * Host id of the form FLEXID=A-value, parsed and printed by FlexStringHostId; getValuePrefix
 * supplies the A that the text before the dash must equal.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class FlexId4 extends FlexStringHostId {
    public FlexId4() throws FlexlmException {
        this("FLEXID=A-ffffffff");
    }

    public FlexId4(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public int getType() {
        return 16;
    }

    public int getCryptCode() {
        return 18356564;
    }

    protected String getValuePrefix() {
        return "A";
    }
}
