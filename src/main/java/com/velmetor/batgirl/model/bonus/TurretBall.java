/*
 * Animated turret shot that flips its frames every 100 ms while rolling and uses the same speed
 * constant as Ball.
 */
package com.velmetor.batgirl.model.bonus;

import android.graphics.Bitmap;

import com.velmetor.batgirl.model.Ball;
import com.velmetor.framework.view.ImageFlipper;

public class TurretBall extends ImageFlipper {

    public static final int SPEED = Ball.SPEED;

    public TurretBall(Bitmap[] images) {
        super(images);
        setDelay(100);
    }

    public void startRolling() {
        startFlipping();
    }

    public void stopRolling() {
        stopFlipping();
    }

}
