/*
 * Parses a version string once, in the constructor, into whole and fraction ints for ordering,
 * plus a cryptFraction value derived from the same fraction digits; the original text is kept for
 * toString. compareTo and equals read only whole and fraction. The ANYVER form skips parsing and
 * makes this object compare equal to every version.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.StringTokenizer;

/**
* This class describes a FLEXlm version number, which is by its nature
* decomposable into a whole part and a fraction part.  Actually, there's
* a crypt version of FLEXlm version numbers that are used in some of the
* crypt algorithms, but is only used internally as a step towards the
* ultimate signature.
*/
public class FlexlmVersion implements FlexlmConstants, FlexlmInternalConstants, Comparable
{
    private int whole;
    private int fraction;
    private int cryptFraction;
    private String versionString;
    private boolean matchAnyVersion;

    public FlexlmVersion(String version)
    throws FlexlmException
    {
        boolean hasFraction = false;

        // Store the passed version string.
        versionString = version;

        // Special case for ANYVER.
        if (version.equalsIgnoreCase(ANY_VERSION_STRING))
        {
            matchAnyVersion = true;
        }
        else
        {
            String fractionString = null;
            String fractionStringForCryptFraction = null;
            StringTokenizer vt = new StringTokenizer(version, ".");
            // Only exactly one dot counts as having a fraction. With two or more dots hasFraction
            // stays false, and only the first token is parsed as the whole part.
            if (vt.countTokens() == 2)
            {
                hasFraction = true;
            }

            try
            {
                whole = Integer.parseInt(vt.nextToken());
            }
            catch (NumberFormatException nfe)
            {
                throw (new FlexlmException(LM_BAD_VERSION, 4046));
            }
            if (hasFraction)
            {
                // The fraction is right-padded to five digits so that fractions compare as ints.
                // For example, 2.5 and 2.50 both give fraction 50000, and 2.25 gives 25000.
                fractionString = vt.nextToken();
                fractionStringForCryptFraction = new String(fractionString);
                // Pad the fraction to five digits.
                while (fractionString.length() < 5)
                {
                    fractionString = new String(fractionString + "0");
                }

                try
                {
                    fraction = Integer.parseInt(fractionString);
                }
                catch (NumberFormatException nfe)
                {
                    throw (new FlexlmException(LM_BAD_VERSION, 4047));
                }
            }
            else
            {
                // If no decimal point, stuff the 00000 into the crypt fraction string.
                fraction = 0;
                fractionStringForCryptFraction = "00000";
            }

            // A zero fraction gives a zero crypt fraction.
            if (fraction != 0)
            {
                // Strip trailing zeros.
                while (fractionStringForCryptFraction.endsWith("0"))
                {
                    // Trailing zeros are dropped first so that 2.5 and 2.50 lead to the same crypt
                    // fraction.
                    fractionStringForCryptFraction = fractionStringForCryptFraction.substring(0,
                        fractionStringForCryptFraction.length() - 1);
                }

                // First convert the truncated fraction string to an int.
                try
                {
                    cryptFraction = Integer.parseInt(fractionStringForCryptFraction);
                }
                catch (NumberFormatException nfe)
                {
                    throw (new FlexlmException(LM_BAD_VERSION, 4051));
                }
                // Worked examples: "5" parses to 5, becomes 50 here and then 5000 after two loop
                // passes, and "25" gives 2500. "05" keeps its leading zero in the length count and
                // gives 500. The pass count uses the stripped length, so a fraction of three or
                // more digits gets no extra passes.
                cryptFraction *= 10;
                for (int i = 0; i < 3 - fractionStringForCryptFraction.length(); i++)
                {
                    cryptFraction *= 10;
                }
            }
            else
            {
                cryptFraction = 0;
            }
        }
    }

    /**
     * Functor for Comparable.  Compares versions.
     */
    public int compareTo(Object otherTemp)
    {
        // Only this object's ANYVER flag is checked. An ANYVER argument has whole and fraction 0,
        // so it compares as version 0.0.
        if (matchAnyVersion) return(0);

        FlexlmVersion other = (FlexlmVersion) otherTemp;

        if (whole < other.getWhole())
        {
            return (-1);
        }
        if (whole > other.getWhole())
        {
            return (1);
        }
        if (fraction < other.getFraction())
        {
            return (-1);
        }
        if (fraction > other.getFraction())
        {
            return (1);
        }
        return (0);
    }

    /**
     * Returns true if the versions compare as equal.
     */
    public boolean equals(FlexlmVersion other)
    {
        // Takes a FlexlmVersion, so it overloads rather than overrides Object.equals. It is chosen
        // only when the argument's static type is FlexlmVersion.
        return (compareTo(other) == 0);
    }

    /**
     * Returns the whole part of the FLEXlm version.
     * @return an int that is the whole part.
     */
    public int getWhole() {return (whole);}

    /**
     * Returns the fraction part of the FLEXlm version.
     * @return an int that is the fraction part.
     */
    public int getFraction() {return (fraction);}

    /**
     * Returns the crypt fraction part of the FLEXlm version.
     * @return an int that is the crypt fraction part.
     */
    public int getCryptFraction() {return (cryptFraction);}

    /**
     * Returns the original String version.
     * @return a String representation of the original encoded version.
     */
    public String toString() {return (versionString);}
}
