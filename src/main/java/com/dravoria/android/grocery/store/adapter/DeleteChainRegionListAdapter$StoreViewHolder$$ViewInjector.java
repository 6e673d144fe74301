/*
 * Fills a DeleteChainRegionListAdapter.StoreViewHolder with the four views of a store row, and
 * clears them again. inject finds each view in source by resource id and casts it to its field's
 * type. reset nulls every field so the holder no longer refers to the row's views.
 */
package com.dravoria.android.grocery.store.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class DeleteChainRegionListAdapter$StoreViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeleteChainRegionListAdapter.StoreViewHolder target, Object source) {
    View view;
    // The last argument names the field, for the error ButterKnife raises when source has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.my_store_list_item_name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_image, "field 'image'");
    target.image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_address_one, "field 'addressOne'");
    target.addressOne = (TextView) view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_address_two, "field 'addressTwo'");
    target.addressTwo = (TextView) view;
  }

  public static void reset(DeleteChainRegionListAdapter.StoreViewHolder target) {
    target.name = null;
    target.image = null;
    target.addressOne = null;
    target.addressTwo = null;
  }
}
