/*
 * Draws a translucent blue filled circle centred in its bounds, with a radius of half the width.
 */
package com.velmetor.batgirl.model;

import android.graphics.Canvas;

import com.velmetor.framework.view.View;

public class GesturePoint extends View {

  public GesturePoint(int width, int height) {
    super(width, height);
  }

  protected void paint(Canvas canvas) {
    paint.setColor(0x660000FF);
    canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, paint);
  }

}
