/*
 * Looks up each view AddStoreActivity uses by resource id from the given source, casts it to the
 * widget type of its field and stores it on the target, and attaches the click handler for the
 * location name. reset later clears the same ten fields. findRequiredView takes a description
 * naming the field (and method) so that a missing view can be reported by name, and each cast
 * assumes the id belongs to that widget type.
 */
package com.dravoria.android.grocery.store.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class AddStoreActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dravoria.android.grocery.store.activity.AddStoreActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.add_store_get_location, "field 'locationLayout'");
    target.locationLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_store_enter_zip_copy, "field 'zipCopy'");
    target.zipCopy = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.add_store_zip_field, "field 'zipEditText'");
    target.zipEditText = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.add_store_enter_zip, "field 'enterZipButton'");
    target.enterZipButton = (android.widget.ImageButton) view;
    view = finder.findRequiredView(source, R.id.add_store_gps_container, "field 'locateMeContainer'");
    target.locateMeContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_store_locate_me, "field 'locateMe'");
    target.locateMe = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.add_store_location_name, "field 'mLocationName' and method 'onLocationNameClick'");
    target.mLocationName = (android.widget.TextView) view;
    // The location-name view is both stored and made clickable. DebouncingOnClickListener forwards
    // a click to doClick but drops clicks that follow too closely, so a quick double tap reaches
    // onLocationNameClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onLocationNameClick();
        }
      });
    view = finder.findRequiredView(source, R.id.add_store_progess_container, "field 'addStoreProgressContainer'");
    target.addStoreProgressContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_store_list_container, "field 'listLayout'");
    target.listLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.add_store_list_view, "field 'chainRegionListView'");
    target.chainRegionListView = (android.widget.ListView) view;
  }
  /**
   * Nulls exactly the ten fields that inject assigned. The click listener set on the location-name
   * view is not removed here, so it stays with that view.
   */
  public static void reset(com.dravoria.android.grocery.store.activity.AddStoreActivity target) {
    target.locationLayout = null;
    target.zipCopy = null;
    target.zipEditText = null;
    target.enterZipButton = null;
    target.locateMeContainer = null;
    target.locateMe = null;
    target.mLocationName = null;
    target.addStoreProgressContainer = null;
    target.listLayout = null;
    target.chainRegionListView = null;
  }
}
