package com.sellevia.flexlm;

import com.sellevia.flexlm.licsource.LicenseFile;
import com.sellevia.flexlm.licsource.LicenseServer;
import com.sellevia.flexlm.licsource.LicenseString;
import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.FlexlmDate;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * This is the base class for all license sources. In particular, a license source must be able to provide a list of features that may be checked out, and be able to do one or more checkout or checkin calls.
 */
public abstract class LicenseSource implements FlexlmConstants, FlexlmInternalConstants {

	protected Vector licensesCheckedOut;
	protected ConnectionData connectionData;


	/**
	 * LicenseSource Constructor
	 */
	protected LicenseSource()
	{
	}


	/** Static factory for creating LicenseSource objects from a license source string.
	 *
	 * This can be one of these formats :
	 * <ul>
	 *   <li>"{{{" license data "}}}" - a license string</li>
	 *   <li>port@host without whitespace - a license server</li>
	 *   <li>anything else - a license file</li>
	 * </ul>
	 * A string containing &amp; is rejected.
	 * @param licenseSource
	 * @param connData self-explanatory
	 * @param vi self-explanatory
	 * @return LicenseSource
	 * @throws FlexlmException
	 */
	public static LicenseSource createLicenseSource(String licenseSource, VendorInfo vi, ConnectionData connData) throws FlexlmException{
		// A string with & is a list of sources and must be split before it reaches this factory.
		if(licenseSource.indexOf(LICENSE_SOURCE_SEPARATOR) != -1)
			throw new FlexlmException(LM_BADSOURCESPEC, 7025, licenseSource);

		// Both the opening and closing braces are required; "{{{abc" goes on to the server and
		// file tests.
		if(licenseSource.startsWith(LICENSE_STRING_PREFIX) && licenseSource.endsWith(LICENSE_STRING_SUFFIX))
			return new LicenseString(licenseSource, vi, connData);

		boolean hasWhite = hasWhite(licenseSource);
		boolean hasChar = hasChar(licenseSource, "@");
		// A server needs an @ and no whitespace, for example "27000@host". "a@b c" and a bare "@"
		// fall through to the file case.
		if((hasWhite == false) && (hasChar == true) && (licenseSource.length() > 1))
			return new LicenseServer(licenseSource, vi, connData);

		return new LicenseFile(licenseSource, vi, connData);
	}


	private static boolean hasWhite(String testString)
	{
			for(int i = 0; i < testString.length(); i++){
				char chTest = testString.charAt(i);
				if(Character.isWhitespace(chTest))
					return true;
			}
			return false;
	}


	private static boolean hasChar(String testString, String charToTest)
	{
			int hasChar = testString.indexOf(charToTest);
			return (hasChar != -1);
  	}


	/**
	 * A null argument is replaced by an adapter, so connectionData is never null after this call.
	 */
	protected void setConnData(ConnectionData cd){
		if(cd != null)
			connectionData = cd;
		else
			connectionData = new ConnectionDataAdapter();
	}


	/**
	 * Gets a list of features in the given license source.
	 *
	 * @param vName
	 * @exception   FlexlmException on failure.
	 * @return String[]
	 */
	public abstract String[] getFeatureList(String vName) throws FlexlmException;

	/**
	 * Gets a list of vendors/features in the given license source.
	 *
	 * @exception   FlexlmException on failure.
	 * @return String[]
	 */
	public abstract String[] getFeatureList() throws FlexlmException;


	/**
	 * Gets a list of feature details in the given license source.
	 * @param featureName 
	 *
	 * @exception   FlexlmException on failure.
	 */
	public abstract Feature[] getFeatureDetails(String featureName) throws FlexlmException;


	public abstract FeatureUsage getFeatureUsage(FeatureSpecifier fs, String vendor) throws FlexlmException;

	public abstract FeatureUsage getFeatureUsage(FeatureSpecifier fs) throws FlexlmException;

	public abstract ServerInfo getServerInfo() throws FlexlmException;

	public abstract Userlist getUserlist(String vName, String featureName) throws FlexlmException;
	

	/**
	 * Checks out the given feature from this license source.
	 *
	 * @param lic   License doing the checkout.
	 */
	protected abstract Feature checkout(FeatureSpecifier fs, int numberLicenses, int duplicateGroup, int queueMode, byte[] checkoutData, int linger, License lic)
		throws FlexlmException;


	/**
	 * Returns the given license back to the source from which it was obtained.
	 *
	 * @param lic
	 */
	public abstract void checkin(License lic) throws FlexlmException;


	/**
	 * Tells whether a queued checkout of the given feature is still queued at this source.
	 * @param fs	Determine whether this Feature is still queued.
	 */
	public abstract boolean checkoutQueued(FeatureSpecifier fs) throws FlexlmException;

	/**
	 * Enable or disable date setback detection.
	 *
	 * @param enable &quot;<code>true</code>&quot; to enable, &quot;<code>false</code>&quot; to disable.
	 */
	public abstract void enableDateSetbackDetection(boolean enable);

	/**
	 * A unique string used to differentiate this instance of LicenseSource from others.
	 * <p>
	 * getName() will not necessarily be the same as the string used when creating the license source , and it is not guaranteed to be portable between instances.</p>
	 *
	 * @return The name as described above.
	 */
	public abstract String getName();


	/** Forcibly checks a license back in.
	 *
	 * @param user The user to checkin
	 * @param host The host to checkin
	 * @param display The display to checkin
	 * @param feature The feature to checkin
	 */
	public abstract void forceCheckin(String user,
																				 String host,
																				 String display,
																				 String feature) throws FlexlmException;

	/**
	 * Forcibly checks a license back in.
	 *
	 * @throws FlexlmException
	 */
	public abstract void forceCheckin(String feature, int handle) throws FlexlmException;


	/**
	 * tell the daemon to shutdown
	 */
	public abstract void shutdownServer() throws FlexlmException;


	/**
	 * Register a license as being checked out.
	 *
	 * @param license
	 */
	protected synchronized void addCheckedOutLicense(License license){
		if(licensesCheckedOut == null)
			licensesCheckedOut = new Vector();
		// A license already in the list by equals is not added a second time.
		if(!licensesCheckedOut.contains(license))
			licensesCheckedOut.add(license);
	}


	/**
	 * Unregister a license as being checked out.  This
	 * method will remove instances of License from the list
	 * of checked out items.
	 *
	 * @see #addCheckedOutLicense
	 * @param license
	 */
	protected synchronized void removeCheckedOutLicense(License license){
		// Removes the first equal entry; does nothing if no license was ever registered.
		if(licensesCheckedOut != null)
			licensesCheckedOut.remove(license);
	}


	/**
	 * Returns the number of License objects checked out on this
	 * license source.
	 *
	 * @return int
	 */
	protected int getCheckedOutLicenseCount(){
		// Reports 0 before any license has been registered.
		return licensesCheckedOut == null ? 0 : licensesCheckedOut.size();
	}


	/**
	 * Returns a Vector of the checked out License objects for this license
	 * source, or <code>null</code> if none was ever registered.
	 *
	 * @return Vector
	 */
	protected Vector getCheckedOutLicenses(){
		return licensesCheckedOut;
	}


	/** Returns an array of Features that have been checked out.
	 *  Returns null if that is not supported.
	 */
	public Feature[] getFeaturesCheckedOut() { return null; }


	/**
	 * Prune the incoming list based upon vendor information (dates, hostIds, platforms).
	 *
	 * @param fList
	 * @param vi self-explanatory
	 * @param connData self-explanatory
	 */
	protected static void pruneListByEnvironment(LinkedList fList, VendorInfo vi, ConnectionData connData){
		// Features that fail any check are removed in place, and the reason for each failure is
		// discarded.
		for(ListIterator li = fList.listIterator(); li.hasNext();)
		{
			FeatureLine fl = (FeatureLine)li.next();
			try{
				checkFeatureEnvironmentals(fl, vi, connData);
			}catch(FlexlmException fe){
  			li.remove();
			}
		}
	}


	/**
	 * Checks run in this order: start date, expiry, host id, platforms. The first failure throws.
	 * A null start date, expiry, host id or platform array means no restriction; an empty platform
	 * array always fails.
	 */
	protected static void checkFeatureEnvironmentals(FeatureLine fl, VendorInfo vi, ConnectionData connData) throws FlexlmException {
		FlexlmDate start = fl.getStartDateObject();
		if(start != null && start.isFuture()){
			throw new FlexlmException(-31, 3040);
		}

		FlexlmDate expires = fl.getExpirationDateObject();
		if(expires != null && expires.isPast()){
			throw new FlexlmException(-10, 3041);
		}

		HostId hid = fl.getHostId();
		if(hid != null) {
			// The host id is a shared object from the feature line, and its connection data is
			// replaced before matching.
			hid.setConnectionData(connData);
			if(!hid.isThisHost(vi)){
				throw new FlexlmException(-9, 3035);
			}
		}

	  String[] platforms = fl.getPlatformsArray();
		if(platforms != null){
			boolean found = false;
			for(int i = 0; i < platforms.length; i++){
				// A platform entry matches when it is a case-insensitive prefix of "java_01":
				// "JAVA" and "java_0" match, "java_02" does not. An empty entry matches.
				if("java_01".startsWith(platforms[i].toLowerCase())) {
					found = true;
					break;
				}
			}
			if(!found){
				throw new FlexlmException(-89, 7014);
			}
		}
	}
}
