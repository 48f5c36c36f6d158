/*
 * Parses an UPGRADE line, which carries a from-version ahead of the version, and applies upgrades
 * to a feature list. For each upgrade, applyUpgrades asks getFeatureToUpgrade for one target
 * feature and records the upgrade on it. It then lowers the target's count by the upgrade's count
 * and drops the feature when nothing is left. Targets are filtered by name and from-version. Among
 * those, features from the upgrade's own file are preferred, and among several of them the nearest
 * one above the upgrade line wins.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.VendorInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * UpgradeLine holds the parsed content of an UPGRADE line, which upgrades
 * a matching FeatureLine from an earlier version.
 */

public class UpgradeLine extends FeatureLine
{
 public UpgradeLine(LicenseLine lLine, LicenseCertificate lc, VendorInfo vi) throws FlexlmException
 {
  ArrayList fields = new ArrayList();
  fields.add(0, "Keyword");
  fields.add(1, "Name");
  fields.add(2, "Vendor");
  fields.add(3, "FromVersion");
  fields.add(4, "Version");
  fields.add(5, "Expiration");
  fields.add(6, "Count");
  fields.add(7, "Code");
  fields.add(8, "VENDOR_STRING");
  fields.add(9, "HOSTID");

  // The keyword list comes from FeatureLine, so an UPGRADE line accepts the same keywords as a
  // FEATURE line.
  assignTokensToFields(lLine, lc, vi, 7, fields, keywords);
 }

 public static void applyUpgrades(LinkedList features, LinkedList upgrades) throws FlexlmException 
 {
  if (features == null || features.size() < 1)
   return;

  if (upgrades == null || upgrades.size() < 1)
   return;

  for(ListIterator i = upgrades.listIterator(0); i.hasNext(); ) 
   {
    UpgradeLine upgrade = (UpgradeLine)i.next();

    LicenseElement feature = UpgradeLine.getFeatureToUpgrade(features, upgrade);
    if (feature != null)
     {
      // The link is recorded even when the feature is removed just below.
      feature.upgradedBy = upgrade;
      // When both counts are zero, the feature is removed outright.
      if (feature.count == 0 && upgrade.count == 0) 
       {
        features.remove(feature);
        continue;
       } 
      // A feature count of 10 and an upgrade count of 4 leave 6. An upgrade count of 10 or more
      // leaves less than 1 and removes the feature.
      int tmp_count = feature.count - upgrade.count;
      if (tmp_count < 1)
       features.remove(feature);
      else 
       feature.count = tmp_count;
     }
   }
 }

 private static FeatureLine getFeatureToUpgrade(LinkedList features, UpgradeLine upgrade)
 {
  FeatureLine featureToUpgrade = null;

  if (features == null || features.size() <= 0 || upgrade == null)
   return featureToUpgrade;

  LinkedList tmp_flist = new LinkedList();
  for(ListIterator i = features.listIterator(0); i.hasNext(); ) 
   {
    FeatureLine feature = (FeatureLine)i.next();
    // Names compare case-sensitively, and the vendor is not checked.
    if (!upgrade.getName().equals(feature.getName()))
     continue;

    // check if upgrade.from_version <= feature.version.. skip if not true
    if (upgrade.fromVersion.compareTo(feature.version) > 0)
     continue;

    tmp_flist.add(feature);
   }
  if (tmp_flist.size() > 0) 
   {
    if (tmp_flist.size() == 1) 
     {
      featureToUpgrade = (FeatureLine)tmp_flist.getFirst(); 
     } 
    else
    { // have to resort to finding the most eligible feature
     // Several candidates are narrowed to those in the upgrade's file; when none share it, the
     // first candidate in list order is used.
     LinkedList list = UpgradeLine.getSameFile(tmp_flist, upgrade);
     if (list != null)
      {
       // if only one, then use it to upgrade
       if (list.size() == 1)
        {
         featureToUpgrade = (FeatureLine)list.getFirst(); 
        }
       else
        {
         // find the most recent feature before the upgrade line 
         featureToUpgrade = UpgradeLine.closestPrevious(list, upgrade);
        }
      } 
     else
      {
       featureToUpgrade = (FeatureLine)tmp_flist.getFirst(); 
      }
    }
  }

  return featureToUpgrade;
 }

 private static LinkedList getSameFile(LinkedList featureList, UpgradeLine upgrade) 
 {
  LinkedList list = new LinkedList();
  for(ListIterator i = featureList.listIterator(0); i.hasNext(); ) 
   {
    FeatureLine feature = (FeatureLine)i.next();
    // An upgrade with no filename matches nothing, so the method returns null.
    if (upgrade.filename == null)
     continue;
    if (upgrade.filename.equals(feature.filename))
     list.add(feature);
   }
  return (list.size() > 0) ? list : null;
 }

 private static FeatureLine closestPrevious(LinkedList list, UpgradeLine upgrade) 
 {
  int best_difference = 1000000;
  int best_linenum = 0;

  for (int ii = 0; ii< list.size(); ii++) 
   {
    int tmp_difference;
    FeatureLine elem = (FeatureLine)list.get(ii);
    tmp_difference = upgrade.lineNumber - elem.lineNumber;
    if ((tmp_difference > 0) && (tmp_difference < best_difference)) 
     {
      best_difference = tmp_difference;
      best_linenum = ii;
     }
   }
  return (FeatureLine)list.get(best_linenum);
 }

 public String toString()
 {
  StringBuffer b = new StringBuffer();
  b.append("UPGRADE ");
  b.append(getName() + " ");
  b.append(getVendorName() + " ");
  // toCommonString goes on with the version, after the from-version as the line has them.
  b.append(getFromVersion() + " ");
  return new String(b) + toCommonString();
 }
}
