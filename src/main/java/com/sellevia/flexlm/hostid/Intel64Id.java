/*
 * Intel host id of four dash-separated groups, as in the default ffff-ffff-ffff-ffff; IntelHostId
 * does the parsing through getGroupCount.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;

public class Intel64Id extends IntelHostId {
    public Intel64Id() throws FlexlmException {
        this("ffff-ffff-ffff-ffff");
    }

    public Intel64Id(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    protected int getGroupCount() {
        return 4;
    }

    public int getType() {
        return 25;
    }
}
