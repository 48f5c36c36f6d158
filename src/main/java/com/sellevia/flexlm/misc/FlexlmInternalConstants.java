/*
 * Holds shared constants for license handling: the resource bundle name, character encodings,
 * field length limits, a default port range, keyword spellings, entity and line type codes, and
 * bit flags. Fields of a Java interface are always public, static and final, so each one here is a
 * compile-time constant that any class can read through the interface name or by implementing it.
 * Nothing here holds state and nothing has to be called in any order.
 */
package com.sellevia.flexlm.misc;

public interface FlexlmInternalConstants
{
    // properties base name
    public static final String FLEXLM_PROP_BASENAME 
        = "com.sellevia.flexlm.FlexlmResources";

    // Name of 'pseudo-entity' in which native flex libraries reside
    public static final String NATIVE_SHARED_FLEX_NAME
        = "NativeFlexLibs";

    // Platform name in which Java flex client resides
    public static final String FLEXLM_JAVA_PLATFORM_NAME
        = "java_01";

    // Any version string
    public static final String ANY_VERSION_STRING = "ANYVER";

    // Character encoding
    public static final String CHARACTER_ENCODING = "ISO-8859-1"; // 8 bits.

    // Character encoding, external
    public static final String EXTERNAL_CHARACTER_ENCODING = "UTF-8"; 

    // Field limits
    public final static int MAX_LONG_LENGTH = 10;
                                                   
    public final static int MAX_XLONG_LENGTH = 8;

    public final static int MAX_CONFIG_LINE = 2048;
    public final static int MAX_HOSTID_LENGTH = 41;
    public final static int MAX_HOSTNAME = 64;
    public final static int DEFAULT_BORROW_INTERVAL = 168;
    public final static int DEFAULT_PORT_BASE = 27000;
    /**
     * Derived from the base: 27000 + 9 = 27009, so the default range spans ten port numbers if
     * both ends are counted.
     */
    public final static int DEFAULT_PORT_TOP = DEFAULT_PORT_BASE + 9;

    // Port-at-host flag string
    public final static String PORT_AT_HOST_FLAG="PORT_AT_HOST_PLUS   ";

    // Flag bit for waiting on a port-at-host
    public final static int WAIT_PORT_AT_HOST_FLAG = 0x40;

    // Prefix of auto checkout data
    public final static String AUTO_CHECKOUT_DATA_PREFIX = "ACD:";


    // default display name
    public static final String DEFAULT_DISPLAY = "JavaDisplay";



    // license line type identifiers
    public static final int INCREMENT = -805230353;
    /**
     * These line type codes are read only as plain int values. The three are distinct, so a switch
     * over them has no duplicate case labels.
     */
    public static final int PACKAGE = 59629293;
    public static final int UPGRADE = 285552499;

    // Entity Types 
    public static final int SERVER_T =  1;
    /**
     * The entity type codes run from 1 to 6, one step apart, so each entity kind has its own
     * number.
     */
    public static final int VENDOR_T =  2;
    public static final int PACKAGE_T = 3;
    public static final int FEATURE_T = 4;
    public static final int UPGRADE_T = 5;
    public static final int USE_SERVER_T = 6;

    /**
     * Zero lies outside the 1 to 6 range above, so UNKNOWN_T never equals a real entity type.
     */
    public static final int UNKNOWN_T = 0;

	// ANY HostName Identifiers
	public static final String THIS_HOST_STRING = "this_host";
	/**
	 * Both host identifiers are compared as exact strings, and Java string equality is
	 * case-sensitive.
	 */
	public static final String LOCALHOST_STRING = "localhost";

    // Keywords
    public static final String TYPE_KEYWORD = "TYPE";
    public static final String PACKAGE_OPTION_KEYWORD = "PKGOPT";


    public static final String BORROW_KEYWORD = "BORROW";
    public static final String CAPACITY_KEYWORD = "CAPACITY";
    public static final String COMPONENTS_KEYWORD = "COMPONENTS";
    public static final String DUP_KEYWORD = "DUP_GROUP";
    public static final String FLOAT_OK_KEYWORD = "FLOAT_OK";
    public static final String HOSTID_KEYWORD = "HOSTID";
    public static final String HOST_BASED_KEYWORD = "HOST_BASED";
    public static final String ISSUER_KEYWORD = "ISSUER";
    public static final String ISSUED_DATE_KEYWORD = "ISSUED";
    public static final String MINIMUM_KEYWORD = "MINIMUM";
    /**
     * Holds the same string as HOSTID_KEYWORD, so a test against either constant matches the same
     * token.
     */
    public static final String NODE_HOSTID_KEYWORD = "HOSTID";   // same as HOSTID
    public static final String NOTICE_KEYWORD = "NOTICE";
    public static final String OPTIONS_KEYWORD = "OPTIONS";
    public static final String OVERDRAFT_KEYWORD = "OVERDRAFT";
    public static final String PLATFORMS_KEYWORD = "PLATFORMS";
    /**
     * The singular name holds the plural value "PLATFORMS", the same as PLATFORMS_KEYWORD.
     */
    public static final String PLATFORM_KEYWORD = "PLATFORMS";
    public static final String SERIAL_NUMBER_KEYWORD = "SN";
    public static final String SIGN_KEYWORD = "SIGN"; 
    public static final String SIGN2_KEYWORD = "SIGN2"; 
    public static final String START_DATE_KEYWORD = "START";
    public static final String SUITE_DUP_KEYWORD = "SUITE_DUP_GROUP";
    public static final String SUPERSEDE_KEYWORD = "SUPERSEDE";
    public static final String TS_OK_KEYWORD = "TS_OK";
    public static final String USER_BASED_KEYWORD = "USER_BASED";
    public static final String VENDOR_STRING_KEYWORD = "VENDOR_STRING";

    /**
     * Unlike the keywords above, these values are lowercase. Plain equals() will not match them
     * against an uppercase spelling.
     */
    public static final String ASSET_INFO_KEYWORD = "asset_info"; 
    public static final String VENDOR_INFO_KEYWORD = "vendor_info"; 
    public static final String DIST_INFO_KEYWORD = "dist_info"; 
    public static final String USER_INFO_KEYWORD = "user_info"; 
    public static final String CHECKSUM_KEYWORD = "ck"; 
    public static final String SORT_KEYWORD = "sort"; 


    /**
     * These mixed-case keywords are spelled differently from the uppercase line keywords, so the
     * two groups never equal each other.
     */
    public static final String KEYWORD_KEYWORD = "Keyword";
    public static final String HOSTNAME_KEYWORD = "Hostname";
    public static final String SERVER_ID_KEYWORD = "ServerHostid";
    public static final String SERVER_PORT_KEYWORD = "ServerPort";
    public static final String NAME_KEYWORD = "Name";
    public static final String VENDOR_KEYWORD = "Vendor";
    public static final String VERSION_KEYWORD = "Version";
    public static final String CODE_KEYWORD = "Code";
    public static final String EXPIRATION_KEYWORD = "Expiration";
    public static final String COUNT_KEYWORD = "Count";
    public static final String FROM_VERSION_KEYWORD = "FromVersion";



     // display types
    public static final int CAPACITY_TYPE = 0x01;
    /**
     * Each display type is a single bit, so both can be ORed into one int (0x01 | 0x02 = 0x03).
     */
    public static final int METER_TYPE = 0x02;

     // line attributes and options
    public static final int HOST_BASED_TYPE =    0x04;
    /**
     * The attribute bits continue from 0x04 up to 0x0100, each a single bit that clears the
     * display bits. One int can therefore hold display types and attributes together, for example
     * HOST_BASED_TYPE | BORROW_TYPE = 0x104.
     */
    public static final int USER_BASED_TYPE =    0x08;
    public static final int MINIMUM_TYPE =  0x10;
    public static final int PLATFORMS_TYPE =     0x20;
    public static final int FLOAT_OK_TYPE = 0x40;
    public static final int TS_OK_TYPE =         0x80;
    public static final int BORROW_TYPE =   0x0100;

     // package options
    public static final int SUITE_OPTION =       0x01;
    /**
     * Package options start again at 0x01, reusing the display type bit values, so they need their
     * own int and not the attribute mask.
     */
    public static final int SUPERSEDE_OPTION =   0x02;
    public static final int ISFEAT_OPTION =      0x04;
	/**
	 * This option skips 0x08 and uses 0x10, so SUITE_OPTION | SUITE_RESERVE_OPTION = 0x11 keeps
	 * both flags distinct.
	 */
	public static final int SUITE_RESERVE_OPTION =  0x10;

}
