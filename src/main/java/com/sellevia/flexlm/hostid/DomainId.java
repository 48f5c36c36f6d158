package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

/**
 * Parsing comes from SimpleHostId; this class only sets the DOMAIN keyword, type and crypt code.
 */
public class DomainId extends SimpleHostId implements FlexlmConstants {
    public DomainId() throws FlexlmException {
        this("DOMAIN=xxxx");
    }

    public DomainId(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public String getKeyword() {
        return "DOMAIN";
    }

    public int getType() {
        return 19;
    }

    public int getCryptCode() {
        return 1238783225;
    }
}
