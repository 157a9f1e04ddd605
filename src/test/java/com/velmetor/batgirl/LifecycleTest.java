/*
 * Checks how the game handles Back, and the activity's pause, resume and destroy, by playing level
 * 1 from the menu through GameDriver. pauseMessage() counts the message only while the content
 * pane holds it, and firstMonster() waits for a monster to watch move.
 */
package com.velmetor.batgirl;

import static com.velmetor.batgirl.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class LifecycleTest extends GameTest {

    /**
     * Returns null unless the view is also in the content pane, so the check does not depend on
     * whether the field is cleared when the message goes.
     */
    private View pauseMessage() {
        View pause = field(driver.screen(), "pauseMessage");
        return pause != null && driver.screen().getContentPane().getChildren().contains(pause) ? pause : null;
    }

    private Monster firstMonster() {
        driver.waitFor("a monster", () -> !driver.level().getMonsterManager().getMonsters().isEmpty());
        return driver.level().getMonsterManager().getMonsters().get(0);
    }

    @Test
    public void backPausesATapResumesAndBackAgainLeavesForTheMenu() {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        Monster monster = firstMonster();

        assertTrue(driver.back());
        assertNotNull(pauseMessage());
        assertTrue(Clock.getInstance().isPaused());
        assertFalse(driver.level().isRunning());
        // While the clock is paused, the monster's y must not change over 1.5 s of real time.
        int y = monster.getY();
        driver.run(1500);
        assertEquals(y, monster.getY());

        // The tap on the message resumes play, and the wait proves it: the monster's y must grow
        // past its paused value.
        driver.tap(pauseMessage());
        assertNull(pauseMessage());
        assertFalse(Clock.getInstance().isPaused());
        driver.waitFor("the monster to walk on", () -> monster.getY() > y);

        driver.back();
        assertNotNull(pauseMessage());
        Level level = driver.level();
        assertTrue(driver.back());
        assertEquals(Level.Status.INTERRUPTED, level.getStatus());
        assertTrue(driver.screen() instanceof MenuScreen);
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
    }

    @Test
    public void leavingTheActivityPausesTheLevelAndTheMenuMusicComesBack() {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        // The activity's own pause shows the same message as Back, and the message is still there
        // after resume.
        driver.controller.pause();
        assertNotNull(pauseMessage());
        assertTrue(Clock.getInstance().isPaused());
        driver.controller.resume();
        assertNotNull(pauseMessage());
        driver.back();
        assertTrue(driver.screen() instanceof MenuScreen);

        // The menu music can start after the screen does, so the test waits for it before checking
        // that pausing stops it and resuming restarts it.
        driver.waitFor("the menu music", () -> driver.music() != null && driver.music().isPlaying());
        driver.controller.pause();
        assertFalse(driver.music().isPlaying());
        driver.controller.resume();
        assertTrue(driver.music().isPlaying());

        // leaving the next level at once, while this music still fades out, leaves the new menu
        // music playing alone
        MediaPlayer fading = driver.music();
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
        driver.tap(field(driver.screen(), "level1"));
        driver.waitFor("the level screen", () -> driver.screen() instanceof GameScreen);
        driver.back();
        assertTrue(driver.screen() instanceof MenuScreen);
        // Waiting until no game thread runs lets the fade finish. After that, the old player must
        // be in ShadowMediaPlayer's END state, and music() must return a playing player.
        GameDriver.awaitGameThreads();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(fading).getState());
        assertTrue(driver.music().isPlaying());
    }

    @Test
    public void destroyingInterruptsTheLevelAndClearsEverythingForANewStart() throws Exception {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        firstMonster();
        Level level = driver.level();
        Clock clock = Clock.getInstance();
        driver.finish();

        assertEquals(Level.Status.INTERRUPTED, level.getStatus());
        assertTrue(level.isOver());
        // The clock is read before finish(), because afterwards the Clock's static instance is
        // null and the old clock has stopped ticking.
        assertNull(field(Clock.class, "instance"));
        assertNull(GameContext.getInstance().getLevel());
        assertNull(GameContext.getInstance().getScreen());
        assertNull(field(ResourceFactory.class, "cache"));
        assertFalse(clock.isTicking());

        // On the second launch the content pane holds a single child after a second of menu, so
        // nothing from the first run is left on it.
        driver = GameDriver.launchToMenu();
        driver.run(1000);
        assertEquals(1, driver.screen().getContentPane().getChildCount());
        driver.openLevel(1);
        driver.startPlaying();
        firstMonster();
        assertTrue(driver.screen() instanceof GameScreen);
    }
}
