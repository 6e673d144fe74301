/*
 * Base list adapter whose constructor injects its own fields, not views, through the context's
 * RoboGuice injector, and keeps the context as an Activity when it is one.
 */
package com.dravoria.android.grocery.base.robo;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public abstract class RoboBaseAdapter extends BaseAdapter {
  protected Activity activity;

  protected RoboBaseAdapter(Context context) {
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);

    // Any non-Activity context leaves activity null, so subclasses must check it before use.
    if (Activity.class.isInstance(context)) {
      this.activity = (Activity) context;
    }
  }

}
