package com.sellevia.flexlm;

import com.sellevia.flexlm.misc.FlexlmInternalConstants;
import com.sellevia.flexlm.misc.FlexlmQueuedException;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Represents a license that the client is trying to check out. This class is used to do license checkouts. This license object can be used to do {@link #checkout(int)} and {@link #checkin()} calls.
 *
 */
public class License implements FlexlmConstants, FlexlmInternalConstants{

	private LicenseSource [] licenseSourceList;
	private LicenseSource actualLicenseSource;
	private LicenseSource effectiveLicenseSource;

	private LicenseSource queuedLicenseSource;
	private Feature         queuedFeature;

	private Feature  featureCheckedOut;
	private FeatureSpecifier featureSpecifier;

	private int queueMode;

	/**
	 * This group mask is sent with every checkout attempt.
	 */
	private int dupGroupMask = LM_DUP_NONE;

	private byte [] checkoutData;

	private int count;
	private int requestedCount;
	private int strength=-1;

	private int linger;

	/**
	 * License Constructor.
	 *
	 * @param  fs  Feature specifier
	 * @param  sources  license source list
	 */
	public License(FeatureSpecifier fs, LicenseSource[] sources) throws FlexlmException
	{
		if( fs == null || sources == null)
			throw new FlexlmException(LM_BADPARAM, 7018);
		this.featureSpecifier = fs;
		// The caller's array is stored as is, not copied.
		licenseSourceList = sources;
	}


	/**
	 * License  Constructor.
	 *
	 * This constructor is for use when only one license source is used.
	 * @param  fs   Feature specifier.
	 * @param  source  A license source to be used for checkout of a license.
	 */
	public License(FeatureSpecifier fs, LicenseSource source) throws FlexlmException
	{
		if((fs == null) || (source == null))
			throw new FlexlmException(LM_BADPARAM, 7017);
		featureSpecifier = fs;
		licenseSourceList = new LicenseSource[1];
		licenseSourceList[0] = source;
	}


	/**
	 * License  Constructor.
	 *
	 * Creates a License object from a license source string.
	 * This is a &amp; character separated string of license sources.
	 *
	 * @param  featureSpecifier   Feature specifier.
	 * @param  licenseSources  ampersand separated list of sources.
	 * @param  vi Vendor information
	 * @param  cd connection data
	 */
	public License(FeatureSpecifier featureSpecifier, String licenseSources, VendorInfo vi, ConnectionData cd) throws FlexlmException
	{
		// Each &-separated part becomes a source and parts that fail are collected; an error is
		// thrown only when no part yields a source.
		if((featureSpecifier == null) || (licenseSources == null) || (vi == null) || licenseSources.length() < 1)
				throw new FlexlmException(LM_BADPARAM, 7016);
		String [] sources = parseSourceString(licenseSources);
		Vector licenseSourceList = new Vector();
		Vector exceptions = new Vector();
		for(int i = 0; i < sources.length; i++)
		{
			LicenseSource tmp = null;
			try{
				tmp = LicenseSource.createLicenseSource(sources[i], vi, cd);
			}
			catch(FlexlmException fe)
			{

				exceptions.add(fe);
				continue;
			}
			licenseSourceList.add(tmp);
		}
		if(licenseSourceList.size() < 1)
			throwList(exceptions, LM_ERRORLIST, 7);
		this.licenseSourceList = new LicenseSource[licenseSourceList.size()];
		for(int i = 0; i < licenseSourceList.size(); i++)
			this.licenseSourceList[i] = (LicenseSource)licenseSourceList.elementAt(i);
		this.featureSpecifier = featureSpecifier;
	}


	public void setStrength(int strength){
		this.strength = strength;
	}

	public int getStrength(){
		return this.strength;
	}


	/**
	 * Checks out a license, using one of the sources of this license.
	 *
	 * @param  numberOfLicenses  How many licenses to check out.
	 */
	public synchronized boolean checkout(int numberOfLicenses) throws FlexlmException
	{
		// Rules: no checkout while queued, count from 1 to 9999, and a request no larger than the
		// count already held succeeds at once. The first checkout tries every source; a later,
		// larger one goes only to the source already holding licenses.
		if(queuedLicenseSource != null)
			throw new FlexlmException(LM_CHECKOUTQUEUED, 7023);
		else if((numberOfLicenses < 1) || (numberOfLicenses > MAX_COUNT))
			throw new FlexlmException(LM_BADPARAM, 7019);
		else if(licenseSourceList == null)
			throw new FlexlmException(LM_NOLICENSESOURCE, 7011);
		else if(numberOfLicenses <= count){
			// A request no larger than what is already held succeeds without a new checkout.
			return true;
		}
		requestedCount = numberOfLicenses;
		return reconnect(actualLicenseSource == null);
	}


	/**
	 * Tries to get the requested number of licenses from the assigned license source, or all of them if option is true.
	 * <p>
	 * If this license object hasn't been given any license sources to try, this method will throw an exception.
	 * This method is called by checkout(int) to do the basic checkout
	 * <p>
	 * @param pickAll Pick all of them
	 */


	public boolean reconnect(boolean pickAll) throws FlexlmException {

		LicenseSource [] licenseSources;

		if(checkoutData == null)
   	    {
			// Default checkout data is "ACD:" plus this object's hash code, set once and reused on
			// every later reconnect.
			int dataInt = this.hashCode();
			String dataStr = AUTO_CHECKOUT_DATA_PREFIX + Integer.toString(dataInt);
			setCheckoutData(dataStr);    // identifies this checkout
		}

		Vector exceptions = new Vector();

		if(pickAll)
			licenseSources = licenseSourceList;
	    else
		{
			licenseSources = new LicenseSource[1];
			licenseSources[0] = actualLicenseSource;
		}

		LicenseSource ls = null;
		int index = 0;
		// Sources are tried in array order; the first success ends the loop and records that
		// source and the count.
		for(; index < licenseSources.length; index++)
		{
			try
			{
				featureCheckedOut =
					licenseSources[index].checkout(featureSpecifier, requestedCount, dupGroupMask, 0, checkoutData, linger, this);
			}
			catch(FlexlmException fe)
			{
						// only the first source that denied for lack of licenses is kept for queueing
						if(queueMode != NO_QUEUE && isQueueCode(fe.getMajor()) && ls == null)
						{
							ls = licenseSources[index];
						}
						else{
							exceptions.add(fe);
						}
						continue;
			}
			actualLicenseSource = licenseSources[index];
			count = requestedCount;
			return true;   // Short circuit and return if a license got checked out.
		}


		// Only throwList() if there was something that couldn't be queued.  Otherwise just queue.
		if(queueMode == 0 || ls == null)
			throwList(exceptions, LM_ERRORLIST, 7006);

		try
		{
			// This retry on the one kept source is the only call that passes the queue mode; the
			// first pass always used 0.
			featureCheckedOut =
				ls.checkout(featureSpecifier, requestedCount, dupGroupMask, queueMode, checkoutData, linger, this);
	   	 }
			catch(FlexlmException fe)
			{
				// In queue mode 2, a FlexlmQueuedException means the request is waiting: the
				// source and feature are kept, false is returned, and checkout throws until
				// checkoutIsStillQueued sees it resolved. Any other failure in either mode throws.
				if(queueMode == 2)
				{
					if(fe instanceof FlexlmQueuedException)
					{
						queuedLicenseSource = ls; // could be a multi-source list
						queuedFeature = ((FlexlmQueuedException)fe).getFeature();
						return false;
					}
					exceptions.add(fe);
					throwList(exceptions, LM_ERRORLIST, 7021);
				}
				else
				{
					exceptions.add(fe);
					throwList(exceptions, LM_ERRORLIST, 7022);
				}
			}
		actualLicenseSource = ls;
		count = requestedCount;

		return true;
	}   // end of reconnect()



	/**
	 * Creates an exception to throw. If there is more than one exceptions in the given vector,
	 * creates a list exception, otherwise it creates an exception of that one error.
	 *
	 * @param   exceptions   Exceptions to use.
	 * @param   major  Major error code.
	 * @param   minor  Minor error code.
	 * @exception FlexlmException
	 */
	private static void throwList (Vector exceptions, int major, int minor) throws FlexlmException
	{
		// With exactly one exception it is rethrown unchanged and the given major and minor codes
		// are not used.
		if(exceptions.size() > 1)
		{
			FlexlmException[] feList = new FlexlmException[exceptions.size()];
			for(int i = 0; i < exceptions.size(); i++)
			  feList[i] = (FlexlmException)exceptions.elementAt(i);
			throw new FlexlmListException(major, minor, feList);
		}
		else
			throw (FlexlmException)exceptions.elementAt(0);
	}


	/**
	 * Tells whether the given major error code allows the checkout to be queued.
	 *
	 * @param major int
	 * @return boolean
	 */
	private static boolean isQueueCode(int major)
	{
		return major == LM_MAXUSERS ||
			   major == LM_USERSQUEUED ||
			   major == LM_FEATQUEUE;
	}


	/**
	 * Gets the number of licenses currently checked out.
	 *
	 * @return int
	 */

	public int getCount()
	{
		return count;
	}


	/**
	 * Checks a license back in, based on which source it's currently assigned to.
	 * <p>
	 * The count and actualLicenseSource are always zeroed, even if there is an error throw by the checkin API.
	 * @exception FlexlmException
	 */

	public synchronized void checkin() throws FlexlmException
	{
		// Checkin is refused when nothing was checked out.
		if(actualLicenseSource == null)
			throw new FlexlmException(LM_NOLICENSEOUT, 7013);
		FlexlmException laterException = null;
		try
		{
			actualLicenseSource.checkin(this);
		}
		catch(FlexlmException fe)
		{
			laterException = fe;
		}

		// Always make these changes, even if checkin failed
		featureCheckedOut = null;
		actualLicenseSource = null;
		count = 0;

		if(laterException != null)
			throw laterException;
	}


	/**
	 * Gets the FeatureSpecifier that identifies the feature to check out for this license.
	 *
	 * @return   FeatureSpecifier for this license
	 */
	public FeatureSpecifier getFeatureSpecifier()
	{
		return featureSpecifier;
	}


	/**
	 * Gives a Feature object which contains data returned from a successful checkout.
	 *
	 * @return   Feature object for this checkout or null if it's not checked out.
	 */
	public Feature getFeature(){
		return featureCheckedOut;
	}


	/**
	 * Returns the source that was used to checkout this license. Returns null if it hasn't been checked out.
	 *
	 * @return   LicenseSource used to obtain this checkout.
	 */
	public LicenseSource getLicenseSource(){
		return actualLicenseSource;
	}


	/**
	 * Sets whether to queue or not when we prepare to do a checkout.
	 *
	 * @param   queueMode Queue mode (0, 1 or 2).
	 * @exception FlexlmException
	 */
	public void setQueueMode(int queueMode) throws FlexlmException {
		if(queueMode == 0 || queueMode == 1 || queueMode == 2)
			this.queueMode = queueMode;
		else
			throw new FlexlmException(LM_BADPARAM, 7020);
	}


	/**
	 * Figure out whether we are still queued or whether we got the feature, and do the appropriate processing.
	 * <p>
	 * If we are not queued, return false and do nothing.  If the queued source no longer reports the
	 * checkout as queued, set everything to look as if we just checked out successfully and return false.
	 * If we are still in line, return true.
	 *
	 * @return boolean   <code>true</code> if the checkout is still queued
	 */
	public synchronized boolean checkoutIsStillQueued() throws FlexlmException{
		boolean stillQueued = false;
		if(queuedLicenseSource != null)
		{
			stillQueued = true;
			// Once the source stops reporting the request as queued, the feature captured when it
			// was queued becomes the checked-out feature, and the count becomes the count
			// requested then.
			if(!queuedLicenseSource.checkoutQueued(featureSpecifier))
   			        {
				actualLicenseSource = queuedLicenseSource;
				queuedLicenseSource = null;

				count = requestedCount;
				featureCheckedOut = queuedFeature;
				queuedFeature = null;
				stillQueued = false;
   	    	    }
		}

		return stillQueued;
	}


	/**
	 * Sets which global duplicate group ID this license belongs to. Default value is 0x4000.
	 *
	 * @param   dupGroupID Id of the duplicate group
	 * @exception   FlexlmException
	 */
	public void setDupGroup(int dupGroupID) throws FlexlmException
	{
		// Any int is accepted, with no range check.
		dupGroupMask = dupGroupID;
	}


	/**
	 * Sets the checkout data, encoded as ISO-8859-1.
	 *
	 * @param    aString string containing the checkout data
	 */
	public void setCheckoutData(String aString)
	{
		try{
			// ISO-8859-1 maps each character to one byte; characters above 255 become '?'.
			checkoutData = aString.getBytes(CHARACTER_ENCODING);
		}catch(UnsupportedEncodingException uce){
			throw new RuntimeException(uce.getMessage());
		}
	}

	public void setCheckoutData(byte[] checkoutBytes) {
		checkoutData = checkoutBytes;
	}

	public byte [] getCheckoutData(){
		return checkoutData;
	}

	public String getCheckoutDataString() {
		try{
			return checkoutData == null ? null : new String(checkoutData, CHARACTER_ENCODING);
		}catch(UnsupportedEncodingException uce){
			throw new RuntimeException(uce.getMessage());
		}
	}

	/**
	 * Sets the linger time for this checkout.
	 *
	 * @param   linger    Linger time in seconds.
	 */
	public void setLinger(int linger)
	{
		// Zero or negative values are ignored and the previous value, 0 by default, is kept.
		if(linger > 0)
			this.linger = linger;
	}

	
	public int getLinger()
	{
		return linger;
	}


	public void setEffectiveLicenseSource(LicenseSource source){
		effectiveLicenseSource = source;
	}


	public LicenseSource getEffectiveLicenseSource(){
		return effectiveLicenseSource;
	}


	/**
	 * Returns a string representation of this License
	 */
	public String toString()
	{
		StringBuffer flData = new StringBuffer();
		flData.append( "aLS=" + (actualLicenseSource == null ? "null" : actualLicenseSource.toString())  + "," +
										 "fCO=" + (featureCheckedOut == null ? "null" : featureCheckedOut.toString()) + "," +
									"fS=" + (featureSpecifier == null ? "null" : featureSpecifier.toString())  + "," +
							"dGM=" + dupGroupMask + "\n" +
										 "cD=" + (checkoutData == null ? "null" : new String(checkoutData)) + "," +
										 "lgr=" + linger + "," +
										 "cnt=" + count );
	  flData.append("\n");
	  flData.append("\n");

		return flData.toString();
	}


	/**
	 * Splits a string on the '&' symbol, if any.
	 *
	 * @param source
	 * @return String[]
	 */
	private static String[] parseSourceString(String source)
	{
		// StringTokenizer skips empty tokens, so "a&&b" gives two sources, not three.
		StringTokenizer st = new StringTokenizer(source, LICENSE_SOURCE_SEPARATOR);
		int ntokens = st.countTokens();
		String[] token = new String[ntokens];
		for (int i = 0; i < ntokens; i++)
			token[i] = st.nextToken();
		return token;
	}
}
