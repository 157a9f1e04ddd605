package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.PowerUpManager;

/**
 * Strong monsters have two lives
 */
public class StrongMonster extends Monster
{
	private Bitmap[] strongImages;
	private Bitmap[] walkImages;
	
	public StrongMonster(Bitmap[] walkImages, Bitmap[] deadImages, Bitmap[] strongImages)
	{
		// Starts with strongImages; walkImages is swapped in after the first hit.
		super(strongImages, deadImages); // pass strongImages just put an image in Monster
		this.walkImages = walkImages;
		this.strongImages = strongImages;
	}

	@Override
	protected int getTotalLives()
	{
		return 2;
	}

	public boolean collide()
	{
		// The first hit swaps in the hurt frames and makes them the walk animation for later
		// walk() calls.
		if(currentLives == 2) // still has a life left, so hurt animation
		{
			setImages(walkImages);
			super.walkImages = walkImages; // change new default animation
			
			// swap tint, if any
			if(getState() == State.FROZEN || (getState() == State.SLOW_WALKING && !isStateChangeable()) )
				setTint(PowerUpManager.POWERUP_BLUE_OVERLAY);
		}
			 
		return super.collide();
	}

	@Override
	public void kill()
	{
		super.kill();
		ResourceFactory.nullifyBitmaps(strongImages);
	}	
}
