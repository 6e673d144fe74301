package com.dravoria.android.grocery.base.widget;

import android.view.View;

import butterknife.ButterKnife;

/**
 * Base of the list row holders: injects the subclass's @InjectView fields from the row view.
 */
public class BaseViewHolder {

  public BaseViewHolder(View view) {
    ButterKnife.inject(this, view);
  }
}
