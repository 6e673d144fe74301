/*
 * Fills a StoreNotificationsListAdapter.StoreViewHolder with a store row's views: name, image and
 * two address lines, plus two CheckboxViews for in-store and weekly notifications. inject finds
 * each view in source by resource id with findRequiredView and casts it to the field's type. reset
 * nulls all six fields so the holder no longer refers to the row.
 */
package com.dravoria.android.grocery.store.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.widget.CheckboxView;

public class StoreNotificationsListAdapter$StoreViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StoreNotificationsListAdapter.StoreViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_address_one, "field 'addressOne'");
    target.addressOne = (TextView) view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_address_two, "field 'addressTwo'");
    target.addressTwo = (TextView) view;
    // The string names the field, for the error raised when source has no view with this id.
    view = finder.findRequiredView(source, R.id.my_store_in_store_checkbox, "field 'inStoreCheckBox'");
    target.inStoreCheckBox = (CheckboxView) view;
    view = finder.findRequiredView(source, R.id.my_store_weekly_checkbox, "field 'weeklyCheckBox'");
    target.weeklyCheckBox = (CheckboxView) view;
  }

  public static void reset(StoreNotificationsListAdapter.StoreViewHolder target) {
    target.name = null;
    target.image = null;
    target.addressOne = null;
    target.addressTwo = null;
    target.inStoreCheckBox = null;
    target.weeklyCheckBox = null;
  }
}
