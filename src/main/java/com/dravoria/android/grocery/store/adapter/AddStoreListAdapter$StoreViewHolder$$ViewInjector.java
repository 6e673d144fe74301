/*
 * Binds the five views of an add store list row to the view holder's fields by resource id, and
 * can clear them again. Each lookup is required, so a layout that lacks any of these ids makes
 * inject fail, naming the quoted field, rather than leaving that field null. reset sets every
 * field back to null so the holder no longer holds on to the row's views.
 */
package com.dravoria.android.grocery.store.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class AddStoreListAdapter$StoreViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddStoreListAdapter.StoreViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_name, "field 'name'");
    target.name = (TextView)view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_image, "field 'logo'");
    target.logo = (ImageView)view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_address_one, "field 'addressOne'");
    target.addressOne = (TextView)view;
    view = finder.findRequiredView(source, R.id.my_store_list_item_address_two, "field 'addressTwo'");
    target.addressTwo = (TextView)view;
    view = finder.findRequiredView(source, R.id.my_store_item_check, "field 'check'");
    target.check = (ImageView)view;
  }

  public static void reset(AddStoreListAdapter.StoreViewHolder target) {
    target.name = null;
    target.logo = null;
    target.addressOne = null;
    target.addressTwo = null;
    target.check = null;
  }
}
