/*
 * Parses one FEATURE or INCREMENT license line into the fields it inherits from LicenseElement,
 * and turns those fields back into license text, into a Feature object, or into an ordering among
 * lines. The constructor names the expected token slots and hands them, with the keyword table, to
 * the inherited assignTokensToFields; cloner runs that same parse again on the stored line.
 * createFeature copies the parsed fields onto a Feature, toString and toCommonString rebuild the
 * line text, and compareTo and equals decide ordering and identity. All of them rely on the parse
 * having filled the inherited fields first.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.LicenseSource;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.ArrayList;

/**
 * <p>This class creates a single internal form of an encoded FEATURE line.
 * This is actually a subclass of LicenseElement that is the word FEATURE or INCREMENT,
 * followed by a feature name, vendor name, feature version, expiration date, feature count and the
 * encoded signature.
 * </p>
 */
public class FeatureLine extends LicenseElement implements FlexlmConstants, FlexlmInternalConstants, Comparable
{
    /**
     * The optional keywords that may appear on the line.
     */
    String keywords[] = {"SIGN",
                         "SIGN2",
                         "HOSTID",
                         "VENDOR_STRING",
                         "NOTICE",
                         "SN",
                         "ISSUER",
                         "START",
                         "ISSUED",
                         "DUP_GROUP",
                         "SUITE_DUP_GROUP",
                         "SUPERSEDE",
                         "HOST_BASED",
                         "USER_BASED",
                         "TS_OK",
                         "BORROW",
                         "CAPACITY",
                         "FLOAT_OK",
                         "MINIMUM",
                         "OVERDRAFT",
                         "PLATFORMS",
                         "asset_info",
                         "dist_info",
                         "user_info",
                         "sort",
                         "vendor_info",
                         "ck",
    };

    /**
     * Create one feature line out of the LicenseLine buffer.
     */
    public FeatureLine(LicenseLine lineBuf,
                       LicenseCertificate cert,
                       VendorInfo vInfo)
        throws FlexlmException
    {
        // Must start with keyword.

        ArrayList fields = new ArrayList();
        // Slots are added at explicit indexes in the order tokens appear on the line. Code,
        // VENDOR_STRING and HOSTID follow the six leading slots, and fieldIndex is passed along
        // with the list and the keywords table.
        fields.add(0, "Keyword");
        fields.add(1, "Name");
        fields.add(2, "Vendor");
        fields.add(3, "Version");
        fields.add(4, "Expiration");
        fields.add(5, "Count");
        // The fields before this index are positional.
        int fieldIndex = 6;
        fields.add(6, "Code");
        fields.add(7, "VENDOR_STRING");
        fields.add(8, "HOSTID");

        // Assign the tokens to our fields.
        assignTokensToFields(lineBuf, cert, vInfo, fieldIndex, fields, keywords);
    }

    /**
     * Create a cloned object from ourself.
     * @return a copy of the object.
     */
    FeatureLine cloner()
      throws FlexlmException
    {
        // Builds the copy by running the parsing constructor again on the inherited licenseLine,
        // certificate and vInfo, so it can fail with FlexlmException just as the original parse
        // could.
        return new FeatureLine(licenseLine, certificate, vInfo);
    }

    /**
     * A parameterless constructor.  It creates an empty FeatureLine.
     */
    public FeatureLine()
    {
    }

    /**
     * Returns true if this is an AUTHENTIC line.
     * @return true if this line was authenticated.
     */
    public boolean isAuthentic()
    {
        // Reads the inherited authentic flag as it currently stands; nothing in this getter
        // triggers authentication.
        return authentic;
    }

    /**
     * Authenticates line.
     */
    public void authenticate()
        throws FlexlmException
    {
        // All authentication work is delegated to the inherited doAuthenticate, and its
        // FlexlmException propagates to the caller.
        doAuthenticate();
    }

    /**
     * Functor for Comparable.  Compares versions.
     */
    public int compareTo(Object otherTemp)
    {
        // The argument is cast without a check, so comparing against anything other than a
        // FeatureLine throws ClassCastException.
        FeatureLine other = (FeatureLine) otherTemp;

        // Ordering goes by name first (case-sensitive String order), then INCREMENT before
        // FEATURE, then count zero before nonzero, then lower version first, then issued date. For
        // issued date, a later date sorts first and a missing date sorts last. Each later stage
        // runs only while retVal is still 0.
        int retVal = getName().compareTo(other.getName());
        if (retVal == 0)
        {
            // By this point we have two elements with the same name.

            // Whichever one is currently INCREMENT is the lesser.
            if (isAnIncrement() && other.isAFeature())
            {
                // *this is an increment, it is the lesser.
                retVal = -1;
            }
            else if (isAFeature() && other.isAnIncrement())
            {
                // *this is a feature, it is the greater.
                retVal = 1;
            }
            else
            {
                // They're both increments or both features.
                retVal = 0;
            }


            // If we don't have a winner yet keep fighting.
            // Compare feature counts.
            if (retVal == 0)
            {
                if (getIntCount() == 0 &&
                    other.getIntCount() != 0)
                {
                    // *this has count 0, it is the lesser.
                    retVal = -1;
                }
                else if (getIntCount() != 0 &&
                         other.getIntCount() == 0)
                {
                    // other has count 0, it is the lesser.
                    retVal = 1;
                }
                else
                {
                    // They either both have count zero or none them do.
                    retVal = 0;
                }
            }

            // If we don't have a winner yet keep fighting.
            // Compare versions.
            if (retVal == 0)
            {
                // The whole part decides first and the fraction only breaks a tie. For example,
                // whole 2 with fraction 50000 against whole 2 with fraction 25000 ties on the
                // whole part, and the larger fraction makes this line return 1.
                int thisWhole = getVersionObject().getWhole();
                int otherWhole = other.getVersionObject().getWhole();
                if (thisWhole < otherWhole)
                {
                    retVal = -1;
                }
                else if (thisWhole > otherWhole)
                {
                    retVal = 1;
                }
                else
                {
                    int thisFraction = getVersionObject().getFraction();
                    int otherFraction = other.getVersionObject().getFraction();
                    if (thisFraction < otherFraction)
                    {
                        retVal = -1;
                    }
                    else if (thisFraction > otherFraction)
                    {
                        retVal = 1;
                    }
                    else
                    {
                        retVal = 0;
                    }
                }

                // If we don't have a winner yet keep fighting.
                // Compare the issued date.
                if (retVal == 0)
                {
                    // Example: take two otherwise equal INCREMENT lines issued in January and June
                    // of the same year. The June one returns -1 and so sorts before the January
                    // one.
                    FlexlmDate thisPurchaseDate = getIssuedDateObject();
                    FlexlmDate otherPurchaseDate = other.getIssuedDateObject();
                    if (thisPurchaseDate == null &&
                        otherPurchaseDate == null)
                    {
                        retVal = 0;
                    }
                    else if (thisPurchaseDate == null &&
                             otherPurchaseDate != null)
                    {
                        // *this has no issued date, therefore it is greater.
                        retVal = 1;
                    }
                    else if (thisPurchaseDate != null &&
                             otherPurchaseDate == null)
                    {
                        // other has no issued date, therefore it is greater.
                        retVal = -1;
                    }
                    else
                    {
                        // We have two issued dates.
                        if (otherPurchaseDate.after(thisPurchaseDate))
                        {
                            // other is after *this, therefore it is lesser.
                            retVal = 1;
                        }
                        else if (thisPurchaseDate.after(otherPurchaseDate))
                        {
                            // *this is after other, therefore it is lesser.
                            retVal = -1;
                        }
                        else
                        {
                            // Identical.
                            retVal = 0;
                        }
                    }
                }
            }
        }
        return (retVal);
    }

    /**
     * Compares two FeatureLine objects.
     */
    public boolean equals(Object o)
    {
        // Identity needs the inherited cryptEquals to hold, and then the versions must match. They
        // match when both are null, or both are set and compareTo gives 0; one null and one set
        // leaves out false.
        boolean out = false;
        // The argument is cast without a type check, so it must be a LicenseElement or a
        // ClassCastException is thrown.
        LicenseElement thatFeature = (LicenseElement)o;
        if (cryptEquals(thatFeature))
        {
            // Need to equate versions properly.
            if ((version != null)
                &&
                (thatFeature.version != null))
            {
                if (version.compareTo(thatFeature.version) == 0)
                {
                    out = true;
                }
                else
                {
                    out = false;
                }
            }
            else if ((version == null)
               &&
               (thatFeature.version == null))
            {
                out = true;
            }
        }
        return (out);
    }


    /**
     * Compares two objects.
     */
    private static boolean compObj(Object o1, Object o2)
    {
        // Null-safe equality: two nulls are equal, exactly one null is unequal, and otherwise
        // o1.equals decides.
        if (((o1 == null) && (o2 != null)) ||
            ((o1 != null) && (o2 == null)))
        {
            return (false);
        }
        else if ((o1 == null) && (o2 == null))
        {
            return (true);
        }
        else
        {
            return (o1.equals(o2));
        }
    }

    /**
     * Compares two booleans.
     */
    private static boolean compBoolean(boolean o1, boolean o2)
    {
        // Boxes both values and compares the boxes, which is true exactly when the two booleans
        // match.
        return (new Boolean(o1).equals(new Boolean(o2)));
    }

    /**
     * Creates a Feature object from this LicenseElement.
     */
    public Feature createFeature(LicenseSource licenseSource)
    {
        // Every field is assigned by reference. Objects and arrays such as dupGroup, platforms and
        // namesSuperseded end up shared between this line and the new Feature rather than copied.
        Feature ff = new Feature(licenseSource);
        ff.name = name;
        ff.vendor = vendor;
        ff.fromVersion = fromVersion;
        ff.version = version;
        ff.code = code;
        ff.signature1 = signature1;
        ff.signature2 = signature2;
        ff.expirationDate = expirationDate;
        ff.count = count;
        ff.hostid = hostid;
        ff.isFeature = isFeature;
        ff.vendorString = vendorString;
        ff.notice = notice;
        ff.serial = serial;
        ff.issuer = issuer;
        ff.startDate = startDate;
        ff.issuedDate = issuedDate;
        ff.dupGroup = dupGroup;
        ff.suiteDupGroup = suiteDupGroup;
        ff.supersedePresent = supersedePresent;
        ff.namesSuperseded = namesSuperseded;
        ff.hostBasedPresent = hostBasedPresent;
        ff.userBasedPresent = userBasedPresent;
        ff.hostBased = hostBased;
        ff.userBased = userBased;
        ff.terminalServerOK = terminalServerOK;
        ff.borrowPresent = borrowPresent;
        ff.borrow = borrow;
        ff.capacity = capacity;
        ff.floatOKPresent = floatOKPresent;
        ff.floatOKHostid = floatOKHostid;
        ff.minimum = minimum;
        ff.overdraft = overdraft;
        ff.platforms = platforms;
        ff.assetInfo = assetInfo;
        ff.distInfo = distInfo;
        ff.userInfo = userInfo;
        ff.vendorInfo = vendorInfo;
        ff.checksum = checksum;
        ff.sort = sort;
        return (ff);
    }

    /**
     * <p>This method creates a String object from a license element.
     * </p>
     * @return a character string that is the object represented as it would occur on a
     * valid license.
     */
    public String toString()
    {
        String baseString = null;
        StringBuffer buf = new StringBuffer();
        // The leading keyword comes from isAFeature, so any line that is not a FEATURE is written
        // as INCREMENT. Name and vendor follow, each with a trailing space, before the shared tail
        // from toCommonString.
        if (isAFeature())
        {
            buf.append("FEATURE ");
        }
        else
        {
            buf.append("INCREMENT ");
        }
        buf.append(getName() + " ");
        buf.append(getVendorName() + " ");
        baseString = new String(buf);
        baseString += toCommonString();
        return (baseString);
    }

    /**
     * <p>The toString() method, above, builds a stringified version of this object, starting with a
     * FEATURE.  This method builds the rest of it, so that it can be reused without the
     * leading keyword, name and vendor.
     * </p>
     * @return a stringified version of this object, without a leading FEATURE.
     */
    String toCommonString()
    {
        // Version, expiration and count are always written. Every other item is written only when
        // set (non-null, non-zero or true), and each item ends with a space, so the result always
        // ends in a trailing space. The output order is fixed here and does not follow the order
        // of the keywords table.
        StringBuffer buf = new StringBuffer();
        buf.append(getVersion() + " ");
        buf.append(getExpirationDate() + " ");
        buf.append(getCount() + " ");
        if (code != null)
        {
            buf.append(getCode() + " ");
        }
        if (vendorString != null)
        {
            buf.append("VENDOR_STRING=\"" + vendorString + "\" ");
        }
        if (hostid != null)
        {
            buf.append("HOSTID=" + hostid.toString() + " ");
        }
        if (overdraft != 0)
        {
            buf.append("OVERDRAFT=" + overdraft + " ");
        }
        if (capacity == true)
        {
            buf.append("CAPACITY ");
        }
        if (hostBasedPresent == true)
        {
            // HOST_BASED, and USER_BASED below, omit the =value part when the value equals count,
            // so the bare keyword stands for a value equal to the count. For example, count 10
            // with hostBased 4 prints HOST_BASED=4, while hostBased 10 prints just HOST_BASED.
            buf.append("HOST_BASED" +
                       ((hostBased != count)
                        ? "=" + hostBased
                        : "") + " ");
        }
        if (userBasedPresent == true)
        {
            buf.append("USER_BASED" +
                       ((userBased != count)
                        ? "=" + userBased
                        : "") + " ");
        }
        if (minimum != 0)
        {
            buf.append("MINIMUM=" + minimum + " ");
        }
        if (platforms != null)
        {
            buf.append("PLATFORMS=\"");
            // Each platform is followed by a space, and the last space is then overwritten with
            // the closing quote. Platforms x and y therefore print as PLATFORMS="x y" followed by
            // a space.
            for (int i = 0; i < platforms.length; i++)
            {
                buf.append(platforms[i] + " ");
            }
            buf.setCharAt(buf.length() - 1, '"');
            buf.append(" ");
        }
        if (borrowPresent == true)
        {
            // The value is printed only when borrow differs from 168, so a borrow of 168 is
            // written as bare BORROW.
            buf.append("BORROW" + ((borrow != DEFAULT_BORROW_INTERVAL) ? "=" + borrow : "") + " ");
        }
        if (supersedePresent == true)
        {
            buf.append("SUPERSEDE");
            // SUPERSEDE with no names array prints as the bare keyword. Otherwise the names are
            // quoted and space-separated the same way as PLATFORMS.
            if (namesSuperseded != null)
            {
                buf.append("=\"");
                for (int i = 0; i < namesSuperseded.length; i++)
                {
                    buf.append(namesSuperseded[i] + " ");
                }
                buf.setCharAt(buf.length() - 1, '"');
            }
            buf.append(" ");
        }
        if (dupGroup != null)
        {
            buf.append("DUP_GROUP=" + dupGroup.toString() + " ");
        }
        if (suiteDupGroup != null)
        {
            buf.append("SUITE_DUP_GROUP=" + suiteDupGroup.toString() + " ");
        }
        if (vendorInfo != null)
        {
            buf.append("vendor_info=" + vendorInfo + " ");
        }
        if (distInfo != null)
        {
            buf.append("dist_info=" + distInfo + " ");
        }
        if (userInfo != null)
        {
            buf.append("user_info=" + userInfo + " ");
        }
        if (assetInfo != null)
        {
            buf.append("asset_info=" + assetInfo + " ");
        }
        if (issuer != null)
        {
            buf.append("ISSUER=\"" + issuer + "\" ");
        }
        if (issuedDate != null)
        {
            buf.append("ISSUED=" + issuedDate.toString() + " ");
        }
        if (notice != null)
        {
            buf.append("NOTICE=\"" + notice + "\" ");
        }
        if (checksum != 0)
        {
            buf.append("ck=" + checksum + " ");
        }
        if (serial != null)
        {
            buf.append("SN=" + serial + " ");
        }
        if (startDate != null)
        {
            buf.append("START=" + startDate.toString() + " ");
        }
        if (terminalServerOK == true)
        {
            buf.append("TS_OK ");
        }
        // The presence checks look at the signature1 and signature2 fields, but the text written
        // comes from getSignature and getSignature2.
        if (signature1 != null)
        {
            buf.append("SIGN=\"" +
                       getSignature() + "\" ");
        }
        if (signature2 != null)
        {
            buf.append("SIGN2=\"" +
                       getSignature2() + "\" ");
        }
        if (floatOKPresent == true)
        {
            // FLOAT_OK carries =hostid only when floatOKHostid is set; otherwise the bare keyword
            // is written.
            buf.append("FLOAT_OK" +
                       ((floatOKHostid != null)
                        ? "=" + floatOKHostid.toString()
                        : "") + " ");
        }

        String baseString = new String(buf);
        return (baseString);
    }
}
