package com.velmetor.framework.event;

/**
 * Callbacks for the start, each repeat and the end of an animation.
 */
public interface AnimationListener {

	/**
	 * Invoked when this animation is done.
	 */
	public void onAnimationEnd();

	/**
	 * Invoked when the animation is repeat.
	 */
	public void onAnimationRepeat();

	/**
	 * Invoked when this animation is started.
	 */
	public void onAnimationStart();
}
