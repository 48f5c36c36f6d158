/*
 * Host id with keyword COMPOSITE whose parsing and value handling are inherited from SimpleHostId;
 * this class supplies only the keyword, type number and crypt code.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

public class CompositeId extends SimpleHostId implements FlexlmConstants {
    public CompositeId() throws FlexlmException {
        this("COMPOSITE=xxxx");
    }

    public CompositeId(String hostidString) throws FlexlmException {
        super(hostidString);
    }

    public String getKeyword() {
        return "COMPOSITE";
    }

    public int getType() {
        return 31;
    }

    public int getCryptCode() {
        return 596128796;
    }
}
