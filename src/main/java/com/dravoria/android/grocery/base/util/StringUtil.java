/*
 * Static string helpers for truncation, word casing, stack-trace capture, possessives, price
 * formatting, delimited-list conversion, null-tolerant comparison and MD5 hex hashing. Each method
 * stands alone, and none keeps state.
 */
package com.dravoria.android.grocery.base.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StringUtil {

  /**
   * Keeps the first length chars, so ("grocery", 3) gives "gro". A null source, a negative length
   * or a string already short enough comes back unchanged.
   */
  public static String truncate(String source, int length) {

    if (source != null && length >= 0 && source.length() > length) {
      return source.substring(0, length);
    }

    return source;
  }

  /**
   * The dots are added after the cut, so the result has length + 3 chars: ("grocery", 3) gives
   * "gro...".
   */
  public static String truncateWithDots(String source, int length) {

    if (source != null && length >= 0 && source.length() > length) {
      return source.substring(0, length) + "...";
    }

    return source;
  }

  /**
   * The input must be non-empty because charAt(0) is read; "nEW" becomes "New".
   */
  public static String propercase(String attributeName) {
    StringBuilder attributeNameSb = new StringBuilder(attributeName.length());
    attributeNameSb.append(Character.toUpperCase(attributeName.charAt(0)));
    attributeNameSb.append(attributeName.substring(1).toLowerCase());
    return attributeNameSb.toString();
  }

  /**
   * Splits on single spaces and propercases each word, so every word must be non-empty; "SAN JOSE"
   * gives "San Jose".
   */
  public static String caseCityName(String attributeName) {
    StringBuilder casedName = new StringBuilder(attributeName.length());

    String[] parts = attributeName.split(" ");
    for (String part : parts) {
      casedName.append(propercase(part));
      casedName.append(" ");
    }

    return casedName.toString().trim();
  }

  /**
   * Lowercases each word before raising its first char, so "sAN jOSE" gives "San Jose"; words must
   * be non-empty.
   */
  public static String capitalize(String attributeName) {
    StringBuilder attributeNameSb = new StringBuilder(attributeName.length());

    String[] parts = attributeName.split(" ");
    for (String part : parts) {

      part = part.toLowerCase();
      attributeNameSb.append(Character.toUpperCase(part.charAt(0)));
      attributeNameSb.append(part.substring(1));
      attributeNameSb.append(" ");
    }

    return attributeNameSb.toString().trim();

  }

  /**
   * Only the first char is lowered: "NewYork" gives "newYork".
   */
  public static String unCapitalize(String attributeName) {
    StringBuilder attributeNameSb = new StringBuilder(attributeName.length());
    attributeNameSb.append(Character.toLowerCase(attributeName.charAt(0)));
    attributeNameSb.append(attributeName.substring(1));
    return attributeNameSb.toString();
  }

  /**
   * Returns the full printed stack trace including causes, or an empty string for null.
   */
  public static String toString(Throwable e) {
    String s = "";
    if (e != null) {

      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      sw.flush();
      pw.close();
      s = sw.toString();
    }
    return s;
  }

  /**
   * The check is case-sensitive on a lowercase s: "Deals" gives "Deals'", while "store" gives
   * "store's".
   */
  public static String formatPossesive(String text) {
    if (text.endsWith("s")) {
      return text + "'";
    }

    return (text + "'s");
  }

  /**
   * Always prints two decimals after a dollar sign, so 3.5 gives "$3.50"; the default locale
   * decides the decimal separator.
   */
  public static String getFormattedPrice(double price) {
    return String.format("$%.2f", price);
  }

  public static boolean isNullOrEmpty(String str) {
    return str == null || str.length() == 0;
  }

  public static boolean isNotNullOrEmpty(String str) {
    return !isNullOrEmpty(str);
  }

  /**
   * Splits on semicolons, not commas: "a;b" gives [a, b]. The Arrays.asList result is fixed-size,
   * unlike the ArrayList returned for null or empty input.
   */
  public static List<String> getListFromCSV(String csv) {
    String delimiter = ";";

    if (isNullOrEmpty(csv)) {
      return new ArrayList<String>();
    }

    return Arrays.asList(csv.split(delimiter));
  }

  /**
   * Joins each element's text with commas and no trailing comma, so [1, 2, 3] gives "1,2,3";
   * commas inside elements are not escaped.
   */
  public static String getCSVfromList(Collection<? extends Object> collection) {

    StringBuilder buf = new StringBuilder();
    int iteration = 0;

    for (Object object : collection) {
      buf.append(object);

      if (iteration < collection.size() - 1) {
        buf.append(",");
      }
      iteration++;
    }

    return buf.toString();
  }

  /**
   * Splits on commas and parses each part: "4,5" gives [4, 5]. A part holding spaces or letters
   * throws NumberFormatException.
   */
  public static List<Long> getLongListFromCSV(String csv) {
    String delimiter = ",";

    List<Long> retval;
    if (isNullOrEmpty(csv)) {
      retval = new ArrayList<Long>();
    } else {
      retval = new ArrayList<Long>();
      String[] parts = csv.split(delimiter);

      for (String part : parts) {
        retval.add(new Long(part));
      }
    }

    return retval;

  }

  /**
   * Nulls sort after any string: (null, "a") gives 1, ("a", null) gives -1, and two nulls compare
   * equal.
   */
  public static int compareIgnoreCase(String string, String another) {
    int retval = 0;
    
    if (string == null && another == null) {
      retval = 0;
    } else if (string == null) {
      retval = 1;
    } else if (another == null) {
      retval = -1;
    } else {
      retval = string.compareToIgnoreCase(another);
    }

    return retval;
  }
  
  /**
   * Hashes the bytes of s in the default charset. Each digest byte is masked to 0..255 and
   * left-padded to two hex digits, so 0x0A becomes "0a" and the result is 32 chars. An empty
   * string is returned if MD5 is unavailable.
   */
  public static String md5(String s) {
	  
	  String hash = "";
	  
	  try {
		  
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte[] messageDigest = digest.digest();

      StringBuffer hexString = new StringBuffer();
      for (int i=0; i<messageDigest.length; i++) {
          String h = Integer.toHexString(0xFF & messageDigest[i]);
          while (h.length() < 2)
              h = "0" + h;
          hexString.append(h);
      }
      hash = hexString.toString();

	  } catch (NoSuchAlgorithmException e) {}
	  
	  return hash;
  }
}
