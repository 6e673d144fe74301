/*
 * Binds WebInfoActivity's web view and loading indicator by their view ids and nulls both on
 * reset; findRequiredView fails the injection if either view is missing, naming the field in its
 * message.
 */
package com.dravoria.android.grocery.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.dravoria.android.grocery.R;

public class WebInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.dravoria.android.grocery.activity.WebInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.info_web_view, "field 'webView'");
    target.webView = (WebView)view;
    view = finder.findRequiredView(source, R.id.web_view_progress, "field 'loadingView'");
    target.loadingView = view;
  }

  public static void reset(com.dravoria.android.grocery.activity.WebInfoActivity target) {
    target.webView = null;
    target.loadingView = null;
  }
}
