/*
 * Binds the splash layout's version TextView to OpenActivity's version field, throwing if the view
 * is missing; reset sets the field back to null.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class OpenActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OpenActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_version, "field 'version'");
    target.version = (TextView) view;
  }

  public static void reset(OpenActivity target) {
    target.version = null;
  }
}
