/*
 * Owns the player's main ball and any temporary balls, keeping their views in the current screen's
 * content pane in step with its list. After construction, start adds the main ball to the screen
 * and registers with the Clock, so onTick moves every ball each tick. Touch events, pause and
 * resume are passed to every ball. stop unregisters, removes all ball views and nulls the main
 * ball, and the null checks keep later calls harmless.
 */
package com.velmetor.batgirl.logic;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.Ball;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.time.Tickable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the main ball and temporary balls: creation, ticking, pausing and touch events.
 */
public class BallManager implements Tickable {
	
    private Ball mainBall;
    /**
     * Copy-on-write list: adds and removes made while onTick or a touch handler is iterating do
     * not cause ConcurrentModificationException, and the running loop finishes over the old
     * snapshot.
     */
    private List<Ball> temporaryBalls;

    /**
     * Only recorded for isPaused; onTick does not read it.
     */
    private boolean paused;

    public BallManager() {
        temporaryBalls = new CopyOnWriteArrayList<Ball>();

        // The main ball starts with zero velocity and player images.
        mainBall = createBall(0, 0, false);
        // Centred horizontally and placed at 60% of the free height, e.g. on a 480x800 screen with
        // a 40x40 ball: x = (480 - 40) / 2 = 220, y = (int) (0.60 * 760) = 456.
        mainBall.setLocation((GameContext.getInstance().getScreenWidth() - this.mainBall.getWidth()) / 2, (int) (0.60 * (GameContext.getInstance().getScreenHeight() - mainBall.getHeight())));
    }

    public void start() {
        // Must run after construction and once per manager; the ball view goes into whichever
        // screen is current at that moment.
        GameContext.getInstance().getScreen().getContentPane().addView(mainBall);
        Clock.getInstance().registerForTicks(this, Clock.EVERY_TICK);
    }

    public void stop() {
        // Unregistering first stops onTick from running while the views are being removed.
        Clock.getInstance().unregisterForTicks(this);

        GameContext.getInstance().getScreen().getContentPane().removeView(mainBall);
        // Once stop has run the main ball is gone for good, and every later method skips it
        // through its null check.
        mainBall = null;

        for (Ball ball : temporaryBalls) {
            GameContext.getInstance().getScreen().getContentPane().removeView(ball);
        }
        temporaryBalls.clear();
    }

    public void pauseBalls() {
        paused = true;
        if (mainBall != null) {
            mainBall.pause();
        }
        for (Ball ball : temporaryBalls) {
            ball.pause();
        }
    }

    public void resumeBalls() {
        paused = false;
        if (mainBall != null) {
            mainBall.resume();
        }
        for (Ball ball : temporaryBalls) {
            ball.resume();
        }
    }

    public boolean isPaused() {
        return paused;
    }
    
    /**
     * Adds the ball to both the list and the content pane; build it with createBall(..., true)
     * first.
     */
    public void addTemporaryBall(Ball ball) {
    	temporaryBalls.add(ball);
    	GameContext.getInstance().getScreen().getContentPane().addView(ball);
    }

    public void removeTemporaryBall(Ball ball) {
    	temporaryBalls.remove(ball);
    	GameContext.getInstance().getScreen().getContentPane().removeView(ball);
    }

    public void onTick() {
    	if (mainBall != null) {
    		mainBall.move();
    	}
    	
    	// The isEmpty check only skips building an iterator, since the loop alone would do nothing
    	// on an empty list.
    	if (!temporaryBalls.isEmpty()) {
    		for (Ball ball : temporaryBalls) {
                ball.move();
            }
    	}
    }
    
    /**
     * Builds a ball from four animation frames, monster frames when temporary and player frames
     * otherwise, sized against the full screen; it does not add the ball to any list or view.
     */
    public Ball createBall(int velocityX, int velocityY, boolean temporary) {
    	GameContext gameContext = GameContext.getInstance();

        Bitmap[] images;
        if (temporary) {
        	images = ResourceFactory.loadBitmaps(new int[] { R.drawable.monster_ball_1, R.drawable.monster_ball_2, R.drawable.monster_ball_3, R.drawable.monster_ball_4 });
        }
        else {
            images = ResourceFactory.loadBitmaps(new int[] { R.drawable.player_ball_1, R.drawable.player_ball_2, R.drawable.player_ball_3, R.drawable.player_ball_4 });
        }

        return new Ball(images, gameContext.getScreenWidth(), gameContext.getScreenHeight(), velocityX, velocityY, temporary);
    } 
    
    /**
     * Every ball gets each touch event and decides for itself whether it applies; the main ball is
     * always served first.
     */
    public void onTouchDown(TouchEvent e) {
        if (mainBall != null) {
            mainBall.onTouchDown(e);
        }
        if (!temporaryBalls.isEmpty()) {
        	for (Ball ball : temporaryBalls) {
                ball.onTouchDown(e);
            }
        }
    }
    
    public void onTouchMove(TouchEvent e) {
        if (mainBall != null) {
            mainBall.onTouchMove(e);
        }
        if (!temporaryBalls.isEmpty()) {
        	for (Ball ball : temporaryBalls) {
                ball.onTouchMove(e);
            }
        }
    }
    
    public void onTouchUp(TouchEvent e) {
        if (mainBall != null) {
            mainBall.onTouchUp(e);
        }
        if (!temporaryBalls.isEmpty()) {
        	for (Ball ball : temporaryBalls) {
                ball.onTouchUp(e);
            }
        }
    }

    public Ball getMainBall() {
        return mainBall;
    }
}
