package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A class representing a FLEXlm license certificate.  A certificate is a parsed and validated license stream.  It may
 * contain licensing information for one or more products.
 */

public class LicenseCertificate implements FlexlmConstants, FlexlmInternalConstants {

    /** VendorInfo object used to validate the license data */
    private VendorInfo vInfo;

    /** List of exceptions encountered in this certificate */
    private LinkedList elementExceptions;

    /** List of <code>SERVER</code> lines in this certificate */
    private LinkedList servers;

    /** List of <code>VENDOR</code> lines in this certificate */
    private LinkedList vendors;

    /** List of all <code>FEATURE</code> lines (counted and uncounted) in this certificate */
    private LinkedList features;

    /** List of valid <code>FEATURE</code> lines in this certificate */
    private LinkedList authenticatedFeatures;

    /** List of all <code>UPGRADE</code> lines in this certificate */
    private LinkedList upgrades;

    /** List of valid <code>UPGRADE</code> lines in this certificate */
    private LinkedList authenticatedUpgrades;

    /** List of all <code>PACKAGE</code> lines in this certificate */
    private LinkedList packages;

    /** List of valid <code>PACKAGE</code> lines in this certificate */
    private LinkedList authenticatedPackages;

    /** <code>true</code> if <code>USE_SERVER</code> appears in this certificate,
     * <code>false</code> otherwise.
     */
    private boolean useServer;

    /**
     * Create a new LicenseCertificate from a stream of license lines.  The lines are sorted into
     * <code>SERVER</code>, <code>VENDOR</code>, <code>PACKAGE</code>, <code>FEATURE</code> and
     * <code>UPGRADE</code> lists; a <code>USE_SERVER</code> line sets the use-server indicator.
     * @param reader The source reader
     * @param filename The name associated with the source
     * @param vInfo VendorInfo containing daemon information
     * @throws IOException If there is a file I/O problem
     */
    public LicenseCertificate(Reader reader, String filename, VendorInfo vInfo) throws IOException {

        // vInfo must be set before the lines are processed, because every element constructor
        // below receives it.
        this.vInfo = vInfo;
        processLicenseLines(
                parseStream(reader, filename));
    }

    /**
     * Read license lines from reader, with each line being a candidate for a FEATURE, INCREMENT, UPGRADE, PACKAGE,
     * VENDOR, SERVER or USE_SERVER line, until reader returns no further content.
     * @param reader The source reader
     * @param filename If <code>reader</code> is associated with a file, this is the name of that file.  If not,
     *        this value is <code>null</code>.
     * @return A <code>LinkedList</code> containing <code>LicenseLine</code> instances that represent
     * each line
     * @throws IOException If there is a file I/O problem
     */
    private static LinkedList parseStream(Reader reader, String filename) throws IOException {

        // An empty stream gives an empty list: the first LicenseLine read finds no keyword line
        // and has no content.
        LinkedList linesList = new LinkedList();
        LineNumberReader lnReader = new LineNumberReader(reader);

        while (true) {
            // Each LicenseLine consumes its keyword line and any continuation lines, then resets
            // the reader to the start of the next keyword line, so this loop never skips or
            // repeats input.
            LicenseLine lLine = new LicenseLine(lnReader, filename);

            // A line without content means the reader held no further keyword line, which is the
            // only way this loop ends.
            if (!lLine.hasContent()) break;
            linesList.add(lLine);
        }
        return linesList;
    }

    /**
     * Process the <code>LicenseLine</code> array into FLEXlm-specific elements
     * @param lineArray An array of <code>LicenseLine</code> instances
     */
    private void processLicenseLines(LinkedList lineArray) {

        // The lists are created here rather than in field initialisers, so getters return empty
        // lists, not null, once construction ends. The authenticated lists stay null until
        // authenticate() runs.
        servers = new LinkedList();
        vendors = new LinkedList();
        packages = new LinkedList();
        features = new LinkedList();
        upgrades = new LinkedList();
        elementExceptions = new LinkedList();

        ListIterator lineIterator = lineArray.listIterator(0);

        while (lineIterator.hasNext()) {
            LicenseLine lLine = (LicenseLine) lineIterator.next();
            int lineType = getLineType(lLine);

            // The case values follow the type codes of LicenseLine: 1 SERVER, 2 VENDOR, 3 PACKAGE,
            // 4 FEATURE or INCREMENT, 5 UPGRADE, 6 USE_SERVER.
            switch (lineType) {
                case SERVER_T:
                    try {
                        servers.add(new ServerLine(lLine, this, vInfo));
                    }
                    catch (FlexlmException e) {
                        // A malformed line is recorded and dropped, so one bad line never stops
                        // the rest of the certificate from being read.
                        elementExceptions.add(e);
                    } break;
                case VENDOR_T:
                    try {
                        vendors.add(new VendorLine(lLine, this, vInfo));
                    }
                    catch (FlexlmException e) {
                        elementExceptions.add(e);
                    } break;
                case FEATURE_T: // FEATURE or INCREMENT
                    try {
                        features.add(new FeatureLine(lLine, this, vInfo));
                    }
                    catch (FlexlmException e) {
                        elementExceptions.add(e);
                    } break;
                case UPGRADE_T:
                    try {
                        upgrades.add(new UpgradeLine(lLine, this, vInfo));
                    }
                    catch (FlexlmException e) {
                        elementExceptions.add(e);
                    } break;
                case PACKAGE_T:
                    try {
                        packages.add(new PackageLine(lLine, this, vInfo));
                    }
                    catch (FlexlmException e) {
                        elementExceptions.add(e);
                    } break;
                case USE_SERVER_T:
                    // USE_SERVER builds no element; it only sets the indicator, and further
                    // USE_SERVER lines change nothing.
                    useServer = true; break;
                default:
                    // LicenseLine only produces content for known keywords, so type 0 should not
                    // reach here unless getLineType is overridden to return another code.
                    throw new RuntimeException("Unknown line type " + lineType);
            }
        }
    }

    /**
     * Return the type of <code>line</code>.  This method is written so as to be easily subclassed
     * to extend or change the way line types are processed.
     * @param line A <code>LicenseLine</code> instance
     * @return the line type of <code>line</code>
     * @see LicenseLine#getType
     */
    protected int getLineType(LicenseLine line) {
        // Subclasses may override this; any code outside 1 to 6 makes processLicenseLines throw.
        return line.getType();
    }

    /**
     * Authenticate every feature, package and upgrade line.  Each failure is added to
     * the exception list.  The result of calling this method is that getAuthenticFeatures,
     * getAuthenticUpgrades, and getAuthenticPackages will return the subset of the line array
     * that were successfully authenticated.
     * @return <code>true</code> if at least one feature,
     * package or upgrade line was authenticated,
     * <code>false</code> if no line was authenticated
     */
    public boolean authenticate() {

        // Fresh lists on every call, so calling authenticate() again does not duplicate entries,
        // though each failure is added to the exception list again.
        authenticatedFeatures = new LinkedList();
        authenticatedPackages = new LinkedList();
        authenticatedUpgrades = new LinkedList();

        // The non-short-circuit | is needed so that packages and upgrades are authenticated even
        // after features already returned true; with || they would be skipped and their lists left
        // empty.
        return authenticateList(authenticatedFeatures, features) |
            authenticateList(authenticatedPackages, packages) |
            authenticateList(authenticatedUpgrades, upgrades);
    }

    /**
     * Authenticate all elements in <code>src</code>,
     * copying those that authenticate to <code>dest</code>.
     * @param dest The list receiving the authenticated elements
     * @param src Entries are added to <code>dest</code> when they
     *            authenticate successfully
     * @return <code>true</code> if at least one element of
     *            <code>src</code> was added to <code>dest</code>
     */
    private boolean authenticateList(LinkedList dest, LinkedList src) {

        boolean result = false;
        ListIterator srcIterator = src.listIterator(0);

        while (srcIterator.hasNext()) {
            LicenseElement cur = (LicenseElement) srcIterator.next();
            int i = 0;
            
            try {
                // dest.add runs only when authenticate() returns normally, so dest always holds a
                // subset of src in the same order.
                cur.authenticate();
                dest.add(cur);
                result = true;
            }
            catch (FlexlmException e) {
                // Failures go to the same list as construction failures, so getElementExceptions
                // mixes both kinds.
                elementExceptions.add(e);
            }
        }
        return result;
    }

    /**
     * Access list of exceptions consisting of
     * <ul>
     * <li><code>FlexlmExceptions</code> from license line
     * construction, and</li>
     * <li>license line authentication.
     * </ul>
     * @return List of exceptions that occurred during parsing/authentication.
     */
    public LinkedList getElementExceptions() {
        // The live list is returned; callers that change it change this certificate's state.
        return elementExceptions;
    }

    /**
     * Access list of valid <code>SERVER</code> lines
     * @return List of valid <code>SERVER</code> lines
     */
    public LinkedList getServers() {
        return servers;
    }

    /**
     * Access list of valid <code>VENDOR</code> lines
     * @return List of valid <code>VENDOR</code> lines
     */
    public LinkedList getVendors() {
        return vendors;
    }

    /**
     * Access list of <code>FEATURE</code> lines (which includes both <code>FEATURE</code> and
     * <code>INCREMENT</code>).  This list is not validated.
     * @return The list of <code>FEATURE</code> lines
     */
    public LinkedList getFeatures() {
        return features;
    }

    /**
     * Get authenticated <code>FEATURE</code> lines.  This list contains only lines that have passed
     * authentication.
     * @return The list of authenticated <code>FEATURE</code> lines
     */
    public LinkedList getAuthenticFeatures() {
        // Null until authenticate() has been called.
        return authenticatedFeatures;
    }

    /**
     * Access list of <code>UPGRADE</code> lines.  This list is not validated.
     * @return The list of <code>UPGRADE</code> lines
     */
    public LinkedList getUpgrades() {
        return upgrades;
    }

    /**
     * Access list of authenticated <code>UPGRADE</code> lines. This list contains only lines that
     * have passed authentication.
     * @return The list of authenticated <code>UPGRADE</code> lines
     */
    public LinkedList getAuthenticUpgrades() {
        return authenticatedUpgrades;
    }

    /**
     * Access list of <code>PACKAGE</code> lines.  This list is not validated.
     * @return The list of <code>PACKAGE</code> lines
     */
    public LinkedList getPackages() {
        return packages;
    }

    /**
     * Access list of authenticated <code>PACKAGE</code> lines. This list contains only lines that
     * have passed authentication.
     * @return The list of authenticated <code>PACKAGE</code> lines
     */
    public LinkedList getAuthenticPackages() {
        return authenticatedPackages;
    }

    /**
     * Get indicator that <code>USE_SERVER</code> appears in this certificate.
     * @return <code>true</code> if
     * <code>USE_SERVER</code> appears in this certificate,
     * <code>false</code> otherwise.
     */
    public boolean useServerPresent() {
        return useServer;
    }
}
