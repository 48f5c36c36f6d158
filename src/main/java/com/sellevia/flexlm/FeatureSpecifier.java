package com.sellevia.flexlm;

import com.sellevia.flexlm.lictext.FlexlmVersion;

import java.util.Hashtable;

/**
 * A collection that uniquely identifies a matching feature line in an
 * active license.
 * 
 */
public class FeatureSpecifier implements FlexlmConstants {

	/**
	 * The feature name, version and identifier of this specifier.
	 */
	private Hashtable specifier;

	/**
	 * Construct a FeatureSpecifier from a feature name and version.
	 * @param featureName the name of the feature
	 * @param version the version of the feature
	 * @throws FlexlmException if an invalid parameter was specified.  For example:
	 *	<ul>
	 *	<li>if the feature name is null, empty or too long {@link FlexlmConstants#LM_BADPARAM}.</li>
	 *	</ul>
	 */
	public FeatureSpecifier(String featureName, String version) throws FlexlmException {
		// Names run from 1 to MAX_FEATURE_LENGTH (30) characters, so a 31-character name is
		// rejected with LM_BADPARAM.
		if ( featureName == null || 
			 featureName.length() < 1 ||
			 featureName.length() > MAX_FEATURE_LENGTH ) {
			throw new FlexlmException(LM_BADPARAM, 7015);
		}
		// validates the version string
		new FlexlmVersion(version);
		
        // The object is built only for its checks; a bad version throws from its constructor
        // before any state is stored.
        this.specifier = new Hashtable();
        this.specifier.put("FEATURENAME", featureName);
        this.specifier.put("VERSION", version);
	}
	
	/**
	 * Construct a FeatureSpecifier object from a Feature object
	 * @param featureLine the feature
	 */
	public FeatureSpecifier(Feature featureLine) {
		// No IDENTIFIER key is stored on the name-and-version path, so getFeatureIdentifier()
		// returns null for specifiers built by the other constructor.
		this.specifier = extractFeatureDetails(featureLine);
        
	}

	/**
	 * Get the feature name for this specifier.
	 * @return the feature name
	 */
	public String getName() {        
        return (String) this.specifier.get("FEATURENAME");
	}

	/**
	 * Get the version for this specifier.
	 * @return the version
	 */
	public String getVersion() {
        return (String) this.specifier.get("VERSION");
	}
	
	
	/**
	 * Get the feature identifier of this FeatureSpecifier.
	 * @return the feature identifier
	 */
	public String getFeatureIdentifier() {
        return (String) this.specifier.get("IDENTIFIER");
	}
	
	/**
	 * Extracts the parameters from the specified feature line
	 * @param featureLine the feature line to be processed
	 * @return a Hashtable containing the parameters of interest
	 */

	private static Hashtable extractFeatureDetails(Feature featureLine) 
	{
        // Hashtable rejects null values, so a feature line whose name, version or identifier is
        // null makes this throw NullPointerException.
        Hashtable hashTable = new Hashtable();
        hashTable.put("FEATURENAME", featureLine.getName());
        hashTable.put("VERSION", featureLine.getVersion());
        hashTable.put("IDENTIFIER", featureLine.getFeatureIdentifier());
        
        return hashTable;		
	}

	
	/**
	 * Gets the String representation of this FeatureSpecifier.
	 * @return the String form of the parameters in this Feature Specifier
	 */
	public String toString() {
		// A missing identifier is written as "null", for example "f1,1.0,null".
		return new StringBuffer().append(this.getName()).append(",")
			.append(this.getVersion()).append(",")
			.append(this.getFeatureIdentifier()).toString();
	}


}
