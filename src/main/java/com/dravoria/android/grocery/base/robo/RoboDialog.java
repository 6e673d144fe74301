/*
 * Dialog subclass whose three constructors each build the platform Dialog first, then inject this
 * instance's fields, not views, from the context's RoboGuice injector.
 */
package com.dravoria.android.grocery.base.robo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

/**
 * Custom dialog to allow for injected android components
 */
public class RoboDialog extends Dialog {
  public RoboDialog(Context context) {
    super(context);
    // Injection runs only after super returns, so injected fields are still unset while Dialog's
    // own constructor runs.
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);
  }

  public RoboDialog(Context context, int theme) {
    super(context, theme);
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);
  }

  protected RoboDialog(Context context, boolean cancelable,
      DialogInterface.OnCancelListener cancelListener) {
    super(context, cancelable, cancelListener);
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);
  }
  
  
}
