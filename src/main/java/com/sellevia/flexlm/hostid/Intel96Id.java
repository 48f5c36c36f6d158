/*
 * Intel host id of six dash-separated groups, as in its default value; IntelHostId does the
 * parsing through getGroupCount.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class Intel96Id extends IntelHostId {
    public Intel96Id() throws FlexlmException {
        this("ffff-ffff-ffff-ffff-ffff-ffff");
    }

    public Intel96Id(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    protected int getGroupCount() {
        return 6;
    }

    public int getType() {
        return 26;
    }
}
