/*
 * Parses a reply saying whether a feature is available: the name sits in a 31-byte slot at offset
 * 2, and a one-byte queued flag follows directly at 33.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;

/**
 * A message which indicates whether a feature/package is available or not.
 * 
 */
public class FeatureAvailableMessage
    extends Message
    implements FlexlmConstants {
    private static final int FEATURE = 2;
    private static final int FEATURE_LENGTH = 31;
    private static final int QUEUED_PACKAGE = FEATURE + FEATURE_LENGTH;
    private static final int QUEUED_PACKAGE_LENGTH = 1;

    public FeatureAvailableMessage(byte[] data)
    {
        super(data);
    }

    public String getFeatureName()
    {
        return new String(message, FEATURE, FEATURE_LENGTH).trim();
    }

    public boolean queuedPackage()
    {
        // Any byte other than the character '0', including a zero byte, counts as queued.
        return (message[QUEUED_PACKAGE] != '0');
    }
}
