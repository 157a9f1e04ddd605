/*
 * A monster with the base behaviour, destroyed by its first collision.
 */
package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

public class NormalMonster extends Monster
{
	public NormalMonster(Bitmap[] walkBitmaps, Bitmap[] deadBitmaps)
	{
		super(walkBitmaps, deadBitmaps);
	}

	@Override
	protected int getTotalLives()
	{
		return 1;
	}

}
