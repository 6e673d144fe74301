package com.dravoria.android.grocery.base.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class URLUtil {

  /**
   * The decoded query parameters of the uri, e.g. "?chainRegionId=12&dealId=34" gives
   * {chainRegionId=12, dealId=34}. A name given twice keeps its first value. Empty, never null,
   * when there is no query.
   */
  public static Map<String, String> parseParameters(Uri uri) {
    Map<String, String> params = new HashMap<String, String>();
    for (String name : uri.getQueryParameterNames()) {
      params.put(name, uri.getQueryParameter(name));
    }

    return params;
  }
}
