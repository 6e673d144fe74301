/*
 * Replaces a TextView's text with an underlined copy by spanning its plain string over the full
 * length; calling toString first drops any spans the text already had.
 */
package com.dravoria.android.grocery.base.util;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

public class ViewUtil {

  public static void underlineText(TextView textView) {
    SpannableString contentUnderline = new SpannableString(textView.getText().toString());
    contentUnderline.setSpan(new UnderlineSpan(), 0, contentUnderline.length(), 0);
    textView.setText(contentUnderline);
  }
}
