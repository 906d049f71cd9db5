/*
 * Splits each string on dots and hyphens and compares the parts in order, padding the shorter list
 * with "0", so "4.0" equals "4.0.0".
 */
package com.atlassian.inception;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders versions and build numbers part by part: numbers as numbers, a missing part as 0, and
 * text below a number.
 */
public class VersionStringComparator implements Comparator<String> {

  public int compare(String a, String b) {
    String[] left = a.split("[.-]");
    String[] right = b.split("[.-]");
    for (int i = 0; i < Math.max(left.length, right.length); i++) {
      int result = comparePart(i < left.length ? left[i] : "0", i < right.length ? right[i] : "0");
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  private int comparePart(String a, String b) {
    boolean aNumber = a.matches("\\d+");
    boolean bNumber = b.matches("\\d+");
    if (aNumber && bNumber) {
      // BigInteger lets digit runs of any length compare by value without overflowing.
      return new BigInteger(a).compareTo(new BigInteger(b));
    }
    if (aNumber != bNumber) {
      // For "4.0-SNAPSHOT" against "4.0", the third parts are "SNAPSHOT" and a padded "0", so the
      // snapshot sorts lower.
      return aNumber ? 1 : -1;
    }
    return a.compareToIgnoreCase(b);
  }
}
