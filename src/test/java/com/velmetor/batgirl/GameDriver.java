package com.velmetor.batgirl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.velmetor.batgirl.model.Ball;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.MonsterMatrix;
import com.velmetor.batgirl.model.NormalMonster;
import com.velmetor.batgirl.model.StrongMonster;
import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.framework.view.Screen;
import com.velmetor.framework.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts Main as a device would and plays it from outside: waits while the game's threads run,
 * idling the main looper in turns, and touches the screen.
 */
public class GameDriver {
    public final ActivityController<Main> controller;
    public final Main main;

    private GameDriver(ActivityController<Main> controller) {
        this.controller = controller;
        this.main = controller.get();
    }

    /** The host's part: the media that MediaPlayer asks about, then the activity's start. */
    public static GameDriver launch() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return new GameDriver(Robolectric.buildActivity(Main.class).setup());
    }

    /** The saved settings and progress, read as the game reads them. */
    public static Config config() {
        if (GameContext.getInstance().getConfig() == null) {
            GameContext.configure(RuntimeEnvironment.getApplication());
        }
        return new Config();
    }

    /** Saves the last level completed, as the game saves it at a level's end. */
    public static void saveProgress(int lastLevelCompleted) {
        Config config = config();
        config.setLastLevelCompleted(lastLevelCompleted);
        config.save();
    }

    /** Launches and waits for the menu on page 0. */
    public static GameDriver launchToMenu() {
        GameDriver driver = launch();
        driver.waitFor("the menu", () -> driver.screen() instanceof MenuScreen && driver.menuPanel() != null);
        return driver;
    }

    public void waitFor(String what, Callable<Boolean> condition) {
        waitFor(what, condition, 30000);
    }

    public void waitFor(String what, Callable<Boolean> condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the game run for a while. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() >= end, millis + 1000);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public Screen screen() {
        return GameContext.getInstance().getScreen();
    }

    /** The content pane's views, copied under the Vector's own lock, as the game's threads change it. */
    public List<View> views() {
        return new ArrayList<View>(screen().getContentPane().getChildren());
    }

    public Level level() {
        return GameContext.getInstance().getLevel();
    }

    public void press(int x, int y) {
        motion(MotionEvent.ACTION_DOWN, x, y);
    }

    public void move(int x, int y) {
        motion(MotionEvent.ACTION_MOVE, x, y);
    }

    public void release(int x, int y) {
        motion(MotionEvent.ACTION_UP, x, y);
    }

    public void tap(int x, int y) {
        press(x, y);
        release(x, y);
        idle();
    }

    /** Taps the middle of a view of the current screen. */
    public void tap(View view) {
        tap(view.getAbsoluteX() + view.getWidth() / 2, view.getAbsoluteY() + view.getHeight() / 2);
    }

    private void motion(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        main.dispatchTouchEvent(event);
        event.recycle();
    }

    /** What Back does: true when the game consumed it. */
    public boolean back() {
        boolean consumed = main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        return consumed;
    }

    public View menuPanel() {
        Screen screen = screen();
        if (!(screen instanceof MenuScreen) || screen.getContentPane().getChildCount() == 0) {
            return null;
        }
        return screen.getContentPane().getChildAt(0);
    }

    /** The menu page the panel has settled on, or -1 while it slides. */
    public int menuPage() {
        View panel = menuPanel();
        int width = screen().getContentPane().getWidth();
        return panel == null || panel.getX() % width != 0 ? -1 : -panel.getX() / width;
    }

    public void waitForMenuPage(int page) {
        waitFor("menu page " + page, () -> menuPage() == page);
    }

    /** Opens the menu's level page and taps the level: the driver of most game tests. */
    public void openLevel(int levelNumber) {
        tap(field(screen(), "playButton"));
        waitForMenuPage(MenuScreen.PAGE_MENU);
        tap(field(screen(), "saveTheWorldButton"));
        int page = levelNumber > 5 ? MenuScreen.PAGE_SECOND_LEVELS : MenuScreen.PAGE_FIRST_LEVELS;
        if (GameContext.getInstance().getConfig().getLastLevelCompleted() >= 5 && page == MenuScreen.PAGE_FIRST_LEVELS) {
            waitForMenuPage(MenuScreen.PAGE_SECOND_LEVELS);
            back();
        }
        waitForMenuPage(page);
        tap(field(screen(), "level" + levelNumber));
        waitFor("the level screen", () -> screen() instanceof GameScreen);
    }

    /** Opens the level and waits for it to stand built behind its tip, not yet started. */
    public void openLevelToItsTip(int levelNumber) {
        openLevel(levelNumber);
        waitFor("the tip", () -> field(screen(), "tutorial") != null);
    }

    /** The level's monsters, row by row, where a test may add its own. */
    public MonsterMatrix monsterMatrix() {
        return field(level().getMonsterManager(), "monsterMatrix");
    }

    /** A monster that stands still at a column until a test moves it. */
    public static Monster stillMonster(boolean strong, int column, int y) {
        Bitmap[] walk = ResourceFactory.loadBitmaps(R.drawable.normal_monster_1);
        Bitmap[] splash = ResourceFactory.loadBitmaps(R.drawable.splash_monster_1);
        Monster monster = strong ? new StrongMonster(walk, splash, ResourceFactory.loadBitmaps(R.drawable.strong_monster_1))
                : new NormalMonster(walk, splash);
        monster.setColumn(column);
        monster.setLocation(column * 80, y);
        return monster;
    }

    /** Waits through the intro, taps the shop's start and the tip as they come, until play. */
    public void startPlaying() {
        waitFor("the level to start", () -> {
            GameScreen screen = (GameScreen) screen();
            View upgrader = field(screen, "upgrader");
            View tutorial = field(screen, "tutorial");
            if (tutorial != null) {
                tap(tutorial);
            } else if (upgrader != null && upgrader.getParent() != null && upgrader.getParent().getChildren().contains(upgrader)) {
                tap(upgrader.getAbsoluteX() + upgrader.getWidth() / 2, upgrader.getAbsoluteY() + (int) (0.72 * upgrader.getHeight()));
            }
            return level().isRunning();
        });
    }

    public Ball ball() {
        return level().getBallManager().getMainBall();
    }

    /** An upward swipe on the resting ball, held until the ball takes it. */
    public void launchBall() {
        Ball ball = ball();
        int x = ball.getCenterX();
        int y = ball.getCenterY();
        press(x, y);
        for (int i = 1; i <= 3; i++) {
            move(x, y - 10 * i);
        }
        waitFor("the ball to fly", () -> ball.getVelocityY() < 0, 5000);
        release(x, y - 30);
    }

    /**
     * Plays until the condition holds: launches the ball and taps it back up whenever it falls
     * into the lower half, before it reaches the blocks.
     */
    public void play(String what, Callable<Boolean> until, long timeoutMillis) {
        if (ball().getVelocityX() == 0 && ball().getVelocityY() == 0) {
            launchBall();
        }
        boolean[] pressing = new boolean[1];
        waitFor(what, () -> {
            Ball ball = level().isOver() ? null : ball();
            if (ball != null && !pressing[0] && ball.getVelocityY() > 0 && ball.getCenterY() > 300) {
                press(ball.getCenterX(), 560);
                pressing[0] = true;
            } else if (pressing[0] && (ball == null || ball.getVelocityY() < 0)) {
                release(240, 560);
                pressing[0] = false;
            }
            return until.call();
        }, timeoutMillis);
        if (pressing[0]) {
            release(240, 560);
        }
    }

    /** Ends the activity as the device does and waits for every game thread to end. */
    public void finish() {
        controller.pause().stop().destroy();
        idle();
        awaitGameThreads();
    }

    public static void awaitGameThreads() {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            boolean running = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
                if (entry.getKey() != Thread.currentThread()) {
                    for (StackTraceElement element : entry.getValue()) {
                        running |= element.getClassName().startsWith("com.velmetor.");
                    }
                }
            }
            if (!running) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("a game thread outlived the test");
    }

    public MediaPlayer music() {
        return field(GameContext.getInstance().getSoundManager(), "mediaPlayer");
    }

    public SoundPool soundPool() {
        return field(GameContext.getInstance().getSoundManager(), "soundPool");
    }

    public boolean soundPlayed(int rawId) {
        return shadowOf(soundPool()).wasResourcePlayed(rawId);
    }

    /** Reads a field (or, given a class, a static field) the game keeps to itself. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        for (Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
