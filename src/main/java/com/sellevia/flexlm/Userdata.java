package com.sellevia.flexlm;

import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/** This class provides information on a feature's user data.
  * Information is returned based on a system administrator pooling a range of Userdata objects.
  * Your application should be able to display the individual user information
  * that is acquired from this pool which is the part of the Userlist class.
  */
public class Userdata implements FlexlmConstants, FlexlmInternalConstants
{
	private Feature feature;
	private String userName;
	private String hostName;
	private String display;
	private byte[] checkoutData;
	private int nCheckedOut;
	private long time;
	private String version;
	private long linger;
	private int handle;
	private int flags;

	/* Flag values */
	private static final int QUEUED = 0x0001;
	private static final int HOSTRES = 0x0002;
	private static final int USERRES = 0x0004;
	private static final int DISPRES = 0x0008;
	private static final int GROUPRES = 0x0010;
	private static final int INTERNETRES = 0x0020;
	private static final int BORROWED = 0x0040;
	private static final int UNKNOWNRES = 0x0080;
	private static final int HOSTGROUPRES = 0x0100;
	private static final int PROJECTRES = 0x0200;
	private static final int LINGERISBORROW = 0x0400;
	private static final int BUNDLERES = 0x0800;
	
	/**
	 * userName, hostName and display must be non-null, or the String constructors throw. version
	 * must also be non-null. checkoutData may be null, which getCheckoutDataString reports as
	 * null.
	 */
	public Userdata(Feature feature, byte[] userName, byte[] hostName, byte[] display, byte[] checkoutData, 
		int nCheckedOut, long time, byte[] version, long linger, int handle, int flags)
	{
		this.feature = feature;
		try
		{
			// ISO-8859-1 maps each byte to exactly one char, so any byte sequence decodes without
			// loss or replacement.
			this.userName = new String(userName, CHARACTER_ENCODING);
			this.hostName = new String(hostName, CHARACTER_ENCODING);
			this.display = new String(display, CHARACTER_ENCODING);
		}
		catch(UnsupportedEncodingException uee)
		{
			// This should never happen given that each Java implementation must provide ISO-8859-1
			throw new RuntimeException(uee.getMessage());
		}
		// The array reference is kept as given, so later changes the caller makes to it show
		// through getCheckoutData.
		this.checkoutData = checkoutData;
		this.nCheckedOut = nCheckedOut;
		this.time = time;
		// Unlike the three names above, version is decoded with the platform default charset.
		// Non-ASCII bytes may therefore decode differently from host to host.
		this.version = new String(version);
		this.linger = linger;
		this.handle = handle;
		this.flags = flags;
	}

	/** Gets the Feature object that contains this Userdata object.
	  * @return the Feature object that contains this Userdata object.
	  */
	public Feature getFeature()
	{
		return feature;
	}

	/** Gets the username of the user that is using this feature.
	  * @return the username of the user that is using this feature
	  */
	public String getUsername()
	{
		return userName;
	}

	/** Gets the X windows display for the user of this feature.
	  * @return the X windows display for the user of this feature.
	  */
	public String getDisplay()
	{
		return display;
	}

	/** Gets the host name that is using this feature.
	  * @return the host name that is using this feature.
	  */
	public String getHostname()
	{
		return hostName;
	}

	/** Gets the user data stored as checkout-time data for the feature. 
	  * @return the user data stored as checkout-time data for the feature
	  */
	public byte[] getCheckoutData()
	{
		return checkoutData;
	}

	/** String equivalent of getCheckoutData.
	  * @return the checkout data converted to string, or null if there is none
	  */
	public String getCheckoutDataString()
	{
		try
		{
			return checkoutData == null ? null : new String(checkoutData, CHARACTER_ENCODING);
		}
		catch(UnsupportedEncodingException uee)
		{
			// This should never happen given that each Java implementation must provide ISO-8859-1
			throw new RuntimeException(uee.getMessage());
		}
	}

	/** Gets the number of feature licenses checked out.
	  * @return the number of feature licenses checked out.
	  */
	public int getCount()
	{
		return nCheckedOut;
	}

	/** Gets the time that the feature licenses were checked out.
	  * @return the time that the feature licenses were checked out.
	  */
	public Date getCheckoutTime()
	{
		// time is in seconds. The long multiply converts it to milliseconds without overflow; for
		// example, 60 becomes 60000 ms after the epoch.
		return new Date(time * 1000);
	}

	/** Gets the version of the feature.
	  * @return the version of the feature
	  */
	public String getVersion()
	{
		return version;
	}

	/** Gets the linger time interval for the feature.
	  * @return the linger time interval for the feature
	  */
	public long getLinger()
	{
		return linger;
	}

	/** Gets the handle of this checkout.
	  * @return the handle of this checkout
	  */
	public int getHandle()
	{
		return handle;
	}

	/** Determines whether the Userdata object represents a queued job.
	  * @return <code>true</code> if this is a queued job; else <code>false</code>.
	  */
	public boolean isQueued()
	{
		// Each accessor tests one bit of flags, so several may be true at once; flags 0x0006 is
		// both a host and a user reservation.
		return ((flags & QUEUED) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature.
	  * @return <code>true</code> if this is a FLEXnet Licensing reserved feature; else <code>false</code>.
	  */
	public boolean isReservation()
	{
		// The non-short-circuit | evaluates every check, which is harmless since each only reads
		// flags. QUEUED and LINGERISBORROW are not part of this test, so a queued entry with no
		// reservation bit returns false.
		return (isHostReservation() | isUserReservation() | isDisplayReservation() | isGroupReservation() | 
			isInternetReservation() | isUnknownReservation() | isHostGroupReservation() | isLmProjectReservation() |
				isBundleReservation());
	}

	/** Determines whether the Userdata object represents  FLEXnet Licensing reserved feature for 
	  * a host.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a host; else 
	  * <code>false</code>.
	  */
	public boolean isHostReservation()
	{
		return ((flags & HOSTRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for a user.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a user; else 
	  * <code>false</code>.
	  */
	public boolean isUserReservation()
	{
		return ((flags & USERRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for a display.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a display; else 
	  * <code>false</code>.
	  */
	public boolean isDisplayReservation()
	{
		return ((flags & DISPRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for a group.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a group; else 
	  * <code>false</code>.
	  */
	public boolean isGroupReservation()
	{
		return ((flags & GROUPRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for an Internet group.
	  * @return <code>true</code> if this is a FLEXnet Licensing features reserved for an Internet Group; else 
	  * <code>false</code>.
	  */
	public boolean isInternetReservation()
	{
		return ((flags & INTERNETRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for an unknown 
	  * reservation.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for an unknown 
	  * reservation; else <code>false</code>.
	  */
	public boolean isUnknownReservation()
	{
		return ((flags & UNKNOWNRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for a host belonging to 
	  * a host group.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a host belonging 
	  * to a host group; else <code>false</code>.
	  */
	public boolean isHostGroupReservation()
	{
		return ((flags & HOSTGROUPRES) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for a <code>-p</code>
	  * or <code>-pool</code> reservation on a term server.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a <code>-p</code>
	  * or <code>-pool</code> reservation on a term server; else <code>false</code>.
	  */
	public boolean isLmProjectReservation()
	{
		return ((flags & PROJECTRES) != 0);
	}

	/** Determines whether the Userdata object represents a lingering feature implemented as a 
	  * borrowed feature.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature lingering; else 
	  * <code>false</code>.
	  */
	public boolean isLingerBorrow()
	{
		// This bit is independent of getLinger. The linger value is returned as stored whatever
		// this flag says.
		return ((flags & LINGERISBORROW) != 0);
	}

	/** Determines whether the Userdata object represents a reserved feature for a bundle component.
	  * @return <code>true</code> if this is a FLEXnet Licensing feature reserved for a bundle component; else 
	  * <code>false</code>.
	  */
	public boolean isBundleReservation()
	{
		return ((flags & BUNDLERES) != 0);
	}	
}
