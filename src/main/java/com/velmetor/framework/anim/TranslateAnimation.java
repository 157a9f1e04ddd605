/*
 * Shifts a View's X position on a background thread and tells an optional listener when the move
 * starts and ends. startAnimation waits startTimeOffset ms on the caller's thread, fires
 * onAnimationStart, sets animating and starts a thread that runs run(). run applies the X shift if
 * fillAfter is set, fires onAnimationEnd and clears view and animating. While animating is true,
 * further startAnimation calls are ignored.
 */
package com.velmetor.framework.anim;

import com.velmetor.framework.event.AnimationListener;
import com.velmetor.framework.view.View;

public class TranslateAnimation implements Runnable {

	public static final int INTERPOLATOR_LINEAR = 1;

	private View view;
	private AnimationListener animationListener;
	private int fromDeltaX;
	private int fromDeltaY;
	private int toDeltaX;
	private int toDeltaY;

	private int startTimeOffset;
	private int duration;
	private int interpolator = INTERPOLATOR_LINEAR;
	/**
	 * When true, run leaves the view shifted by toDeltaX. When false, X stays where it is.
	 */
	private boolean fillAfter = true;
	/**
	 * True from startAnimation until run ends.
	 */
	private boolean animating;

	public TranslateAnimation(int fromDeltaX, int fromDeltaY, int toDeltaX, int toDeltaY) {
		this.fromDeltaX = fromDeltaX;
		this.fromDeltaY = fromDeltaY;
		this.toDeltaX = toDeltaX;
		this.toDeltaY = toDeltaY;
	}

	public synchronized void run() {
		if (view != null) {
			// Reads X at the time run executes. For example, X 100 with toDeltaX 50 becomes 150.
			int originalX = view.getX();
			if (!fillAfter) {
				view.setX(originalX);
			} else {
				view.setX(originalX + toDeltaX);
			}
			if (animationListener != null) {
				animationListener.onAnimationEnd();
			}
			// Clearing view makes a repeated run() do nothing, and clearing animating lets
			// startAnimation be used again. Both methods hold the lock, so a start after a stop
			// is never lost: the next run moves its view before clearing it.
			this.view = null;
		}
		// Reset even when view was already null.
		animating = false;
	}

	public synchronized void startAnimation(View view) {
		if (animating) {
			return;
		}
		this.view = view;
		// The caller blocks for this many milliseconds while holding the lock.
		if (startTimeOffset > 0) {
			try {
				Thread.sleep(startTimeOffset);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (animationListener != null) {
			animationListener.onAnimationStart();
		}
		animating = true;
		// run executes on this new thread, not on the caller's.
		new Thread(this).start();
	}

	/**
	 * Only clears the flag. A run that has already started still moves the view and fires
	 * onAnimationEnd.
	 */
	public void stopAnimation() {
		animating = false;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getStartTimeOffset() {
		return startTimeOffset;
	}

	public void setStartTimeOffset(int startTimeOffset) {
		this.startTimeOffset = startTimeOffset;
	}

	public int getInterpolator() {
		return interpolator;
	}

	public void setInterpolator(int interpolator) {
		this.interpolator = interpolator;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public boolean isFillAfter() {
		return fillAfter;
	}

	public void setFillAfter(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	public AnimationListener getAnimationListener() {
		return animationListener;
	}

	public void setAnimationListener(AnimationListener animationListener) {
		this.animationListener = animationListener;
	}

	public int getFromDeltaX() {
		return fromDeltaX;
	}

	public void setFromDeltaX(int fromDeltaX) {
		this.fromDeltaX = fromDeltaX;
	}

	public int getFromDeltaY() {
		return fromDeltaY;
	}

	public void setFromDeltaY(int fromDeltaY) {
		this.fromDeltaY = fromDeltaY;
	}

	public int getToDeltaX() {
		return toDeltaX;
	}

	public void setToDeltaX(int toDeltaX) {
		this.toDeltaX = toDeltaX;
	}

	public int getToDeltaY() {
		return toDeltaY;
	}

	public void setToDeltaY(int toDeltaY) {
		this.toDeltaY = toDeltaY;
	}

}
