package com.velmetor.batgirl.logic;

import android.app.Activity;
import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.Level;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.data.LevelParser;
import com.velmetor.batgirl.data.MonsterData;
import com.velmetor.batgirl.data.WaveData;
import com.velmetor.batgirl.data.WindowData;
import com.velmetor.batgirl.model.Block;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.MonsterMatrix;
import com.velmetor.batgirl.model.NormalMonster;
import com.velmetor.batgirl.model.ProjectileMonster;
import com.velmetor.batgirl.model.StrongMonster;
import com.velmetor.batgirl.model.bonus.OilSpill;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.time.Tickable;
import com.velmetor.framework.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * This class manages all the monsters in a level of the game.
 */
public class MonsterManager implements Tickable {
	
	/**
	 * Milliseconds. This is how long the wave banner shows, and also the pause after a wave is
	 * cleared.
	 */
	private final int PERIOD_BETWEEN_WAVES = 2000;
	
	/**
	 * Stores the monsters row by row; each row holds the monsters created for one window.
	 */
	private MonsterMatrix monsterMatrix = new MonsterMatrix();
	
	/**
	 * Incremented once per completed window and never reset here, so rows are numbered across all
	 * waves.
	 */
	private int row;
	
	private LevelParser levelParser;
	
	/* The level these monsters belong to; GameContext drops it when the game is destroyed. */
	private Level level;
	
	/* The y coordinate of the front line of all monsters, i.e. the biggest y. */
	private int frontLine;
	/* The y coordinate from the back line of all monsters, i.e. the smallest y. */
	private int backLine;
	
	/* The height of the screen. */
	private int screenHeight;
	
	public MonsterManager(LevelParser levelParser) {
		this.levelParser = levelParser;
		screenHeight = GameContext.getInstance().getScreenHeight();
		level = GameContext.getInstance().getLevel();
	}
	
	/* True once this level has ended, even after the game that held it is gone. */
	private boolean isLevelOver() {
		return level.isOver();
	}
	
	/* Starts all monsters. */
	public void start() {
		Clock.getInstance().registerForTicks(this, 500);
		
		// Waves run on their own thread because they sleep between windows. Every isOver check is
		// a chance for that thread to exit.
		Thread waveThread = new Thread(new Runnable() {
			public void run() {
				List<WaveData> waves = levelParser.getLevelData().getWaves();
				// Go through all waves.
				for (WaveData wave : waves) {
					// If the level has ended, stop monster waves.
					if (isLevelOver())
						return;
					boolean levelOver = executeWave(wave);
					if (levelOver)
						return;
				}
				if (GameContext.getInstance().getLevel() != null) {
					// In the Kid Mode, or Survival Mode, always repeat the last wave, until the level ends.
					if (GameContext.getInstance().getLevel().isKidMode() || 
			                GameContext.getInstance().getLevel().isSurvivalMode()) {
						while (true) {
							if (GameContext.getInstance().getLevel() == null || GameContext.getInstance().getLevel().isOver())
								return;
							// Repeats the last wave forever until the level ends or is cleared.
							boolean levelOver = executeWave(waves.get(waves.size() - 1));
							if (levelOver)
								return;
						}
					} else {
						/* 
						 * In the normal games mode, level ends after all waves are finished.
						 *    Get a silver medal, if one of the blocks have been destroyed;
						 *    Get a gold medal, otherwise.
						 */
						if (GameContext.getInstance().getLevel().getBlockManager().isBlockDestroyed())
							GameContext.getInstance().getLevel().stop(Level.Status.COMPLETE_SILVER);
						else
							GameContext.getInstance().getLevel().stop(Level.Status.COMPLETE_GOLD);
					}
				}
			}
		});
		waveThread.start();
	}
	
	/**
	 * Executes one given wave of monsters. The monsters are added into the screen window by window.
	 * @return true if the level is over, false otherwise.
	 */
	private boolean executeWave(WaveData wave) {
		// The level can end during any sleep. The state is rechecked after each wait before more
		// monsters are spawned.
		if (isLevelOver())
			return true;
		waveApproaching(false);
		List<WindowData> windows = wave.getWindows();
		for (WindowData window : windows) {
			if (isLevelOver())
				return true;
			// Blocks while the game is paused, so pausing does not let the interval run out
			// unseen.
			Util.waitIfPaused();
			// Wait for a period of time between two windows.
			if (window.getInterval() > 0)
				Util.sleep(window.getInterval() * 1000);
			if (isLevelOver())
				return true;
			Util.waitIfPaused();
			/*
			 * If there are still some frozen or slowed monsters near the top, wait for a while.
			 */
			while (GameContext.getInstance().getLevel() != null && !GameContext.getInstance().getLevel().isOver()
					&& getTopSlowMonsterY() <= screenHeight / ResourceFactory.ROW_COUNT) {
				Util.sleep(100);
			}
			List<MonsterData> monsterDataList = window.getMonsters();
			if (isLevelOver())
				return true;
			if (GameContext.getInstance().getSoundManager() != null)
				GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.MONSTER);
			createMonsterRow(monsterDataList);
		}
		// Wait until all previous monsters have died.
		while (true) {
			if (!monsterMatrix.isEmpty()) {
				if (GameContext.getInstance().getLevel() == null || GameContext.getInstance().getLevel().isOver())
					return true;
				Util.sleep(100);
			} else {
				Util.sleep(PERIOD_BETWEEN_WAVES);
				break;
			}
		}
		return false;
	}
	
	private void waveApproaching(boolean finalWave) {
		if (GameContext.getInstance().getLevel() != null) {
			BallManager ballManager = GameContext.getInstance().getLevel().getBallManager();
		    // Captured once, so resumeBalls runs exactly when pauseBalls did.
		    boolean ballsMoving = !ballManager.isPaused() && !ballManager.getMainBall().isFlipping();
		    // The current screen must be a GameScreen.
		    GameScreen gameScreen = (GameScreen) GameContext.getInstance().getScreen();
			if (!ballsMoving)
				GameContext.getInstance().getLevel().getBallManager().pauseBalls();
			gameScreen.showWaveApproaching(finalWave);
			Util.sleep(PERIOD_BETWEEN_WAVES);
			gameScreen.hideWaveApproaching();
			if (!ballsMoving)
				GameContext.getInstance().getLevel().getBallManager().resumeBalls();
		}
	}
	
	/**
	 * Create a row of monsters for a given window.
	 */
	private void createMonsterRow(List<MonsterData> monsterDataList) {
		List<Monster> monsterRow = new ArrayList<Monster>();
		for (MonsterData monsterData : monsterDataList) {
			if (isLevelOver())
				return;
			// Column numbers in the level data start at 1, while screen columns start at 0.
			Monster monster = createMonster(monsterData.getMonsterType(), monsterData.getColumn() - 1);
			monster.setRow(row);
			monster.setColumn(monsterData.getColumn() - 1);
			monster.setPowerUp(monsterData.getPowerUp());
			// Start the monster walking.
			monster.walk();
			monsterRow.add(monster);
		}
		// If the level ends partway through the loop, the partial row is neither added nor
		// counted.
		monsterMatrix.addMonsterRow(monsterRow);
		row++;
	}
	
	/**
	 * Creates a single monster with a given monster type, the column.
	 * @param type Monster type
	 * @param column The column of the monster.
	 */
	private Monster createMonster(final Monster.Type type, int column) {
		final Monster monster = createMonsterByType(type);
		// Each column is one sixth of the screen width, so column 3 on a 720-wide screen starts at
		// x 360. The negative y starts the monster fully above the screen.
		monster.setLocation(GameContext.getInstance().getScreenWidth() / ResourceFactory.COLUMN_COUNT * column,
				-monster.getHeight());
		((Activity) GameContext.getInstance().getContext()).runOnUiThread(new Runnable() {
			public void run() {
				GameContext.getInstance().getScreen().getContentPane().addView(monster);
			}
		});
		return monster;
	}
	
	/**
	 * Create a new monster instance based on the monster type.
	 */
	private Monster createMonsterByType(Monster.Type type) {
		Bitmap[] walkImages = ResourceFactory.loadBitmaps(new int[] {R.drawable.normal_monster_1,
				R.drawable.normal_monster_2, R.drawable.normal_monster_3, R.drawable.normal_monster_4,
				R.drawable.normal_monster_5, R.drawable.normal_monster_6, R.drawable.normal_monster_7,
				R.drawable.normal_monster_8, R.drawable.normal_monster_9, R.drawable.normal_monster_10});
		Bitmap[] destroyImages = ResourceFactory.loadBitmaps(new int[] {R.drawable.splash_monster_1,
				R.drawable.splash_monster_2, R.drawable.splash_monster_3, R.drawable.splash_monster_4,
				R.drawable.splash_monster_5, R.drawable.splash_monster_6, R.drawable.splash_monster_7,
				R.drawable.splash_monster_8});
		// A type not handled below leaves this null.
		Monster monster = null;
		switch (type) {
		case NORMAL:
			monster = new NormalMonster(walkImages, destroyImages);
			break;
		case STRONG:
			Bitmap[] strongImages = ResourceFactory.loadBitmaps(new int[] {R.drawable.strong_monster_1,
					R.drawable.strong_monster_2, R.drawable.strong_monster_3, R.drawable.strong_monster_4,
					R.drawable.strong_monster_5, R.drawable.strong_monster_6, R.drawable.strong_monster_7,
					R.drawable.strong_monster_8});
			monster = new StrongMonster(walkImages, destroyImages, strongImages);
			break;
		case PROJECTILE:
			Bitmap[] projectileImages = ResourceFactory.loadBitmaps(new int[] {R.drawable.project_monster_1,
					R.drawable.project_monster_2, R.drawable.project_monster_3, R.drawable.project_monster_4,
					R.drawable.project_monster_5, R.drawable.project_monster_6, R.drawable.project_monster_7,
					R.drawable.project_monster_8});
			Bitmap[] prepareForFireImages = ResourceFactory.loadBitmaps(new int[] {R.drawable.project_monster_fill_1,
					R.drawable.project_monster_fill_2, R.drawable.project_monster_fill_3, R.drawable.project_monster_fill_4,
					R.drawable.project_monster_fill_5, R.drawable.project_monster_fill_6, R.drawable.project_monster_fill_7,
					R.drawable.project_monster_fill_8});
			monster = new ProjectileMonster(walkImages, destroyImages, projectileImages, prepareForFireImages);
			break;
		}
		return monster;
	}
	
	/**
	 * Called when a monster is hit. Plays a sound and destroys the monster if the hit killed it.
	 * @param monster The monster being hit.
	 */
	public synchronized void collide(Monster monster) {
		// Returns whether this hit killed the monster.
		boolean destroyed = monster.collide();
		if (destroyed) {
			GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.MONSTER_DEATH);
			destroy(monster);
		} else
			GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.MONSTER_HIT);
	}
	
	/**
	 * Destroys a monster and adds its score.
	 */
	public synchronized void destroy(Monster monster) {
		// Scored before destroy(), so increaseScore sees the state the monster was in when it
		// died.
		increaseScore(monster);
		monster.destroy();
		monsterMatrix.remove(monster);
	}
	
	/**
	 * Destroy all monsters. This is called when the level is interrupted.
	 */
	public synchronized void destroyAll() {
		List<Monster> monsters = monsterMatrix.getMonsters();
		for (Monster monster : monsters) {
			monster.destroy();
			monsterMatrix.remove(monster);
		}
		monsters.clear();
	}
	
	/* When a monster dies, increase score based on monster type. */
	private void increaseScore(Monster monster) {
		int score = 0;
		// A frozen or slowed monster that can no longer change state gives fewer points.
		if (!monster.isStateChangeable() && (monster.getState() == Monster.State.FROZEN
				|| monster.getState() == Monster.State.SLOW_WALKING)) {
			score = 50;
		} else {
			/* 
			 * If a monster that has power-up is destroyed, double the score.
			 * Score:
			 * 		Normal Monster: 100
			 * 		Strong Monster: 200
			 * 		Projectile Monter: 200
			 */
			if (monster instanceof NormalMonster)
				score = 100;
			else if (monster instanceof StrongMonster || monster instanceof ProjectileMonster)
				score = 200;
			if (monster.hasPowerUp()) 
				score *= 2;
		}
		// Assumes a level is active.
		Level level = GameContext.getInstance().getLevel();
		level.increaseScore(score);
		((GameScreen) GameContext.getInstance().getScreen()).getScoreView().setText(
				String.valueOf(level.getScore()));
	}
	
	/**
	 * Does the cleanup for the level when the level ends.
	 */
	public void stop(Level.Status status) {
		Clock.getInstance().unregisterForTicks(this);
		List<Monster> monsters = monsterMatrix.getMonsters();
		// Only an interrupted level removes monsters from the matrix. Other endings just destroy
		// them.
		if (status == Level.Status.INTERRUPTED)
			destroyAll();
		else {
			for (Monster monster : monsters)
				monster.destroy();
		}
	}
	
	public List<Monster> getMonsters() {
		return monsterMatrix.getMonsters();
	}
	
	public Monster getClosestMonster(int x, int y) {
		return monsterMatrix.getClosestMonster(x, y);
	}

	public List<Monster> getMonstersInLine(int y) {
		return monsterMatrix.getMonstersInLine(y);
	}
	
	public List<Monster> get3x3Monsters(int x, int y) {
		return monsterMatrix.get3x3Monsters(x, y);
	}
	
	public List<Monster> get5x5Monsters(int x, int y) {
		return monsterMatrix.get5x5Monsters(x, y);
	}
	
	public Monster getLeftMonster(Monster monster) {
		return monsterMatrix.getLeftMonster(monster);
	}
	
	public Monster getRightMonster(Monster monster) {
		return monsterMatrix.getRightMonster(monster);
	}
	
	public Monster getRandomMonster() {
		return monsterMatrix.getRandomMonster();
	}
	
	public boolean isMonsterOnSide(Turret.Side side) {
		return monsterMatrix.isMonsterOnSide(side);
	}
	
	/* Returns the smallest y of all frozen or slowed monsters, or the screen height if there are none. */
	private int getTopSlowMonsterY() {
		// The screen height is returned when no monster is frozen or slowed.
		int y = GameContext.getInstance().getScreenHeight();
		List<Monster> monsters = monsterMatrix.getMonsters();
		for (Monster monster : monsters) {
			if (monster.getState() == Monster.State.FROZEN || monster.getState() == Monster.State.SLOW_WALKING)
				y = Math.min(y, monster.getY());
		}
		return y;
	}
	
	public int getFrontLine() {
		return frontLine;
	}
	
	public int getBackLine() {
		return backLine;
	}
	
	/**
	 * Moves the monsters and checks their collisions with oil spills, the defence line and blocks.
	 */
	@Override
	public synchronized void onTick() {
		/* Remember where is the front line and back line of all monsters. */
		int maxY = 0, minY = screenHeight;
		List<Monster> monsters = monsterMatrix.getMonsters();
		BlockManager blockManager = GameContext.getInstance().getLevel().getBlockManager();
		// Look through all monsters needing to move.
		for (Monster monster : monsters) {
			/* Monsters in a stationary column stand still. */
			if (monsterMatrix.isMonsterInStationaryColumn(monster)) {
				if (monster.getState() != Monster.State.IDLE)
					monster.idle();
				continue;
			}
			// A stationary monster whose state cannot change is skipped for this tick.
			if (monster.isStationary()) {
			    /* A stationary monster starts walking again once its state can change. */
                if (monster.isStateChangeable())
                    monster.walk();
                else
                    continue;
            }
			/* See whether it needs to go down in slow motion. */
			if (monsterMatrix.isMonsterInSlowColumn(monster)) {
				if (monster.getState() != Monster.State.SLOW_WALKING) {
					monster.slowWalk();
				}
			} else {
				// A slowed monster goes back to normal speed only once its state can change.
				if (monster.isStateChangeable() && monster.getState() == Monster.State.SLOW_WALKING) {
					monster.walk();
				}
			}
			
			// See whether it hits any oil spills on the ground.
			if (GameContext.getInstance().getLevel().getBonusManager().isOilSpillExisting()) {
				List<OilSpill> oilSpills = GameContext.getInstance().getLevel().getBonusManager().getOilSpills();
				for (OilSpill oilSpill : oilSpills) {
					// The height is halved with integer division before scaling. A height of 101
					// with factor 1.0 gives a threshold of 50.
					int threshold = (int) (monster.getHeight() / 2 * ResourceFactory.getHeightFactor());
					View.Collision collision = monster.getCollision(oilSpill, threshold);
					if (collision != View.Collision.NONE && monster.getState() != Monster.State.SLOW_WALKING) {
						monster.slowWalk();
					}
				}
			}
			
			// Move monsters based on their moving speed.
			monster.move(monster.getSpeed());
			
			// Remember where is the front line and back line of all monsters.
			if (monster.getY() + monster.getHeight() > maxY)
				maxY = monster.getY() + monster.getHeight();
			if (monster.getY() < minY)
				minY = monster.getY();
			
			BonusManager bonusManager = GameContext.getInstance().getLevel().getBonusManager();
			// Check whether monsters collide with any defence lines, if so, destroy monsters and defence lines.
			if (bonusManager.isDefenceLineExisting()
					&& monster.getY() + monster.getHeight() >= blockManager.getFrontLine()
							- bonusManager.getDefenceLine().getHeight()) {
				View.Collision defenceCollision = monster.getCollision(bonusManager.getDefenceLine(), 0);
				if (defenceCollision != View.Collision.NONE) {
					bonusManager.removeDefenceLine();
					destroy(monster);
					// Ends this tick's pass. Later monsters do not move until the next tick, and
					// the front and back lines reflect only the monsters already processed.
					break;
				}
			}
			
			// Check whether monsters collide with the block in their column, if so, destroy monsters and hit blocks.
			if (monster.getY() + monster.getHeight() > blockManager.getFrontLine()) {
				// If monsters have move past the screen, the game fails.
				if (monster.getY() > GameContext.getInstance().getScreenHeight()) {
					GameContext.getInstance().getLevel().stop(Level.Status.FAIL);
					return;
				}
				// Monster needs to remove the block which it hits.
				Block block = blockManager.getBlockAt(monster.getColumn());
				// With no block left in its column, the monster keeps walking until it leaves the
				// screen.
				if (block != null && monster.getY() + monster.getHeight() >= block.getY()) {
					blockManager.collide(block);
					destroy(monster);
				}
			}
		}
		frontLine = maxY;
		backLine = minY;
	}

}
