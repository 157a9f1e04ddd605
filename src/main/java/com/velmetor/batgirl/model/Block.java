/*
 * A block view that knows its index in the row. collide() removes it from the content pane and
 * then notifies the optional destroy listener with itself.
 */
package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.logic.BlockManager;
import com.velmetor.framework.view.ImageView;

public class Block extends ImageView {

  private int index;
  private BlockManager.DestroyListener listener;

  public Block(Bitmap bitmap, int index) {
    super(bitmap);
    this.index = index;
  }

  public void collide() {
    GameContext.getInstance().getScreen().getContentPane().removeView(this);
    if (listener != null) {
      listener.onDestroy(this);
    }
  }

  public int getIndex() {
    return index;
  }

  public void setDestroyListener(BlockManager.DestroyListener listener) {
    this.listener = listener;
  }

}
