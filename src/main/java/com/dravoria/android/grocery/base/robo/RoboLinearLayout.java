package com.dravoria.android.grocery.base.robo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

public class RoboLinearLayout extends LinearLayout {

  /**
   * Injection runs after the LinearLayout constructor, so injected fields are still null in any
   * override the superclass calls during construction. Views inflated from XML use the
   * two-argument constructor, which injects as well.
   */
  public RoboLinearLayout(Context context) {
    super(context);
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);
  }
  
  public RoboLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this);
  }
  
  public RoboLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    RoboInjector injector = RoboGuice.getInjector(context);
    injector.injectMembersWithoutViews(this); 
  }
}
