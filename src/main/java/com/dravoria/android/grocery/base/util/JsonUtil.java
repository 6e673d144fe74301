/*
 * Static helpers that read typed values from org.json objects, mostly turning a missing key or
 * wrong type into a caller-supplied default instead of an exception. Each getter calls the strict
 * JSONObject getter and swallows its failure. getJSONObject alone rethrows, as
 * SavingsApiParserException. The enum readers map strings onto Coupon.STATUS and
 * StoreDealList.ListType, and jsonObjectsToString joins objects into JSON array text.
 */
package com.dravoria.android.grocery.base.util;

import com.dravoria.android.grocery.deal.Coupon;
import com.dravoria.android.grocery.exception.SavingsApiParserException;
import com.dravoria.android.grocery.store.StoreDealList;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

  /**
   * Only JSONException is caught, so a missing key yields defaultValue, while a null jsonObject
   * still throws NullPointerException.
   */
  public static String getStringValue(JSONObject jsonObject, String key, String defaultValue) {

    String retval = defaultValue;
    try {
      retval = jsonObject.getString(key);
    } catch (JSONException e) {
    }
    return retval;
  }

  public static long getLongValue(JSONObject jsonObject, String key, long defaultValue) {

    long retval = defaultValue;
    try {
      retval = jsonObject.getLong(key);
    } catch (JSONException e) {
    }
    return retval;

  }

  public static int getIntValue(JSONObject jsonObject, String key, int defaultValue) {

    int retval = defaultValue;
    try {
      retval = jsonObject.getInt(key);
    } catch (JSONException e) {
    }
    return retval;

  }

  /**
   * Boxed twin of getLongValue, so null can serve as the default that signals a missing key.
   */
  public static Long getLongObjectValue(JSONObject jsonObject, String key, Long defaultValue) {

    Long retval = defaultValue;
    try {
      retval = jsonObject.getLong(key);
    } catch (JSONException e) {
    }
    return retval;

  }
  
  public static Double getDoubleObjectValue(JSONObject jsonObject, String key, Double defaultValue) {

    Double retval = defaultValue;
    try {
      retval = jsonObject.getDouble(key);
    } catch (JSONException e) {
    }
    return retval;

  }

  /**
   * Returns null rather than throwing when the key is missing or does not hold an object.
   */
  public static JSONObject getOptionalJSONObject(JSONObject jsonObject, String key) {

    JSONObject returnValue = null;
    try {
      returnValue = jsonObject.getJSONObject(key);
    } catch (JSONException e) {
    }
    return returnValue;
  }

  /**
   * Strict variant: a missing or non-object value stops parsing with a SavingsApiParserException
   * wrapping the JSONException.
   */
  public static JSONObject getJSONObject(JSONObject jsonObject, String key) {

    JSONObject jsonObjectRetval;
    try {
      jsonObjectRetval = jsonObject.getJSONObject(key);
    } catch (JSONException e) {

      throw new SavingsApiParserException(e);
    }
    return jsonObjectRetval;

  }

  /**
   * Returns null when the key is missing or does not hold an array, just as getOptionalJSONArray
   * does.
   */
  public static JSONArray getJSONArray(JSONObject jsonObject, String key) {
    JSONArray jsonArray = null;

    try {
      jsonArray = jsonObject.getJSONArray(key);
    } catch (JSONException e) {
    }

    return jsonArray;
  }

  public static JSONArray getOptionalJSONArray(JSONObject jsonObject, String key) {
    JSONArray jsonArray = null;

    try {
      jsonArray = jsonObject.getJSONArray(key);
    } catch (JSONException e) {
    }

    return jsonArray;
  }

  /**
   * Parses the yyyy-MM-dd form in the device's default time zone; any failure, such as a
   * slash-separated date or a missing key, leaves defaultDate. A new SimpleDateFormat is made on
   * each call because that class keeps mutable parsing state.
   */
  public static Date getDate(JSONObject jsonObject, String key, Date defaultDate) {
	  
	  Date date = defaultDate;
	     
	  try {
	  String dateAsString = jsonObject.getString(key);
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	  date = df.parse(dateAsString);
	  } catch (Exception e) {
	  }
	  
	return date;
  }
  
  
  /**
   * Building the value from its text keeps exact decimal digits; non-numeric text raises
   * NumberFormatException and falls back to defaultValue.
   */
  public static BigDecimal getBigDecimal(JSONObject jsonObject, String key, BigDecimal defaultValue) {

    BigDecimal bd = defaultValue;
    String bigDecimalAsString;
    try {
      bigDecimalAsString = jsonObject.getString(key);
      bd = new BigDecimal(bigDecimalAsString);
    } catch (JSONException | NumberFormatException e) {
    }

    return bd;
  }

  public static boolean getBoolean(JSONObject jsonObject, String key, boolean defaultValue) {

    boolean retval = defaultValue;
    try {
      retval = jsonObject.getBoolean(key);
    } catch (JSONException e) {
    }

    return retval;
  }


  /**
   * Matches the text exactly and case-sensitively against constant names; an unknown name throws
   * IllegalArgumentException, which is caught so defaultValue is returned.
   */
  public static <T extends Enum> T getEnumValue(JSONObject jsonObject, String key,
      Class<T> enumType, T defaultValue) {

    T retval = defaultValue;

    try {
      retval = (T) Enum.valueOf(enumType, jsonObject.getString(key));
    } catch (Exception e) {
    }

    return retval;
  }

				
  /**
   * The text is upper-cased first, so lowercase or mixed-case input still matches an uppercase
   * constant name.
   */
  public static Coupon.STATUS getCouponStatus(JSONObject jsonObject, String key, Coupon.STATUS defaultValue) {

	  Coupon.STATUS retval = defaultValue;

	  try {
		  retval = Coupon.STATUS.valueOf(jsonObject.getString(key).toUpperCase());
	  } catch (Exception e) {
	  }

	  return retval;
  }
  
  /**
   * Lookup is delegated to ListType.getEnum; any exception it throws yields defaultValue.
   */
  public static StoreDealList.ListType getListType(JSONObject jsonObject, String key, StoreDealList.ListType defaultValue) {

	  StoreDealList.ListType retval = defaultValue;

	  try {
		  retval = StoreDealList.ListType.getEnum(jsonObject.getString(key));
	  } catch (Exception e) {
	  }

	  return retval;
  }

  /**
   * Joins each object's text with commas inside brackets: two objects give [{...},{...}], and an
   * empty list gives [].
   */
  public static String jsonObjectsToString(List<JSONObject> data) {

    StringBuilder buf = new StringBuilder();
    buf.append("[");

    for (int x = 0; x < data.size(); x++) {

      buf.append(data.get(x).toString());

      if (x < (data.size() - 1)) {
        buf.append(",");
      }
    }

    buf.append("]");

    return buf.toString();
  }
}
