package com.velmetor.framework.event;

import com.velmetor.framework.view.View;

/**
 * A pointer event: the view it reached, x and y relative to that view, and the absolute x and y
 * on the screen.
 */
public class TouchEvent {

	private View source;
	private int x;
	private int y;
	private int absoluteX;
	private int absoluteY;

	public View getSource() {
		return source;
	}

	public void setSource(View source) {
		this.source = source;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getAbsoluteX() {
		return absoluteX;
	}

	public void setAbsoluteX(int absoluteX) {
		this.absoluteX = absoluteX;
	}

	public int getAbsoluteY() {
		return absoluteY;
	}

	public void setAbsoluteY(int absoluteY) {
		this.absoluteY = absoluteY;
	}
}
