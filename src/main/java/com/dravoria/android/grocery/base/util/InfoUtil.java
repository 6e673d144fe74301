package com.dravoria.android.grocery.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public class InfoUtil {

  /**
   * Never null: "" when the package cannot be looked up or has no version name.
   */
  public static String getAppVersionName(Context context) {
    String versionName = null;
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) { }

    return versionName != null ? versionName : "";
  }

  /**
   * 0 when the package cannot be looked up.
   */
  public static int getAppVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  public static String getDeviceModel() {
    return Build.MANUFACTURER + " " + Build.MODEL;
  }

  /**
   * The release only, e.g. "5.1"; callers add "Android " themselves.
   */
  public static String getOSVersion() {
    return Build.VERSION.RELEASE;
  }

  /**
   * True from API 11 (Honeycomb) on, where View.setTranslationY exists.
   */
  public static boolean isPostGingerBread() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  /**
   * The first non-loopback address of the device's network interfaces, IPv4 when useIPv4 is true
   * and IPv6 (without its zone suffix) otherwise; "" when there is none.
   */
  public static String getIPAddress(boolean useIPv4) {
    try {
      Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
      if (networkInterfaces == null) {
        return "";
      }
      for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
          boolean isIPv4 = address instanceof Inet4Address;
          if (!address.isLoopbackAddress() && isIPv4 == useIPv4) {
            String hostAddress = address.getHostAddress();
            int zoneIndex = hostAddress.indexOf('%');
            return zoneIndex < 0 ? hostAddress : hostAddress.substring(0, zoneIndex);
          }
        }
      }
    } catch (SocketException e) { }

    return "";
  }

  /**
   * Action, data and every extra as key=value, for debug logging. An intent without extras gives
   * the action and data only.
   */
  public static String dumpIntent(Intent intent) {
    StringBuilder sb = new StringBuilder();
    sb.append("action=").append(intent.getAction());
    sb.append(" data=").append(intent.getDataString());

    Bundle extras = intent.getExtras();
    if (extras != null) {
      for (String key : extras.keySet()) {
        sb.append(" ").append(key).append("=").append(extras.get(key));
      }
    }

    return sb.toString();
  }
}
