/*
 * Holds small static helpers for the game: integer distance, a sleep that catches interruption, a
 * loop that waits while the game is paused, vibration, scaling a vector to a given length, and
 * choosing the menu page from progress.
 */
package com.velmetor.batgirl.util;

import android.content.Context;
import android.os.Vibrator;

import com.velmetor.batgirl.Config;
import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.Level;
import com.velmetor.framework.time.Clock;

public class Util {
	
	public static int calculateDistance(int x1, int y1, int x2, int y2) {
		// The result is cut toward zero. (0,0)-(3,4) gives 5, and (0,0)-(1,1) gives 1.414, which
		// becomes 1.
		return (int) Math.sqrt(Math.pow((x2 - x1), 2) + Math.pow((y2 - y1), 2));
	}
	
	public static void sleep(long duration) {
		try {
			Thread.sleep(duration);
		} catch (InterruptedException e) {
			// An interruption is printed and the method returns early, without an exception.
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks every 100 ms and returns once the clock resumes or the level is over. It returns at
	 * once when there is no level.
	 */
	public static void waitIfPaused() {
		Level level = GameContext.getInstance().getLevel();
		if (level != null) {
			Clock clock = Clock.getInstance();
			while(clock.isPaused() && !level.isOver()) {
				Util.sleep(100);
			}
		}

	}
	
	public static void vibrate() {
		Vibrator vibrator = (Vibrator) GameContext.getInstance()
				.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100);
	}
	
	// scales the vector (x, y) to the length l
	public static int[] normalizeXY(int l, int x, int y) {
		double xAbs = Math.abs(x);
		double yAbs = Math.abs(y);
		double length = Math.sqrt(Math.pow(xAbs, 2) + Math.pow(yAbs, 2));
		// Example: l=10, x=3, y=-4 gives length 5, then {6, -8}. A zero vector gives NaN, which
		// casts to 0, so the result is {0, 0}.
		double scaledY = l * yAbs / length;
		double scaledX = l * xAbs / length;

		return new int[]{(int) (scaledX * Math.signum(x)), (int) (scaledY * Math.signum(y))};
	}
	
	public static int getAppropriateMenuPage() {
		Config config = GameContext.getInstance().getConfig();
		int levelNumber = config.getLastLevelCompleted();
		int page = 1;
		// A last level of 0–4 gives page 2 and 5–9 gives page 3. Any other value, negative or 10
		// and up, gives page 1.
		if (levelNumber >= 0 && levelNumber <= 4) {
			page = 2;
		} else if (5 <= levelNumber && levelNumber <= 9) {
			page = 3;
		}
		return page;
	}
	
}
