/*
 * Plays whole games through GameDriver, from the menu into a level, and checks what the player
 * sees and what gets saved: the intro and tips, the shop, waves, ball and blocks, end-of-level
 * results, and the kid and survival modes. Each test makes its own driver, usually with
 * launchToMenu then openLevel, and calls startPlaying where play must run. Saved progress or
 * config values are set before launchToMenu. The helpers read live state from driver.screen() and
 * driver.level(), and read private screen fields such as tutorial, upgrader and endOfLevelMessage
 * through GameDriver.field. Tests treat a null field as not shown and wait on named conditions,
 * with an optional timeout, rather than counting steps.
 */
package com.velmetor.batgirl;

import static com.velmetor.batgirl.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.velmetor.batgirl.model.Ball;
import com.velmetor.batgirl.model.Block;
import com.velmetor.batgirl.model.GesturePoint;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.StrongMonster;
import com.velmetor.batgirl.model.Upgrader;
import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.View;

import java.util.List;

import org.junit.Test;

public class PlayTest extends GameTest {

    /**
     * Valid only while a level is open; on a menu screen the cast throws ClassCastException.
     */
    private GameScreen gameScreen() {
        return (GameScreen) driver.screen();
    }

    private List<Monster> monsters() {
        return driver.level().getMonsterManager().getMonsters();
    }

    /**
     * True only for a direct child of the current content pane; a null view counts as not shown,
     * so an unset screen field reads as false instead of throwing.
     */
    private boolean onScreen(View view) {
        return view != null && driver.screen().getContentPane().getChildren().contains(view);
    }

    /**
     * Counts the GesturePoint views on screen, which is the length of the swipe trail.
     */
    private long trail() {
        return driver.views().stream().filter(v -> v instanceof GesturePoint).count();
    }

    /**
     * Stays null until the level ends, so tests wait for it to become non-null.
     */
    private ImageView endMessage() {
        return field(gameScreen(), "endOfLevelMessage");
    }

    @Test
    public void theIntroRaisesBatgirlThenShowsTheLevelItsBlocksAndTheTip() {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        // assertSame passes only if loadBitmap hands back the same Bitmap object for the same id
        // and scale; every picture check in these tests depends on that.
        assertSame(ResourceFactory.loadBitmap(R.drawable.loading, ResourceFactory.Scale.FILL), driver.screen().getContentPane().getBackgroundImage());
        // During the intro Batgirl is the first child of the pane; the wait requires her to climb
        // more than 100 pixels above where she started.
        View girl = driver.screen().getContentPane().getChildAt(0);
        int startY = girl.getY();
        driver.waitFor("batgirl to rise", () -> girl.getY() < startY - 100);

        driver.waitFor("the tip", () -> field(gameScreen(), "tutorial") != null);
        // Once the tip is up, the intro view has been removed and the level background has
        // replaced the loading picture.
        assertFalse(onScreen(girl));
        assertSame(ResourceFactory.loadBitmap(R.drawable.levels12, ResourceFactory.Scale.FILL), driver.screen().getContentPane().getBackgroundImage());
        List<Block> blocks = driver.level().getBlockManager().getBlocks();
        assertEquals(6, blocks.size());
        // Block i starts at x = i * 80, which gives 0, 80, ..., 400, and every block's bottom edge
        // lies on y = 800.
        for (int i = 0; i < 6; i++) {
            assertEquals(i * 80, blocks.get(i).getX());
            assertEquals(800, blocks.get(i).getY() + blocks.get(i).getHeight());
            assertTrue(onScreen(blocks.get(i)));
        }
        assertSame(ResourceFactory.loadBitmap(R.drawable.tip_level_1, ResourceFactory.Scale.FIT), ((ImageView) field(gameScreen(), "tutorial")).getImage());
        // The level stays paused behind the tip; back reports the key as handled, clears the tip
        // and starts the level.
        assertFalse(driver.level().isRunning());

        assertTrue(driver.back());
        assertNull(field(gameScreen(), "tutorial"));
        assertTrue(driver.level().isRunning());
    }

    @Test
    public void levelTwoShowsTheShopThenItsTipAndLaterLevelsOnlyTheShop() {
        GameDriver.saveProgress(2);
        driver = GameDriver.launchToMenu();
        driver.openLevel(2);
        // Level 2 opens on the shop, not on a tip; the tip only follows once the shop is closed.
        driver.waitFor("the shop", () -> onScreen(field(gameScreen(), "upgrader")));
        Upgrader shop = field(gameScreen(), "upgrader");
        assertNull(field(gameScreen(), "tutorial"));
        // Taps at the shop's horizontal centre, 72% of the way down; e.g. a shop at y 100 with
        // height 500 is tapped at y = 100 + 360 = 460. A tap there removes the shop.
        driver.tap(shop.getX() + shop.getWidth() / 2, shop.getY() + (int) (0.72 * shop.getHeight()));
        assertFalse(onScreen(shop));
        assertSame(ResourceFactory.loadBitmap(R.drawable.tip_level_2, ResourceFactory.Scale.FIT), ((ImageView) field(gameScreen(), "tutorial")).getImage());
        driver.tap((View) field(gameScreen(), "tutorial"));
        assertTrue(driver.level().isRunning());
        driver.finish();

        // Level 3 shows the shop as well but has no tip, so closing the shop starts the level
        // straight away.
        driver = GameDriver.launchToMenu();
        driver.openLevel(3);
        driver.waitFor("the shop", () -> onScreen(field(gameScreen(), "upgrader")));
        Upgrader nextShop = field(gameScreen(), "upgrader");
        driver.tap(nextShop.getX() + nextShop.getWidth() / 2, nextShop.getY() + (int) (0.72 * nextShop.getHeight()));
        assertNull(field(gameScreen(), "tutorial"));
        assertTrue(driver.level().isRunning());
    }

    @Test
    public void wavesComeTheBallHitsMonstersAndAMonsterBreaksABlock() {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        driver.waitFor("the wave banner", () -> onScreen(field(gameScreen(), "waveApproaching")));
        assertSame(ResourceFactory.loadBitmap(R.drawable.wave_approaching, ResourceFactory.Scale.FIT),
                ((ImageView) field(gameScreen(), "waveApproaching")).getImage());

        driver.waitFor("a monster", () -> !monsters().isEmpty() && onScreen(monsters().get(0)));
        Monster monster = monsters().get(0);
        // The first monster comes in column 2, at x = 2 * 80 = 160.
        assertEquals(2 * 80, monster.getX());
        int y = monster.getY();
        driver.waitFor("the monster to walk down", () -> monster.getY() > y);
        // With NORMAL_SPEED as the delta, the check accepts a move of up to 2 * NORMAL_SPEED
        // pixels, in case the wait saw more than one step; getY() > y has already ruled out zero.
        assertEquals(y, monster.getY() - Monster.NORMAL_SPEED, Monster.NORMAL_SPEED);

        // the swipe leaves a trail in the lower half, and launches the ball up
        Ball ball = driver.ball();
        // The ball rests until it is swiped; three moves of 10 pixels upward leave three trail
        // points.
        assertEquals(0, ball.getVelocityY());
        driver.press(ball.getCenterX(), ball.getCenterY());
        driver.move(ball.getCenterX(), ball.getCenterY() - 10);
        driver.move(ball.getCenterX(), ball.getCenterY() - 20);
        driver.move(ball.getCenterX(), ball.getCenterY() - 30);
        assertEquals(3, trail());
        // The ball takes off while the finger is still down; releasing then clears the trail, and
        // the ball flies straight up at Ball.SPEED.
        driver.waitFor("the ball to fly", () -> ball.getVelocityY() < 0);
        driver.release(ball.getCenterX(), 400);
        assertEquals(0, trail());
        assertEquals(0, ball.getVelocityX());
        assertEquals(-Ball.SPEED, ball.getVelocityY());

        // it bounces off the monster, which dies, and a tap sends it back up
        driver.waitFor("the hit", () -> ball.getVelocityY() > 0);
        driver.waitFor("the monster to die", () -> !monsters().contains(monster));
        // A single kill scores 100.
        assertEquals("100", gameScreen().getScoreView().getText());
        // A press only sends the ball back up once its centre is below y 450.
        driver.waitFor("the ball to fall into the lower half", () -> ball.getCenterY() > 450);
        driver.press(ball.getCenterX(), ball.getCenterY());
        driver.waitFor("the ball to go up", () -> ball.getVelocityY() < 0);
        driver.release(ball.getCenterX(), 500);

        // the next monster, brought near the blocks, breaks the block in its column
        driver.waitFor("the next monster", () -> !monsters().isEmpty());
        Monster next = monsters().get(0);
        Block block = driver.level().getBlockManager().getBlockAt(next.getColumn());
        // Puts the monster 2 pixels above the top of the block in its column, so the next step
        // brings it into contact.
        next.setY(block.getY() - next.getHeight() - 2);
        // Robolectric's shadow Vibrator records how long the last vibration lasted; breaking a
        // block shakes for 100 ms and plays castle_break.
        Vibrator vibrator = (Vibrator) driver.main.getSystemService(Context.VIBRATOR_SERVICE);
        driver.waitFor("the block to break with a sound and a shake", () -> !driver.level().getBlockManager().getBlocks().contains(block)
                && driver.soundPlayed(R.raw.castle_break) && shadowOf(vibrator).getMilliseconds() == 100);
        assertFalse(onScreen(block));
        driver.waitFor("the monster to go", () -> !monsters().contains(next));

        // a monster that gets past the bottom of the screen fails the level
        driver.waitFor("another monster", () -> !monsters().isEmpty(), 60000);
        // A y of 801 is past the 800-pixel bottom edge, where the block bottoms lie, and this ends
        // the level with FAIL.
        monsters().get(0).setY(801);
        driver.waitFor("the end of the level", () -> endMessage() != null);
        assertEquals(Level.Status.FAIL, driver.level().getStatus());
    }

    @Test
    public void clearingEveryWaveWithAllBlocksStandingWinsGold() {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        driver.play("the end of the level", () -> endMessage() != null, 90000);
        assertEquals(Level.Status.COMPLETE_GOLD, driver.level().getStatus());
        // 6 * 500 + 3 * 100 = 3300: 500 for each of the six blocks still standing, plus three
        // 100-point scores.
        assertEquals(6 * 500 + 3 * 100, driver.level().getScore());
        Config config = GameDriver.config();
        assertEquals(Config.LEVEL_COMPLETION_GOLD, config.getLevelCompletionStatus(1));
        assertEquals(1, config.getLastLevelCompleted());

        assertSame(ResourceFactory.loadBitmap(R.drawable.level_complete_gold, ResourceFactory.Scale.FIT), endMessage().getImage());
        driver.tap(endMessage());
        // Tapping the end message leaves the game and returns to the menu on its first page of
        // levels.
        assertTrue(driver.screen() instanceof MenuScreen);
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
    }

    @Test
    public void aLostBlockGivesSilverWhichNeverDowngradesGoldNorLowersProgress() {
        // Preset progress: last level 3 and gold on level 1. These values must survive a worse
        // result.
        GameDriver.saveProgress(3);
        GameDriver.config().setLevelCompletionStatus(1, Level.Status.COMPLETE_GOLD);
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        driver.waitFor("a monster", () -> !monsters().isEmpty());
        Monster monster = monsters().get(0);
        // getFrontLine gives the y the monster is measured against; placing the monster 2 pixels
        // above it lets the next step break a block.
        monster.setY(driver.level().getBlockManager().getFrontLine() - monster.getHeight() - 2);
        driver.waitFor("the block to break", () -> driver.level().getBlockManager().getBlocks().size() == 5);
        driver.play("the end of the level", () -> endMessage() != null, 90000);

        assertEquals(Level.Status.COMPLETE_SILVER, driver.level().getStatus());
        // One block fewer gives 5 * 500 + 3 * 100 = 2800 points and silver.
        assertEquals(5 * 500 + 3 * 100, driver.level().getScore());
        assertSame(ResourceFactory.loadBitmap(R.drawable.level_complete_silver, ResourceFactory.Scale.FIT), endMessage().getImage());
        Config config = GameDriver.config();
        // Level 1's stored result stays GOLD after a silver run, and the last completed level
        // stays 3 rather than falling back.
        assertEquals(Config.LEVEL_COMPLETION_GOLD, config.getLevelCompletionStatus(1));
        assertEquals(3, config.getLastLevelCompleted());
    }

    @Test
    public void theBallBelowTheBottomFailsTheLevelAndSavesNothing() {
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        // The ball is launched and then left alone, so it eventually falls through.
        driver.launchBall();
        driver.waitFor("the end of the level", () -> endMessage() != null, 60000);

        assertEquals(Level.Status.FAIL, driver.level().getStatus());
        // the falling ball broke the two blocks under it before it fell through
        assertEquals(4, driver.level().getBlockManager().getBlocks().size());
        // Rounds the score down to a multiple of 500 so only the blocks count: 2300 - 2300 % 500 =
        // 2000 for four blocks. This holds while the 100-point scores add up to less than 500.
        assertEquals(4 * 500, driver.level().getScore() - driver.level().getScore() % 500);
        assertSame(ResourceFactory.loadBitmap(R.drawable.level_failed, ResourceFactory.Scale.FIT), endMessage().getImage());
        Config config = GameDriver.config();
        // A failed run leaves level 1 not completed, and the last completed level stays 0.
        assertEquals(Config.LEVEL_NOT_COMPLETED, config.getLevelCompletionStatus(1));
        assertEquals(0, config.getLastLevelCompleted());
        driver.tap(endMessage());
        driver.waitForMenuPage(MenuScreen.PAGE_FIRST_LEVELS);
    }

    @Test
    public void kidsModeBouncesOffTheBottomAndRepeatsItsLastWave() {
        driver = GameDriver.launchToMenu();
        // Kid mode is reached from the menu page behind the play button, not through openLevel.
        driver.tap((View) field(driver.screen(), "playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        driver.tap((View) field(driver.screen(), "kidsButton"));
        assertTrue(driver.level().isKidMode());
        driver.waitFor("the kid tip", () -> field(gameScreen(), "tutorial") != null);
        assertSame(ResourceFactory.loadBitmap(R.drawable.tip_level_kid, ResourceFactory.Scale.FIT), ((ImageView) field(gameScreen(), "tutorial")).getImage());
        driver.startPlaying();
        driver.launchBall();
        Ball ball = driver.ball();
        // Waits for the ball's bottom edge to reach y 790, close to the 800-pixel bottom, where a
        // normal level would fail.
        driver.waitFor("the ball at the bottom", () -> ball.getY() + ball.getHeight() >= 790, 60000);
        driver.waitFor("the bounce", () -> ball.getVelocityY() < 0);
        assertFalse(driver.level().isOver());
        // the kid level has one wave of two windows: a third row means the wave came again
        driver.waitFor("the wave to repeat", () -> (int) field(driver.level().getMonsterManager(), "row") >= 3, 60000);
        assertFalse(driver.level().isOver());
    }

    @Test
    public void failingSurvivalSavesABetterScoreWhichTheMenuShows() {
        // The saved values are written before launchToMenu: last level 10 and a best survival
        // score of 100 that the run must beat.
        Config saved = GameDriver.config();
        saved.setLastLevelCompleted(10);
        saved.setBestSurvivalScore(100);
        saved.save();
        driver = GameDriver.launchToMenu();
        driver.tap((View) field(driver.screen(), "playButton"));
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        driver.tap((View) field(driver.screen(), "survivalButton"));
        assertTrue(driver.level().isSurvivalMode());
        driver.waitFor("the level to start", () -> driver.level().isRunning());
        // Survival mode starts without the shop.
        assertNull(field(gameScreen(), "upgrader"));
        driver.launchBall();
        driver.waitFor("the end of the level", () -> endMessage() != null, 60000);

        assertEquals(Level.Status.FAIL, driver.level().getStatus());
        int score = driver.level().getScore();
        // The ball falls as in the FAIL test above, so at least four blocks' worth of points is
        // expected; any score that beats 100 replaces the saved best.
        assertTrue(score >= 4 * 500);
        assertEquals(score, GameDriver.config().getBestSurvivalScore());
        driver.tap(endMessage());
        driver.waitForMenuPage(MenuScreen.PAGE_MENU);
        // After the run, the menu shows the new best as the score followed by " Pts.".
        assertEquals(score + " Pts.", ((com.velmetor.framework.view.TextView) field(driver.screen(), "survivalScore")).getText());
    }

    @Test
    public void aStrongMonsterTakesTwoHitsAndAProjectileMonsterFiresDown() {
        GameDriver.saveProgress(4);
        driver = GameDriver.launchToMenu();
        driver.openLevel(3);
        driver.startPlaying();
        driver.waitFor("the strong monster", () -> !monsters().isEmpty());
        StrongMonster strong = (StrongMonster) monsters().get(0);
        // Keeps the frames array so the test can see that the first hit swaps the strong monster's
        // images.
        android.graphics.Bitmap[] strongFrames = strong.getImages();
        // The strong monster goes from more lives down to 1 on the first hit and stays in the
        // list, now drawn with the normal monster's frames.
        driver.play("the first hit", () -> (int) field(strong, "currentLives") == 1, 30000);
        assertTrue(monsters().contains(strong));
        assertFalse(strong.getImages() == strongFrames);
        assertSame(ResourceFactory.loadBitmap(R.drawable.normal_monster_1), strong.getImages()[0]);
        // The second hit destroys it and removes it from the list.
        driver.play("the second hit", () -> strong.getState() == Monster.State.DESTROYED && !monsters().contains(strong), 30000);
        driver.finish();

        driver = GameDriver.launchToMenu();
        driver.openLevel(5);
        driver.startPlaying();
        driver.waitFor("the projectile monster", () -> !monsters().isEmpty());
        Monster projectile = monsters().get(0);
        // Shots are kept in the ball manager's private temporaryBalls list.
        List<Ball> shots = field(driver.level().getBallManager(), "temporaryBalls");
        driver.waitFor("a shot", () -> !shots.isEmpty(), 40000);
        Ball shot = shots.get(0);
        // A shot falls straight down at Ball.SPEED. It starts at or below the monster's bottom
        // edge, centred on the monster within 1 pixel, and is drawn with monster_ball_1.
        assertEquals(0, shot.getVelocityX());
        assertEquals(Ball.SPEED, shot.getVelocityY());
        assertTrue(shot.getY() >= projectile.getY() + projectile.getHeight());
        assertEquals(projectile.getCenterX(), shot.getCenterX(), 1);
        assertSame(ResourceFactory.loadBitmap(R.drawable.monster_ball_1), shot.getImages()[0]);
    }
}
