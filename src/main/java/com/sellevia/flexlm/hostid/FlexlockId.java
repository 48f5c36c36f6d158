/*
 * Host id written FLEXLOCK, in any letter case, that carries no value and matches only other
 * FlexlockId instances. It never reports itself as the current host, gives no current host ids,
 * and compareValueTo treats any two as equal. Other text fails with LM_BADHOSTIDTYPE, and a null
 * argument with a NullPointerException.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

public class FlexlockId extends HostId {
    public FlexlockId() throws FlexlmException {
        this("FLEXLOCK");
    }

    public FlexlockId(String hostidString) throws FlexlmException {
        if (!hostidString.equalsIgnoreCase("FLEXLOCK")) throw new FlexlmException(LM_BADHOSTIDTYPE, 2025);
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new FlexlockId(hostidString);
    }

    public boolean isCurrentHost() {
        return false;
    }

    public boolean matches(HostId hid) {
        return hid instanceof FlexlockId;
    }

    public String toString() {
        return "FLEXLOCK";
    }

    public String getKeyword() {
        return null;
    }

    public int getType() {
        return 22;
    }

    public int getCryptCode() {
        return 478965537;
    }

    public Object getValue() {
        return null;
    }

    protected int compareValueTo(final Object other) {
        return 0;
    }

    public HostId[] getCurrentHostIds() {
        return null;
    }
}
