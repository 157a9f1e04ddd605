/*
 * Drives the menu with taps, drags and Back, and checks its pages, the music and sound switches,
 * exit, locked and open levels, stars and survival. button() reads a view from a named field of
 * the screen. shows() compares bitmaps by identity, so it relies on ResourceFactory returning the
 * same bitmap for repeated loads. Saved progress is set before launch so the menu reads it as it
 * builds.
 */
package com.velmetor.batgirl;

import static com.velmetor.batgirl.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.TextView;
import com.velmetor.framework.view.View;

import org.junit.Test;

public class MenuTest extends GameTest {

    private View button(String name) {
        return field(driver.screen(), name);
    }

    private boolean shows(ImageView view, int drawable) {
        return view.getImage() == ResourceFactory.loadBitmap(drawable);
    }

    @Test
    public void playDragsAndBackMoveOnePageAtATime() {
        driver = GameDriver.launchToMenu();
        driver.tap(button("playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);

        // a drag on empty space: 19 px is too short, 20 px moves one page, either way
        driver.press(400, 100);
        driver.move(381, 100);
        driver.release(381, 100);
        // If the 19 px drag had started a slide, menuPage() would have changed by now; after 300
        // ms it is still PAGE_MENU.
        driver.run(300);
        assertEquals(MenuScreen.PAGE_MENU, driver.menuPage());
        // A leftward drag of 20 px goes one page on. The further move to 300 still moves it only
        // one page.
        driver.press(400, 100);
        driver.move(380, 100);
        driver.move(300, 100);
        driver.release(300, 100);
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
        // A rightward drag of 30 px goes one page back.
        driver.press(100, 30);
        driver.move(130, 30);
        driver.release(130, 30);
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);

        // clamped at the last page
        for (int i = 0; i < 3; i++) {
            // Each drag is followed by 400 ms of running before the next one starts.
            driver.press(400, 5);
            driver.move(300, 5);
            driver.release(300, 5);
            driver.run(400);
        }
        driver.waitForMenuPage(MenuScreen.PAGE_SECOND_LEVELS);

        // Back is consumed and goes back one page each time, from the second levels page to the
        // first, then the menu, then the intro. On the intro page it is not consumed, so the
        // activity handles it.
        assertTrue(driver.back());
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
        assertTrue(driver.back());
        assertTrue(driver.back());
        driver.waitForMenuPage(MenuScreen.PAGE_INTRO);
        assertFalse(driver.back());
    }

    @Test
    public void musicButtonTurnsTheMusicOffAndOnAndTheSettingHolds() {
        driver = GameDriver.launchToMenu();
        ImageView music = (ImageView) button("musicButton");
        assertTrue(shows(music, R.drawable.music_on));

        // Each tap stops or starts the player at once, swaps the button image, and saves the
        // setting, as a fresh Config read shows.
        driver.tap(music);
        assertFalse(driver.music().isPlaying());
        assertTrue(shows(music, R.drawable.music_off));
        assertFalse(GameDriver.config().isMusicOn());

        driver.tap(music);
        assertTrue(driver.music().isPlaying());
        assertTrue(shows(music, R.drawable.music_on));
        assertTrue(GameDriver.config().isMusicOn());

        // The third tap leaves the music off when the activity ends. The next launch then shows
        // the off image and creates no media player.
        driver.tap(music);
        driver.finish();
        driver = GameDriver.launchToMenu();
        assertTrue(shows((ImageView) button("musicButton"), R.drawable.music_off));
        assertNull(driver.music());
    }

    @Test
    public void soundButtonSilencesTheEffects() {
        driver = GameDriver.launchToMenu();
        ImageView sound = (ImageView) button("soundButton");
        assertTrue(shows(sound, R.drawable.sound_on));

        driver.tap(sound);
        assertTrue(shows(sound, R.drawable.sound_off));
        assertFalse(GameDriver.config().isSoundOn());
        // Clearing the played record means the check after Play sees only what that tap played.
        shadowOf(driver.soundPool()).clearPlayed();
        driver.tap(button("playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        assertFalse(driver.soundPlayed(R.raw.select));

        driver.back();
        driver.waitForMenuPage(MenuScreen.PAGE_INTRO);
        // Turning sound back on plays nothing by itself; select plays only once Play is tapped.
        driver.tap(sound);
        assertTrue(shows(sound, R.drawable.sound_on));
        assertTrue(GameDriver.config().isSoundOn());
        assertFalse(driver.soundPlayed(R.raw.select));
        driver.tap(button("playButton"));
        assertTrue(driver.soundPlayed(R.raw.select));
    }

    @Test
    public void exitFinishesTheActivity() {
        driver = GameDriver.launchToMenu();
        assertFalse(driver.main.isFinishing());
        driver.tap(button("exitButton"));
        assertTrue(driver.main.isFinishing());
    }

    @Test
    public void lockedLevelsShowAMessageUntilTappedAndOpenLevelsStart() {
        driver = GameDriver.launchToMenu();
        driver.tap(button("playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        driver.tap(button("saveTheWorldButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
        assertNull(button("levelStar1"));

        // A locked level shows its message inside the menu panel, the content pane's first child.
        // The message fits within the 480 px width and uses the FIT-scaled locked image.
        driver.tap(button("level2"));
        View message = button("message");
        assertTrue(driver.screen().getContentPane().getChildAt(0) == message.getParent());
        assertTrue(message.getAbsoluteX() >= 0 && message.getAbsoluteX() + message.getWidth() <= 480);
        assertSame(ResourceFactory.loadBitmap(R.drawable.level_locked, ResourceFactory.Scale.FIT), ((ImageView) message).getImage());

        // while it shows, Back and the level buttons do nothing
        assertTrue(driver.back());
        driver.run(300);
        assertEquals(MenuScreen.PAGE_FIRST_LEVELS, driver.menuPage());
        driver.tap(50, 790);
        assertTrue(driver.screen() instanceof MenuScreen);

        // Once the message is tapped away, a tap on level 1 opens the game screen at once, with no
        // wait.
        driver.tap(message);
        assertFalse(message.getParent().getChildren().contains(message));
        driver.tap(button("level1"));
        assertTrue(driver.screen() instanceof GameScreen);
        assertEquals(1, driver.level().getLevel());
    }

    @Test
    public void finishedLevelsCarryTheirStarsAndTheSecondPageOpensAfterLevelFive() {
        // Having level 5 completed makes Save the world open on the second levels page instead of
        // the first.
        GameDriver.saveProgress(5);
        Config config = GameDriver.config();
        config.setLevelCompletionStatus(1, Level.Status.COMPLETE_GOLD);
        config.setLevelCompletionStatus(2, Level.Status.COMPLETE_SILVER);
        driver = GameDriver.launchToMenu();
        driver.tap(button("playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        driver.tap(button("saveTheWorldButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_SECOND_LEVELS);

        // Each star sits on its level button: gold shares level 1's x, and silver shares level 2's
        // y. Level 3 has no status, so it has no star.
        ImageView gold = (ImageView) button("levelStar1");
        ImageView silver = (ImageView) button("levelStar2");
        assertTrue(shows(gold, R.drawable.level_button_goldstar));
        assertTrue(shows(silver, R.drawable.level_button_silverstar));
        assertEquals(((View) button("level1")).getX(), gold.getX());
        assertEquals(((View) button("level2")).getY(), silver.getY());
        assertNull(button("levelStar3"));
        // Level 6, the one after the last completed, shows as opened, while level 7 stays locked.
        assertTrue(shows((ImageView) button("level6"), R.drawable.level_button_opened6));
        assertTrue(shows((ImageView) button("level7"), R.drawable.level_button_locked7));

        driver.back();
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
        // A tap on the star reaches the level under it and opens level 2.
        driver.tap(silver);
        assertTrue(driver.screen() instanceof GameScreen);
        assertEquals(2, driver.level().getLevel());
    }

    @Test
    public void survivalIsLockedUntilLevelTenAndShowsTheBestScore() {
        driver = GameDriver.launchToMenu();
        driver.tap(button("playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        assertTrue(shows((ImageView) button("survivalButton"), R.drawable.survival_locked));
        driver.tap(button("survivalButton"));
        View message = button("message");
        assertSame(ResourceFactory.loadBitmap(R.drawable.cant_play_survival, ResourceFactory.Scale.FIT), ((ImageView) message).getImage());
        assertTrue(message.getAbsoluteX() >= 0 && message.getAbsoluteX() + message.getWidth() <= 480);
        driver.finish();

        // These settings are saved between the two launches, so the new menu reads level 10 as
        // completed along with the best survival score.
        Config config = GameDriver.config();
        config.setLastLevelCompleted(10);
        config.setBestSurvivalScore(4600);
        config.save();
        driver = GameDriver.launchToMenu();
        driver.tap(button("playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        assertTrue(shows((ImageView) button("survivalButton"), R.drawable.survival));
        TextView best = field(driver.screen(), "survivalScore");
        // The best score is shown with the suffix Pts., and tapping it starts a game screen in
        // survival mode.
        assertEquals("4600 Pts.", best.getText());
        driver.tap(best);
        assertTrue(driver.screen() instanceof GameScreen);
        assertTrue(driver.level().isSurvivalMode());
    }
}
