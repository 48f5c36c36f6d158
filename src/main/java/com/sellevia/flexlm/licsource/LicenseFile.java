package com.sellevia.flexlm.licsource;

import com.sellevia.flexlm.ConnectionData;
import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.License;
import com.sellevia.flexlm.LicenseSource;
import com.sellevia.flexlm.ServerInfo;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.FlexlmVersion;
import com.sellevia.flexlm.lictext.LicenseGroup;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.File;
import java.util.LinkedList;
import java.util.Vector;

/**
 * LicenseFile is the license source of license text read from a file, a directory of
 * <code>*.lic</code> files or a file name pattern. Uncounted features are checked out here;
 * counted ones, and all of them under USE_SERVER, go to the server that the first SERVER lines
 * name.
 */
public class LicenseFile extends LicenseSource implements FlexlmConstants, FlexlmInternalConstants {

	private String name;

	private LicenseGroup group;

	private VendorInfo vInfo;

	/**
	 * The license files whose modification times date setback detection checks.
	 */
	private String[] files;

	private boolean dateSetbackDetection;

	/**
	 * Built on first use from the first entry of LicenseGroup.getServers().
	 */
	private LicenseServer server;

	/**
	 * Reads the license text of the given file, directory or pattern.
	 *
	 * @throws FlexlmException if no license data validates and no server is named
	 */
	public LicenseFile(String licFileSpec, VendorInfo vi, ConnectionData connData) throws FlexlmException {
		this(licFileSpec, new LicenseGroup(licFileSpec, vi), LicenseGroup.expandFileNames(licFileSpec), vi, connData);
	}

	protected LicenseFile(String name, LicenseGroup group, String[] files, VendorInfo vi, ConnectionData connData) {
		this.name = name;
		this.group = group;
		this.files = files;
		this.vInfo = vi;
		setConnData(connData);
	}

	/**
	 * The server the license names; LM_NOSERVER when it names none.
	 */
	private synchronized LicenseServer getServer() throws FlexlmException {
		String[] servers = group.getServers();
		if (servers == null)
			throw new FlexlmException(LM_NOSERVER, 5001, name);
		if (server == null)
			server = new LicenseServer(servers[0], vInfo, connectionData);
		return server;
	}

	public String[] getFeatureList(String vName) throws FlexlmException {
		return listFeatures(vName);
	}

	public String[] getFeatureList() throws FlexlmException {
		return listFeatures(null);
	}

	/**
	 * Names of the available features of the given vendor, or of all vendors for null, each once.
	 */
	private String[] listFeatures(String vName) {
		Vector names = new Vector();
		FeatureLine[] avail = group.getFeaturesAvailable();
		for (int i = 0; avail != null && i < avail.length; i++) {
			if ((vName == null || vName.equals(avail[i].getVendorName())) && !names.contains(avail[i].getName()))
				names.add(avail[i].getName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * The available features of that name that pass the environment checks, or null.
	 */
	public Feature[] getFeatureDetails(String featureName) throws FlexlmException {
		LinkedList lines = new LinkedList();
		FeatureLine[] avail = group.getFeaturesAvailable();
		for (int i = 0; avail != null && i < avail.length; i++) {
			if (avail[i].getName().equals(featureName))
				lines.add(avail[i]);
		}
		pruneListByEnvironment(lines, vInfo, connectionData);
		if (lines.size() == 0)
			return null;
		Feature[] features = new Feature[lines.size()];
		for (int i = 0; i < features.length; i++)
			features[i] = ((FeatureLine) lines.get(i)).createFeature(this);
		return features;
	}

	/**
	 * An uncounted feature of the name, at or above the version asked and passing the environment
	 * checks, is checked out here. Otherwise the checkout goes to the license's server, which then
	 * is the effective source.
	 */
	protected Feature checkout(FeatureSpecifier fs, int numberLicenses, int duplicateGroup, int queueMode, byte[] checkoutData, int linger, License lic)
		throws FlexlmException {
		if (dateSetbackDetection && System.currentTimeMillis() < newestModificationTime())
			throw new FlexlmException(LM_BADSYSDATE, 5002, name);

		FlexlmVersion version = new FlexlmVersion(fs.getVersion());
		FeatureLine[] avail = group.getFeaturesAvailable();
		for (int i = 0; avail != null && i < avail.length; i++) {
			FeatureLine fl = avail[i];
			if (!fl.getName().equals(fs.getName()) || fl.getIntCount() != 0 || fl.getVersionObject().compareTo(version) < 0)
				continue;
			try {
				checkFeatureEnvironmentals(fl, vInfo, connectionData);
			} catch (FlexlmException fe) {
				continue;
			}
			addCheckedOutLicense(lic);
			lic.setEffectiveLicenseSource(this);
			return fl.createFeature(this);
		}

		if (group.getServers() == null)
			throw new FlexlmException(LM_NOFEATURE, 5003, fs.getName());
		return getServer().checkout(fs, numberLicenses, duplicateGroup, queueMode, checkoutData, linger, lic);
	}

	private long newestModificationTime() {
		long newest = 0;
		for (int i = 0; i < files.length; i++)
			newest = Math.max(newest, new File(files[i]).lastModified());
		return newest;
	}

	public void checkin(License lic) throws FlexlmException {
		if (server != null && lic.getEffectiveLicenseSource() == server)
			server.checkin(lic);
		else
			removeCheckedOutLicense(lic);
	}

	public FeatureUsage getFeatureUsage(FeatureSpecifier fs, String vendor) throws FlexlmException {
		return getServer().getFeatureUsage(fs, vendor);
	}

	public FeatureUsage getFeatureUsage(FeatureSpecifier fs) throws FlexlmException {
		return getServer().getFeatureUsage(fs);
	}

	public ServerInfo getServerInfo() throws FlexlmException {
		return getServer().getServerInfo();
	}

	public Userlist getUserlist(String vName, String featureName) throws FlexlmException {
		return getServer().getUserlist(vName, featureName);
	}

	public boolean checkoutQueued(FeatureSpecifier fs) throws FlexlmException {
		return getServer().checkoutQueued(fs);
	}

	public void forceCheckin(String user, String host, String display, String feature) throws FlexlmException {
		getServer().forceCheckin(user, host, display, feature);
	}

	public void forceCheckin(String feature, int handle) throws FlexlmException {
		getServer().forceCheckin(feature, handle);
	}

	public void shutdownServer() throws FlexlmException {
		getServer().shutdownServer();
	}

	/**
	 * When enabled, a later checkout is refused with LM_BADSYSDATE while the clock is earlier than
	 * the newest modification time of the license files.
	 */
	public void enableDateSetbackDetection(boolean enable) {
		dateSetbackDetection = enable;
	}

	/**
	 * The source as given.
	 */
	public String getName() {
		return name;
	}
}
