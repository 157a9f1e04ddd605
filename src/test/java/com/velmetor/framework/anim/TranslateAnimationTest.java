/*
 * Runs a TranslateAnimation on a 100x50 Panel at (30, 40), blocks until the listener reports the
 * end, and checks where the view is left with and without fillAfter. The started count carries
 * across calls within one test, so the second run expects 2.
 */
package com.velmetor.framework.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velmetor.framework.event.AnimationListener;
import com.velmetor.framework.view.Panel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The framework's views draw with Android's Paint, so they run on the Robolectric host. */
@RunWith(RobolectricTestRunner.class)
public class TranslateAnimationTest {

    private int started;
    /**
     * A fresh latch is made on each call and counted down in onAnimationEnd; await fails the test
     * after 10 seconds.
     */
    private CountDownLatch ended;

    private Panel animate(boolean fillAfter) throws InterruptedException {
        Panel view = new Panel(100, 50);
        view.setLocation(30, 40);
        TranslateAnimation animation = new TranslateAnimation(0, 0, -80, 0);
        animation.setFillAfter(fillAfter);
        ended = new CountDownLatch(1);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart() {
                started++;
            }

            public void onAnimationRepeat() {
            }

            public void onAnimationEnd() {
                ended.countDown();
            }
        });
        view.startAnimation(animation);
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        return view;
    }

    @Test
    public void movesTheViewByToDeltaXWhenFillAfterIsSetAndTellsTheListener() throws InterruptedException {
        Panel moved = animate(true);
        assertEquals(1, started);
        // With fillAfter the -80 offset stays, so x is 30 - 80 = -50 and y keeps its 40.
        assertEquals(-50, moved.getX());
        assertEquals(40, moved.getY());

        Panel kept = animate(false);
        assertEquals(2, started);
        // Without fillAfter the view is back at its x of 30.
        assertEquals(30, kept.getX());
    }
}
