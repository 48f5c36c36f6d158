package com.sellevia.flexlm;

import com.sellevia.flexlm.lictext.FeatureLine;

/**
 * Represents a feature that is licensed.
 *
 * 
 * @see License
 */
public class Feature extends FeatureLine {
	/** the license file containing this feature */
	private LicenseSource licenseSource;

	/**
	 * Create a feature object describing a feature of a license.
	 * @param licenseSource the license file containing this feature
	 */
	public Feature(LicenseSource licenseSource) {
		// The source is stored as given and can be null; nothing here checks that this feature
		// really came from it.
		this.licenseSource = licenseSource;
	}

	/**
	 * Get the license file containing this feature
	 *
	 * @return the license file
	 */
	public LicenseSource getLicenseSource() {
		return this.licenseSource;
	}

	/**
	 * Gets the name of the feature associated with this feature
	 * @return the name of the feature
	 * @see FeatureLine#getName
	 */
	public String getName() {
		// Overridden only to narrow the public API to this class; the value comes straight from
		// FeatureLine.
		return super.getName();
	}

	/**
	 * Return true if this Feature is a feature; false if it is an increment.
	 * @return true if the feature is a feature; false if it is an increment
	 * @see FeatureLine#isAFeature
	 */
	public boolean isAFeature() {
		return super.isAFeature();
	}

	/**
	 * Return true if this Feature is an increment; false if it is a feature
	 * @return true if the feature is an increment; false if it is a feature
	 * @see FeatureLine#isAFeature
	 */
	public boolean isAnIncrement() {
		// Always the opposite of isAFeature(), so a line is reported as either a feature or an
		// increment, never both or neither.
		return !isAFeature();
	}

	/**
	 * Get the name of the vendor associated with this feature
	 * @return the vendor name
	 * @see FeatureLine#getVendorName
	 */
	public String getVendorName() {
		return super.getVendorName();
	}

	/**
	 * Get the expiration date for this feature, in the format of the license.
	 * @return the expiration date
	 * @see FeatureLine#getExpirationDate
	 */
	public String getExpirationDate() {
		return super.getExpirationDate();
	}

	/**
	 * Get the integer count for this feature
	 * @return the integer count
	 * @see FeatureLine#getIntCount
	 */
	public int getIntCount() {
		 // A numeric form of the count, next to getCount(), which returns the count as written in
		 // the license.
		 return super.getIntCount();
	}

	/**
	 * Get the count for this feature
	 * @return the count
	 * @see FeatureLine#getCount
	 */
	public String getCount() {
		return super.getCount();
	}

	/**
	 * Get the activation code for this feature
	 * @return the activation code
	 * @see FeatureLine#getCode
	 */
	public String getCode() {
		return super.getCode();
	}

	/**
	 * Get the first signature for this feature
	 * @return the first signature
	 * @see FeatureLine#getSignature
	 */
	public String getSignature() {
		return super.getSignature();
	}
	/**
	 * Get the second signature for this feature
	 * @return the second signature
	 * @see FeatureLine#getSignature2
	 */
	public String getSignature2() {
		return super.getSignature2();
	}

	/**
	 * Get the file-specified hostid string for this feature
	 * @return the hostid string
	 * @see FeatureLine#getHostIdString
	 */
	public String getHostIdString() {
		return super.getHostIdString();
	}

	/**
	 * Get the vendor string for this feature.
	 * @return the vendor string
	 * @see FeatureLine#getVendorString
	 */
	public String getVendorString() {
		return super.getVendorString();
	}

	/**
	 * Get the notice for this feature
	 * @return the notice
	 * @see FeatureLine#getNotice
	 */
	public String getNotice() {
		return super.getNotice();
	}

	/**
	 * Get the issuer for this feature
	 * @return the issuer
	 * @see FeatureLine#getIssuer
	 */
	public String getIssuer() {
		return super.getIssuer();
	}

	/**
	 * Get the serial number for this feature.
	 * @return the serial number
	 * @see FeatureLine#getSerialNumber
	 */
	public String getSerialNumber() {
		return super.getSerialNumber();
	}

	/**
	 * Get the start date for this feature.
	 * @return the start date
	 * @see FeatureLine#getStartDate
	 */
	public String getStartDate() {
		return super.getStartDate();
	}

	/**
	 * Get the date the feature was issued.
	 * @return the issue date
	 * @see FeatureLine#getIssuedDate
	 */
	public String getIssuedDate() {
		return super.getIssuedDate();
	}

	/**
	 * Get the duplicate group specified for this feature.
	 * @return the duplicate group
	 * @see FeatureLine#getDupGroup
	 */
	public String getDupGroup() {
		return super.getDupGroup();
	}

	/**
	 * Get the suite duplicate group specified for this feature.
	 * @return the suite duplicate group
	 * @see FeatureLine#getSuiteDupGroup
	 */
	public String getSuiteDupGroup() {
		return super.getSuiteDupGroup();
	}

	/**
	 * Determine if a supersede list is present for this feature.
	 * @return true if a supersede list is present
	 * @see FeatureLine#supersedePresent
	 */
	public boolean supersedePresent() {
		return super.supersedePresent();
	}

	/**
	 * Get the list of feature names superseded by this feature.
	 * @return the supersede list
	 * @see FeatureLine#getSupersedeList
	 */
	public String[] getSupersedeList() {
		// Returns the array FeatureLine holds, so read it only; supersedePresent() tells whether a
		// list was given at all.
		return super.getSupersedeList();
	}

	/**
	 * Get the platform list for this feature.
	 * @return a list of platforms that are allowed for this feature
	 * @see FeatureLine#getPlatformsArray
	 */
	public String[] getPlatformsArray() {
		// Returns whatever FeatureLine holds, so treat the array as read-only and not as a copy.
		return super.getPlatformsArray();
	}

	/**
	 * Whether this feature is OK for use with a terminal server.
	 * @return true if this feature is usable with a terminal server
	 * @see FeatureLine#getTerminalServerOK
	 */
	public boolean getTerminalServerOK() {
		return super.getTerminalServerOK();
	}

	/**
	 * Whether borrowing is defined for this feature.
	 * @return true if borrowing is present
	 * @see FeatureLine#getBorrowPresent
	 */
	public boolean getBorrowPresent() {
		return super.getBorrowPresent();
	}

	/**
	 * Get the maximum allowed borrow hours.
	 * @return the maximum number of hours that a license can be borrowed
	 * @see FeatureLine#getBorrowCount
	 */
	public int getBorrowCount() {
		return super.getBorrowCount();
	}

	/**
	 * Whether vendor-defined capacity is present for this feature.
	 * @return true if vendor-defined capacity is present
	 * @see FeatureLine#getCapacityPresent
	 */
	public boolean getCapacityPresent() {
		return super.getCapacityPresent();
	}

	/**
	 * Get the minimum for this feature.
	 * @return the minimum
	 * @see FeatureLine#getMinimum
	 */
	public int getMinimum() {
		return super.getMinimum();
	}

	/**
	 * Get the overdraft number for this feature
	 * @return the overdraft
	 * @see FeatureLine#getOverdraft
	 */
	public int getOverdraft() {
		return super.getOverdraft();
	}

	/**
	 * Get the ASSET_INFO for the feature
	 * @return the asset info
	 * @see FeatureLine#getAssetInfo
	 */
	public String getAssetInfo() {
		return super.getAssetInfo();
	}

	/**
 	* Get the DISTRIBUTOR_INFO for the feature
	 * @return the distributor information
	 * @see FeatureLine#getDistInfo
	 */
	public String getDistInfo() {
		return super.getDistInfo();
	}

	/**
	 * Get the USER_INFO for the feature
	 * @return the user information
	 * @see FeatureLine#getUserInfo
	 */
	public String getUserInfo() {
		return super.getUserInfo();
	}

	/**
	 * Get the vendor-defined information string for the feature.
	 * @return the vendor information
	 * @see FeatureLine#getVendorInfo
	 */
	public String getVendorInfo() {
		return super.getVendorInfo();
	}



	/**
	 * The number of days until the expiration date.
	 * @return number of days until expiration
	 */
	public int daysUntilExpiration() {
		// Reads the inherited expirationDate field directly, so a feature line parsed without an
		// expiration date would fail here. For licenses that never expire, compare the result with
		// LM_FOREVER.
		return expirationDate.daysUntilExpiration();
	}

}
