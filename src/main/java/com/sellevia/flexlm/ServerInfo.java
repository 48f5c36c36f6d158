package com.sellevia.flexlm;

import java.util.Date;

/** This class contains information that display the
  * status of FLEXnet Licensing servers and vendor daemons.
  */
public class ServerInfo implements FlexlmConstants
{
	private boolean userInit1;
	private boolean userInit2;
	private boolean outfilter;
	private boolean infilter;
	private boolean callback;
	private boolean vendorMsg;
	private boolean vendorChallenge;
	private boolean standardLockfile;
	private int readWait;
	private boolean dumpSendData;
	private int connTimeout;
	private boolean enforceStartDate;
	private boolean tellStartDate;
	private int minTimeout;
	private int minRemove;
	private boolean useFeatset;
	private int dupSelect;
	private boolean useAllFeatures;
	private boolean doCheckroot;
	private boolean showVendorDef;
	private boolean allowBorrow;
	private boolean redirectVerify;
	private boolean periodicCall;
	private boolean compareOnIncrement;
	private boolean compareOnUpgrade;
	private int version;
	private int revision;
	private int lite;
	private long lmgrdStart;
	private long vendorDaemonStart;
	private long serverCurrentTime;


	/**
	 * Only these nine values are set here. Every other field keeps its Java default (false or 0),
	 * since no other code in this class assigns it.
	 */
	public ServerInfo(int minTimeout, int minRemove, boolean compareOnIncrement, boolean compareOnUpgrade, 
		int version, int revision, long lmgrdStart, long vendorDaemonStart, long serverCurrentTime)
	{
		this.minTimeout = minTimeout;
		this.minRemove = minRemove;
		this.compareOnIncrement = compareOnIncrement;
		this.compareOnUpgrade = compareOnUpgrade;
		this.version = version;
		this.revision = revision;
		this.lmgrdStart = lmgrdStart;
		this.vendorDaemonStart = vendorDaemonStart;
		this.serverCurrentTime = serverCurrentTime;
	}

	/** Gets the minimum user timeout value for the FLEXnet Licensing vendor daemon.
	  * @return the minimum user timeout value for the FLEXnet Licensing vendor daemon
	  */
	public int getMinUserTimeout()
	{
		return minTimeout;
	}

	/** Gets the minimum remove interval value for the FLEXnet Licensing vendor daemon.
	  * @return the minimum remove interval value for the FLEXnet Licensing vendor daemon.
	  */
	public int getMinRemoveInterval()
	{
		return minRemove;
	}

	/** Gets the compare on increase flag for the FLEXnet Licensing vendor daemon.
	  * @return the compare on increase flag for the FLEXnet Licensing vendor daemon
	  */
	public boolean getCompareOnIncrement()
	{
		return compareOnIncrement;
	}

	/** Gets the compare on upgrade flag for the FLEXnet Licensing vendor daemon.
	  * @return the compare on upgrade flag for the FLEXnet Licensing vendor daemon
	  */
	public boolean getCompareOnUpgrade()
	{
		return compareOnUpgrade;
	}

	/** Gets the daemon major version for the FLEXnet Licensing vendor daemon.
	  * @return the daemon major version for the FLEXnet Licensing vendor daemon
	  */
	public int getDaemonVersion()
	{
		return version;
	}

	/** Gets the daemon revision for the FLEXnet Licensing vendor daemon.
	  * @return the daemon revision for the FLEXnet Licensing vendor daemon.
	  */
	public int getDaemonRevision()
	{
		return revision;
	}

	/** Gets the date and time at which lmgrd started.
	  * @return the date and time at which lmgrd started
	  */
	public Date getLmgrdStart()
	{
		// The stored value is in seconds, while Date takes milliseconds. The multiply is done in
		// long, so large values do not wrap; for example, 1000000000 seconds gives 1000000000000
		// ms.
		return new Date(lmgrdStart * 1000);
	}

	/** Gets the date and time at which the FLEXnet Licensing vendor daemon started.
	  * @return the date and time at which the FLEXnet Licensing vendor daemon started
	  */
	public Date getVendorDaemonStart()
	{
		// Same seconds-to-milliseconds conversion as getLmgrdStart. A stored 0 yields the epoch
		// Date, not null.
		return new Date(vendorDaemonStart * 1000);
	}

	/** Gets the date and time that was set on the license servers.
	  * @return the date and time that was set on the license servers
	  */
	public Date getCurrentServerTime()
	{
		// This is the server's clock reading, converted from seconds to milliseconds. It is not
		// the local time, so callers can compare the two clocks.
		return new Date(serverCurrentTime * 1000);
	}
}
