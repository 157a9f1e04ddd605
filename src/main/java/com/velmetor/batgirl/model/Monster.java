package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.PowerUpManager;
import com.velmetor.batgirl.model.powerup.PowerUp;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.view.ImageFlipper;

/**
 * Base class for all monsters
 */
public abstract class Monster extends ImageFlipper implements ImageFlipper.FlipListener, TouchListener
{
	public enum Type 
	{
		NORMAL, PROJECTILE, STRONG
	}
	
	public enum State
	{
		WALKING, SLOW_WALKING, IDLE, FROZEN,  FIRING, DESTROYED
	}
	
	public final static int NO_SPEED = 0;
	/**
	 * Computed once when the class loads, so the screen height must already be known by then. For
	 * example, a height of 800 gives 8 for normal speed and 4 for slow speed.
	 */
	public final static int NORMAL_SPEED = GameContext.getInstance().getScreenHeight() / 100;
	public final static int SLOW_SPEED = NORMAL_SPEED / 2;

	public final int WALK_DELAY = 150;
	
	protected Bitmap[] walkImages;
	protected Bitmap[] destroyImages;
	
	protected int currentLives;
	
	private PowerUp powerUp;
	private int speed;
	private int row;
	private int column;
	private State state;
	
	private boolean stateChangeable = true;
	
	public Monster(Bitmap[] walkImages, Bitmap[] destroyImages)
	{
		// init() runs from this constructor, before subclass fields are assigned. So
		// getTotalLives() must return a value that does not depend on those fields.
		super(walkImages); // sets walking as default image rotation
		this.walkImages = walkImages;
		this.destroyImages = destroyImages;
		init();
	}
	
	private void init()
	{
		setTouchListener(this);
		
		currentLives = getTotalLives();
		
		setFlipListener(this);
	}
	
	protected abstract int getTotalLives();
	
	/**
	 * Called before the start of a set of consecutive moves. By default set the animation to the predefined walking animation
	 * and sets the speed to the default walking speed
	 */
	public synchronized void walk()
	{
		// The guard avoids restarting the animation and re-registering with the clock while
		// already walking, and never brings a destroyed monster back. destroy() takes the same
		// lock, so a thread that checked isDestroyed() just before cannot revive it.
		if(state != State.WALKING && !isDestroyed())
		{
			state = State.WALKING;
			setSpeed(NORMAL_SPEED);
			
			stopFlipping();
			setWalkAnimation();
			startFlipping(true);
		}
	}
	
	public synchronized void slowWalk()
	{
		if(state != State.SLOW_WALKING && !isDestroyed())
		{
			state = State.SLOW_WALKING;
			setSpeed(SLOW_SPEED);
			
			stopFlipping();
			setWalkAnimation();
			startFlipping(true);
		}
	}
	
	public void idle()
	{
		// Never interrupts FIRING, so a fire animation that has started always reaches onFlipEnd.
		if(state != State.IDLE && state != State.FIRING)
		{
			state = State.IDLE;
			
			setShowFirstImage(false);
			stopFlipping();
		}
	}
	
	public void freeze()
	{
		if(state != State.FROZEN)
		{
			// Stays locked for the whole thaw. Only the thread below unlocks it, and only if the
			// monster survives both phases.
			setStateChangeable(false);
			state = State.FROZEN;
						
			setTint(PowerUpManager.POWERUP_BLUE_OVERLAY);
			setShowFirstImage(false);
			stopFlipping();
			
			// thread to unfreeze after a few seconds
			new Thread(new Runnable(){
				public void run()
				{
					Util.sleep(PowerUpManager.POWERUP_BLUE_IDLE);
					Util.waitIfPaused();

					if(!isDestroyed())
					{
						slowWalk();
						
						Util.sleep(PowerUpManager.POWERUP_BLUE_SLOW_WALK);
						Util.waitIfPaused();

						if(!isDestroyed())
						{
							clearTint();
							walk();

							// clearTint() above removed the power-up colour, so the power-up is
							// set again to reapply it.
							if(hasPowerUp())
								setPowerUp(getPowerUp());
							
							stateChangeable = true;
						}
					}
				}
			}).start();
		}
	}
	
	public void move(int offsetY)
	{
		setY(getY() + offsetY);
	}
	
	/**
	 * Takes one life away; returns true when no lives are left.
	 */
	public synchronized boolean collide()
	{
		// Only the call that brings the count exactly to zero returns true.
		currentLives --;
		return currentLives == 0;
	}
	
	private void offsetLocationAndSize()
	{
		// Centres the destroy frames on the current frame. For example, a 60 px wide frame
		// followed by an 80 px destroy frame shifts x by -10.
		setX(getX() + ( getImages()[0].getWidth() - destroyImages[0].getWidth()) / 2 );
		setY(getY() + ( getImages()[0].getHeight() - destroyImages[0].getHeight() ) / 2);
		setSize(destroyImages[0].getWidth(), destroyImages[0].getHeight());
	}
	
	public synchronized void destroy()
	{
		if(!isDestroyed())
		{
			state = State.DESTROYED;
			clearTint();
			stopFlipping();
			setDestroyAnimation();
			startFlipping(); // plays the animation only once so it's safe
		}
	}
	
	protected void setWalkAnimation()
	{
		setRepeat(true);
		setImages(walkImages);
	}
	
	private void setDestroyAnimation()
	{
		// Must run before setImages(destroyImages) because it reads the current frame size from
		// getImages()[0].
		offsetLocationAndSize();
		
		setDelay(WALK_DELAY);
		setRepeat(false);
		setImages(destroyImages);
	}
	
	protected boolean isDestroyed()
	{
		return state == State.DESTROYED;
	}
	
	/* ----------------------------------- Flip Listener ------------------------------------ */
	public synchronized void onFlipEnd() 
	{ 
		
		// DESTROYED here means the non-repeating destroy animation has finished. The view is
		// removed first, then its bitmaps are released.
		if(state == State.DESTROYED) 
		{
			GameContext.getInstance().getScreen().getContentPane().removeView(this);
			kill();
		}
	}

	public void onFlipStart() {}
	public void onFlipRepeat() {}

	public void kill()
	{
		state = State.DESTROYED; // signal that it's dead so if it's walking it will stop (thread mode)
		
		setRepeat(false);
		
		ResourceFactory.nullifyBitmaps(getImages());
		ResourceFactory.nullifyBitmaps(walkImages);
		ResourceFactory.nullifyBitmaps(destroyImages);
	}
	
	public boolean isStationary()
	{
		// Subclasses may widen this; monsters behind a stationary one use it to decide whether
		// they are blocked.
		return state == State.IDLE || state == State.FROZEN;
	}
	
	/* ----------------------------------- TouchListener ----------------------------------*/
	public void onTouchDown(TouchEvent te)
	{
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.MONSTER);
	}
	
	public void onTouchMove(TouchEvent te){}
	public void onTouchUp(TouchEvent te){}

	
	/* ----------------------------------- Getters/ Setters ----------------------------------*/
	public PowerUp getPowerUp() { return powerUp; }
	public void setPowerUp(PowerUp powerUp) 
	{ 
		this.powerUp = powerUp; 
		if(powerUp != null)
			setTint(powerUp.getColor()); 
	}
	public void removePowerUp() { powerUp = null; clearTint(); }
	public boolean hasPowerUp() { return powerUp != null; }
	
	public int getRow() { return row; }
	public void setRow(int row) { this.row = row; }

	public int getColumn() { return column; }
	public void setColumn(int column) { this.column = column; }

	public void setSpeed(int speed) 
	{ 
		this.speed = speed; 
		
		// Normal speed shows a frame every 150 ms and slow speed every 300 ms. Any other speed
		// keeps the current delay.
		if(speed == NORMAL_SPEED)
			setDelay(WALK_DELAY);
		else if(speed == SLOW_SPEED)
			setDelay(2 * WALK_DELAY);
		
		// reregister for the new speed
		Clock.getInstance().unregisterForTicks(this);
		// Registers after setDelay so the clock picks up the new delay.
		Clock.getInstance().registerForTicks(this, getDelay());

	}
	public int getSpeed() { return speed; }
	
	protected void setState(State state) { this.state = state; }
	public State getState() { return state; }
	
	protected void setStateChangeable(boolean stateChangeable) { this.stateChangeable = stateChangeable; }
	public boolean isStateChangeable() { return stateChangeable; }

}
