package com.dravoria.android.grocery.base.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

public class LocationUtil {

  /**
   * Geocodes the zip code and returns the first match as a Location, or null when nothing matches
   * or the lookup fails. The Geocoder call blocks, so this must not run on the main thread.
   */
  public static Location getLocationFromZip(Context context, String zip) {
    try {
      List<Address> addresses = new Geocoder(context).getFromLocationName(zip, 1);
      if (addresses != null && !addresses.isEmpty()) {
        Address address = addresses.get(0);
        Location location = new Location("zip");
        location.setLatitude(address.getLatitude());
        location.setLongitude(address.getLongitude());
        return location;
      }
    } catch (Exception e) { }

    return null;
  }
}
