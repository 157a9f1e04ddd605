/*
 * Checks rules of play directly on level 1's objects while the level is built but not yet started.
 * Each test places still monsters in the level's monster matrix, moves the ball one step at a time
 * with move(), and reads positions, velocities, scores, states and tints.
 */
package com.velmetor.batgirl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.velmetor.batgirl.logic.BlockManager;
import com.velmetor.batgirl.logic.MonsterManager;
import com.velmetor.batgirl.model.Ball;
import com.velmetor.batgirl.model.Block;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.MonsterMatrix;
import com.velmetor.batgirl.model.powerup.PowerUp;
import com.velmetor.batgirl.util.Util;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/** Rules of play, on level 1 as it waits behind its tip. */
public class GameRulesTest extends GameTest {
    private MonsterManager monsterManager;
    private MonsterMatrix matrix;

    @Before
    public void openLevelOne() {
        driver = GameDriver.launchToMenu();
        driver.openLevelToItsTip(1);
        monsterManager = driver.level().getMonsterManager();
        matrix = driver.monsterMatrix();
    }

    private Monster monster(boolean strong, int column, int y) {
        Monster monster = GameDriver.stillMonster(strong, column, y);
        // Collections.singletonList gives a fixed-size list, so the row is copied into an
        // ArrayList that can be changed.
        matrix.addMonsterRow(new ArrayList<Monster>(Collections.singletonList(monster)));
        return monster;
    }

    /**
     * Reads the score before and after destroy(); going from 0 to 100, for example, gives 100.
     */
    private int scoreFor(Monster monster) {
        int before = driver.level().getScore();
        monsterManager.destroy(monster);
        return driver.level().getScore() - before;
    }

    @Test
    public void theBallBouncesOffTheWallsAndSpeedsUpWithEachHitUpToItsMaximum() {
        Ball ball = driver.ball();
        // One move at -20 from x 5 would reach -15, so the ball is placed at 0 and its x velocity
        // is flipped to 20.
        ball.setLocation(5, 300);
        ball.setVelocityX(-20);
        ball.setVelocityY(-10);
        ball.move();
        assertEquals(0, ball.getX());
        assertEquals(20, ball.getVelocityX());
        // The x velocity is still 20, so the ball passes the right edge and is placed at 480, the
        // reference width, minus its own width.
        ball.setLocation(430, 300);
        ball.move();
        assertEquals(480 - ball.getWidth(), ball.getX());
        assertEquals(-20, ball.getVelocityX());
        ball.setLocation(200, 5);
        ball.move();
        assertEquals(0, ball.getY());
        assertEquals(10, ball.getVelocityY());

        // a block with no neighbour left turns the ball back sideways, not up
        BlockManager blocks = driver.level().getBlockManager();
        // Calling collide() on block 1 leaves block 0 with no neighbour. The ball then starts 5 px
        // right of block 0, moving left and down, and only its x velocity turns.
        blocks.collide(blocks.getBlockAt(1));
        Block first = blocks.getBlockAt(0);
        ball.setLocation(first.getX() + first.getWidth() + 5, first.getY() + 20);
        ball.setVelocityX(-10);
        ball.setVelocityY(5);
        ball.move();
        assertEquals(10, ball.getVelocityX());
        assertEquals(5, ball.getVelocityY());
        // a flat direction keeps the whole speed
        assertArrayEquals(new int[] {20, 0}, Util.normalizeXY(20, 7, 0));

        // The ball's speed carries across passes even though each pass resets the velocity to -20.
        // Each hit adds 2 from 20, up to 30, so hits five and six both give 30.
        int[] speeds = {22, 24, 26, 28, 30, 30};
        for (int hit = 0; hit < speeds.length; hit++) {
            Monster monster = monster(false, hit, 100);
            ball.setLocation(monster.getX() + 11, monster.getY() + monster.getHeight() - 5);
            ball.setVelocityX(0);
            ball.setVelocityY(-20);
            ball.move();
            assertEquals("speed after hit " + (hit + 1), speeds[hit], ball.getVelocityY());
            assertEquals(0, ball.getVelocityX());
        }
    }

    @Test
    public void aKillScoresByKindDoubledWithAPowerUpAndHalvedWhenFrozen() {
        assertEquals(100, scoreFor(monster(false, 0, 100)));
        assertEquals(200, scoreFor(monster(true, 1, 100)));
        // A power-up doubles the kind's score: 100 becomes 200 for a normal monster, and 200
        // becomes 400 for a strong one.
        Monster carrier = monster(false, 2, 100);
        carrier.setPowerUp(PowerUp.BLUE);
        assertEquals(200, scoreFor(carrier));
        Monster strongCarrier = monster(true, 3, 100);
        strongCarrier.setPowerUp(PowerUp.RED);
        assertEquals(400, scoreFor(strongCarrier));
        Monster frozen = monster(true, 4, 100);
        frozen.freeze();
        assertEquals(50, scoreFor(frozen));
        // The score view must show the level's total after all five kills: 100 + 200 + 200 + 400 +
        // 50 = 950.
        assertEquals(String.valueOf(driver.level().getScore()), ((com.velmetor.batgirl.screen.GameScreen) driver.screen()).getScoreView().getText());
    }

    @Test
    public void aFrozenMonsterThawsToSlowThenWalksWithItsPowerUpAgain() {
        Monster monster = monster(false, 0, 100);
        monster.setPowerUp(PowerUp.ORANGE);
        monster.walk();
        monster.freeze();
        assertEquals(Monster.State.FROZEN, monster.getState());
        assertEquals(0x6666FF, monster.getTint());
        assertFalse(monster.isStateChangeable());
        // The thaw runs on the game's own time, so the test waits up to 10 s for each stage rather
        // than stepping it.
        driver.waitFor("the thaw", () -> monster.getState() == Monster.State.SLOW_WALKING && monster.getSpeed() == Monster.SLOW_SPEED, 10000);
        assertFalse(monster.isStateChangeable());
        driver.waitFor("the walk with the power-up's tint", () -> monster.getState() == Monster.State.WALKING
                && monster.getTint() == PowerUp.ORANGE.getColor() && monster.isStateChangeable(), 10000);
        assertEquals(Monster.NORMAL_SPEED, monster.getSpeed());
    }
}
