package com.velmetor.batgirl.logic;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.GesturePoint;
import com.velmetor.framework.view.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a trail of points on the screen where the player draws, keeping only the most
 * recent ones.
 */
public class GesturePointManager {

	/**
	 * The maximum number of points kept on screen at once.
	 */
	private final int QUEUE_SIZE = 5;
	
	private List<GesturePoint> points = new ArrayList<GesturePoint>();
	private Screen screen;
	
	public GesturePointManager() {
		screen = GameContext.getInstance().getScreen();
	}
	
	/* Adds a point into the screen with the given coordinates. */
	public void addPoint(int x, int y) {
		// Base size of 40, scaled by the resource factor.
		int pointSize = (int) (40 * ResourceFactory.getFactor());
		GesturePoint point = new GesturePoint(pointSize, pointSize);
		// Centres the point on the touch coordinates.
		point.setLocation(x - point.getWidth() / 2, y - point.getHeight() / 2);
		points.add(point);
		screen.getContentPane().addView(point);
		// Trims after adding, so at most QUEUE_SIZE points remain, with the oldest dropped first.
		if (points.size() > QUEUE_SIZE) {
			GesturePoint oldestPoint = points.remove(0);
			screen.getContentPane().removeView(oldestPoint);
		}
	}

	/* Clears all points from the screen. */
	public void clearPoints() {
		for (GesturePoint point : points)
			screen.getContentPane().removeView(point);
		points.clear();
	}
	
}
