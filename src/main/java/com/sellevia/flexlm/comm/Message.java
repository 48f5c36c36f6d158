package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Base class for the fixed-length messages exchanged with the license daemon.
 *
 * <p>
 * This class handles the creation, sending, and receiving of the fixed-length
 * FlexLM "messages".  It also has the utility functions for checksums,
 * encryption and message parsing for its subclasses.
 * <p>
 * <code>receive</code> instantiates the subclass of Message that corresponds
 * to the command byte of the message that was read.
 */

public class Message implements FlexlmConstants
{
    /* 
     * Is debugging turned on?
     */
    private static final boolean DEBUG = (System.getProperty("FLEXLM_JAVA_DEBUG_COMM") != null);

    protected byte[] message;

    /* declare the message sizes */
    protected static final int CHUNKSIZE = 147;

    protected static final int COMMAND = 0;
    protected static final int CHECKSUM = 1;
    protected static final int DATA = 2;

    /**
     * Identifies a HANDSHAKE message.
     */
    public static final byte HANDSHAKE = '\141';
    
    /**
     * Identifies a HEARTBEAT message.
     */
    public static final byte HEARTBEAT ='\147';
    
    /**
     * Identifies a HELLO message.
     */
    public static final byte HELLO = '\150';
    
    /**
     * Identifies a CHECKIN message.
     */
    public static final byte CHECKIN = '\151';
    
    /**
     * Identifies a LIST message.
     */
    public static final byte LIST = '\154';
    
    /**
     * Identifies a CHECKOUT message.
     */
    public static final byte CHECKOUT =  '\157';
    
    /**
     * Identifies a SHUTDOWN message.
     */
    public static final byte SHUTDOWN = '\161';
    
    /**
     * Identifies a FORCE_CHECKIN message.
     */
    public static final byte FORCE_CHECKIN = '\165';
    
    /**
     * Identifies a SWITCH message.
     */
    public static final byte SWITCH= '\167';
    
    /**
     * Identifies a FORCE_CHECKIN_H message.
     */
    public static final byte FORCE_CHECKIN_H = '\043';
    
    /**
     * Identifies a DAEMON_INFO message.
     */
    public static final byte DAEMON_INFO = '\075';
    
    /**
     * Identifies a SENDHOSTID message.
     */
    public static final byte SENDHOSTID = '\176';
    
    /**
     * Identifies a REREAD message.
     */
    public static final byte REREAD = '\046';
    
    /**
     * Identifies a SWITCH_REPORT message.
     */
    public static final byte SWITCH_REPORT = '\136';
    
    /**
     * Identifies a NEWREPLOG message.
     */
    public static final byte NEWREPLOG = '\173';
    
    /**
     * "A" Identifies a TRY_ANOTHER message.
     */
    public static final byte TRY_ANOTHER = '\101';
    
    /**
     * Identifies a BUSY message.
     */
    public static final byte BUSY = '\102';
    
    /**
     * "D" Identifies a BUSY_NEW message.
     */
    public static final byte BUSY_NEW = '\104';
    
    /**
     * "F" Identifies a FEATURE_AVAILABLE message.
     */
    public static final byte FEATURE_AVAILABLE = '\106';
    
    /**
     * "G" Identifies a HEARTBEAT_RESPONSE message.
     */
    public static final byte HEARTBEAT_RESPONSE = '\107';
    
    /**
     * "H" Identifies a NOT_ADMIN message.
     */
    public static final byte NOT_ADMIN = '\110';
    
    /**
     * Identifies a TOO_SOON message.
     */
    public static final byte TOO_SOON = '\111';
    /**
     * "J" Identifies a NO_USER message.
     */
    public static final byte NO_USER = '\112';
    
    /**
     * "O" Identifies an OK message.
     */
    public static final byte OK = '\117';
    
    /**
     * Identifies a LICENSE_FILE_DATA message.
     */
    public static final byte LICENSE_FILE_DATA = '\114';
     
    /**
     * "M" Identifies a FEAT_BUNDLE message.
     */
    public static final byte FEAT_BUNDLE = '\115';
     
    /**
     * "N" Identifies a NUSERS message.
     */
    public static final byte NUSERS = '\116';
     
    /**
     * "P" Identifies a GENERIC_DAEMON_INFO message.
     */
    public static final byte GENERIC_DAEMON_INFO = '\120';
     
    /**
     * "Q" Identifies a QUEUED message.
     */
    public static final byte QUEUED = '\121';
     
    /**
     * "T" Identifies a NEED_HOSTID message.
     */
    public static final byte NEED_HOSTID = '\124';
     
    /**
     * "U" Identifies a USERNAME message.
     */
    public static final byte USERNAME = '\125';
     
    /**
     * "W" Identifies a WHAT message.
     */
    public static final byte WHAT = '\127';

     /**
     * "X" Identifies a USERNAME2 message.
     */
    public static final byte USERNAME2 = '\130';

    /** 
     * "?" Identifies NO_SUCH_FEATURE message.
     */
    public static final byte NOSUCHFEATURE = '\077';
     
    /** 
     * "i" Identifies GENERIC_INFO message.
     */
    public static final byte GENERIC_INFO = '\151';

    /** 
     * "j" Identifies FEATURE_INFO message.
     */
    public static final byte FEATURE_INFO = '\152';
    
    /** 
     * "k" Identifies GET_CONFIG message.
     */
    public static final byte GET_CONFIG = '\153';

    /** 
     * "l" Identifies GET_FEATLIST message.
     */
    public static final byte GET_FEATLIST = '\154';
 
    /** 
     * "t" Identifies VERIFY_KEY message.
     */
    public static final byte VERIFY_KEY = '\164';
 
    /* 
     * Number of times to try to read, if we read nothing
     */
    private static final int LM_READ_RETRIES = 10;


    
    /**
     * Constructor.
     */
    protected Message()
    {
        message = new byte[CHUNKSIZE];      
    }

    /**
     * Constructor wrapping an already read message.
     *
     * @param message The raw message bytes.
     */
    protected Message(byte[] message)
    {
        this.message = message;
    }

    /**
     * Retrieve the type of this message.
     *
     * @return     byte type
     */
    public byte getType()
    {
        return message[COMMAND];
    }

    /**
     * Send this Message's contents over the given OutputStream.
     * @param out OutputStream.
     *
     * @exception IOException, propagated from the stream.
     */
    public void send( OutputStream out )
	throws IOException
    {
		send( out, 0 );
    }

    /**
     * Send this Message's contents over the given OutputStream.
     *
     * <p> This is a companion code to <code>receive( InputStream , int)
     * </code>. See that for an explanation of this.
     *
     * @param out OutputStream.
     * @param enckey  the encryption key, 0 for none.
     *
     * @exception IOException, propagated from the stream.
     *
     * @see	#receive(InputStream, int)
     */
    public void send( OutputStream out,
              int enckey )
	throws IOException
    {
		if ( DEBUG )
		{
			System.out.println("Writing "+this.getClass().getName()+" type "
				+ "'" +(char) message[COMMAND]+ "'" );
		}

		message[CHECKSUM] = computeChecksum(message);

		if ( enckey != 0 )
			encryptBytes(message,enckey);

		out.write( message );
    }

    /**
     * Read an available Message from the given InputStream.
     * <p>
     * If <code>allover</code> is false, read one only if a whole chunk is
     * available from the InputStream in <code>is</code>, and return null
     * otherwise.  If <code>allover</code> is true, then block until
     * we have a message.
     * <p>
     * The read is done while holding the lock of the stream.
     * 
     * @param is         the stream to check.
     * @param enckey     the key used for decrypting, 0 for none.
     * @param allover      if true, block for it. 
     * 
     * @return    A message if it was available, or <code>null</code> if not.
     *
     * @exception FlexlmException   on bad checksum or unknown message.
     * @exception IOException    propagated from the stream.
     *
     * @see  #receive(InputStream, int)
     */
    public static Message receiveIfAvailable( InputStream is,
            int enckey,
            boolean allover )
        throws IOException, 
           FlexlmException
    {
        if ( allover || isChunkAvailable(is) )
        {
    	synchronized(is)
    	{
    	    if (allover || isChunkAvailable(is))
    		return receive(is,enckey);
    	    else
    		return null;
    	}
        }
        else
        {
    	return null;
        }
    }

    public static Message receive( InputStream is )
	throws IOException, FlexlmException
    {
		return receive(is,0);
    }

    /**
     * Blocking read of the Message from the given InputStream.
     *
     * <p>
     * Blocking read of the Message from the given InputStream, is, that
     * returns the subclass appropriate for the message type.
     *
     * <p>
     * If the Message gets read, an Exception will be thrown if it was
     * mangled.
     *
     * <p>
     * This instantiates the subclass of Message that corresponds to the
     * type.
     *
     * @param  is    the InputStream to poll
     * @param  enckey    use this key for decrypting the message, 0 for none
     * @return       subclass of Message object.
     *
     * @exception IOException, propogated from getChunk()
     * @exception FlexlmException, if checksum or message not supported.
     *
     * @see #checkChecksum(byte[])
     * @see #getChunk(InputStream, int)
     * @see #decryptBytes(byte[],int)
     */
    public static Message receive( InputStream is, int enckey )
        throws IOException, FlexlmException
    {
		Message m;

		byte[] chunk = getChunk(is,enckey);

		if ( DEBUG )
		{
			System.out.print("Received message type '"+(char) chunk[COMMAND]+"' ");
			System.out.flush();
		}

		switch (chunk[COMMAND])
		{
            case HANDSHAKE:
                m = new HandshakeMessage(chunk);
                break;
            case HEARTBEAT_RESPONSE:
                m = new HeartbeatResponseMessage(chunk);
                break;
            case FEATURE_AVAILABLE:
                m = new FeatureAvailableMessage(chunk);
                break;
            case OK:
                m = new OKMessage(chunk);
                break;
            case WHAT:
                m = new WhatMessage(chunk);
                break;
            case USERNAME:
                m = new UsernameMessage(chunk);
                break;
            case USERNAME2:
                m = new Username2Message(chunk);
                break;
            case NEED_HOSTID:
		m = new NeedHostIdMessage(chunk);
		break;
            case QUEUED:
                m = new QueuedMessage(chunk); 
                break;
            case TRY_ANOTHER:
			m = new TryAnotherMessage(chunk);
			break;
            case NOT_ADMIN:
            case NOSUCHFEATURE:
            case TOO_SOON:
            case NO_USER:
		m = new Message(chunk);
		break;
            case LICENSE_FILE_DATA:
		m = new LicenseFileDataMessage(LicenseFileDataMessage.getMultipleChunkMessage(chunk,is,enckey));
		break;
            case NUSERS:
                m = new NUsersMessage(chunk);
                break;
            case FEAT_BUNDLE:
                m = new FeatBundleMessage(chunk);
                break;
            case GENERIC_DAEMON_INFO:
			m = new GenericDaemonInfoMessage(chunk);
			break;
		default:
                throw new FlexlmException(LM_BADCOMM,1004,
                      "unknown command byte '"+(char) chunk[COMMAND]+"' returned");
		} 

		if ( DEBUG )
			System.out.println( m.getClass().getName() );

        return m;
    }

    /**
     * If the message is one where data is at DATA, read as Int.
     *
     * @return   integer
     *
     * @see #decodeDecimal(byte[],int)
     */
    public int getIntData()
    {
        return decodeDecimal(message,DATA);
    }

    /**
     * If the message is one where data is at DATA, read as String.
     * 
     * <p>
     * Might be null.
     *
     * @return   String 
     *
     * @see #getByteString(byte[],int)
     */
    public String getStringData()
    {
        String str = null;
        byte[] b = getByteString(message,DATA);

        if ( b != null )
            str = new String(b);
        return str;
    }

    /**
     * Checks for availability.
     *
     * Checks whether at least one chunk of CHUNKSIZE bytes is available in
     * the stream.  Note that this does not guarantee a useful or entire
     * Message, it may only be part of a multiple block Message.
     *
     * @return true if a chunk can be read without blocking; false also
     *         if the stream failed.
     */

    public static boolean isChunkAvailable(InputStream is)
    {
        int n;
        try{
            n = is.available();
        }catch(java.io.IOException e){
            n = 0;
        }

        return (n>=CHUNKSIZE);
    }

    /**
     * Get a chunk from the InputStream, optionally with decryption.
     *
     * <p>
     *
     * Gets a chunk from the InputStream, optionally with decryption.  This
     * tries up to 10 times to get a chunk whose command byte, once
     * decrypted, isn't zero.
     * <p>
     * Retries are logged to the file named by the system property
     * LOG_ZERO_RETRIES.
     *
     * @param in  the InputStream to read from
     * @param enckey 0 for unencrypted, used for decrypting.
     * @exception IOException propogated down from sub methods.
     * @exception FlexlmException on too many retries or bad checksum.
     *
     * @see #readMessage(InputStream)
     * @see #decryptBytes(byte[],int)
     */
    protected static byte[] getChunk( InputStream in, int enckey )
	throws IOException, FlexlmException
    {
		byte[] buf = null;
        
        int count=0;
        boolean success=false;

        while ( !success && count++ < LM_READ_RETRIES )
        {
            buf = readMessage(in);
            if ( enckey != 0 )
                decryptBytes(buf,enckey);

            /*
             * Normally success
             */
            if (buf[COMMAND] != 0) success=true;
        }
        if ( !success ) 
        {
            throw new FlexlmException(LM_BADCOMM,1016);
        }

        /* 
         * If this was retried, or there was a testing situation to inject a
         * zero retry count into the mix, then log it.
         */
        if ( count>1 || (System.getProperty("INJECT_ZERO_RETRY") != null ))
        {
            String logFile = System.getProperty("LOG_ZERO_RETRIES");

	    if ( logFile != null )
	    {
                logMsg(logFile,(new Date()).toString()+" Zero Message Retry"
                        +" Count: "+count+"\n"); 
            }
        } 

        if ( !checkChecksum(buf) )
        {
            throw new FlexlmException(LM_BADCOMM,1003);
        }

        return buf;
    }

    /**
     * Method for reading blocking blocks of bytes from a stream.  
     * <p>
     * Reads from InputStream <code>in</code> in a loop until it gets CHUNKSIZE
     * bytes.
     *
     * @param in  InputStream read from.
     * @return    byte[] of length CHUNKSIZE.
     * @exception FlexlmException if the stream ends first.
     */
    private static byte[] readMessage(InputStream in)
    	throws IOException, FlexlmException
    {

		byte[] buf = new byte[CHUNKSIZE];
		int n=0;
		int succN;

		while (n<CHUNKSIZE)
		{
			succN = in.read(buf,n,CHUNKSIZE-n);
			if ( succN < 0 )
                            throw new FlexlmException(LM_BADCOMM,1017);
			n += succN;
		}

        return buf;
    }

    /**
     * Verify the byte in the given byte array matches the expected checksum.
     *
     * <p>
     *
     * Generates a FlexLM-style license daemon checksum for the byte array
     * and matches it with the given checksum.  If they do not match, return
     * false, else return true.
     * <p>
     * You can simulate a checksum error for debugging via
     * system property "INJECT_CKSUM_ERR", log it via "LOG_CKSUM_ERR" and
     * accept it anyway via "IGNORE_CKSUM_ERR".
     *
     * @param message   the message in bytes.
     * @return  true if it was ok.
     *
     * @see #computeChecksum(byte[])
     */
    protected static boolean checkChecksum(byte[] message)
    {
        boolean isOK=true;

        if (  message[CHECKSUM] != computeChecksum(message) || 
                (System.getProperty("INJECT_CKSUM_ERR") != null ) )
        {
            if ( System.getProperty("LOG_CKSUM_ERR") != null )
            {
                logMsg( System.getProperty("LOG_CKSUM_ERR"),
                        ((new Date()).toString()+" Bad Message Checksum"
                        +"\n"+debugMessage(message,2)+"\n")); 
            }
            isOK = System.getProperty("IGNORE_CKSUM_ERR") != null;
        }
        return isOK;
    }

    /**
     * Computes a checksum for the bytes in the byte array.
     * <p>
     * This sums the command byte and the bytes from <code>
     *  CHECKSUM+1</code> to <code>message.length-1</code>, skipping the
     * checksum byte.
     *
     * @param  message byte message to describe.
     * @return byte checksum
     */

    protected static byte computeChecksum(byte[] message)
    {
        byte ckSum;

        ckSum = message[COMMAND]; // start w/ the command byte
        for ( int i=CHECKSUM+1; i<message.length; i++ )
            ckSum += message[i]; 
        return ckSum;
    }


    /**
     * Encrypts a byte array.
     *
     * Encrypts a byte array for communication between the client and the
     * license daemon.  Each byte is XORed with the matching byte of the
     * key, taken lowest byte first and repeated every 4 bytes.  Note that
     * if you send an encrypted array here, that the data passed in will be 
     * decrypted!
     *
     * @param  b   byte array to encrypt.
     * @param  key  the key to use for transformation. 
     */


    protected static void encryptBytes(byte[] b, int key)
    {
        byte[] decryptKey = new byte[4];

        decryptKey[0] = (byte) (key & 0xff);
        decryptKey[1] = (byte) ((key >> 8) & 0xff);
        decryptKey[2] = (byte) ((key >> 16) & 0xff);
        decryptKey[3] = (byte) ((key >> 24) & 0xff);

        int i=0;
        for (int j=0; j<b.length; j++)
        {
            b[j] = (byte) (b[j] ^ decryptKey[i++]);
            if ( i>3 ) i = 0;
        }
    }

    /**
     * Decrypts a byte array.
     *
     * <p>
     * The transformation is the same as for encryptBytes() with the
     * same key; this method is provided separately so that the caller's
     * code reflects what it means.
     *
     * @param  b   byte array to decrypt.
     * @param  key  the key to use for transformation. 
     *
     * @see #encryptBytes(byte[],int)
     */
    protected static void decryptBytes(byte[] b, int key)
    {
        encryptBytes(b,key);
    }

    /** 
     * Encode integer into Hex string.
     *
     * @param b  the byte array to put it in.
     * @param offset  where to put it in the array
     * @param maxLen    max length of field
     * @param n  the integer to encode.
     *
     * @see #zeroIt(byte[],int,int)
     * @see #copyBytes(byte[],int,int,byte[])
     */
    protected static void encodeHex( byte[] b,int offset,int maxLen,int n )
    {
        zeroIt(b,offset,maxLen);
        copyBytes(b,offset,maxLen,(Integer.toHexString(n)).getBytes());
    }

    /** 
     * Decode integer from hex string.
     *
     * <p>
     *
     * Interpet the substring at offset in the byte array as a hex
     * integer.
     *
     * @param b  the byte array to read
     * @param offset  where to get the hex string
     * @return int the integer encoded from the string, 0 if empty.
     *
     * @see #getByteString(byte[],int)
     */
    protected static int decodeHex( byte[] b,int offset )
    {
        int n=0;

        byte[] str = getByteString(b,offset);
        if ( str != null )
            n = Integer.parseInt(new String(str),16);
        return n;
    }

    /** 
     * Encode long into Hex string.
     *
     * @param b  the byte array to put it in.
     * @param offset  where to put it in the array
     * @param maxLen    max length of field
     * @param n  the long to encode.
     *
     * @see #zeroIt(byte[],int,int)
     * @see #copyBytes(byte[],int,int,byte[])
     */
    protected static void encodeHex( byte[] b,int offset,int maxLen,long n )
    {
        zeroIt(b,offset,maxLen);
        copyBytes(b,offset,maxLen,(Long.toHexString(n)).getBytes());
    }

    /** 
     * Decode long from hex string.
     *
     * <p>
     *
     * Interpet the substring at offset in the byte array as a hex
     * long.  See above.
     *
     * @param b  the byte array to read
     * @param offset  where to get the hex string
     *
     * @see #decodeHex( byte[] b,int offset )
     * @see #getByteString(byte[],int)
     */
    protected static long decodeHexLong( byte[] b,int offset )
    {
        long n=0;

        byte[] str = getByteString(b,offset);
        if ( str != null )
            n = Long.parseLong(new String(str),16);
        return n;
    }

    /** 
     * Encode integer into its decimal String representation.
     *
     * @param b  the byte array to put it in.
     * @param offset  where to put it in the array
     * @param maxLen    max length of field
     * @param n  the integer to encode.
     *
     * @see #zeroIt(byte[],int,int)
     * @see #copyBytes(byte[],int,int,byte[])
     */
    protected static void encodeDecimal(byte[] b,int offset,int maxLen,int n)
    {
        zeroIt(b,offset,maxLen);
        copyBytes( b,offset,maxLen,(Integer.toString(n)).getBytes());
    }

    /** 
     * Decode integer from String representation..
     *
     * <p>
     *
     * Interpet the substring at offset in the byte array as an
     * integer.  Surrounding whitespace is ignored.
     *
     * @param b  the byte array to read
     * @param offset  where to get the decimal string
     * @return    int interpretation of the block, 0 if empty, or
     *        578232951 if it couldn't be parsed.
     *
     * @see #getByteString(byte[],int)
     */
    protected static int decodeDecimal( byte[] b,int offset )
    {
        int n=0;

        byte[] str = getByteString(b,offset);
        if ( str != null )
        {
            String nStr = (new String(str)).trim();
            try{
                n = Integer.parseInt(nStr);
            }catch(NumberFormatException ne){
                n = 578232951;
            }
        }
        return n;
    }

    /** 
     * Decodes a decimal string at the given offset as a long.
     *
     * @param b  the byte array to read
     * @param offset  where to get the decimal string
     * @return    long from remote.
     *
     * @see #getByteString(byte[],int)
     */
    protected static long decodeDecimalLong( byte[] b,int offset )
    {
        long n=0;

        byte[] str = getByteString(b,offset);
        if ( str != null )
        {
            String longStr = (new String(str)).trim();
            try{
                n = Long.parseLong(longStr);
            }catch(NumberFormatException ne){
                n = 0;
            }
        }
        return n;
    }


    /** 
     * Encode an int into 4 bytes, lowest byte first.
     *  
     * @param b  the byte array to put it in.
     * @param offset  where to put it in the array. Encoded length is 4.
     * @param us the int to encode.
     */
    protected static void encodePacked(byte[] b, int offset, int us )
    {
        int n;

        n=us;
        for (int i=0; i<4; i++)
        {
            b[offset+i] = (byte) (0xff & n);
            n = n >> 8;
        }
    }

    /** 
     * Copy bytes from src to dest, starting at given offsets, to given length.
     *
     * <p>
     * This does bounds checks for the fields involved to ensure
     * you don't get an AIOBEx.  Nothing is copied if either array is null.
     *
     * @param dest  destination byte array.
     * @param offset is index in dest
     * @param maxLen length to copy. If the dest or src isn't long enough it
     *   won't cause AIOBEx, it'll just copy while the index is OK.
     * @param src   source of bytes.
     * @param idx   starting location within src.
     */
    protected static void copyBytes(byte[] dest,int offset,int maxLen,byte[] src,int idx)
    {
        if ( (dest == null) || (src == null) )
            return;

        for ( int i=0; i < maxLen; i++ )
            if ( offset + i < dest.length && idx+i < src.length )
                dest[offset+i]=src[idx+i];
    }
    
    protected static void copyBytes(byte[] dest, int offset, int maxLen, byte[] src)
    {
	copyBytes(dest,offset,maxLen,src,0);
    }

    /**
     * Zeros out the byte array from offset for the specified number of bytes.
     *
     * 
     * @param b   byte array
     * @param offset  index to start
     * @param maxLen  length to zero out
     */
    protected static void zeroIt(byte[] b,int offset,int maxLen)
    {
        for ( int i=0; i < maxLen; i++ )
            b[offset+i] = (byte) 0;
    }

    /**
     * Overriden method for debugging.
     */
    public String toString()
    {
		return new String(message);
    }

    /**
     * Formated representation of message.
     *
     * <p>
     * Returns either a simple text representation of the byte array, 
     * or a bit more formated output.  Good for sending to a PrintWriter 
     * for debugging and such.
     * <p>
     * <table>
     *   <tr><td width="25%"><b>Value</b><td><b>Meaning</b>
     *   <tr><td>TEXT (1)<td>displays the byte string of the array.
     *   <tr><td>RAW (2)<td>Spaces, shows in parens the hex
     *                             representation for each byte
     *   <tr><td></td><td>Also puts an endline every 8 bytes.
     *
     * </table>
     *
     * @param message The byte array being fussed with.
     * @param format  One of <code>TEXT</code> or <code>RAW</code>.
     * @return        String depending on TEXT or RAW, null for other values
     *
     * @see #hexByte(byte)
     */

    
    public static String debugMessage(byte[] message, int format)
    {
        final int TEXT=1;
        final int RAW=2;
        String ret = null;

        if ( format == TEXT ) {
            ret = new String(message);
        } else if ( format == RAW ) {
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<message.length; i++)
            {
                sb.append("("+hexByte(message[i])+")"
                        +((char) message[i]) +" ");
                if ( (i+1)%8==0 )
                    sb.append("\n");
            }
            ret =new String( sb );
        }
        return ret;
    }

    /**
     * Formated representation of this message.
     *
     * @param format one of the format values from debugMessage(byte[],int)
     *
     * @see #debugMessage(byte[],int)
     */

    public String debugMessage(int format)
    {
        return debugMessage(message,format);
    }
   
    /**
     * Return hex byte string representation of byte.
     *
     * @param b   byte to print out.
     * @return  Resultant string.
     */

    protected static String hexByte(byte b)
    {
        return Integer.toHexString( (int) (0xff & b) );
	}

    /**
     * Return the bytes of the null terminated string starting at
     * <code>i</code>.
     *
     * @param bList Byte array to create string from
     * @param i Index in byte array
     * @return the bytes up to (not including) the first zero byte or the
     *     end of the array; null if the byte at <code>i</code> is zero
     */
    protected static byte[] getByteString(byte[] bList,int i)
    {
        byte[] ret=null;

        if ( bList[i] == 0 )
            return ret;

        int stopAt = bList.length;
        for ( int j=i; j<bList.length; j++ )
            if ( bList[j] == 0 )
            {
                stopAt = j;
                break;
            }

        ret = new byte[stopAt - i];
        for ( int j=0; j<ret.length; j++ )
            ret[j] = bList[i+j];

        return ret;

    }

    /**
     * Get the ip address of this workstation.
     * 
     * This returns the network address of the current host
     *
     * @see #getHostIp(boolean)
     * @see java.net.InetAddress
     *
     * @return <code>String</code> containing the ip address
     * <p>
     * <code>null</code> if any errors occurred trying to get the
     *     address.
     */
    public static String getIpAddress()
    {
        return getHostIp(false);
    }

    /**
     * Return the name of the current host.
     * This returns the network hostname of the current host.
     *
     * @see #getHostIp(boolean)
     * @see java.net.InetAddress
     *
     * @return <code>String</code> containing the name of the host.
     * <p>
     * <code>null</code> if any errors occured trying to determine the
     *     host name.
     */

    public static String getHostname()
    {
        return getHostIp(true);
    }

    /** Common method for getting current host address or name.
     * 
     * Return either the network address or network name of the
     * current host depending on the isName parameter.
     *
     * @see java.net.InetAddress
     *
     * @param isName <code>boolean</code>, when <code>true</code>
     *     return the host name.
     *     When <code>false</code> return the ip address.
     *
     * @return <code>String</code> containing either the hostname or the address
     *     of the host depending on the value of isName.
     * <p>
     *    <code>null</code> is returned when the local host can't be resolved.
     */
    private static String getHostIp(boolean isName)
    {
        InetAddress address = null;

        try {
            address = InetAddress.getLocalHost();
        }catch (UnknownHostException e) { return null; }

        String retString;
        if ( isName )
	    retString = address.getHostName();
	else
	    retString = address.getHostAddress();

	return retString;
    }
    /**
     * Append the supplied message to the specified log file.
     *
     * @param logfile  <code>String</code> containing the name of the file to use
     * @param message  <code>String</code> containing the message to log
     */

    private static void logMsg(String logfile, String message)
    {
	FileWriter lf = null;

	try 
	{
	    lf = new FileWriter(logfile, true);
	    lf.write(message);
	    lf.close();
	}
      	catch(IOException e) { System.err.println(e.getMessage()); }

    } 
 
} // public class Message
