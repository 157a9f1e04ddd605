/*
 * Game play screen. On creation it builds the level and its score labels, then a background thread
 * raises a character image over the loading background. It then swaps in the level background,
 * sets up the blocks and shows the upgrader or tutorial, and only after that does startGame add
 * the score and start the level. Touches go, by priority, to the tutorial, the end-of-level
 * message, the pause message or the ball manager, and moves also feed gesture points. onDestroy
 * and the loading step share the screen's lock, so the level is not torn down mid-load.
 */
package com.velmetor.batgirl.screen;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.Level;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.BallManager;
import com.velmetor.batgirl.logic.GesturePointManager;
import com.velmetor.batgirl.model.Upgrader;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.Screen;
import com.velmetor.framework.view.TextView;
import com.velmetor.framework.view.View;

public class GameScreen extends Screen implements TouchListener {

    private BallManager ballManager;
    private GesturePointManager gesturePointManager;
    private Level level;
    private Upgrader upgrader;

    private ImageView endOfLevelMessage;
    private ImageView pauseMessage;
    private ImageView waveApproaching;
    private TextView scoreTextView;
    private TextView scoreView;

    private ImageView tutorial;

    private int levelNum;
    private boolean paused;

    /**
     * Registers itself as the current screen at once; showEndOfLevel checks that this screen is
     * still current.
     */
    public GameScreen(int width, int height, int levelNum) {
        super(width, height);
        this.levelNum = levelNum;
        GameContext.getInstance().setScreen(this);
    }

    @Override
    public void onCreate() {
        setTouchListener(this);

        // The level is created first, because the managers read below come from it.
        level = new Level(levelNum);
        getContentPane().setBackgroundImageHorizontalAlignment(View.ALIGNMENT_CENTER);
        getContentPane().setBackgroundImageVerticalAlignment(View.ALIGNMENT_MIDDLE);
        getContentPane().setBackgroundImage(ResourceFactory.createBackgroundImage(R.drawable.loading));

        ballManager = level.getBallManager();
        gesturePointManager = level.getGesturePointManager();

        // Score label shifted 50 scaled pixels left of the right edge, so that the number in
        // scoreView, shifted only 10, sits to its right; the trailing spaces are part of the
        // right-aligned text.
        scoreTextView = new TextView(getContentPane().getWidth(), (int) (ResourceFactory.getFactor() * 24));
        scoreTextView.setLocation((int) (-50 * ResourceFactory.getWidthFactor()), (int) (10 * ResourceFactory.getHeightFactor()));
        scoreTextView.setHorizontalAlignment(View.ALIGNMENT_RIGHT);
        scoreTextView.setTextSize((int) (ResourceFactory.getFactor() * 24));
        scoreTextView.setBold(true);
        scoreTextView.setTextColor(Color.YELLOW);
        scoreTextView.setText("Score: " + "      ");

        // The score number itself, exposed through getScoreView; both labels join the glass pane
        // only in startGame.
        scoreView = new TextView(getContentPane().getWidth(), (int) (ResourceFactory.getFactor() * 24));
        scoreView.setLocation((int) (-10 * ResourceFactory.getWidthFactor()), (int) (10 * ResourceFactory.getHeightFactor()));
        scoreView.setHorizontalAlignment(View.ALIGNMENT_RIGHT);
        scoreView.setTextSize((int) (ResourceFactory.getFactor() * 24));
        scoreView.setBold(true);
        scoreView.setTextColor(Color.YELLOW);
        scoreView.setText("0");

        startAnimation();
    }

    private void startAnimation() {
        final ImageView girl = new ImageView(
                ResourceFactory.loadBitmap(R.drawable.batgirl, ResourceFactory.Scale.FIT));
        getContentPane().addView(girl);

        // Starts just below the bottom edge, horizontally centred.
        girl.setLocation((getContentPane().getWidth() - girl.getWidth()) / 2, getContentPane().getHeight());

        new Thread(new Runnable() {

            @Override
            public void run() {
                float sleep = 0;

                // Rises 2 pixels per step until vertically centred, or until onDestroy clears
                // level.
                while (level != null && girl.getY() > (getContentPane().getHeight() - girl.getHeight()) / 2) {
                    girl.setY(girl.getY() - 2);

                    Util.sleep((long) sleep);
                    // The delay grows by 0.05 / heightFactor ms each step, so the rise slows down;
                    // with factor 1 the long cast keeps the first 20 steps at 0 ms, and step 100
                    // waits 5 ms.
                    sleep += 0.05F * (1 / ResourceFactory.getHeightFactor());
                }

                // Holds the centred image for two seconds before loading.
                Util.sleep(2000);

                // Load game and show tutorial

                // onDestroy takes the same lock, so level cannot become null while this loads.
                synchronized (GameScreen.this) {
                    if (level != null) {
                        getContentPane().removeView(girl);
                        ResourceFactory.recycle(girl);
                        getContentPane().setBackgroundImage(
                                ResourceFactory.createBackgroundImage(level.getBackgroundImage()));
                        // The loading image is recycled only after the level background has
                        // replaced it.
                        ResourceFactory.recycle(R.drawable.loading);

                        // Prepare game first
                        GameContext.getInstance().getLevel().getBlockManager().setup();

                        // Then show upgrader and tutorial
                        showUpgrader();
                    }
                }
            }

        }).start();
    }

    private void showUpgrader() {
        // Kid mode and level 1 go straight to the tutorial. Levels above 1 show the upgrader first,
        // and level 2 then shows its tutorial. Any other number starts the game directly.
        if (levelNum == Level.MODE_KID) {
            showTutorial();
        } else if (levelNum == 1) {
            showTutorial();
        } else if (levelNum > 1) {
            // The upgrader takes the size of its background bitmap and is centred on the pane.
            Bitmap upgradeBackground = ResourceFactory.loadBitmap(R.drawable.upgrades, ResourceFactory.Scale.FIT);
            upgrader = new Upgrader(this, upgradeBackground.getWidth(), upgradeBackground.getHeight(), upgradeBackground);
            upgrader.setCenterLocation(getContentPane().getWidth() / 2, getContentPane().getHeight() / 2);
            upgrader.setStartGameListener(new Upgrader.StartGameListener() {

                @Override
                public void onStartGame() {
                    // Starting removes and recycles the upgrader; only level 2 then shows its
                    // tutorial.
                    getContentPane().removeView(upgrader);
                    ResourceFactory.recycle(upgrader);

                    if (levelNum == 2) {
                        showTutorial();
                    } else {
                        startGame();
                    }
                }

            });
            getContentPane().addView(upgrader);
        } else {
            startGame();
        }
    }

    private void showTutorial() {
        // Only levels 1, 2 and kid mode have a tip; for the others no view is added and tutorial
        // stays null.
        int id = 0;

        if (levelNum == 1) {
            id = R.drawable.tip_level_1;
        } else if (levelNum == 2) {
            id = R.drawable.tip_level_2;
        } else if (levelNum == Level.MODE_KID) {
            id = R.drawable.tip_level_kid;
        } else {
            return;
        }

        tutorial = new ImageView(ResourceFactory.loadBitmap(id, ResourceFactory.Scale.FIT));
        tutorial.setCenterLocation(getContentPane().getWidth() / 2, getContentPane().getHeight() / 2);
        getContentPane().addView(tutorial);
    }

    /**
     * Clearing the field is what stops onTouchDown and onBackKey from treating the tutorial as
     * shown.
     */
    private void hideTutorial() {
        getContentPane().removeView(tutorial);
        ResourceFactory.recycle(tutorial);
        tutorial = null;
    }

    /**
     * Score labels join the glass pane only now, just before the level starts.
     */
    private void startGame() {
        getGlassPane().addView(scoreTextView);
        getGlassPane().addView(scoreView);
        level.start();
    }

    /**
     * Shows the gold, silver or fail message centred, and adds it only while a GameScreen is the
     * current screen, checked again after the bitmap loads.
     */
    public void showEndOfLevel(Level.Status status) {
        if (GameContext.getInstance().getScreen() instanceof GameScreen) {
            int id = 0;

            switch (status) {
            case COMPLETE_GOLD:
                id = R.drawable.level_complete_gold;
                break;
            case COMPLETE_SILVER:
                id = R.drawable.level_complete_silver;
                break;
            case FAIL:
                id = R.drawable.level_failed;
                break;
            default:
                break;
            }

            endOfLevelMessage = new ImageView(ResourceFactory.loadBitmap(id, ResourceFactory.Scale.FIT));
            endOfLevelMessage.setCenterLocation(getContentPane().getWidth() / 2, getContentPane().getHeight() / 2);

            if (GameContext.getInstance().getScreen() instanceof GameScreen) {
                getContentPane().addView(endOfLevelMessage);
            }
        }
    }

    /**
     * Back is handled in order: a shown tutorial is dismissed and the game starts, a running
     * unpaused level is paused, and otherwise the level stops as interrupted. The upgrader is
     * removed in every case, and true is returned each time.
     */
    @Override
    public boolean onBackKey() {
        if (level != null) {
            if (tutorial != null) {
                hideTutorial();
                startGame();
            } else if (level.isRunning() && !paused) {
                level.pause(true);
            } else {
                level.stop(Level.Status.INTERRUPTED);
            }
        }

        getContentPane().removeView(upgrader);
        ResourceFactory.recycle(upgrader);

        return true;
    }

    /**
     * Sets the flag that makes the next back press stop the level rather than pause it again.
     */
    public void showPause() {
        this.paused = true;
        pauseMessage = new ImageView(ResourceFactory.loadBitmap(R.drawable.pause, ResourceFactory.Scale.FIT));
        pauseMessage.setCenterLocation(getContentPane().getWidth() / 2, getContentPane().getHeight() / 2);
        getContentPane().addView(pauseMessage);
    }

    /**
     * Runs when the pause message is tapped; it clears the flag and resumes the level.
     */
    private void hidePause() {
        paused = false;
        getContentPane().removeView(pauseMessage);
        level.resume();
    }

    /**
     * finalWave picks the final-wave image; hideWaveApproaching removes whichever one was shown
     * last.
     */
    public void showWaveApproaching(boolean finalWave) {
        waveApproaching = new ImageView(ResourceFactory.loadBitmap(
                finalWave ? R.drawable.final_wave_approaching : R.drawable.wave_approaching, ResourceFactory.Scale.FIT));
        waveApproaching.setCenterLocation(getContentPane().getWidth() / 2, getContentPane().getHeight() / 2);
        getContentPane().addView(waveApproaching);
    }

    public void hideWaveApproaching() {
        getContentPane().removeView(waveApproaching);
        waveApproaching = null;
    }

    /**
     * Synchronized with the loading block in startAnimation; clearing level also ends the rise
     * loop.
     */
    @Override
    public synchronized void onDestroy() {
        level.stop(Level.Status.INTERRUPTED);
        level = null;
        ballManager = null;
        gesturePointManager = null;
    }

    @Override
    public void onTouchDown(TouchEvent e) {
        // A tutorial is dismissed by tapping it or the bare content pane, and that same tap starts
        // the game.
        if (tutorial != null && (e.getSource() == tutorial || e.getSource() == getContentPane())) {
            hideTutorial();
            startGame();
        } else if (e.getSource() == endOfLevelMessage) {
            // Tapping the end-of-level message recycles it and switches to a menu screen on the
            // page Util chooses.
            ResourceFactory.recycle(endOfLevelMessage);
            GameContext
                    .getInstance()
                    .getScreenManager()
                    .setScreen(
                            new MenuScreen(getContentPane().getWidth(), getContentPane().getHeight(), Util
                                    .getAppropriateMenuPage()));
        } else if (e.getSource() == pauseMessage) {
            hidePause();
        } else {
            // Every other touch goes to the ball manager.
            ballManager.onTouchDown(e);
        }
    }

    @Override
    public void onTouchMove(TouchEvent e) {
        ballManager.onTouchMove(e);

        // Gesture points are kept only while the level runs and the finger is in the lower half:
        // with a screen height of 800, y 500 is kept and y 300 ignored.
        if (GameContext.getInstance().getLevel().isRunning()) {
            if (e.getAbsoluteY() > GameContext.getInstance().getScreenHeight() / 2) {
                gesturePointManager.addPoint(e.getAbsoluteX(), e.getAbsoluteY());
            }
        }
    }

    @Override
    public void onTouchUp(TouchEvent e) {
        // Every release ends the gesture, so its points are cleared.
        ballManager.onTouchUp(e);
        gesturePointManager.clearPoints();
    }

    public TextView getScoreView() {
        return scoreView;
    }
}
