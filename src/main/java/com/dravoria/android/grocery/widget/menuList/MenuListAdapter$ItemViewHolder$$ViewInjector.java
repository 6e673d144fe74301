/*
 * Binds a MenuListAdapter row holder to its views. inject looks up the icon, title and count views
 * by id in source and stores them on the holder, and reset clears those references again.
 */
package com.dravoria.android.grocery.widget.menuList;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class MenuListAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.dravoria.android.grocery.widget.menuList.MenuListAdapter.ItemViewHolder target, Object source) {
    View view;
    // findRequiredView fails rather than returning null when an id is missing, and the quoted text
    // names the field in that failure.
    view = finder.findRequiredView(source, R.id.menu_row_icon, "field 'imageView'");
    target.imageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.menu_row_title, "field 'title'");
    target.title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.menu_row_count, "field 'count'");
    target.count = (android.widget.TextView) view;
  }

  /**
   * Drops all three view references, so the holder no longer points at the row's views.
   */
  public static void reset(com.dravoria.android.grocery.widget.menuList.MenuListAdapter.ItemViewHolder target) {
    target.imageView = null;
    target.title = null;
    target.count = null;
  }
}
