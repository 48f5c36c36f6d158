/*
 * Holds a host name given as HOSTNAME=name and checks it against the name reported by the current
 * connection data. isCurrentHost compares the strings exactly first, then resolves both names and
 * compares their addresses, and it treats any lookup failure as no match. getCurrentHostIds builds
 * a one-element array from the current name.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostnameId extends HostId implements FlexlmConstants {
    private String hostname;

    public HostnameId() throws FlexlmException {
        this("HOSTNAME=host.foo.com");
    }

    public HostnameId(String hostidString) throws FlexlmException {
        // The keyword is case-sensitive, so hostname=x fails with 2008.
        if (!hostidString.startsWith(this.getKeyword() + "=")) {
            throw new FlexlmException(LM_BADHOSTIDTYPE, 2008);
        }
        // Everything after the first equals sign is the name, so HOSTNAME=a=b stores a=b; an empty
        // name fails with 2009.
        final String str = hostidString.substring(hostidString.indexOf("=") +1);
        if (str.length() < 1) {
            throw new FlexlmException(LM_BADHOSTID, 2009);
        }

        this.hostname = str;
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new HostnameId(hostidString);
    }

    public boolean isCurrentHost() {

        final String current = getCurrent();
        boolean ret = false;
        if (hostname.equals(current))  ret = true;
        else { // Now try hard to find if this is us
          try {
              // InetAddress.equals compares addresses, so an alias that resolves to the same
              // address as the current name matches; these lookups can wait on the network.
              InetAddress  remote = InetAddress.getByName(hostname);
              InetAddress local = InetAddress.getByName(current);

              if  (remote.equals(local)) ret=true;
              } catch (UnknownHostException e) {}
        }
        return  ret;
    }

    public HostId[] getCurrentHostIds() {
        final HostId[] ret = new HostId[1];
        try {
            ret[0] = new HostnameId(getKeyword() + "=" + getCurrent());
        } catch (FlexlmException e) {     // Should never happen
            // An empty current host name fails the length check and surfaces here as an unchecked
            // exception.
            throw new RuntimeException(e.getMessage());
        }
        return ret;
    }

    public String getKeyword() {
        return "HOSTNAME";
    }

    public int getType() {
        return 6;
    }

    public Object getValue() {
        return hostname;
    }

    public int getCryptCode() {
        return -1160057087;
    }

    protected String getCurrent() {

        return super.currentConnectionData().getHostname();
    }
}
