/*
 * Drives the upgrade shop shown before a level through taps at fixed screen points. It reads the
 * shop's private views and the level's BonusManager to check credits, counts, previews, placement
 * rules, limits and messages. openShop must run first: it writes saved progress and level
 * statuses, launches to the menu, opens the next level and waits for the screen's upgrader field,
 * which the helpers then read. The last two tests check that bought or directly added bonuses act
 * on monsters, the ball and blocks during play.
 */
package com.velmetor.batgirl;

import static com.velmetor.batgirl.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmetor.batgirl.logic.BonusManager;
import com.velmetor.batgirl.model.Ball;
import com.velmetor.batgirl.model.Block;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.Upgrader;
import com.velmetor.batgirl.model.bonus.OilSpill;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.batgirl.screen.GameScreen;
import com.velmetor.framework.view.TextView;
import com.velmetor.framework.view.View;

import org.junit.Test;

public class ShopTest extends GameTest {
    // the shop fills the 480x800 screen; its buttons sit where Upgrader.onTouchDown reads them
    private static final int BUTTONS_X = 266;
    private static final int DEFENCE_Y = 405;
    private static final int TURRET_Y = 460;
    private static final int OIL_SPILL_Y = 517;
    private static final int START_Y = 580;
    // the buy_upgrade dialog, centred: YES is its bottom-left quarter, NO its bottom-right
    private static final int YES_X = 120;
    private static final int NO_X = 360;
    private static final int ANSWER_Y = 480;

    /**
     * Set by openShop; count, showing and closeMessage read it, so they need openShop to have run.
     */
    private Upgrader shop;

    /**
     * Both writes happen before launchToMenu, so the saved state is in place when the game starts;
     * the level opened is the one after lastLevelCompleted.
     */
    private void openShop(int lastLevelCompleted, int golds, int silvers) {
        GameDriver.saveProgress(lastLevelCompleted);
        Config config = GameDriver.config();
        // Levels 1 to golds become gold and the next silvers levels silver; for example, (4, 4, 0)
        // marks levels 1 to 4 gold, and the test then expects 800 credits.
        for (int level = 1; level <= golds + silvers; level++) {
            config.setLevelCompletionStatus(level, level <= golds ? Level.Status.COMPLETE_GOLD : Level.Status.COMPLETE_SILVER);
        }
        driver = GameDriver.launchToMenu();
        driver.openLevel(lastLevelCompleted + 1);
        // The upgrader field is polled until it is set, since reading it right after openLevel
        // could give null.
        driver.waitFor("the shop", () -> field(driver.screen(), "upgrader") != null);
        shop = field(driver.screen(), "upgrader");
    }

    private BonusManager bonuses() {
        return driver.level().getBonusManager();
    }

    private String count(String name) {
        return ((TextView) field(shop, name)).getText();
    }

    /**
     * A message view can exist without being shown, so it must also be a child of the content
     * pane.
     */
    private boolean showing(String message) {
        View view = field(shop, message);
        return view != null && driver.screen().getContentPane().getChildren().contains(view);
    }

    /**
     * Fails unless the message is up; a tap at the screen centre must then remove it.
     */
    private void closeMessage(String message) {
        assertTrue(message, showing(message));
        driver.tap(240, 400);
        assertFalse(showing(message));
    }

    @Test
    public void theShopSellsEachBonusWithinItsLimitForItsPrice() {
        openShop(4, 4, 0);
        assertEquals("800", count("credits"));

        // defence line: NO takes it back for free, YES keeps it for 200, one at most
        driver.tap(BUTTONS_X, DEFENCE_Y);
        // The line appears as soon as its button is tapped, before any answer, and NO removes it
        // again.
        assertTrue(bonuses().isDefenceLineExisting());
        driver.tap(NO_X, ANSWER_Y);
        assertFalse(bonuses().isDefenceLineExisting());
        assertEquals("800", count("credits"));
        assertEquals("0", count("defences"));
        driver.tap(BUTTONS_X, DEFENCE_Y);
        // YES keeps the line at 800 - 600 = 200 credits.
        driver.tap(YES_X, ANSWER_Y);
        assertTrue(bonuses().isDefenceLineExisting());
        assertEquals("600", count("credits"));
        assertEquals("1", count("defences"));
        // With one line owned, another tap shows the limit message instead of adding a line.
        driver.tap(BUTTONS_X, DEFENCE_Y);
        closeMessage("noMoreUpgrades");

        // turrets: the first on the side picked, the second on the free side, two at most
        driver.tap(BUTTONS_X, TURRET_Y);
        // A tap at (40, 650) picks the left side, so the turret goes on the left-most block.
        driver.tap(40, 650);
        driver.tap(YES_X, ANSWER_Y);
        Block left = driver.level().getBlockManager().getLeftMostBlock();
        assertEquals(left.getX(), bonuses().getLeftTurret().getX());
        // The turret's bottom edge, its y plus its height, rests on the top of the block.
        assertEquals(left.getY(), bonuses().getLeftTurret().getY() + bonuses().getLeftTurret().getHeight());
        assertNull(bonuses().getRightTurret());
        assertEquals("400", count("credits"));
        // The second turret goes straight onto the free right side with no side tap, so it exists
        // before YES.
        driver.tap(BUTTONS_X, TURRET_Y);
        assertNotNull(bonuses().getRightTurret());
        driver.tap(YES_X, ANSWER_Y);
        assertEquals(driver.level().getBlockManager().getRightMostBlock().getX(), bonuses().getRightTurret().getX());
        assertEquals("200", count("credits"));
        assertEquals("2", count("turrets"));
        driver.tap(BUTTONS_X, TURRET_Y);
        closeMessage("noMoreUpgrades");

        // oil spills: on the 6x10 grid, not within a row of another in its column, two at most
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        // With 80-pixel cells (480/6 and 800/10), (200, 100) falls in column 2, row 1 and snaps to
        // (160, 80); it costs 100.
        driver.tap(200, 100);
        driver.tap(YES_X, ANSWER_Y);
        OilSpill spill = bonuses().getOilSpills().get(0);
        assertEquals(160, spill.getX());
        assertEquals(80, spill.getY());
        assertEquals("100", count("credits"));
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        // (200, 180) is row 2 of the same column, next to the spill in row 1, so it is refused.
        driver.tap(200, 180);
        assertEquals(1, bonuses().getOilSpillCount());
        // Row 5 is far enough away, so a second spill is placed pending the answer.
        driver.tap(200, 420);
        assertEquals(2, bonuses().getOilSpillCount());
        // NO removes only the pending spill and charges nothing.
        driver.tap(NO_X, ANSWER_Y);
        assertEquals(1, bonuses().getOilSpillCount());
        assertEquals("100", count("credits"));
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        // Column 5, row 1 has no other spill in its column, and buying it spends the last 100.
        driver.tap(440, 100);
        driver.tap(YES_X, ANSWER_Y);
        assertEquals("0", count("credits"));
        assertEquals("2", count("spills"));
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        closeMessage("noMoreUpgrades");

        // The start button removes the shop from the content pane and sets the level running.
        driver.tap(240, START_Y);
        assertFalse(driver.screen().getContentPane().getChildren().contains(shop));
        assertTrue(driver.level().isRunning());
    }

    @Test
    public void tooFewCreditsShowsAMessageThatATapCloses() {
        // One silver level gives 100 credits, less than the 200 a defence line cost in the first
        // test.
        openShop(1, 0, 1);
        assertEquals("100", count("credits"));
        // Without enough credit, no defence line is even previewed.
        driver.tap(BUTTONS_X, DEFENCE_Y);
        assertFalse(bonuses().isDefenceLineExisting());
        closeMessage("noEnoughCredit");
        driver.tap(BUTTONS_X, TURRET_Y);
        closeMessage("noEnoughCredit");
        assertEquals(0, bonuses().getTurretCount());
        // A spill at 100 is affordable and spends every credit, after which even a spill is
        // refused.
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        driver.tap(200, 100);
        driver.tap(YES_X, ANSWER_Y);
        assertEquals("0", count("credits"));
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        closeMessage("noEnoughCredit");
        assertEquals("1", count("spills"));
    }

    @Test
    public void theBonusesDefendInPlay() {
        // Buys one defence line, a left turret and a spill at column 2, row 1, as in the first
        // test.
        openShop(4, 4, 0);
        driver.tap(BUTTONS_X, DEFENCE_Y);
        driver.tap(YES_X, ANSWER_Y);
        driver.tap(BUTTONS_X, TURRET_Y);
        driver.tap(40, 650);
        driver.tap(YES_X, ANSWER_Y);
        driver.tap(BUTTONS_X, OIL_SPILL_Y);
        driver.tap(200, 100);
        driver.tap(YES_X, ANSWER_Y);
        driver.tap(240, START_Y);
        assertTrue(driver.level().isRunning());
        // The three monsters are matched by column: column 2 meets the spill, column 0 the left
        // turret, and column 5 only the defence line.
        driver.waitFor("the first monsters", () -> driver.level().getMonsterManager().getMonsters().size() == 3);
        Monster inOil = null, onLeft = null, onRight = null;
        for (Monster monster : driver.level().getMonsterManager().getMonsters()) {
            // If two monsters shared a column, the later one in the list would be kept.
            if (monster.getColumn() == 2) inOil = monster;
            if (monster.getColumn() == 0) onLeft = monster;
            if (monster.getColumn() == 5) onRight = monster;
        }

        // the defence line stops the first monster that reaches it, then is gone
        Monster stopped = onRight;
        // Puts the monster's bottom edge 4 pixels past the top of the line, so it already overlaps
        // the line.
        stopped.setY(bonuses().getDefenceLine().getY() - stopped.getHeight() + 4);
        driver.waitFor("the defence line to stop the monster", () -> !bonuses().isDefenceLineExisting()
                && !driver.level().getMonsterManager().getMonsters().contains(stopped));
        // All six blocks remain, so none was lost to that monster.
        assertEquals(6, driver.level().getBlockManager().getBlocks().size());

        // a monster crossing the oil spill slows down
        Monster slowed = inOil;
        // Both the slow state and the slow speed must hold before the wait ends.
        driver.waitFor("the monster to slow down on the oil", () -> slowed.getState() == Monster.State.SLOW_WALKING
                && slowed.getSpeed() == Monster.SLOW_SPEED, 30000);

        // the turret fires at the monster in its outer column
        Monster target = onLeft;
        driver.waitFor("the turret to hit", () -> !driver.level().getMonsterManager().getMonsters().contains(target), 30000);
        // The target must be gone while still above the front line minus its height, so the turret
        // took it before it reached the blocks.
        assertTrue(target.getY() < driver.level().getBlockManager().getFrontLine() - target.getHeight());
        assertEquals(6, driver.level().getBlockManager().getBlocks().size());
    }

    @Test
    public void theDefenceLineBouncesTheBallOnceAndATurretFallsWithItsBlock() {
        // Starts level 1 directly with no shop, so the bonuses are added through BonusManager
        // instead.
        driver = GameDriver.launchToMenu();
        driver.openLevel(1);
        driver.startPlaying();
        driver.idle();
        GameScreen screen = (GameScreen) driver.screen();
        BonusManager bonuses = driver.level().getBonusManager();
        bonuses.addDefenceLine();
        bonuses.addTurret(Turret.Side.LEFT);
        Turret turret = bonuses.getLeftTurret();

        Ball ball = driver.ball();
        // Places the ball 5 pixels above the line and sends it down at full speed, so the next
        // thing it meets is the line.
        ball.setLocation(ball.getX(), bonuses.getDefenceLine().getY() - ball.getHeight() - 5);
        ball.setVelocityY(Ball.SPEED);
        // That one bounce turns the ball upward and uses the line up.
        driver.waitFor("the bounce that uses up the line", () -> ball.getVelocityY() < 0 && !bonuses.isDefenceLineExisting());
        assertEquals(6, driver.level().getBlockManager().getBlocks().size());
        ball.setVelocityY(0);

        Block block = driver.level().getBlockManager().getLeftMostBlock();
        // Hitting the left-most block by hand removes the turret on it from the manager and from
        // the content pane.
        driver.level().getBlockManager().collide(block);
        assertNull(bonuses.getLeftTurret());
        assertFalse(screen.getContentPane().getChildren().contains(turret));
    }
}
