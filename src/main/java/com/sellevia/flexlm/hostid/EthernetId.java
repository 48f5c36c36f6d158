/*
 * Holds a 12-hex-digit Ethernet address as its trimmed text and as six parsed bytes, the bytes
 * being what getValue returns and compareValueTo orders by. It has no keyword, so toString gives
 * the bare digits, and it never claims to be the current host. A null string fails with error
 * 2012, and text that is not 12 characters or fails isHex fails with 2011.
 */
package com.sellevia.flexlm.hostid;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.HostId;

public class EthernetId extends HostId implements FlexlmConstants {
    private String ethernetAddress;
    private byte[] ethernetBytes;

    public EthernetId() throws FlexlmException {
        this("000000000000");
    }

    public EthernetId(String hostidString) throws FlexlmException {
        if (hostidString != null) {
            String str = hostidString.trim();
            if ((str.length() == 12) && isHex(str)) {
                this.ethernetAddress = str;
                ethernetBytes = getEtherBytes(ethernetAddress);
            } else throw new FlexlmException(LM_BADHOSTID, 2011);
        } else throw new FlexlmException(LM_BADHOSTID, 2012);
    }

    public HostId createNew(String hostidString) throws FlexlmException {
        return new EthernetId(hostidString);
    }

    public boolean isCurrentHost() {
        return false;
    }

    public HostId[] getCurrentHostIds() {
        return null;
    }

    public String getKeyword() {
        return null;
    }

    public int getType() {
        return 2;
    }

    public int getCryptCode() {
        return 0;
    }

    public String toString() {
        return ethernetAddress;
    }

    public Object getValue() {
        return ethernetBytes;
    }

    private byte[] getEtherBytes(final String ethStr) {
        final byte[] ret = new byte[6];
        for (int i = 0; i < 6; i++) {
            // Each pair of characters is one byte: 0A1B2C3D4E5F gives 0x0A, 0x1B and so on to
            // 0x5F; pairs above 7f are stored as negative bytes.
            ret[i] = (byte) Integer.parseInt(ethStr.substring(i * 2, i * 2 + 2), 16);
        }
        return ret;
    }

    protected int compareValueTo(final Object other) {
        final byte[] v1 = (byte[]) getValue();
        // other must be a byte array of at least six entries, or the cast or the loop throws.
        final byte[] v2 = (byte[]) other;
        for (int i = 0; i < 6; i++) {
            if (v1[i] != v2[i]) {
                // Masking compares the bytes as unsigned, so ff sorts above 01 even though its
                // byte value is -1.
                return (v1[i] & 0xff) - (v2[i] & 0xff);
            }
        }
        return 0;
    }
}
