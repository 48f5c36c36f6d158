/*
 * Parses a PACKAGE line into a license element and rewrites a feature list with it. The
 * constructor fills positional and keyword fields, and authenticate then checks the line.
 * applyPackages walks the packages. For the first feature whose name, vendor and version match a
 * package, it removes that feature and appends the copies that expand builds, one per component.
 * Each copy takes its name, version and count from its component. The copies go to the end of the
 * feature list, so a later package in the same call can match them too.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * PackageLine holds the parsed content of a PACKAGE line.  A matching
 * FeatureLine is replaced by one FeatureLine per package component.
 */

public class PackageLine extends LicenseElement implements FlexlmConstants, FlexlmInternalConstants
{
 public PackageLine(LicenseLine lLine, LicenseCertificate lc, VendorInfo vi) throws FlexlmException
 {
  String[] keywords = { "COMPONENTS", "OPTIONS", "SUPERSEDE", "ISSUED", "SIGN", "SIGN2" };
  ArrayList fields = new ArrayList();
  fields.add(0, "Keyword");
  fields.add(1, "Name");
  fields.add(2, "Vendor");
  fields.add(3, "Version");
  fields.add(4, "Code");

  // The positional names map tokens in order, and the keyword array names the KEYWORD=value pairs
  // a PACKAGE line may carry.
  assignTokensToFields(lLine, lc, vi, 3, fields, keywords);
  this.expirationDate = new FlexlmDate("1-jan-0");
  // A line with no version gets the any-version value, so the version compare in applyPackages has
  // a value to work with.
  if (this.version == null)
   this.version = new FlexlmVersion(ANY_VERSION_STRING);
 }

 public void authenticate() throws FlexlmException
 {
  this.doAuthenticate();
 }

 public boolean isAuthentic()
 {
  return this.authentic;
 }

 /**
  * A null or empty list of either kind leaves features unchanged.
  */
 public static void applyPackages(LinkedList features, LinkedList packs) throws FlexlmException
 {
  if (features == null || features.size() < 1)
   return;

  if (packs == null || packs.size() < 1)
   return;

  for(ListIterator i = packs.listIterator(0); i.hasNext(); )
   {
    PackageLine packageLine = (PackageLine)i.next();

    String name = packageLine.name;
    String vendor = packageLine.vendor;
    FlexlmVersion version = packageLine.version;

    LinkedList result = null;
    for(ListIterator j = features.listIterator(0); j.hasNext(); )
     {
      FeatureLine feature = (FeatureLine)j.next();
      // Name and vendor match without regard to case. Only the first matching feature is replaced,
      // and the break stops the inner iterator from being used after the list is changed.
      if (name.equalsIgnoreCase(feature.name) && vendor.equalsIgnoreCase(feature.vendor))
       {
        if (version == null || version.compareTo(feature.version) == 0)
         {
          result = PackageLine.expand(packageLine, feature);
          features.remove(feature);
          break;
         }
       }
     }
    if (result != null)
     {
      features.addAll(result);
      result = null;
     }
   }
 }

 private static LinkedList expand(PackageLine packageLine, FeatureLine featureLine) throws FlexlmException
 {
  LinkedList l = new LinkedList();
  PackageComponent[] components = packageLine.components;
  for(int i=0; i<components.length; i++)
   {
    // Each component starts as a full copy of the matched feature, so all other fields are
    // inherited and only name, version and count change.
    LicenseElement featureSpawn = featureLine.cloner();
    featureSpawn.authentic = true;
    featureSpawn.name = components[i].getName();

    FlexlmVersion v = components[i].getVersion();
    if (v != null)
     featureSpawn.version = v;

    int c = components[i].getCount();
    // A zero component count keeps the feature's count; otherwise it scales it, so a feature count
    // of 5 with a component count of 3 yields 15.
    if (c != 0)
     featureSpawn.count *= c;

    // Mark the featureSpawn as having been expanded from this PACKAGE line.
    featureSpawn.expandedFrom = packageLine;
    l.add(featureSpawn);
   }
  return l;
 }

 public String getComponentString() { return this.componentString; }
 public String getOptionsString() { return this.options; }

 public String toString()
 {
  StringBuffer b = new StringBuffer ();
  b.append("PACKAGE ").
  append(getName()).append(" ").
  append(getVendorName()).append(" ").
  append(getVersion()).append(" ").
  append("COMPONENTS=\"" + getComponentString() + "\"").append(" ").
  append(getOptionsString() == null ? "" : "OPTIONS=" + getOptionsString() + " ").
  append(this.supersedePresent ? "SUPERSEDE" : "").append(getSupersedeListString() == null ? "" : "=" + getSupersedeListString()).append(" ").
  append(getIssuedDate() == null ? "" : "ISSUED=" + getIssuedDate() + " ").
  append(getSignature() == null ? "" : "SIGN=\"" + getSignature() + "\" ").
  append(getSignature2() == null ? "" : "SIGN2=\"" + getSignature2() + "\" ");

  return b.toString();
 }
}
