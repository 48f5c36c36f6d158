/*
 * Represents a host id written DEMO, in any letter case, that counts as present on every host and
 * matches every other host id. It has no keyword or value, compareValueTo treats every pair as
 * equal, and getCurrentHostIds returns a one-element array with a new instance. Other text,
 * including surrounding spaces, fails with LM_BADHOSTIDTYPE.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

public class DemoId extends HostId {
    public DemoId() throws FlexlmException {
        this("DEMO");
    }

    public DemoId(String hostidString) throws FlexlmException {
        if (!hostidString.equalsIgnoreCase("DEMO")) throw new FlexlmException(LM_BADHOSTIDTYPE, 2007);
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new DemoId(hostidString);
    }

    public boolean isCurrentHost() {
        return true;
    }

    public boolean matches(HostId hid) {
        return true;
    }

    public String toString() {
        return "DEMO";
    }

    public String getKeyword() {
        return null;
    }

    public int getType() {
        return 13;
    }

    public int getCryptCode() {
        return 19018842;
    }

    public Object getValue() {
        return null;
    }

    protected int compareValueTo(final Object other) {
        return 0;
    }

    public HostId[] getCurrentHostIds() {
        final DemoId[] ret = new DemoId[1];
        try {
            ret[0] = new DemoId("DEMO");
        } catch (FlexlmException e) {     // Should never happen
        }
        return ret;
    }
}
