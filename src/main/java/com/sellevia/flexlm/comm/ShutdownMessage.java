/*
 * Builds an outgoing request chunk holding a user name, a host name and the local IP address. The
 * two-argument constructor marks it SHUTDOWN, and the three-argument one marks it REREAD and adds
 * a daemon name. copyBytes cuts strings longer than their field to the field length, and unset
 * bytes stay zero from the fresh chunk. send fills in the checksum later.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.StringTokenizer;

public class ShutdownMessage extends Message implements
    FlexlmConstants, FlexlmInternalConstants
{
    /* message attribute static constants */

    private final static int VER = 2;
    private final static int VER_LENGTH = 2;
    private final static int USER = 4;
    private final static int USER_LENGTH = 21;
    private final static int HOST = 25;
    private final static int HOST_LENGTH = 65;
    private final static int DAEMON = 90;
    private final static int DAEMON_LENGTH = 11;
    private final static int DISPLAY = 90;
    private final static int DISPLAY_LENGTH = 33;
    private final static int IPADDR = 123;
    private final static int IPADDR_LENGTH = 9;
    private final static int FLAGS = 132;

    public ShutdownMessage( String userName, String host )
        {
            super();
            message[COMMAND] = SHUTDOWN;
            copyBytes(message,USER,USER_LENGTH,userName.getBytes());
            copyBytes(message,HOST,HOST_LENGTH,host.getBytes());
            // packIp needs a dotted four-part string; with fewer than four parts, nextToken
            // throws.
            int ip = packIp(Message.getIpAddress());
            encodePacked(message,IPADDR,ip);

        }

    public ShutdownMessage( String userName, String host, 
            String daemon )
        {
            super();
            message[COMMAND] = REREAD; // REREAD
            copyBytes(message,USER,USER_LENGTH,userName.getBytes());
            copyBytes(message,HOST,HOST_LENGTH,host.getBytes());
            copyBytes(message,DAEMON,DAEMON_LENGTH,daemon.getBytes());
            int ip = packIp(Message.getIpAddress());
            encodePacked(message,IPADDR,ip);
        }

    /* 
     * Pack a dotted decimal ip address into an int, first octet in the
     * lowest byte.
     */
    private int packIp(String str)
        {
        StringTokenizer st;
        int i;

        st = new StringTokenizer(str,".");

        byte[] ipB = new byte[4]; 
        for ( i=0; i<4; i++ )
            ipB[i] = (byte) Integer.parseInt(st.nextToken());

        int ip = 0;
        for ( i=0; i<4; i++ )
            ip = ip | ((ipB[i] & 0xff) << 8*i);

        return ip;
    }
}
