/*
 * Wraps a space-separated list of host ids, parsing each token with HostId.parseHostId and the
 * given VendorInfo and keeping the results in order. The list counts as the current host when any
 * member does, and its value is the member array. toString puts the members' texts in double
 * quotes, separated by single spaces, and equals compares those strings, so lists with equal
 * member texts in the same order are equal.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;
import com.sellevia.flexlm.VendorInfo;

import java.util.StringTokenizer;

/**
 * A list of several HostIds, space-delimited.
 * Note that the only supported usage of this class is to create
 * objects from string and to compare it with string status
 * of the same objects.
 */
public class HostIdList extends HostId implements FlexlmConstants {
    private VendorInfo vendorInfo;
    private HostId[] hostIds;

    public HostIdList(String strIdList, VendorInfo vendorInfo) throws FlexlmException {
        this.vendorInfo = vendorInfo;
        // Runs of spaces produce no empty tokens; an empty or all-space string gives an empty
        // list, which never counts as the current host. Tabs are not separators.
        final StringTokenizer st = new StringTokenizer(strIdList, " ");
        int count = st.countTokens();
        hostIds = new HostId[count];
        for (int i = 0; i < count; i++) {
            hostIds[i] = HostId.parseHostId(st.nextToken(), vendorInfo);
            // A null result from parseHostId aborts the whole list with error 2033.
            if (hostIds[i] == null) throw new FlexlmException(LM_BADHOSTID, 2033);
        }
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new HostIdList(hostidString, vendorInfo);
    }

    public int getType() {
        return -1;
    }

    public String getKeyword() {
        return null;
    }

    public int getCryptCode() {
        return 0;
    }

    public boolean isCurrentHost() {
      for (int i=0; i < hostIds.length; i++) {
          if  (hostIds[i].isCurrentHost()) return true;
      }
      return false;

    }

    public HostId[] getCurrentHostIds()  {
      return null;

    }

    public Object getValue()  {
      return hostIds;

    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Any object whose toString gives the same quoted text counts as equal, including a String
        // holding that text.
        return this.toString().equals(obj.toString());
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append('"');
        for (int i = 0; i < hostIds.length; i++) {
            if (i > 0) {
                sb.append(" ");
            }
            sb.append(hostIds[i].toString());
        }
        sb.append('"');
        return sb.toString();
    }
}
