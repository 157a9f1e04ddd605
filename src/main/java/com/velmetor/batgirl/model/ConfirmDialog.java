/*
 * An image dialog that listens to its own touches. A touch-down in the bottom half reports YES on
 * the left and NO on the right; with a 300x200 dialog, a touch at (100,150) reports YES. Top-half
 * touches, touches on the exact middle column and touches with no listener do nothing.
 */
package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.ImageView;

public class ConfirmDialog extends ImageView implements TouchListener {

  private ConfirmListener listener;

  public ConfirmDialog(Bitmap bitmap) {
    super(bitmap);
    setTouchListener(this);
  }

  public void onTouchDown(TouchEvent e) {
    if (listener != null) {
      if (e.getX() < getWidth() / 2 && e.getY() > getHeight() / 2) {
        listener.onOption(Option.YES);
      } else if (e.getX() > getWidth() / 2 && e.getY() > getHeight() / 2) {
        listener.onOption(Option.NO);
      }
    }
  }

  public void onTouchMove(TouchEvent e) {}

  public void onTouchUp(TouchEvent e) {}

  public ConfirmListener getConfirmListener() {
    return listener;
  }

  public void setConfirmListener(ConfirmListener listener) {
    this.listener = listener;
  }

  public static interface ConfirmListener {
    public void onOption(Option option);
  }

  public static enum Option {
    YES, NO
  }

}
