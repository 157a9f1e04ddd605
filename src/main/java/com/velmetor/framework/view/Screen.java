package com.velmetor.framework.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velmetor.framework.event.TouchListener;

public abstract class Screen {

	private TouchListener touchListener;
	private Panel contentPane;
	private Panel glassPane;
	private Paint paint;

	public Screen(int width, int height) {
		paint = new Paint();
		contentPane = new Panel(width, height);
		glassPane = new Panel(width, height);
		paint.setColor(Color.BLACK);
	}

	public abstract void onCreate();

	public abstract void onDestroy();

	/**
	 * The clip already on the canvas is kept. Drawing is then limited to it and the content
	 * pane's bounds.
	 */
	public void paint(Canvas canvas) {
		// All the items under this screen will be clipped
		canvas.clipRect(0, 0, contentPane.getWidth(),
                contentPane.getHeight());
		canvas.drawRect(0, 0, contentPane.getWidth(),
                contentPane.getHeight(), paint);
		contentPane.paint(canvas);
		// The glass pane is painted last so it stays above the content.
		glassPane.paint(canvas);
	}

	public boolean onBackKey() {
		return false;
	}

	public Panel getContentPane() {
		return contentPane;
	}

	public Panel getGlassPane() {
		return glassPane;
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public TouchListener getTouchListener() {
		return touchListener;
	}

	public void removeTouchListener() {
		this.touchListener = null;
	}
}
