/*
 * Shows a full-screen overlay where the player taps a bottom-left or bottom-right zone to place
 * the first turret, then asks for confirmation. A tap inside a zone records the side, adds a
 * turret there through the level's bonus manager and opens a confirm dialog on this panel. The
 * dialog's answer is passed on to the selection listener together with the chosen side, so the
 * listener can remove the turret on a refusal. The painted outlines and the touch test use the
 * same zone bounds.
 */
package com.velmetor.batgirl.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.Panel;

public class TurretTemplate extends Panel implements TouchListener,
		ConfirmDialog.ConfirmListener {

	/**
	 * Receives the chosen side and whether the player confirmed it; the turret is already placed
	 * by the time this is called.
	 */
	public interface TurretSelectionListener {
		void turretSelected(TurretTemplate template, Turret.Side side,
				boolean ok);
	}

	private Paint paint;
	private TurretSelectionListener listener;
	private ConfirmDialog confirmDialog;
	/**
	 * Stays null until a zone is tapped; it is never cleared, so each instance accepts one
	 * selection.
	 */
	private Turret.Side side;

	public TurretTemplate() {
		super(GameContext.getInstance().getScreenWidth(), GameContext
				.getInstance().getScreenHeight());
		paint = new Paint();
		setTouchListener(this);
	}

	/**
	 * Draws red L-shaped borders around the two drop zones, each the strip from 70% of the screen
	 * height down to the bottom. For a 1920-pixel-high screen the strip starts at y = 1344.
	 */
	@Override
	protected void paint(Canvas canvas) {
		super.paint(canvas);
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(10 * ResourceFactory.getFactor());
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeMiter(40 * ResourceFactory.getFactor());
		paint.setStrokeCap(Paint.Cap.ROUND);

		// draw left
		canvas.drawLine(0, (int) (GameContext.getInstance().getScreenHeight() * 0.7f),
				GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT, (int) (GameContext
						.getInstance().getScreenHeight() * 0.7f), paint);
		// Vertical edge of the left zone, at one column width from the left.
		canvas.drawLine(GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT,
				(int) (GameContext.getInstance().getScreenHeight() * 0.7f),
				GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT,
				GameContext.getInstance().getScreenHeight(), paint);

		// draw right
		canvas.drawLine(GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT * 5,
				(int) (GameContext.getInstance().getScreenHeight() * 0.7f),
				GameContext.getInstance().getScreenWidth(), (int) (GameContext
						.getInstance().getScreenHeight() * 0.7f), paint);
		// The right zone starts at five column widths; the width is divided by COLUMN_COUNT before
		// the multiplication, so any remainder is dropped first.
		canvas.drawLine(GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT * 5,
				(int) (GameContext.getInstance().getScreenHeight() * 0.7f),
				GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT * 5,
				GameContext.getInstance().getScreenHeight(), paint);
	}

	@Override
	public void onTouchDown(TouchEvent e) {
		// Needs a listener so the later dialog answer has a receiver, and a null side so that only
		// the first tap in a zone counts.
		if (e.getSource() == this && listener != null && side == null) {
			int x = e.getX();
			int y = e.getY();

			// Same bounds as the left outline drawn in paint, edges included.
			if (0 <= x && x <= GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT
					&& (int) (GameContext.getInstance().getScreenHeight() * 0.7f) <= y
					&& y <= GameContext.getInstance().getScreenHeight()) {
				side = Turret.Side.LEFT;
				GameContext.getInstance().getLevel().getBonusManager()
						.addTurret(Turret.Side.LEFT);
				confirm();
			} else if (GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT * 5 <= x
					&& x <= GameContext.getInstance().getScreenWidth()
					&& (int) (GameContext.getInstance().getScreenHeight() * 0.7f) <= y
					&& y <= GameContext.getInstance().getScreenHeight()) {
				side = Turret.Side.RIGHT;
				GameContext.getInstance().getLevel().getBonusManager()
						.addTurret(Turret.Side.RIGHT);
				confirm();
			}
		}

	}

	/**
	 * The confirm dialog is added as a child of this overlay, so it is removed together with the
	 * overlay.
	 */
	private void confirm() {
		GameContext.getInstance().getSoundManager()
				.playSound(SoundManager.Sound.SELECT);
		confirmDialog = new ConfirmDialog(ResourceFactory.loadBitmap(
				R.drawable.buy_upgrade, ResourceFactory.Scale.FIT));
		confirmDialog.setCenterLocation(getWidth() / 2, getHeight() / 2);
		confirmDialog.setConfirmListener(this);
		addView(confirmDialog);
	}

	@Override
	public void onTouchMove(TouchEvent e) {
	}

	@Override
	public void onTouchUp(TouchEvent e) {
	}

	public TurretSelectionListener getTurretSelectionListener() {
		return listener;
	}

	public void setTurretSelectionListener(TurretSelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only reached after a zone was tapped, so side is set and the listener was non-null at tap
	 * time.
	 */
	@Override
	public void onOption(ConfirmDialog.Option option) {
		if (option == ConfirmDialog.Option.YES) {
			listener.turretSelected(this, side, true);
		} else if (option == ConfirmDialog.Option.NO) {
			listener.turretSelected(this, side, false);
		}
	}
}
