/*
 * Binds four views from the layout onto ShoppingListActivity's fields by resource id, casting each
 * to its field's type, and reset sets those same fields back to null. Butter Knife's required
 * lookup fails when an id is absent, and the quoted field name is the description it uses to
 * identify the binding.
 */
package com.dravoria.android.grocery.deal.activity;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.widget.pinnedHeader.PinnedHeaderLayout;

public class ShoppingListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ShoppingListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deal_list_container, "field 'mDealListContainer'");
    target.mDealListContainer = (PinnedHeaderLayout) view;
    view = finder.findRequiredView(source, R.id.my_list_deal_list, "field 'mShoppingListView'");
    target.mShoppingListView = (ExpandableListView) view;
    view = finder.findRequiredView(source, R.id.my_list_spinner, "field 'mLoadingView'");
    target.mLoadingView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.shopping_list_search, "field 'mShoppingListSearchContainer'");
    target.mShoppingListSearchContainer = view;
  }

  public static void reset(ShoppingListActivity target) {
    target.mDealListContainer = null;
    target.mShoppingListView = null;
    target.mLoadingView = null;
    target.mShoppingListSearchContainer = null;
  }
}
