/*
 * A monster that fires balls straight down from a background thread started in its constructor.
 * The thread waits 10 to 14 seconds, then loops until the monster is destroyed or the level is
 * gone or over. While the monster is IDLE it rechecks every 100 ms; otherwise it plays the prepare
 * animation once and sleeps for that animation plus 15 seconds. When the animation ends, onFlipEnd
 * fires a ball and resumes walking. The base class gets projectileImages as its walk frames.
 */
package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.view.ImageFlipper;

/**
 * Cannon monster fires back at the player's cannon
 */
public class ProjectileMonster extends Monster implements ImageFlipper.FlipListener
{
	private Bitmap[] projectileImages;
	private Bitmap[] prepareForFireImages;

	private final int MIN_PERIOD_WITHOUT_FIRE = 10; // seconds
	private final int PERIOD_BETWEEN_FIRES = 15; // seconds
	private final int PREPARE_FIRE_FRAME_DELAY = 500;

	public ProjectileMonster(Bitmap[] walkImages, Bitmap[] deadImages, Bitmap[] projectileImages, Bitmap[] prepareForFireImages)
	{
		super(projectileImages, deadImages);
		this.projectileImages = projectileImages;
		this.prepareForFireImages = prepareForFireImages;

		init();
	}

	private void init()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				// wait 10 + 5 rand
				Util.waitIfPaused();
				// nextInt(5) adds 0 to 4, so the first wait is 10000 to 14000 ms.
				Util.sleep((MIN_PERIOD_WITHOUT_FIRE + Clock.getInstance().getRandom().nextInt(5)) * 1000);

				while(!isDestroyed() && GameContext.getInstance().getLevel() != null && !GameContext.getInstance().getLevel().isOver())
				{
					Util.waitIfPaused();
					if(getState() == State.IDLE) // do nothing, check again shortly
					{
						Util.sleep(100);
					}
					else
					{
						Util.waitIfPaused();
						// calculate fire every PERIOD_BETWEEN_FIRES
						prepareForFire(); // on start of the fire animation
						// Example: 3 prepare frames sleep 3 × 500 + 15000 = 16500 ms, which covers
						// the animation before the next cycle.
						Util.sleep(prepareForFireImages.length * PREPARE_FIRE_FRAME_DELAY + PERIOD_BETWEEN_FIRES * 1000);
					}
				}
			}

		}).start();
	}

	private void prepareForFire()
	{
		// Blocks outside state changes until fire() sets it back to true.
		setStateChangeable(false);
		setState(Monster.State.FIRING);
		stopFlipping();
		setPrepareForFireAnimation();
		startFlipping();
	}

	private void setPrepareForFireAnimation()
	{
		setRepeat(false);
		setImages(prepareForFireImages);
		setDelay(PREPARE_FIRE_FRAME_DELAY);
	}

	@SuppressWarnings("static-access")
	private void fire()
	{
		// The animation ends well after the thread started it, so the level and monster are
		// checked again.
		if(isDestroyed() || GameContext.getInstance().getLevel() == null || GameContext.getInstance().getLevel().isOver())
			return;

		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.MONSTER_FIRE);

		int[] direction = Util.normalizeXY(Ball.SPEED, 0, 1);

		Ball projectileBall = GameContext.getInstance().getLevel().getBallManager().createBall(direction[0], direction[1], true);
		// Centres the ball horizontally on the monster with its top at the monster's bottom edge.
		projectileBall.setLocation(getCenterX() - projectileBall.getWidth() / 2, getY() + getHeight());

		GameContext.getInstance().getLevel().getBallManager().addTemporaryBall(projectileBall);
		setStateChangeable(true);
	}

	@SuppressWarnings("static-access")
	@Override
	public void onFlipStart() 
	{
		super.onFlipStart();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onFlipRepeat()
	{
		super.onFlipRepeat();
	}

	@SuppressWarnings("static-access")
	@Override
	public void onFlipEnd()
	{
		// The base call removes and kills a destroyed monster; a destroyed state is never FIRING,
		// so no shot follows.
		super.onFlipEnd();
		Util.waitIfPaused();

		// A collision or other state change during the animation skips the shot.
		if(getState() == State.FIRING) // means animation hasn't been interrupted with a collision
		{
			fire();
			setDelay(WALK_DELAY);
			// The state is FIRING, not WALKING, so walk() restarts the walk animation and clock
			// registration.
			walk();
		}
	}

	@Override
	public void kill()
	{
		// The base class frees the walk, destroy and current frames; this adds the two arrays only
		// this class holds.
		super.kill();
		ResourceFactory.nullifyBitmaps(projectileImages);
		ResourceFactory.nullifyBitmaps(prepareForFireImages);
	}

	@Override
	protected int getTotalLives()
	{
		return 1;
	}

	@SuppressWarnings("static-access")
	@Override
	public boolean isStationary()
	{
		// Firing counts as stationary so that monsters behind it are treated as blocked by
		// isMonsterInStationaryColumn.
		return super.isStationary() || getState() == State.FIRING;
	}

}
