/*
 * Binds the six views of the favorites settings screen to the activity's fields by looking each
 * one up by resource id in the given source, and reset sets the same six fields back to null.
 * inject has to run after the layout holding these ids is in place.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class FavoritesSettingsActivity$$ViewInjector {
  /**
   * findRequiredView fails with the quoted field description when an id is missing, so binding
   * stops at the first absent view. itemsBar and brandsBar are kept as plain View and the other
   * four are cast to their widget types.
   */
  public static void inject(ButterKnife.Finder finder, final com.dravoria.android.grocery.activity.FavoritesSettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_fav_list, "field 'favoritesList'");
    target.favoritesList = (ListView)view;
    view = finder.findRequiredView(source, R.id.settings_fav_items, "field 'itemsFilter'");
    target.itemsFilter = (RelativeLayout)view;
    view = finder.findRequiredView(source, R.id.settings_fav_items_bar, "field 'itemsBar'");
    target.itemsBar = view;
    view = finder.findRequiredView(source, R.id.settings_fav_brands, "field 'brandsFilter'");
    target.brandsFilter = (RelativeLayout)view;
    view = finder.findRequiredView(source, R.id.settings_fav_brands_bar, "field 'brandsBar'");
    target.brandsBar = view;
    view = finder.findRequiredView(source, R.id.settings_fav_loading, "field 'loadingSpinner'");
    target.loadingSpinner = (LinearLayout)view;
  }

  public static void reset(com.dravoria.android.grocery.activity.FavoritesSettingsActivity target) {
    target.favoritesList = null;
    target.itemsFilter = null;
    target.itemsBar = null;
    target.brandsFilter = null;
    target.brandsBar = null;
    target.loadingSpinner = null;
  }
}
