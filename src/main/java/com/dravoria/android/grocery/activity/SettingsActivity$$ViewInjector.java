/*
 * Binds SettingsActivity's settings list view by its view id and clears the reference on reset;
 * findRequiredView fails the injection if the layout lacks that view.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class SettingsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dravoria.android.grocery.activity.SettingsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_list, "field 'mSettingsList'");
    target.mSettingsList = (ListView) view;
  }

  public static void reset(com.dravoria.android.grocery.activity.SettingsActivity target) {
    target.mSettingsList = null;
  }
}
