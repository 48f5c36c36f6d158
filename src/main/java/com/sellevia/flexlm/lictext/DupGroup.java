/*
 * Holds a duplicate-group setting as a single int bit mask and converts between that mask and its
 * license text form. Text goes through dupGroupStringToMask, either from the String constructor or
 * by a direct call. toString turns the mask back into SITE, NONE, a run of U/H/D/V letters, or
 * null for the unspecified marker, so a mask built from text reads back as equivalent text.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;

/**
 * This class describes a duplicate group.  There is only one real
 * variable here -- the int duplicateGroup, which is a bit mask.  A mask
 * of 0 means SITE, so an unspecified group is marked with 1 << 27.
 */
public class DupGroup implements FlexlmConstants
{
    private int duplicateGroup;

    public DupGroup(int duplicateGroup)
    {
        // Zero is turned into the unspecified marker, so a SITE mask of 0 can only come from the
        // String constructor or from dupGroupStringToMask.
        if (duplicateGroup == LM_DUP_SITE)
        {
            // Unspecified.
            this.duplicateGroup = LM_DUP_NOT_SPECIFIED;
        }
        else
        {
            this.duplicateGroup = duplicateGroup;
        }
    }

    public DupGroup(String stringForm)
    {
        duplicateGroup = dupGroupStringToMask(stringForm);
    }

    public int getDupMask()
    {
        return duplicateGroup;
    }


    /**
     * <p>This method converts a duplicate group string to its equivalent int
     * representation.
     * </p>
     * @param dupText a String containing the duplicate group in effect.
     * @return int The bit-encoded duplicate group.
     */
    public static int dupGroupStringToMask(String dupText)
    {
        // Starts as the unspecified marker. That is also what null returns, and what text with
        // none of the recognised words or letters returns.
        int dupMask = LM_DUP_NOT_SPECIFIED;
        if (dupText != null)
        {
            if (dupText.equalsIgnoreCase("SITE"))
            {
                dupMask = LM_DUP_SITE;
            }
            else if (dupText.equalsIgnoreCase("NONE"))
            {
                dupMask = LM_DUP_NONE;
            }
            else
            {
                // The letter tests use case-sensitive indexOf anywhere in the text and in any
                // order, unlike the case-insensitive SITE and NONE checks. For example "UH" gives
                // 0x08000000|0x1|0x2, the marker is then cleared, and the result is 0x3, while
                // "uh" stays unspecified.
                if (dupText.indexOf("U") != -1)
                {
                    dupMask |= LM_DUP_USER;
                }
                if (dupText.indexOf("H") != -1)
                {
                    dupMask |= LM_DUP_HOST;
                }
                if (dupText.indexOf("D") != -1)
                {
                    dupMask |= LM_DUP_DISPLAY;
                }
                if (dupText.indexOf("V") != -1)
                {
                    dupMask |= LM_DUP_VENDOR;
                }
                if (dupMask != LM_DUP_NOT_SPECIFIED)
                {
                    // At least one flag was given; clear the unspecified marker.
                    dupMask &= ~LM_DUP_NOT_SPECIFIED;
                }
            }
        }
        return (dupMask);
    }


    /**
     * <p>Create a String representation of the dup group string.
     * </p>
     * @return String containing the String representation, or null if unspecified.
     */
    public String toString()
    {
        String out = null;
        if (duplicateGroup != LM_DUP_NOT_SPECIFIED)
        {
            if (duplicateGroup == LM_DUP_SITE)
            {
                out = "SITE";
            }
            else if (duplicateGroup == LM_DUP_NONE)
            {
                out = "NONE";
            }
            else
            {
                // Letters are always written in U, H, D, V order whatever order the input had, so
                // mask 0x3 gives "UH". A mask with none of these four bits set gives an empty
                // string rather than null.
                StringBuffer buf = new StringBuffer();
                if ((duplicateGroup & LM_DUP_USER) != 0)
                {
                    buf.append("U");
                }
                if ((duplicateGroup & LM_DUP_HOST) != 0)
                {
                    buf.append("H");
                }
                if ((duplicateGroup & LM_DUP_DISPLAY) != 0)
                {
                    buf.append("D");
                }
                if ((duplicateGroup & LM_DUP_VENDOR) != 0)
                {
                    buf.append("V");
                }
                out = new String(buf);
            }
        }
        return (out);
    }
}
