package com.sellevia.flexlm.misc;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FlexlmException;

/**
 * This exception carries the Feature involved in a queued checkout.
 * Catch it and call "getFeature" to get that Feature object.
 */
public class FlexlmQueuedException extends FlexlmException
{
	////////////
	//
	// MEMBER DATA
	//
	////////////
    private Feature feature;

	////////////
	//
	// CONSTRUCTION
	//
	////////////
	public FlexlmQueuedException(int error_number,
					int error_code,
					Feature feature)
	{
		// The feature is kept alongside the error codes so a handler can find out which checkout
		// was queued.
		super(error_number, error_code);
		this.feature = feature;
	}

	///////////
	//
	// PUBLIC INTERFACE
	//
	///////////
	public Feature getFeature()
	{
		return feature;
	}
}
