/*
 * Base expandable-list adapter that injects its own fields, not views, through the given
 * activity's RoboGuice injector and keeps that activity for subclasses.
 */
package com.dravoria.android.grocery.base.robo;

import android.app.Activity;
import android.widget.BaseExpandableListAdapter;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public abstract class RoboBaseExpandableListAdapter extends
    BaseExpandableListAdapter {
  protected Activity activity;

  protected RoboBaseExpandableListAdapter(Activity activity) {
    RoboInjector injector = RoboGuice.getInjector(activity);
    injector.injectMembersWithoutViews(this);
    this.activity = activity;
  }

}
