/*
 * Callback interface for touch-down, touch-up and touch-move events, each passing its TouchEvent.
 */
package com.velmetor.framework.event;

public interface TouchListener {

	public void onTouchDown(TouchEvent event);

	public void onTouchUp(TouchEvent event);

	public void onTouchMove(TouchEvent event);
}
