/*
 * Keeps the player's bonuses for one level: a turret on each side, one defence line and a list of
 * oil spills. Each add method builds the view through ResourceFactory and places it using blocks
 * from the shared BlockManager or a screen grid. It then adds the view to the content pane of the
 * GameContext screen, and the matching remove method takes it off that pane and clears the field
 * or list entry. Each turret is bound to the block beneath it, so destroying that block destroys
 * and removes the turret. Only turrets react to start and stop.
 */
package com.velmetor.batgirl.logic;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.Block;
import com.velmetor.batgirl.model.bonus.DefenceLine;
import com.velmetor.batgirl.model.bonus.OilSpill;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.framework.view.Panel;

import java.util.ArrayList;
import java.util.List;

/*
 * This class manages all bonuses used by the player in a level of the game.
 */
public class BonusManager {
	
	public final static int PERIOD_BETWEEN_TURRET_FIRES = 10;
	
	private Turret leftTurret;
	private Turret rightTurret;
	
	private DefenceLine defenceLine;
	
	/**
	 * Returned as is by getOilSpills, so callers iterate this same list while spills are added or
	 * removed.
	 */
	private List<OilSpill> oilSpills = new ArrayList<OilSpill>();
	
	private final BlockManager blockManager;
	
	public BonusManager(BlockManager blockManager) {
		this.blockManager = blockManager;
	}
	
	/* Starts all added bonuses. */
	public void start() {
		// A side with no turret is skipped, so start works with zero, one or two turrets.
		if (leftTurret != null)
			leftTurret.startFiring();
		if (rightTurret != null)
			rightTurret.startFiring();
	}

	/* Stops all added bonuses. */
	public void stop() {
		// The fields keep their references after stop, so getTurretCount and the getters still
		// report these turrets.
		if (leftTurret != null)
			leftTurret.destroy();
		if (rightTurret != null)
			rightTurret.destroy();
	}
	
	/* Adds a turret into the screen. */
	public void addTurret(Turret.Side side) {
		final Turret turret = createTurret();
		Block block = null;
		switch (side) {
		case LEFT:
			leftTurret = turret;
			block = blockManager.getLeftMostBlock();
			break;
		case RIGHT:
			rightTurret = turret;
			block = blockManager.getRightMostBlock();
			break;
		}
		// The turret stands on top of the end block: a block at y 900 with a turret 100 high puts
		// the turret at y 800.
		turret.setLocation(block.getX(), block.getY() - turret.getHeight());
		turret.setSide(side);
		GameContext.getInstance().getScreen().getContentPane().addView(turret);
		// The listener holds this turret, not the field, so when the block dies it destroys this
		// very turret; destroyTurret removes its view only if a side field still refers to it.
		block.setDestroyListener(new BlockManager.DestroyListener() {
			@Override
			public void onDestroy(Block block) {
				destroyTurret(turret);
			}
		});
	}
	
	/* Removes a turret from the screen. */
	public void removeTurret(Turret turret) {
		// Matching is by identity, so a turret held in neither field is left on screen.
		if (turret == leftTurret) {
			GameContext.getInstance().getScreen().getContentPane().removeView(leftTurret);
			leftTurret = null;
		} else if (turret == rightTurret) {
			GameContext.getInstance().getScreen().getContentPane().removeView(rightTurret);
			rightTurret = null;
		}
	}
	
	/**
	 * Unlike destroyTurret, this removes the view without calling destroy on the turret.
	 */
	public void removeTurret(Turret.Side side) {
		if (side == Turret.Side.LEFT) {
			GameContext.getInstance().getScreen().getContentPane().removeView(leftTurret);
			leftTurret = null;
		} else if (side == Turret.Side.RIGHT) {
			GameContext.getInstance().getScreen().getContentPane().removeView(rightTurret);
			rightTurret = null;
		}
	}
	
	/**
	 * Destroys a turret. This method gets called when the block under the turret is destroyed.
	 */
	private void destroyTurret(Turret turret) {
		if (turret != null) {
			turret.destroy();
			removeTurret(turret);
		}
	}
	
	public Turret getLeftTurret() {
		return leftTurret;
	}
	
	public Turret getRightTurret() {
		return rightTurret;
	}
	
	public int getTurretCount() {
		int count = 0;
		if (leftTurret != null)
			count++;
		if (rightTurret != null)
			count++;
		return count;
	}
	
	/* Add a defence line into the screen. */
	public void addDefenceLine() {
		defenceLine = createDefenceLine();
		// The line starts at x 0 and sits directly above the blocks' front line.
		defenceLine.setLocation(0, blockManager.getFrontLine() - defenceLine.getHeight());
		GameContext.getInstance().getScreen().getContentPane().addView(defenceLine);
	}
	
	public DefenceLine getDefenceLine() {
		return defenceLine;
	}
	
	/* Removes the defence line from the screen. */
	public void removeDefenceLine() {
		if (defenceLine != null) {
			GameContext.getInstance().getScreen().getContentPane().removeView(defenceLine);
			defenceLine = null;
		}
	}
	
	public boolean isDefenceLineExisting() {
		return defenceLine != null;
	}
	
	/*
	 * Adds an oil spill snapped to a 6x10 grid cell. Returns null if an oil spill already
	 * exists in the same column on this row or a neighbouring row.
	 */
	public OilSpill addOilSpill(int x, int y) {
	    Panel screen = GameContext.getInstance().getScreen().getContentPane();
		int xLength = screen.getWidth() / ResourceFactory.COLUMN_COUNT;
		int yLength = screen.getHeight() / ResourceFactory.ROW_COUNT;
		// With a cell width of 120, x 250 gives column 2, later snapped to x 240 so the spill
		// fills the cell.
		int column = x / xLength;
		int row = y / yLength;
		// A spill at row 4 in the same column blocks rows 3, 4 and 5; row 6 or another column is
		// allowed.
		for (OilSpill spill : oilSpills) {
			if (spill.getColumn() == column && (spill.getRow() == row || spill.getRow() == (row - 1)
					|| spill.getRow() == (row + 1)))
				return null;
		}
		x = column * xLength;
		y = row * yLength;
		OilSpill oilSpill = createOilSpill(column, row);
		oilSpills.add(oilSpill);
		oilSpill.setLocation(x, y);
		GameContext.getInstance().getScreen().getContentPane().addView(oilSpill);
		return oilSpill;
	}
	
	public void removeOilSpill(OilSpill oilSpill) {
	    // Removing a spill not in the list still removes its view from the pane.
	    oilSpills.remove(oilSpill);
	    GameContext.getInstance().getScreen().getContentPane().removeView(oilSpill);
	}
	
	public boolean isOilSpillExisting() {
		return !oilSpills.isEmpty();
	}
	
	public List<OilSpill> getOilSpills() {
		return oilSpills;
	}
	
	public int getOilSpillCount() {
		return oilSpills.size();
	}
	
	/* Creates a turret. */
	private Turret createTurret() {
		// Both turret images are loaded at the width of one grid column.
		return new Turret(ResourceFactory.loadBitmap(R.drawable.turret, ResourceFactory.Scale.FIT, 
				GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT, -1),
				ResourceFactory.loadBitmap(R.drawable.turret_prepare, ResourceFactory.Scale.FIT, 
						GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT, -1));
	}
	
	/* Creates a defence line. */
	private DefenceLine createDefenceLine() {
		return new DefenceLine(ResourceFactory.loadBitmap(R.drawable.defence_line, ResourceFactory.Scale.FIT));
	}
	
	/* Create an oil spill. */
	private OilSpill createOilSpill(int column, int row) {
		return new OilSpill(ResourceFactory.loadBitmap(R.drawable.oil_spill), column, row);
	}

}
