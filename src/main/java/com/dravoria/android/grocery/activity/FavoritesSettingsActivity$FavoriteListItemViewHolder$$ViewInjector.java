/*
 * Binds the name text and heart image of one favorites list row to its view holder by looking both
 * up by id in the row's view, and reset sets both fields back to null.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class FavoritesSettingsActivity$FavoriteListItemViewHolder$$ViewInjector {
  /**
   * Both lookups are required, so a row layout without either id makes binding fail with the
   * quoted field description.
   */
  public static void inject(ButterKnife.Finder finder, final com.dravoria.android.grocery.activity.FavoritesSettingsActivity.FavoriteListItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.favorite_item_name, "field 'name'");
    target.name = (TextView)view;
    view = finder.findRequiredView(source, R.id.favorite_item_heart, "field 'heart'");
    target.heart = (ImageView)view;
  }

  public static void reset(com.dravoria.android.grocery.activity.FavoritesSettingsActivity.FavoriteListItemViewHolder target) {
    target.name = null;
    target.heart = null;
  }
}
