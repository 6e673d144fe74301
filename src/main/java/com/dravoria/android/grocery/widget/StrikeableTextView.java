/*
 * A TextView that can draw a line through its text: setShouldStrike records the choice, adds or
 * clears the paint's strike-through flag and redraws, while setStrikeColor only stores a color
 * value.
 */
package com.dravoria.android.grocery.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class StrikeableTextView extends TextView {

  Paint paint;
  private int strikeColor = 0xFF858585;
  private boolean shouldStrike = false;

  public StrikeableTextView(Context context) {
    super(context);
  }

  public StrikeableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public StrikeableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setStrikeColor(int color) {
    strikeColor = color;
  }

  public void setShouldStrike(boolean shouldStrike) {
    this.shouldStrike = shouldStrike;

    // OR-ing sets only the strike bit and AND-ing with its complement clears only that bit, so
    // other paint flags such as underline are kept.
    if (shouldStrike) {
      setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    } else {
      setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    invalidate();
  }
}
