/*
 * Plain base object that stores the context, then injects its own fields from that context's
 * RoboGuice injector, so subclasses get both once construction ends.
 */
package com.dravoria.android.grocery.base.robo;

import android.content.Context;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class RoboObject {
	
  protected Context context;
	
  public RoboObject(Context context) {
    this.context = context;
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);
  }
}
