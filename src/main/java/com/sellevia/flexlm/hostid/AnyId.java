/*
 * Represents a host id that stands for every host: its only accepted text is ANY, in any letter
 * case, and isCurrentHost and matches return true for any input. It has no keyword and no value,
 * so toString alone carries its text, and getCurrentHostIds returns a one-element array holding a
 * new instance.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

public class AnyId extends HostId {
    public AnyId() throws FlexlmException {
        this("ANY");
    }

    public AnyId(String hostidString) throws FlexlmException {
        // A null argument fails here with a NullPointerException rather than a FlexlmException.
        if (!hostidString.equalsIgnoreCase("ANY")) throw new FlexlmException(LM_BADHOSTIDTYPE, 2007);
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new AnyId(hostidString);
    }

    public boolean isCurrentHost() {
        return true;
    }

    public boolean matches(HostId hid) {
        return true;
    }

    public String toString() {
        return "ANY";
    }

    public String getKeyword() {
        return null;
    }

    public int getType() {
        return 3;
    }

    public int getCryptCode() {
        return -1422454830;
    }

    public Object getValue() {
        return null;
    }

    public HostId[] getCurrentHostIds() {
        final AnyId[] ret = new AnyId[1];
        try {
            ret[0] = new AnyId("ANY");
        } catch (FlexlmException e) {     // Should never happen
        }
        return ret;
    }
}
