package com.velmetor.framework.time;

import com.velmetor.batgirl.GameContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 
 * Clock class manages time for the whole system. All the clients should
 * register to clock to receive notification for time ticks.
 * 
 * 
 */
public class Clock extends Timer {

	/**
	 * Pairs the main loop with its own ticker, kept apart from the registered tickables so it
	 * keeps running while the clock is paused.
	 */
	private class MainLooper {
		private Tickable mainLoop;
		private Ticker ticker;

		public MainLooper(Tickable mainLoop, Ticker ticker) {
			this.mainLoop = mainLoop;
			this.ticker = ticker;
		}

		public Tickable getMainLoop() {
			return mainLoop;
		}

		public Ticker getTicker() {
			return ticker;
		}
	}

	// number of frames per second
	private static int framesPerSecond = 25;
	private static Clock instance;
	private MainLooper mainLooper;

	public static final int EVERY_TICK = 0;

	private ConcurrentMap<Tickable, Ticker> tickers;

	private boolean paused;
	private boolean ticking;

	/** Shared Random Generator **/
	private Random random;

	private Clock() {
		tickers = new ConcurrentHashMap<Tickable, Ticker>();
		random = new Random(System.currentTimeMillis());
		// The frame rate is read once, here. At 25 fps, getPeriodForTicks(25) = 40 ms and
		// getTicksForPeriod(40) = 40 / 40 - 1 = 0, so the main loop fires on every tick.
		mainLooper = new MainLooper(GameContext.getInstance().getScreenManager(), new Ticker(getTicksForPeriod(Clock.getPeriodForTicks(getFramesPerSecond()))));
	}

	public static Clock getInstance() {
		// Built lazily. The first call reads the screen manager from GameContext, so that must
		// already be set up.
		if (instance == null) {
			instance = new Clock();
		}
		return instance;
	}

	public static void destroyInstance() {
		instance = null;
	}

	/**
	 * Sets the frame rate. When tickable tick time period is requested, number
	 * of frames can be set depending on it.
	 * 
	 * @param framesPerSecond
	 *            number of frames in one second
	 */
	public static void setFramesPerSecond(int framesPerSecond) {
		// Takes effect only for later conversions and a later startTicking. A running timer and
		// already registered tickers keep their tick counts.
		Clock.framesPerSecond = framesPerSecond;
	}

	public static int getFramesPerSecond() {
		return framesPerSecond;
	}

	/**
	 * Start the clock. Registered tickable objects can receive the time tick
	 * events.
	 * 
	 */
	public void startTicking() {
		ticking = true;
		// The period is truncated to whole milliseconds (25 fps gives 40 ms). Each call schedules
		// another Task on the same timer.
		schedule(new Task(), 0L, (long) (1000f / framesPerSecond));
	}

	/**
	 * Pause time updates. The main loop keeps receiving ticks.
	 */
	public void pauseTicking() {
		// The ticking flag is not read by the timer task. Only paused gates the registered
		// tickables.
		ticking = false;
		paused = true;
	}

	/**
	 * Resume time updates.
	 */
	public void resumeTicking() {
		ticking = true;
		paused = false;
	}

	/**
	 * Stops the current running task from scheduling additional tasks.
	 * <P>
	 * Time updates will be stopped and the shared instance is released. In
	 * order to restart clock, a new instance should be obtained with
	 * {@link #getInstance()} and {@link #startTicking()} should be called.
	 */
	public void stopTicking() {
		ticking = false;
		// A cancelled Timer rejects new schedules, so the shared instance is dropped and
		// getInstance builds a fresh one.
		cancel();
		purge();
		instance = null;
	}

	/**
	 * Registers a Tickable to receive requested tick when clock wakes up.
	 * 
	 * @param tickable
	 *            the tickable object which will listen tick events
	 * @param period
	 *            the requested period for onTick callbacks. The method callback
	 *            will be called with the specified frequency
	 */
	public void registerForTicks(Tickable tickable, int period) {
		// Registering the same tickable again replaces its ticker and restarts its countdown.
		tickers.put(tickable, new Ticker(getTicksForPeriod(period)));
	}

	/**
	 * Updates period for the tickable.
	 * <P>
	 * Instant updating of period for the tickable. If tickable is not
	 * registered, nothing happens
	 * 
	 * @param tickable
	 *            the already registered tickable whose tick period will be
	 *            updated
	 * @param period
	 *            the requested period for onTick callbacks. The method callback
	 *            will be called with the specified frequency
	 */
	public void setPeriodForTicks(Tickable tickable, int period) {
		Ticker ticker = tickers.get(tickable);
		if (ticker != null) {
			ticker.setTotalTicks(getTicksForPeriod(period));
		}
	}

	/**
	 * Unregisters the tickable
	 * 
	 * @param tickable
	 *            the tickable to unregister
	 */
	public void unregisterForTicks(Tickable tickable) {
		tickers.remove(tickable);
	}

	/**
	 * Unregisters all tickables
	 */
	public void unregisterAllForTicks() {
		tickers.clear();
	}

	/**
	 * Converts milliseconds into ticks to skip between callbacks. At 25 fps, 200 ms gives 200 / 40
	 * - 1 = 4, so the callback fires every fifth tick. EVERY_TICK gives 0, and so does any period
	 * of less than one frame, such as the 33 ms that 30 fps truncates to.
	 */
	private int getTicksForPeriod(int period) {
		int ticks = 0;
		if (period != EVERY_TICK) {
			ticks = Math.max(0, (int) (period / (1000f / framesPerSecond)) - 1);
		}
		return ticks;
	}

	/**
	 * Takes a per-second rate and returns a whole-millisecond period: 25 gives 40.
	 */
	public static int getPeriodForTicks(int ticksPerSecond) {
		return (int) (1000f / ticksPerSecond);
	}

	public Random getRandom() {
		return random;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isTicking() {
		return ticking;
	}

	/**
	 * Counts down from totalTicks and fires at 0, then reloads. Starting at totalTicks delays the
	 * first callback by that many ticks.
	 */
	private class Ticker {
		private int currentTicks;
		private int totalTicks;

		public Ticker(int ticks) {
			this.totalTicks = ticks;
			this.currentTicks = ticks;
		}

		public int getCurrentTicks() {
			return currentTicks;
		}

		public void setCurrentTicks(int currentTicks) {
			this.currentTicks = currentTicks;
		}

		public int getTotalTicks() {
			return totalTicks;
		}

		public void setTotalTicks(int totalTicks) {
			this.totalTicks = totalTicks;
			// Restarts the countdown so a new period counts from now, not from the old remainder.
			setCurrentTicks(totalTicks);
		}
	}

	private void processTickable(Tickable tickable, Ticker ticker) {
		if (ticker.getCurrentTicks() == 0) {
			tickable.onTick();
			ticker.setCurrentTicks(ticker.getTotalTicks());
		} else {
			ticker.setCurrentTicks(ticker.getCurrentTicks() - 1);
		}
	}

	private class Task extends TimerTask {
		@Override
		public void run() {
			// The main loop is handled first and regardless of paused.
			Tickable mainLoop = mainLooper.getMainLoop();
			if (mainLoop != null) {
				Ticker ticker = mainLooper.getTicker();
				processTickable(mainLoop, ticker);
			}
			if (!paused) {
				// The ConcurrentHashMap iterator is weakly consistent. Tickables may register or
				// unregister from inside onTick without a ConcurrentModificationException.
				Set<Map.Entry<Tickable, Ticker>> entrySet = tickers.entrySet();
				for (Iterator<Map.Entry<Tickable, Ticker>> it = entrySet.iterator(); it.hasNext();) {
					Map.Entry<Tickable, Ticker> entry = it.next();
					Ticker ticker = entry.getValue();
					processTickable(entry.getKey(), ticker);
				}
			}
		}
	}
}
