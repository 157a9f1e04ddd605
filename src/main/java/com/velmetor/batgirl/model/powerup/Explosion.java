/*
 * One-shot animation that plays its frames once, 150 ms apart, when explode is called.
 */
package com.velmetor.batgirl.model.powerup;

import android.graphics.Bitmap;

import com.velmetor.framework.view.ImageFlipper;

public class Explosion extends ImageFlipper {

    public Explosion(Bitmap[] images) {
        super(images);
        setRepeat(false);
        setDelay(150);
    }

    public void explode() {
        startFlipping();
    }

}
