package com.sellevia.flexlm;

import java.util.Vector;

/**
 * A collection of information about a feature's usage.
 *
 */
public class FeatureUsage implements FlexlmConstants {

	/** the name of the feature */
	private String featureName;

	/** the feature identifier */
	private String featureId;

	/** the licenses this feature is from */
	private Vector associatedFeatures;

	 /** the feature's revision */
	private int revision;

	/** the value of the timeout interval for a single-user's connection */
	private int timeout;

	/** number of seconds to wait before releasing a feature from a user */
	private int linger;

	/** users eligible to use this duplicate grouped license */
	private int dupMask;

	/** the number of 'reserved' licenses */
	private int nReserved;

	 /** 
	  * the total number of licenses in use
	  */
	private int totalInUse;

	/** the number of non-reserved licenses in use */
	private int floatInUse;

	/** the number of checkouts of this feature */
	private int userCount;

	/** the total number of licenses of this feature */
	private int numberLicenses;

	/** the number of users in the queue */
	private int queuedCount;

	/** the total overdraft count of this feature */
	private int overdraft;

	/**
	 * Construct a FeatureUsage.
	 *
	 */
	public FeatureUsage(String featureName, String featureId) {
		// This form leaves associatedFeatures null and every count at zero until addUsage fills
		// them.
		this.featureName = featureName;
		this.featureId = featureId;
	}

	/**
	 * Construct a FeatureUsage
	 *
	 */
	public FeatureUsage(String fname, String fid, Feature fli, 
					 int versionRev, 
					 int timeoutParam,
					 int lingerParam, 
					 int dupGroupKey, 
					 int nReserveds, 
					 int nInUse, 
					 int nFreeLicenses, 
					 int nUsers,
					 int nLicenses,
					 int nQueued, 
					 int nOverdraft) {
		this.featureName = fname;
		this.featureId = fid;
		// The list starts with fli even when fli is null, so getFeatures() can return an array
		// with a null entry.
		this.associatedFeatures = new Vector();
		this.associatedFeatures.add(fli);
		this.revision = versionRev;
		this.timeout = timeoutParam;
		this.linger = lingerParam;
		this.dupMask = dupGroupKey;
		this.nReserved = nReserveds;
		this.totalInUse = nInUse;
		this.floatInUse = nFreeLicenses;
		this.userCount = nUsers;
		this.numberLicenses = nLicenses;
		this.queuedCount = nQueued;
		this.overdraft = nOverdraft;
	}

	/**
	 * Adds the other usage's pooled counts into this one and records fli as a contributing
	 * feature. A null fromFu does nothing, and fli is then not recorded either. Timeout, linger,
	 * dupMask and revision are not merged and keep their first values.
	 */
	public void addUsage(FeatureUsage fromFu, Feature fli) {
		if (fromFu != null) {
			this.nReserved += fromFu.getReservedCount();
			this.totalInUse += fromFu.getCountInUse();
			// Counts are summed with plain int addition and no overflow check, so two pools of 5
			// and 3 give a count of 8.
			this.numberLicenses += fromFu.getCount();
			this.floatInUse += fromFu.getNonReservedCountInUse();
			this.queuedCount += fromFu.getQueuedCount();
			this.overdraft += fromFu.getOverdraftCount();
			this.userCount += fromFu.getNCheckouts();
			if (associatedFeatures == null) {
				associatedFeatures = new Vector();
			}
			this.associatedFeatures.add(fli);
		}
	}

	/**
	 * Get the name of the feature.
	 *
	 * @return the name of the feature
	 */
	public String getFeatureName() {
		return featureName;
	}

	/**
	 * Get the identifier of the feature.
	 *
	 * @return the feature identifier
	 */
	public String getFeatureId() {
		return featureId;
	}


	/**
	 * Get the array of Features that make up the set of licenses that correspond to this FeatureUsage.
	 *
	 * @return the Features used, or null if there are none
	 */
	public Feature[] getFeatures() {
		// Returns null, not an empty array, for usages built with the two-argument constructor
		// that have never had a usage added.
		return associatedFeatures == null ? null : 
			(Feature[]) associatedFeatures.toArray(new Feature[ associatedFeatures.size()]);
	}


	/**
	 * Get the timeout value for a single user's connection.
	 *
	 * @return the timeout value for a user's connection
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Get the number of seconds to wait before releasing a feature from a user.
	 */
	public int getLinger() {
		return linger;
	}

	/**
	 * Get the mask for the users or hosts eligible to use this duplicate grouped license.
	 */
	public int getDupMask() {
		return dupMask;
	}

	/**
	 * Get the number of 'reserved' licenses for this feature.
	 * The value returned is the sum of the values of this parameter across the usages added
	 * to this FeatureUsage.
	 */
	public int getReservedCount()  {
		return nReserved;
	}

	/**
	 * Get the total number of licenses of this feature.
	 * The value returned is the sum across the features that the FeatureUsage represents.
	 */
	public int getCount() {
		return numberLicenses;
	}

	/**
	 * Get the total number of licenses of this feature in use.
	 * The value returned is the sum across the features that the FeatureUsage represents.
	 */
	public int getCountInUse() {
		return totalInUse;
	}

	/**
	 * Get the number of checkouts for this feature.
	 * The value returned is the sum across the features that the FeatureUsage represents.
	 */
	public int getNCheckouts() {
		return userCount;
	}

	/**
	 * Get the number of non-reserved licenses in use for this feature.
	 * The value returned is the sum across the features that the FeatureUsage represents.
	 */
 	public int getNonReservedCountInUse() {
		return floatInUse;
	}

	/**
	 * Get the number of users in the queue.
	 * The value returned is the sum across the features that the FeatureUsage represents.
	 */
	public int getQueuedCount() {
		return queuedCount;
	}

	/**
	 * Get the overdraft count for this feature.
	 * The value returned is the sum across the features that the FeatureUsage represents.
	 */
	public int getOverdraftCount() {
		return overdraft;
	}

}
