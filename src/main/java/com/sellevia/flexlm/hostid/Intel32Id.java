/*
 * Intel host id of two dash-separated groups, as in the default ffff-ffff; IntelHostId does the
 * parsing through getGroupCount.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class Intel32Id extends IntelHostId {
    public Intel32Id() throws FlexlmException {
        this("ffff-ffff");
    }

    public Intel32Id(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    protected int getGroupCount() {
        return 2;
    }

    public int getType() {
        return 24;
    }
}
