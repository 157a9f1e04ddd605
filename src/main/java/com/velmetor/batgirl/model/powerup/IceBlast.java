/*
 * One-shot animation that plays its frames once, 200 ms apart, when explode is called.
 */
package com.velmetor.batgirl.model.powerup;

import android.graphics.Bitmap;

import com.velmetor.framework.view.ImageFlipper;

public class IceBlast extends ImageFlipper {

    public IceBlast(Bitmap[] images) {
        super(images);
        setRepeat(false);
        setDelay(200);
    }

    public void explode() {
        startFlipping();
    }

}
