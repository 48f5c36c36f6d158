package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.FlexlmListException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;
import com.sellevia.flexlm.misc.Glob;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A class representing multiple FLEXlm license certificates.  A group may have certificates from one or more files.
 * A list of exceptions encountered while processing can be obtained.  If no exceptions occurred in the creation of this
 * object, the exception lists will be empty.
 */
public class LicenseGroup implements FlexlmConstants, FlexlmInternalConstants {

	/**
	 *  Saves the licenseFilespec passed into constructor by a String.
	 */
	String licenseFileSpec;

	/**
	 *  Saves the vInfo passed into constructor by a <code>VendorInfo</code>.
	 */
	VendorInfo vInfo;

	/**
	 *  Contains the servers in array format.
	 */
	String[] licenseServers;

	/**
	 *  Contains all features made available through licenses.
	 */
	FeatureLine[] featuresAvailable;

	/**
	 * A list consisting of validated <code>SERVER</code> lines.  Each <code>String</code> represents
	 * the server names and ports of one certificate on the form portNumber@serverName, comma separated.
	 */
	LinkedList serverList;

	/**
	 * A list of <code>FeatureLine</code> instances.  The <code>FeatureLine</code> instances,
	 * <code>UpgradeLine</code> instances, and <code>PackageLine</code> instances are used
	 * to compute the entitlement data.  The list of features from all license files is
	 * included in this list.
	 */
	LinkedList featureList;

	/**
	 * A list of <code>UpgradeLine</code> instances.  The <code>FeatureLine</code> instances,
	 * <code>UpgradeLine</code> instances, and <code>PackageLine</code> instances are used
	 * to compute the entitlement data.
	 */
	LinkedList upgradeList;

	/**
	 * A list of <code>PackageLine</code> instances.  The <code>FeatureLine</code> instances,
	 * <code>UpgradeLine</code> instances, and <code>PackageLine</code> instances are used
	 * to compute the entitlement data.
	 */
	LinkedList packageList;

	/**
	 * A list of <code>FlexlmException</code> instances.  These
	 * exceptions are those processed during parsing and
	 * licence checking.
	 */
	LinkedList elementExceptionList;

	/**
	 * A list of <code>FlexlmException</code> instances.  These
	 * exceptions are those concatenated during class creation (IO
	 * exceptions, procedure call exceptions, etc).
	 */
	LinkedList generalExceptionList;

	/**
	 * A list of <code>FlexlmException</code> instances
	 * representing exceptions encountered during class
	 * creation and parsing/validation.
	 */
	LinkedList allExceptionList;

	/**
	 * A List of constituent <code>LicenseCertificate</code>
	 * instances.
	 */
	LinkedList certificateList;

	/**
	 * Create a <code>LicenseGroup</code> from a single <code>Reader</code>.
	 * @param r The <code>Reader</code> that will be parsed as license data
	 * @param vInfo The <code>VendorInfo</code> instance used for validation of features
	 * @throws FlexlmException - if a licensing error occurs, such as no licensing data validates 
	 */
	public LicenseGroup(Reader r, VendorInfo vInfo) throws FlexlmException {
		// vInfo must be set before getCertificateData, which passes it to every
		// LicenseCertificate.
		this.vInfo = vInfo;
		initLists();

		// A null file name marks data that did not come from a file.
		getCertificateData(r, null);
		aggregate();
	}

	/**
	 * Create a <code>LicenseGroup</code> from one or more files which are specified by the licFileSpec
	 * @param licFileSpec A license file, a directory of license files or a file name pattern
	 * @param vInfo The <code>VendorInfo</code> instance used for validation of features
	 * @throws FlexlmException - if a licensing error occurs, such as no licensing data validates
	 */
	public LicenseGroup(String licFileSpec, VendorInfo vInfo) throws FlexlmException {

		this.licenseFileSpec = licFileSpec;
		this.vInfo = vInfo;
		initLists();

		// Each matched name becomes its own certificate; a spec that matches nothing gives no
		// certificates, and aggregate() then throws.
		String[] fileNames = expandFileNames(licenseFileSpec);

		for (int i = 0; i < fileNames.length; i++) {
			FileInputStream is = null;
			InputStreamReader reader;
			
			try {
				is = new FileInputStream(fileNames[i]);
			}
			catch (FileNotFoundException e) {
				// A missing file is recorded and skipped so the remaining files are still read.
				generalExceptionList.add(new FlexlmException(
						LM_NOCONFFILE, 4042, fileNames[i]));
				continue;
			}
			catch (SecurityException e) {
				generalExceptionList.add(new FlexlmException(
						LM_NOREADLIC, 4043, fileNames[i]));
				continue;
			}

			reader = null;
			try {
				// ISO-8859-1 maps every byte to one character, so any byte in the file decodes
				// without error.
				reader = new InputStreamReader(is, CHARACTER_ENCODING);
			}
			catch (UnsupportedEncodingException e) {
				generalExceptionList.add(new FlexlmException(
						LM_INTERNALERROR, 4044));
			}

			// If the encoding is refused, reader stays null and is still passed on here.
			getCertificateData(reader, fileNames[i]);
		}
		// Aggregation runs once after all files, so supersede, upgrade and package rules act
		// across files, not only within one.
		aggregate();
	}

	/**
	 * Create an array of file names based on a given string.  If <code>spec</code> represents a directory, return
	 * the collection of files having a ".lic" extension in that directory.
	 *
	 * <p>Otherwise, <code>spec</code> is passed to <code>Glob.matchFiles</code> as a pattern or a single file.</p>
     * @param spec A name of a directory or a filename specifier
     * @return An array of file name Strings
     */
    public static String[] expandFileNames(String spec) {

		// A directory expands to only its *.lic files; any other spec, including a single file
		// name, goes to Glob.matchFiles as it is.
		if ((new File(spec)).isDirectory())
			return Glob.matchFiles(spec + File.separator + "*.lic");
		else
			return Glob.matchFiles(spec);
	}

	/**
	 * Initialise all of the constituent <code>LinkedList</code>s to empty lists.
	 */
	private void initLists(){
		// Every list must exist before getCertificateData and aggregate run, since both add to
		// them without null checks.
		generalExceptionList = new LinkedList();
		elementExceptionList = new LinkedList();
		allExceptionList = new LinkedList();
		serverList = new LinkedList();
		featureList = new LinkedList();
		upgradeList = new LinkedList();
		packageList = new LinkedList();
		certificateList = new LinkedList();
	}

	/**
	 * Used by the constructors to process individual
	 * certificates.  This method expects the private data
	 * structures to be initialized.
	 * @param rdr Data for certificate
	 * @param fileName the file name of <code>rdr</code>
	 * @throws FlexlmException if a licensing error occurs, such as no licensing data validates
	 */
	private void getCertificateData(Reader rdr, String fileName) throws FlexlmException {
		LicenseCertificate cert = null;
		try {
			cert = new LicenseCertificate(rdr, fileName, vInfo);
		} catch (IOException e) {
			// An I/O failure drops the whole certificate: nothing from that source reaches
			// certificateList or the feature lists.
			generalExceptionList.add(new FlexlmException(LM_NOREADLIC, 4049, e.getMessage()));
			return;
		}

		certificateList.add(cert);

		LinkedList serverLines = cert.getServers();
		if (serverLines != null && serverLines.size() > 0) {
			StringBuffer serverListString = new StringBuffer();

			ListIterator serverIterator = serverLines.listIterator(0);
			while (serverIterator.hasNext()) {
				ServerLine serverLine = (ServerLine)serverIterator.next();
				int portNumber = serverLine.getPortNumber();
				String serverName = serverLine.getServerName();

				String thisPort;

				// A zero port is written as an empty string, giving "@host" rather than "0@host".
				if (portNumber == 0)
					thisPort = "";
				else
					thisPort = Integer.toString(portNumber);

				// Each entry is prefixed with a comma and the leading one is removed below; for
				// ports 27000 and 0 on hosts a and b the result is "27000@a,@b".
				serverListString.append("," + thisPort + "@" + serverName);
			}
			serverListString.deleteCharAt(0);
			serverList.add(new String(serverListString));
		}

		// A certificate with USE_SERVER contributes no features, upgrades or packages, and
		// authenticate() is not even called for it; its SERVER lines still count above.
		if (!cert.useServerPresent() && cert.authenticate()) {
			featureList.addAll(cert.getAuthenticFeatures());
			upgradeList.addAll(cert.getAuthenticUpgrades());
			packageList.addAll(cert.getAuthenticPackages());
		}

		//Should still add elementExceptions because of authentication exceptions
		elementExceptionList.addAll(cert.getElementExceptions());
	}

	/**
	 * Process all configuration data in the object arrays to
	 * produce the entitlement data.
	 * @throws FlexlmException if no licensing data validates
	 */
	private void aggregate() throws FlexlmException {
		// Set up license
		if (serverList.size() > 0)
			licenseServers = (String[])serverList.toArray(new String[serverList.size()]);

		// Upgrades are superseded among themselves and applied to the features before they are
		// merged into the feature list, because after line 568 upgrades and features are sorted
		// and handled together.
		LicenseElement.applySupersede(upgradeList, true);
		UpgradeLine.applyUpgrades(featureList, upgradeList);
		// Merging upgrades into featureList relies on UpgradeLine instances being storable as
		// FeatureLine, as the cast at line 571 requires.
		featureList.addAll(upgradeList);

		if (featureList.size() > 0) {
			FeatureLine[] featureArray = (FeatureLine[])featureList.toArray(new FeatureLine[featureList.size()]);
			// The sort uses the natural ordering of the lines, so the supersede and package steps
			// below see them in that order.
			Arrays.sort(featureArray);
			featureList.clear();
			addArrayToList(featureList, featureArray);
			
			// Supersede runs on the sorted list; running it earlier would see the file order
			// instead.
			LicenseElement.applySupersede(featureList, true);
			LicenseElement.applySupersede(packageList, true); 
			
			try {
				PackageLine.applyPackages(featureList, packageList);
			} catch(FlexlmException e) {
				// A package failure is recorded, and the features processed so far are still kept.
				elementExceptionList.add(e);
			}
			// Duplicates are removed last, so a line that the package step duplicates is also
			// reduced to one copy.
			featureList = removeDuplicates(featureList);

			featuresAvailable = (FeatureLine[])featureList.toArray(new FeatureLine[featureList.size()]);
		}

		// The group fails only when it has neither features nor servers; a server-only group, such
		// as one using USE_SERVER, is accepted.
		if (featuresAvailable == null && licenseServers == null) {
			// allExceptionList is filled only on this failure path, so it is empty for any group
			// that builds.
			allExceptionList.addAll(generalExceptionList);
			allExceptionList.addAll(elementExceptionList);
			FlexlmException[] errorList = (FlexlmException[])allExceptionList.toArray(new FlexlmException[allExceptionList.size()]);
			throw new FlexlmListException(LM_ERRORLIST, 4050, errorList);
		}
	}

	/**
	 * Return list of all uncounted <code>FEATURE</code> and <code>INCREMENT</code> elements to allow
	 * the count to be modified externally.
	 *
	 * @param list A list of <code>FeatureLine</code> instances
	 * @return All elements in <code>list</code> whose count is not specified (uncounted)
	 */
	private LinkedList getUncounted(LinkedList list) {
		LinkedList l = new LinkedList();

		if (list.size() > 0) {
			ListIterator li = list.listIterator(0);

			while (li.hasNext()) {
				FeatureLine current = (FeatureLine)li.next();
				// A count of 0 is treated as uncounted.
				if (current.getIntCount() == 0) {
					l.add(current);
				}
			}
			return l;
		}

		return l;
	}

	/**
	 * Remove duplicate features from list, making <code>cryptEquals</code> the sole duplicate
	 * matching criterion.
	 *
	 * @param elements A list of <code>FeatureLine</code> instances
	 * @return A copy list with duplicates removed
	 */
	private LinkedList removeDuplicates(LinkedList elements) {
		
		if (elements == null)
			return null;
		LinkedList result = new LinkedList();

		FeatureLine[] elementsArray = (FeatureLine[]) elements.toArray(new FeatureLine[0]);

		// The first occurrence is kept and later copies are dropped, so the order of the input is
		// preserved. This is O(n²) in the number of features.
		for (int i = 0; i < elementsArray.length; i++) {
			int j = 0;
			for (; j < i; j++) {
				if (elementsArray[j].cryptEquals(elementsArray[i]))
					break;
			}
			// j reaches i only when no earlier element matched.
			if (j >= i)
				result.add(elementsArray[i]);
		}
		return result;
	}

	/**
	 * Get the entitlement data computed from all valid feature data provided in the instance of this class.
	 *
	 * @return A <code>FeatureLine</code> array containing the entitlements.  If no valid features exist in the
	 * license data, then this value is <code>null</code>.
	 */
	public FeatureLine[] getFeaturesAvailable() {
		// Null when no feature validated, not an empty array.
		return featuresAvailable;
	}

	/**
	 * Get all server lines and their respective ports in String format, one entry per certificate.
	 * Each entry is formatted like this:
	 * [port1]@[server1],[port2]@[server2],[port3]@[server3].....
	 *
	 * @return The server entries of all certificates.  If no valid servers exist
	 * in the license data, then this value is <code>null</code>.
	 */
	public String[] getServers() {
		// Null when no certificate had SERVER lines.
		return licenseServers;
	}

	/**
	 * All exceptions that occurred while generating the entire group of entitlements.  They may
	 * result from errors in dates, versions, vendor checksums, or encountered text that does not
	 * conform to valid FLEXlm licensing syntax.  The list is only filled when no licensing data validates.
	 *
	 * @return The <code>LinkedList</code> containing <code>FlexlmException</code> objects.
	 */
	public LinkedList getAllExceptions() {
		return allExceptionList;
	}

	/**
	 * The list of exceptions that did not apply to a single line in the license data.  These
	 * exceptions result from code procedure or logical errors rather than actual errors in the
	 * licensing data.
	 *
	 * <p>An example of an exception that might appear in this list is an <code>IOException</code> from a
	 * node failure.</p>
	 *
	 * @return The list of general file-based exceptions.  If no general exceptions have occurred,
	 * the list is empty.
	 */
	public LinkedList getGeneralExceptions() {
		return generalExceptionList;
	}

	/**
	 * List of exceptions occurring during parsing/authentication/aggregation.
	 * @return The list of element-recorded exceptions.  If no
	 * exceptions have occurred, the list is empty.
	 */
	public LinkedList getElementExceptions() {
		return elementExceptionList;
	}

	/**
	 * Get a list of all license certificates managed by this group.
	 * @return The license certificates
	 */
	public LicenseCertificate[] getLicenseCertificates() {
		return (LicenseCertificate[])certificateList.toArray(
			new LicenseCertificate[certificateList.size()]);
	}
	
	/**
	 * Add sourceArray elements to sinkList.  No validation performed on the array elements.  Nothing is
	 * done if either argument is <code>null</code>.
	 *
	 * @param sinkList The list to be modified with the elements of <code>sourceArray</code>
	 * @param sourceArray The array whose elements will be added to <code>sinkList</code>
	 */
	private static void addArrayToList(LinkedList sinkList, Object[] sourceArray) {
		if (sourceArray == null || sinkList == null)
			return;

		for(int i = 0; i < sourceArray.length; i++) {
			sinkList.add(sourceArray[i]);
		}
	}
}
