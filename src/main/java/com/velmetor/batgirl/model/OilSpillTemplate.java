/*
 * A full-screen panel that draws red grid lines and lets the player place one oil spill by
 * touching it. The first touch asks the level's bonus manager to add a spill at the touch point.
 * If a spill comes back, a confirm dialog is shown, and its YES or NO answer is passed with the
 * spill to the listener. Because oilSpillAdded stays set after that, later touches add nothing.
 */
package com.velmetor.batgirl.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.bonus.OilSpill;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.Panel;

public class OilSpillTemplate extends Panel implements TouchListener, ConfirmDialog.ConfirmListener
{
	public interface OilSpillSelectionListener
	{
		public void oilSpillSelected(OilSpillTemplate oilSpillTemplate, OilSpill oilSpillAdded, boolean yes);
	}
	
	private Paint paint = new Paint();
	
	private OilSpillSelectionListener listener;
	private ConfirmDialog confirmDialog;
	
	private OilSpill oilSpillAdded;
	
	public OilSpillTemplate()
	{
		super(GameContext.getInstance().getScreenWidth(), GameContext.getInstance().getScreenHeight());
		setTouchListener(this);
	}
	
	protected void paint(Canvas canvas)
	{
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10 * ResourceFactory.getFactor());
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeMiter(40 * ResourceFactory.getFactor());
		paint.setStrokeCap(Paint.Cap.ROUND);
		
		int width = getWidth();
		int height = getHeight();
		
		// grid of 6 columns by 10 rows
		int xLength = width / ResourceFactory.COLUMN_COUNT;
		int yLength = height / ResourceFactory.ROW_COUNT;
		
		for(int i = 1; i < ResourceFactory.COLUMN_COUNT; i++)
			canvas.drawLine(i * xLength, 0, i * xLength, height, paint);
		
		for(int j = 1; j < ResourceFactory.ROW_COUNT; j++)
			canvas.drawLine(0, j * yLength, width, j * yLength, paint);
		
		// The grid is drawn before the children, so the confirm dialog appears over the lines.
		super.paint(canvas);
	}
	
	/* -------------------------------------- Touch Listener ----------------------------------------*/
	public void onTouchDown(TouchEvent te) 
	{ 
		// Touches on child views such as the dialog do not start a placement, and a listener must
		// already be set.
		if(te.getSource() == this && listener != null && oilSpillAdded == null)
		{
			int x = te.getX();
			int y = te.getY();
			
			oilSpillAdded = GameContext.getInstance().getLevel().getBonusManager().addOilSpill(x, y);
			// A null result means the bonus manager placed nothing, so the next touch may try
			// again.
			if(oilSpillAdded != null)
			{
				confirm();
			}
		}
	}
	
	private void confirm()
	{
		GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.SELECT);
		confirmDialog = new ConfirmDialog( ResourceFactory.loadBitmap(R.drawable.buy_upgrade, ResourceFactory.Scale.FIT) );
		confirmDialog.setCenterLocation(getWidth() / 2, getHeight() / 2);
		confirmDialog.setConfirmListener(this);		
		addView(confirmDialog);
		
		oilSpillAdded.bringBackward();
	}
	
	public void onTouchMove(TouchEvent te) {}
	public void onTouchUp(TouchEvent te) {}		
		
	/* ------------------------------------ Getters / Setters --------------------------------------*/
	public OilSpillSelectionListener getOilSpillSelectionListener() 
	{
		return listener;
	}

	public void setOilSpillSelectionListener(OilSpillSelectionListener listener) 
	{
		this.listener = listener;
	}

	/* ---------------------------------- Confirm Panel Listener -------------------------------------- */
	public void onOption(ConfirmDialog.Option option) 
	{ 
		// The listener is present here because a touch only reaches confirm() when one is set.
		if(option == ConfirmDialog.Option.YES)
			listener.oilSpillSelected(this, oilSpillAdded, true);
		else if(option == ConfirmDialog.Option.NO)
			listener.oilSpillSelected(this, oilSpillAdded, false);
	}
}
