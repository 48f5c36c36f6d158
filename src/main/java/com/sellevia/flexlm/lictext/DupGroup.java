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
        if (duplicateGroup == 0)
        {
            // Unspecified.
            this.duplicateGroup = 0x08000000;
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
        int dupMask = 0x08000000;
        if (dupText != null)
        {
            if (dupText.equalsIgnoreCase("SITE"))
            {
                dupMask = 0;
            }
            else if (dupText.equalsIgnoreCase("NONE"))
            {
                dupMask = 0x00004000;
            }
            else
            {
                // The letter tests use case-sensitive indexOf anywhere in the text and in any
                // order, unlike the case-insensitive SITE and NONE checks. For example "UH" gives
                // 0x08000000|0x1|0x2, the marker is then cleared, and the result is 0x3, while
                // "uh" stays unspecified.
                if (dupText.indexOf("U") != -1)
                {
                    dupMask |= 0x00000001;
                }
                if (dupText.indexOf("H") != -1)
                {
                    dupMask |= 0x00000002;
                }
                if (dupText.indexOf("D") != -1)
                {
                    dupMask |= 0x00000004;
                }
                if (dupText.indexOf("V") != -1)
                {
                    dupMask |= 0x00000008;
                }
                if (dupMask != 0x08000000)
                {
                    // At least one flag was given; clear the unspecified marker.
                    dupMask &= ~0x08000000;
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
        if (duplicateGroup != 0x08000000)
        {
            if (duplicateGroup == 0)
            {
                out = "SITE";
            }
            else if (duplicateGroup == 0x00004000)
            {
                out = "NONE";
            }
            else
            {
                // Letters are always written in U, H, D, V order whatever order the input had, so
                // mask 0x3 gives "UH". A mask with none of these four bits set gives an empty
                // string rather than null.
                StringBuffer buf = new StringBuffer();
                if ((duplicateGroup & 0x00000001) != 0)
                {
                    buf.append("U");
                }
                if ((duplicateGroup & 0x00000002) != 0)
                {
                    buf.append("H");
                }
                if ((duplicateGroup & 0x00000004) != 0)
                {
                    buf.append("D");
                }
                if ((duplicateGroup & 0x00000008) != 0)
                {
                    buf.append("V");
                }
                out = new String(buf);
            }
        }
        return (out);
    }
}
