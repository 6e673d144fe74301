/*
 * Reads typed values from a ParseUser, falling back to a given default instead of throwing.
 */
package com.dravoria.android.grocery.base.parse;

import com.parse.ParseUser;

public class ParseUserUtil
{
    public static boolean getBooleanValue(ParseUser user, String fieldName, boolean defaultValue)
    {
        boolean value = defaultValue;
        try {
            // Any exception, such as the one a null user raises, leaves defaultValue in place.
            value = user.getBoolean(fieldName);
        } catch (Exception e) {
        }
        return value;
    }

    public static long getLongValue(ParseUser user, String fieldName, long defaultValue)
    {
        long value = defaultValue;
        try {
            // The value is held as a string and parsed, so "2015" gives 2015, while a missing
            // field or "abc" makes parseLong throw and keeps defaultValue.
            value = Long.parseLong(user.getString(fieldName));
        } catch (Exception e) {
        }
        return value;
    }
}
