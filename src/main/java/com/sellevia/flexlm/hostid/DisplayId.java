package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

/**
 * Parsing comes from SimpleHostId; this class only sets the DISPLAY keyword, type and crypt code.
 */
public class DisplayId extends SimpleHostId implements FlexlmConstants {
    public DisplayId() throws FlexlmException {
        this("DISPLAY=xxxx");
    }

    public DisplayId(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public String getKeyword() {
        return "DISPLAY";
    }

    public int getType() {
        return 5;
    }

    public int getCryptCode() {
        return -1417329716;
    }
}
