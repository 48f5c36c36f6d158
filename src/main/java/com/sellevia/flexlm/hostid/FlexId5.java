/*
 * Host id written SENTINEL_KEY=hex, where IntHostId strips an optional 0x and parses the hex into
 * a value from 1 to 0xffffffff. This class supplies only the keyword, radix, type and crypt code.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

public class FlexId5 extends IntHostId implements FlexlmConstants {
    public FlexId5() throws FlexlmException {
        this("SENTINEL_KEY=ffffffff");
    }

    public FlexId5(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public String getKeyword() {
         return "SENTINEL_KEY";
    }

    public int getType() {
        return 17;
    }

    public int getCryptCode() {
        return 101982385;
    }

    protected int getRadix() {
        return 16;
    }
}
