package com.dravoria.android.grocery.base.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class ImageUtil {

  /**
   * Returns a grayscale copy of the source and recycles the source, as a Picasso Transformation
   * must when it returns a new bitmap.
   */
  public static Bitmap toGrayscale(Bitmap source) {
    Bitmap grayscale = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

    ColorMatrix colorMatrix = new ColorMatrix();
    colorMatrix.setSaturation(0);
    Paint paint = new Paint();
    paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

    Canvas canvas = new Canvas(grayscale);
    canvas.drawBitmap(source, 0, 0, paint);
    source.recycle();

    return grayscale;
  }
}
