package com.sellevia.flexlm;

/** This class provides access to detailed feature usage information. 
  * Information is returned based on a system administrator pooling a range of Userdata objects.
  * Your application should be able to display the individual user information
  * that is acquired from this pool which is better represented as the Userdata class.
  */
public class Userlist implements FlexlmConstants
{
	private Userdata[] userdataArray;
	private String featureName;
	private int totalCount;
	private int inUseCount;

	public Userlist(Userdata[] userdataArray, String featureName, int totalCount, int inUseCount)
	{
		// The array is stored and later returned by reference, not copied. Its length need not
		// equal inUseCount, because one Userdata entry can cover several licenses through
		// getCount.
		this.userdataArray = userdataArray;
		this.featureName = featureName;
		this.totalCount = totalCount;
		this.inUseCount = inUseCount;
	}

	/** Gets the name of the feature.
	  * @return the name of the feature
	  */
	public String getFeatureName()
	{
		return featureName;
	}

	/** Gets the total number of licenses contained by this license.
	  * @return Total number of licenses contained by this license
	  */
	public int getTotalCount()
	{
		return totalCount;
	}

	/** Gets the total number of licenses that are currently checked out by applications.
	  * @return Total number of licenses currently checked out by applications.
	  */
	public int getInUseCount()
	{
		return inUseCount;
	}

	/** Gets an array of Userdata objects.
	  * @return the array of Userdata objects
	  */
	public Userdata[] getUserdata()
	{
		// This is the same array passed to the constructor, so changes made through it affect this
		// Userlist.
		return userdataArray;
	}
}
