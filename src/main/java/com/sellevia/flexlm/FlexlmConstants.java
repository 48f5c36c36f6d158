package com.sellevia.flexlm;

/**
 * Public licensing constants.
 *
 */
public interface FlexlmConstants {

/** the major version number */
byte FLEXLM_VERSION =			9;

/** the minor version number */
byte FLEXLM_REVISION =			2;

/** duplicate grouping masks */
int LM_DUP_NOT_SPECIFIED =	0x08000000;
/**
 * These masks are bit flags that can be OR-ed together, for example USER|HOST = 0x3. SITE is 0, so
 * it is the absence of any flag, and NONE and NOT_SPECIFIED sit on bits that the combined flags
 * never touch.
 */
int LM_DUP_NONE =			0x00004000;
int LM_DUP_SITE =			0x00000000;
int LM_DUP_USER =			0x00000001;
int LM_DUP_HOST =			0x00000002;
int LM_DUP_DISPLAY =		0x00000004;
int LM_DUP_VENDOR =			0x00000008;
int LM_DUP_BUNDLE =			0x00000010;

/** the allowable values for the use of the queue feature */
int NO_QUEUE =				0;
/**
 * Only these three values are defined for the queue setting.
 */
int SYNCH_QUEUE =			1;
int ASYNCH_QUEUE =			2;

/** the values for the strength of signature routines */
int LM_STRENGTH_113BIT =	2;
int LM_STRENGTH_163BIT =	3;
int LM_STRENGTH_239BIT =	4;

/**
 * error codes
 */
int LM_NOCONFFILE =			-1;
/**
 * Server-side errors run from -1 down to -92; MIN_SERVER_ERROR marks the lowest, and client-side
 * codes start at -500 so the two ranges never overlap.
 */
int LM_NOSERVER =			-3;
int LM_MAXUSERS =			-4;
int LM_NOFEATURE =			-5;
int LM_BADCODE =			-8;
int LM_NOTTHISHOST =		-9;
int LM_LONGGONE =			-10;
int LM_BADCOMM =			-12;
int LM_BADHOST =			-14;
int LM_CANTCONNECT =		-15;
int LM_CANTRECEIVE =		-16;
int LM_CANTSEND =			-17;
int LM_NOSERVSUPP =			-18;
int LM_SERVBUSY =			-20;
int LM_CHECKINBAD =			-22;
int LM_BUSYNEWSERV =		-23;
int LM_USERSQUEUED =		-24;
int LM_SERVLONGGONE =		-25;
int LM_NOREADLIC =			-30;
int LM_TOOEARLY =			-31;
int LM_FEATQUEUE =			-35;
int LM_FEATNOTINCLUDE =		-39;
int LM_BADPARAM =			-42;
int LM_BADKEYDATA =			-44;
int LM_BADPLATFORM =		-48;
int LM_EXPIREDKEYS =		-50;
int LM_NOTLICADMIN =		-63;
int LM_REMOVETOOSOON =		-64;
int LM_BAD_VERSION =		-77;
int LM_BADPKG =				-82;
int LM_SERVOLDVER =			-83;
int LM_USER_BASED =			-84;
int LM_BADSYSDATE =			-88;
int LM_PLATNOTLIC =			-89;
int LM_SERVER_REMOVED =		-92;
/**
 * Update this whenever a lower server error code is added, because it is defined as the lowest
 * one.
 */
int MIN_SERVER_ERROR =		LM_SERVER_REMOVED;

/** client-side error codes */
int LM_BADPORT =			-500;
int LM_BADINTEGER =			-501;
int LM_BADCOUNT =			-502;
int LM_BADHOSTID =			-503;
int LM_BADHOSTIDTYPE =		-504;
int LM_BADFEATURESYNTAX =	-505;
int LM_INTERNALERROR =		-506;
int LM_BADDATE =			-507;
int LM_BADSERVERLINE =		-508;
int LM_BADLICSTRING =		-509;
int LM_FEATUREBADONSERVER =	-510;
int LM_NOLICENSEOUT =		-511;
int LM_LICENSEOUT =			-512;
int LM_ERRORLIST =			-513;
int LM_NOCERTICOM_MODULE =	-514;
int LM_BADCERTICOM_MODULE =	-515;
int LM_SIGNREQUIRED =		-516;
int LM_NOLICENSESOURCE =	-517;
int LM_SAMELICENSE =		-518;
int LM_CHECKOUTQUEUED =		-519;
int LM_ENTEREDQUEUE =		-520;
int LM_NONATIVELIB =		-521;
int LM_WRONGVENDOR =		-522;
int LM_NOUSER =				-523;
int LM_SHUTDOWNFAILED =		-524;
int LM_ALREADY_CONN =		-525;
int LM_BADSOURCESPEC =		-526;
int LM_SWITCHERR =			-527;

/**
 * number of days used for a license that does not expire
 */
int LM_FOREVER =			-3650000;

/**
 * separator between license sources
 */
String LICENSE_SOURCE_SEPARATOR =	"&";


/**
 * These delimiters mark license text that is given inline rather than as a file path.
 */
String LICENSE_STRING_PREFIX =	"{{{";
String LICENSE_STRING_SUFFIX =	"}}}";


/** maximum length for feature names */
int MAX_FEATURE_LENGTH =	30;

/** maximum length for version strings */
int MAX_VER_LENGTH =		10;

/** maximum length for licensing keys */
int MAX_CRYPT_LENGTH =		20;

/** maximum length for daemon names */
int MAX_DAEMON_NAME =		10;

/** maximum lengths for client environment parameters */
int MAX_USER_NAME =			20;
int MAX_SERVER_NAME =		32;
int MAX_DISPLAY_NAME =		32;
int MAX_VENDORDEF =			32;

/** maximum license count */
int MAX_COUNT =				9999;

/** base value for vendor-defined hostid types */
int VENDOR_HOSTID_TYPE_BASE =	1000;
}
