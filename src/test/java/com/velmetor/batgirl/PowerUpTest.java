/*
 * Checks the four coloured power-ups and the five-hit combo, once in play and once by calling
 * PowerUpManager directly. The first test plays level 2 until the ball takes the red power-up a
 * monster carries, then fires it with a tap near the ball. The second opens level 1 only as far as
 * its tip. Before each case, fillGrid removes every monster and lays out a fresh still 5x6 grid
 * known to both the MonsterManager and the MonsterMatrix. alive() then reports which grid monsters
 * the manager still holds.
 */
package com.velmetor.batgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmetor.batgirl.logic.MonsterManager;
import com.velmetor.batgirl.logic.PowerUpManager;
import com.velmetor.batgirl.model.Ball;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.MonsterMatrix;
import com.velmetor.batgirl.model.powerup.Explosion;
import com.velmetor.batgirl.model.powerup.IceBlast;
import com.velmetor.batgirl.model.powerup.Lightning;
import com.velmetor.batgirl.model.powerup.PowerUp;
import com.velmetor.framework.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PowerUpTest extends GameTest {

    /**
     * True if any view on screen is an instance of the given class, subclasses included.
     */
    private boolean showsA(Class<? extends View> type) {
        return driver.views().stream().anyMatch(type::isInstance);
    }

    @Test
    public void theBallTakesAMonstersPowerUpAndATapNearItFiresIt() {
        GameDriver.saveProgress(1);
        driver = GameDriver.launchToMenu();
        driver.openLevel(2);
        driver.startPlaying();
        // Level 2's first wave brings two monsters, and the first one carries RED, shown as its
        // tint.
        driver.waitFor("the monsters", () -> driver.level().getMonsterManager().getMonsters().size() == 2);
        Monster red = driver.level().getMonsterManager().getMonsters().get(0);
        assertEquals(PowerUp.RED, red.getPowerUp());
        assertEquals(PowerUp.RED.getColor(), red.getTint());

        Ball ball = driver.ball();
        // The power-up moves from the monster to the ball: the ball takes the red tint, and the
        // monster no longer has one.
        driver.play("the ball to take the power-up", () -> ball.getPowerUp() == PowerUp.RED
                && ball.getTint() == PowerUp.RED.getColor() && !red.hasPowerUp(), 30000);
        driver.play("the ball to rise in the upper half", () -> ball.getVelocityY() < 0 && ball.getCenterY() < 300, 30000);
        // A tap 60 pixels right of and below the ball's centre, while the ball rises through the
        // upper part, fires the power-up. The ball's tint goes back to -1, an Explosion appears
        // and its sound plays.
        driver.tap(ball.getCenterX() + 60, ball.getCenterY() + 60);
        assertNull(ball.getPowerUp());
        assertEquals(-1, ball.getTint());
        assertTrue(showsA(Explosion.class));
        assertTrue(driver.soundPlayed(R.raw.explosion));
    }

    /**
     * These three are set at the start of eachPowerUpStrikesItsOwnArea and must be set before
     * fillGrid or alive run.
     */
    private MonsterManager monsterManager;
    private MonsterMatrix matrix;
    private Monster[][] grid;

    /** A still 5x6 grid of monsters, matrix row 0 at the back (top). */
    private void fillGrid() {
        // Clears the previous case's monsters so that only this grid is left.
        monsterManager.destroyAll();
        grid = new Monster[5][6];
        // Grid row r sits at y = 50 + 80r. Grid row 4 (y 370) is nearest the blocks; it gets
        // monster row 0 and goes into the matrix first. Grid row 0 (y 50) gets monster row 4.
        for (int row = 4; row >= 0; row--) {
            List<Monster> monsters = new ArrayList<Monster>();
            for (int column = 0; column < 6; column++) {
                Monster monster = GameDriver.stillMonster(false, column, 50 + row * 80);
                monster.setRow(4 - row);
                // The monsters go on screen as well, since the power-up effects are views added to
                // the same screen.
                driver.screen().getContentPane().addView(monster);
                monsters.add(monster);
                grid[row][column] = monster;
            }
            matrix.addMonsterRow(monsters);
        }
    }

    /**
     * Walks the whole grid and keeps only the monsters the manager still lists, so destroyed ones
     * drop out.
     */
    private List<Monster> alive() {
        List<Monster> alive = new ArrayList<Monster>();
        for (Monster[] row : grid) {
            for (Monster monster : row) {
                if (monsterManager.getMonsters().contains(monster)) {
                    alive.add(monster);
                }
            }
        }
        return alive;
    }

    /**
     * Uses the level's own ball, so the power-up is applied through the same object the game
     * moves.
     */
    private Ball ballWith(PowerUp powerUp) {
        Ball ball = driver.ball();
        ball.setPowerUp(powerUp);
        return ball;
    }

    @Test
    public void eachPowerUpStrikesItsOwnArea() {
        driver = GameDriver.launchToMenu();
        driver.openLevelToItsTip(1);
        monsterManager = driver.level().getMonsterManager();
        matrix = driver.monsterMatrix();
        PowerUpManager powerUps = driver.level().getPowerUpManager();

        // red: the 3x3 around the monster hit
        fillGrid();
        // RED clears the 3x3 around grid[2][2], rows 1 to 3 and columns 1 to 3: 9 monsters,
        // leaving 21.
        powerUps.activatePowerUp(ballWith(PowerUp.RED), grid[2][2]);
        List<Monster> alive = alive();
        assertEquals(30 - 9, alive.size());
        for (int row = 1; row <= 3; row++) {
            for (int column = 1; column <= 3; column++) {
                assertFalse(alive.contains(grid[row][column]));
            }
        }
        assertTrue(showsA(Explosion.class));

        // orange: the whole row of the monster hit
        fillGrid();
        // ORANGE clears grid row 2, all six columns, leaving 24.
        powerUps.activatePowerUp(ballWith(PowerUp.ORANGE), grid[2][4]);
        assertEquals(24, alive().size());
        for (Monster monster : grid[2]) {
            assertFalse(alive().contains(monster));
        }

        // blue: the 5x5 around the monster hit freezes, the sixth column walks on
        fillGrid();
        // A 5x5 around grid[2][2] covers rows 0 to 4 and columns 0 to 4, so only column 5 stays
        // unfrozen. Frozen monsters take the tint 0x6666FF.
        powerUps.activatePowerUp(ballWith(PowerUp.BLUE), grid[2][2]);
        for (Monster[] row : grid) {
            for (int column = 0; column < 6; column++) {
                assertEquals(column < 5, row[column].getState() == Monster.State.FROZEN);
            }
        }
        assertEquals(0x6666FF, grid[0][0].getTint());
        driver.waitFor("the ice blast", () -> showsA(IceBlast.class), 5000);

        // purple: lightning strikes five monsters in turn
        fillGrid();
        // PURPLE fires a Lightning that strikes five monsters one after another; only once it has
        // left the screen is the count checked, 30 - 5 = 25.
        powerUps.activatePowerUp(ballWith(PowerUp.PURPLE), grid[0][0]);
        assertTrue(showsA(Lightning.class));
        driver.waitFor("the lightning to end", () -> !showsA(Lightning.class), 10000);
        assertEquals(25, alive().size());

        // the fifth monster hit in a row explodes the 3x3 around the ball
        fillGrid();
        Ball ball = driver.ball();
        // Without a power-up, only the hit streak can destroy more than the monster struck.
        ball.removePowerUp();
        // Four corners first, each outside the 3x3 around grid[2][2], then the centre. The fifth
        // hit also clears that 3x3, leaving 30 - 4 - 9 = 17.
        Monster[] hits = {grid[0][0], grid[0][5], grid[4][0], grid[4][5], grid[2][2]};
        for (Monster monster : hits) {
            // Puts the ball 10 pixels inside the monster, so move() finds the overlap and counts a
            // hit.
            ball.setLocation(monster.getX() + 10, monster.getY() + 10);
            ball.move();
        }
        assertEquals(30 - 4 - 9, alive().size());
        for (int row = 1; row <= 3; row++) {
            for (int column = 1; column <= 3; column++) {
                assertFalse(alive().contains(grid[row][column]));
            }
        }
    }
}
