/*
 * Runs one play session. The constructor registers the level in GameContext, parses its level data
 * and builds the managers; start() resets the score, starts the managers and resumes the Clock.
 * pause() and resume() switch Clock ticking and the running flag. stop() tears down once, then
 * either returns to the menu or scores the result, records it in Config and shows the end-of-level
 * view. Negative level numbers mark the kid and survival modes.
 */
package com.velmetor.batgirl;

import com.velmetor.batgirl.data.LevelParser;
import com.velmetor.batgirl.logic.BallManager;
import com.velmetor.batgirl.logic.BlockManager;
import com.velmetor.batgirl.logic.BonusManager;
import com.velmetor.batgirl.logic.GesturePointManager;
import com.velmetor.batgirl.logic.MonsterManager;
import com.velmetor.batgirl.logic.PowerUpManager;
import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.view.Screen;

public class Level {
    /**
     * These negative values select special modes in place of a level number; gameOver keeps them
     * out of per-level progress.
     */
    public static final int MODE_KID = -1;
    public static final int MODE_SURVIVAL = -2;
    
    public static enum Status {
        COMPLETE_GOLD,
        COMPLETE_SILVER,
        FAIL,
        INTERRUPTED
    }

    private int level;
    private int score;
    private int backgroundImage;
    private Status status;
    /**
     * over is set by the first stop and never cleared here, so later stop calls skip teardown.
     */
    private boolean over;
    private boolean running;

    private LevelParser levelParser;
    private BallManager ballManager;
    private MonsterManager monsterManager;
    private BlockManager blockManager;
    private BonusManager bonusManager;
    private PowerUpManager powerUpManager;
    private GesturePointManager gesturePointManager;
    
    public Level(int level) {
        GameContext.getInstance().setLevel(this);
        this.level = level;

        levelParser = new LevelParser(level);
        // LevelParser is kept so that MonsterManager can read the same parsed data in init.
        backgroundImage = levelParser.getLevelData().getBackgroundImage();

        init();
    }

    private void init() {
        monsterManager = new MonsterManager(levelParser);
        blockManager = new BlockManager();
        // BonusManager receives the BlockManager, so blocks must be built first.
        bonusManager = new BonusManager(blockManager);
        ballManager = new BallManager();
        powerUpManager = new PowerUpManager();
        gesturePointManager = new GesturePointManager();
    }

    public void start() {
        setScore(0);

        monsterManager.start();
        ballManager.start();
        bonusManager.start();

        Clock.getInstance().resumeTicking();
        running = true;
    }

    public void stop(Status status) {
        // The status is recorded on every call, even after the level is over, so getStatus reports
        // the latest one.
        this.status = status;

        if (!over) {
            over = true;
    
            Clock.getInstance().unregisterAllForTicks();
    
            monsterManager.stop(status);
            ballManager.stop();
            bonusManager.stop();
    
            // An interrupted level skips scoring; its blocks are cleared and the menu page chosen
            // by Util.getAppropriateMenuPage replaces the game screen.
            if (status == Status.INTERRUPTED) {
                blockManager.destroyBlocks();
    
                GameContext.getInstance().getScreenManager().setScreen(new MenuScreen(GameContext.getInstance().getScreenWidth(), 
                        GameContext.getInstance().getScreenHeight(), Util.getAppropriateMenuPage()));
            } else {
                gameOver();
            }
        } 
        
        running = false;
    }

    public void pause(boolean showMessage) {
        Clock.getInstance().pauseTicking();
        
        if (showMessage) {
            Screen screen = GameContext.getInstance().getScreen();
            // running is checked before it is cleared below, so only the first pause of a running
            // level shows the message.
            if (screen != null && screen instanceof GameScreen && running) {
                ((GameScreen)screen).showPause();
            }
        }
        
        running = false;
    }

    public void resume() {
        Clock.getInstance().resumeTicking();
        running = true;
    }

    public boolean isRunning() {
        return running;
    }
    
    /**
     * Example: with 4 blocks left, the score rises by 2000 before any comparison with the stored
     * survival best.
     */
    private void gameOver() {
        Config config = GameContext.getInstance().getConfig();
        
        // Each remaining block is worth 500 points
        increaseScore(blockManager.getBlocks().size() * 500);

        if (status == Status.COMPLETE_GOLD || status == Status.COMPLETE_SILVER) {
            if (!isKidMode() && !isSurvivalMode()) {
                // A gold mark is never downgraded, while silver may be replaced by gold or by
                // silver again; this write commits on its own.
                if (config.getLevelCompletionStatus(level) != Config.LEVEL_COMPLETION_GOLD) {
                    config.setLevelCompletionStatus(level, status);
                }

                // lastLevelCompleted only grows, and save() persists it together with music, sound
                // and best score.
                if (level > config.getLastLevelCompleted()) {
                    config.setLastLevelCompleted(level);
                    config.save();
                }
            }
        } else if (status == Status.FAIL && isSurvivalMode()) {
            if (score > config.getBestSurvivalScore()) {
                config.setBestSurvivalScore(score);
                config.save();
            }
        }

        // Blocks are destroyed only after being counted above. The current screen is cast to
        // GameScreen, so gameOver must run while a GameScreen is shown.
        blockManager.destroyBlocks();

        ((GameScreen)GameContext.getInstance().getScreen()).showEndOfLevel(status);
    }

    public boolean isKidMode() {
        return level == MODE_KID; 
    }

    public boolean isSurvivalMode() {
        return level == MODE_SURVIVAL; 
    }

    public Status getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void increaseScore(int score) {
        this.score += score;
    }

    public boolean isOver() {
        return over;
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public int getLevel() {
        return level;
    }

    public BallManager getBallManager() {
        return ballManager;
    }

    public MonsterManager getMonsterManager() {
        return monsterManager;
    }

    public BlockManager getBlockManager() {
        return blockManager;
    }

    public BonusManager getBonusManager() {
        return bonusManager;
    }

    public PowerUpManager getPowerUpManager() {
        return powerUpManager;
    }

    public GesturePointManager getGesturePointManager() {
        return gesturePointManager;
    }

}
