/*
 * Tests single rules on the game's classes directly, without a driver: level file parsing,
 * MonsterMatrix neighbours and areas, the side a View collision names, monster lives, Clock tick
 * periods, and the credits Config computes from saved results. Robolectric runs every test as a
 * portrait 480x800 mdpi device. setUp destroys the GameContext and configures a new one on a fresh
 * Activity, so each test starts from a new context. The clock, shared through Clock.getInstance(),
 * is stopped after every test.
 */
package com.velmetor.batgirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.velmetor.batgirl.data.LevelData;
import com.velmetor.batgirl.data.LevelParser;
import com.velmetor.batgirl.data.MonsterData;
import com.velmetor.batgirl.data.WindowData;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.MonsterMatrix;
import com.velmetor.batgirl.model.NormalMonster;
import com.velmetor.batgirl.model.StrongMonster;
import com.velmetor.batgirl.model.bonus.Turret;
import com.velmetor.batgirl.model.powerup.PowerUp;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.time.Tickable;
import com.velmetor.framework.view.Panel;
import com.velmetor.framework.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game's rules, each through the game's own classes in an activity of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public class RulesTest {

    @Before
    public void setUp() {
        GameContext.destroyInstance();
        GameContext.configure(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void stopTheClock() {
        Clock.getInstance().stopTicking();
    }

    /**
     * Parses the level again on every call, so any random choice in the level file is drawn
     * afresh.
     */
    private static LevelData level(int level) {
        return new LevelParser(level).getLevelData();
    }

    /**
     * Indexes down the parsed tree: wave, then window, then the monster within that window.
     */
    private static MonsterData monster(LevelData level, int wave, int window, int monster) {
        return level.getWaves().get(wave).getWindows().get(window).getMonsters().get(monster);
    }

    @Test
    public void theLevelParserReadsEveryAttributeForm() {
        LevelData first = level(1);
        assertEquals(R.drawable.levels12, first.getBackgroundImage());
        assertEquals(2, first.getWaves().size());
        // In level 1, wave 0's second window has interval 2 and a normal monster in column 4
        // without a power-up.
        WindowData window = first.getWaves().get(0).getWindows().get(1);
        assertEquals(2, window.getInterval());
        assertEquals(Monster.Type.NORMAL, window.getMonsters().get(0).getMonsterType());
        assertEquals(4, window.getMonsters().get(0).getColumn());
        assertFalse(window.getMonsters().get(0).hasPowerUp());

        Set<Integer> intervals = new HashSet<Integer>();
        Set<Integer> ranged = new HashSet<Integer>();
        Set<Integer> listed = new HashSet<Integer>();
        Set<Monster.Type> types = new HashSet<Monster.Type>();
        Set<PowerUp> powerUps = new HashSet<PowerUp>();
        // Forty parses give every random choice a chance to show each of its values; the sets
        // gather what came up.
        for (int i = 0; i < 40; i++) {
            LevelData second = level(2);
            assertEquals(PowerUp.RED, monster(second, 0, 0, 0).getPowerUp());
            intervals.add(second.getWaves().get(0).getWindows().get(1).getInterval());
            ranged.add(monster(second, 0, 1, 0).getColumn());
            MonsterData orange = monster(second, 1, 0, 0);
            assertEquals(PowerUp.ORANGE, orange.getPowerUp());
            listed.add(orange.getColumn());
            // a ranged column is never one that another monster of the window holds
            assertFalse(monster(second, 1, 0, 1).getColumn() == orange.getColumn());

            LevelData survival = level(Level.MODE_SURVIVAL);
            types.add(monster(survival, 0, 0, 0).getMonsterType());
            powerUps.add(monster(survival, 0, 0, 0).getPowerUp());
        }
        // The observed values: intervals from {2, 3}, the ranged column from 2 to 5, the listed
        // column from {3, 4}. Survival's first monster shows all three types and more than two
        // power-ups.
        assertEquals(new HashSet<Integer>(Arrays.asList(2, 3)), intervals);
        assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4, 5)), ranged);
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 4)), listed);
        assertEquals(3, types.size());
        assertTrue(powerUps.size() > 2);

        assertEquals(R.drawable.level9, level(9).getBackgroundImage());
        assertEquals(R.drawable.level10, level(10).getBackgroundImage());
        assertEquals(1, level(Level.MODE_KID).getWaves().size());
        // Level 11 has no data: the background id is 0 and there are no waves.
        assertEquals(0, level(11).getBackgroundImage());
        assertTrue(level(11).getWaves().isEmpty());
    }

    /**
     * Places the monster at x = column * 80 with 70-pixel square frames, so each monster covers x
     * column*80 to column*80 + 70.
     */
    private static Monster monsterAt(int row, int column, int y) {
        Bitmap[] frames = {Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888)};
        Monster monster = new NormalMonster(frames, frames);
        monster.setRow(row);
        monster.setColumn(column);
        monster.setLocation(column * 80, y);
        return monster;
    }

    @Test
    public void theMonsterMatrixFindsNeighboursAndAreas() {
        MonsterMatrix matrix = new MonsterMatrix();
        // Front row 0 at y 300 holds columns 0 to 2. Back row 1 at y 220 holds only columns 1 and
        // 3, leaving gaps above columns 0 and 2.
        Monster front0 = monsterAt(0, 0, 300), front1 = monsterAt(0, 1, 300), front2 = monsterAt(0, 2, 300);
        Monster back1 = monsterAt(1, 1, 220), back3 = monsterAt(1, 3, 220);
        matrix.addMonsterRow(new ArrayList<Monster>(Arrays.asList(front0, front1, front2)));
        matrix.addMonsterRow(new ArrayList<Monster>(Arrays.asList(back1, back3)));

        assertSame(front0, matrix.getLeftMonster(front1));
        assertNull(matrix.getLeftMonster(front0));
        assertSame(front2, matrix.getRightMonster(front1));
        assertNull(matrix.getRightMonster(front2));
        assertSame(back1, matrix.getUpperMonster(front1));
        assertNull(matrix.getUpperMonster(front0));
        assertSame(front1, matrix.getLowerMonster(back1));
        assertNull(matrix.getLowerMonster(front1));

        // (10, 330) lies inside front0, which spans x 0 to 70 and y 300 to 370.
        assertSame(front0, matrix.getClosestMonster(10, 330));
        // The 3x3 around front0 covers rows 0 to 1 and columns 0 to 1, which holds front0, front1
        // and back1. The 5x5 covers rows 0 to 2 and columns 0 to 2 and adds front2; back3 in
        // column 3 stays outside.
        assertEquals(new HashSet<Monster>(Arrays.asList(front0, front1, back1)), new HashSet<Monster>(matrix.get3x3Monsters(10, 330)));
        assertEquals(new HashSet<Monster>(Arrays.asList(front0, front1, front2, back1)), new HashSet<Monster>(matrix.get5x5Monsters(10, 330)));
        // each monster once, so an area strikes the closest one only once
        assertEquals(3, matrix.get3x3Monsters(10, 330).size());
        // y 250 falls inside the back row's span of 220 to 290.
        assertEquals(new HashSet<Monster>(Arrays.asList(back1, back3)), new HashSet<Monster>(matrix.getMonstersInLine(250)));
        // front0 in column 0 puts a monster on the left side; nothing stands at the right edge.
        assertTrue(matrix.isMonsterOnSide(Turret.Side.LEFT));
        assertFalse(matrix.isMonsterOnSide(Turret.Side.RIGHT));

        // a monster walking right behind a stationary one stands; one further back walks on
        assertFalse(matrix.isMonsterInStationaryColumn(back1));
        // Idling front1 makes it stationary, so back1, directly behind it in row 1, counts as
        // blocked. At y 100 it is too far back and walks on.
        front1.idle();
        assertTrue(matrix.isMonsterInStationaryColumn(back1));
        back1.setY(100);
        assertFalse(matrix.isMonsterInStationaryColumn(back1));

        // rows that skip a number are no neighbours above or below
        back1.setRow(2);
        assertNull(matrix.getUpperMonster(front1));

        // remove reports true for a monster it held. Without front0, nothing is left in column 0.
        assertTrue(matrix.remove(front0));
        assertFalse(matrix.getMonsters().contains(front0));
        assertFalse(matrix.isMonsterOnSide(Turret.Side.LEFT));
    }

    private static Panel box(int x, int y, int width, int height) {
        Panel view = new Panel(width, height);
        view.setLocation(x, y);
        return view;
    }

    @Test
    public void aCollisionNamesTheSideOfTheViewThatWasHit() {
        // The target spans 100 to 200 on both axes.
        Panel target = box(100, 100, 100, 100);
        // A 20-pixel box at y 85 overlaps the target's top edge by 5 pixels, so the hit is on TOP;
        // the other three boxes overlap the other sides the same way.
        assertEquals(View.Collision.TOP, box(130, 85, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.BOTTOM, box(130, 195, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.LEFT, box(85, 130, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.RIGHT, box(195, 130, 20, 20).getCollision(target, 0));
        // straight above, below, left of and right of the centre
        assertEquals(View.Collision.TOP, box(140, 85, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.BOTTOM, box(140, 195, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.LEFT, box(85, 140, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.RIGHT, box(195, 140, 20, 20).getCollision(target, 0));
        // apart, touching, and overlapping less than the mode
        assertEquals(View.Collision.NONE, box(0, 0, 20, 20).getCollision(target, 0));
        // A box ending at y 100 only touches the top edge, and with 0 that still counts. A box
        // ending at 102 overlaps by 2 pixels, which with 3 gives NONE.
        assertEquals(View.Collision.TOP, box(140, 80, 20, 20).getCollision(target, 0));
        assertEquals(View.Collision.NONE, box(140, 82, 20, 20).getCollision(target, 3));
    }

    @Test
    public void monstersLoseTheirLivesOneHitAtATime() {
        Bitmap[] frames = {Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888)};
        Bitmap[] hurt = {Bitmap.createBitmap(70, 70, Bitmap.Config.ARGB_8888)};
        // A normal monster dies on its first hit, and collide returns true.
        assertTrue(new NormalMonster(frames, frames).collide());
        // The first array holds the hurt frames. The first hit survives and switches to them; the
        // second hit kills.
        StrongMonster strong = new StrongMonster(hurt, frames, frames);
        assertSame(frames, strong.getImages());
        assertFalse(strong.collide());
        assertSame(hurt, strong.getImages());
        assertTrue(strong.collide());
    }

    @Test
    public void theClockTicksEachTickableAtItsPeriodAndNotWhilePaused() throws InterruptedException {
        AtomicInteger everyTick = new AtomicInteger();
        AtomicInteger every200 = new AtomicInteger();
        AtomicInteger underAFrame = new AtomicInteger();
        Clock clock = Clock.getInstance();
        // The every-tick and 10 ms tickables must count the same, so a period shorter than a tick
        // still runs once per tick. The 200 ms one runs once every five ticks, e.g. 4 times in 23
        // ticks.
        clock.registerForTicks((Tickable) everyTick::incrementAndGet, Clock.EVERY_TICK);
        clock.registerForTicks((Tickable) every200::incrementAndGet, 200);
        clock.registerForTicks((Tickable) underAFrame::incrementAndGet, 10);
        clock.startTicking();
        long end = System.currentTimeMillis() + 20000;
        // Waits at most 20 seconds for 20 ticks.
        while (everyTick.get() < 20 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        clock.pauseTicking();
        // Lets any tick already under way finish before counting.
        Thread.sleep(100);
        int ticks = everyTick.get();
        assertTrue(ticks >= 20);
        assertEquals(ticks / 5, every200.get());
        assertEquals(ticks, underAFrame.get());
        // While paused, no tick arrives in 300 ms.
        Thread.sleep(300);
        assertEquals(ticks, everyTick.get());

        clock.resumeTicking();
        // After resumeTicking, waits for at least one more tick within the same 20-second limit.
        while (everyTick.get() == ticks && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(everyTick.get() > ticks);
    }

    @Test
    public void creditsCount200AGoldAnd100ASilverOverLevelsOneToTen() {
        // Credits give 200 per gold and 100 per silver for levels 1 to 10. Here: 200 for level 1,
        // 100 for level 2, 0 for the FAIL on level 3, 200 for level 10, and nothing for level 11,
        // which makes 500.
        com.velmetor.batgirl.Config config = new com.velmetor.batgirl.Config();
        assertEquals(0, config.getCredits());
        config.setLevelCompletionStatus(1, Level.Status.COMPLETE_GOLD);
        config.setLevelCompletionStatus(2, Level.Status.COMPLETE_SILVER);
        config.setLevelCompletionStatus(3, Level.Status.FAIL);
        config.setLevelCompletionStatus(10, Level.Status.COMPLETE_GOLD);
        config.setLevelCompletionStatus(11, Level.Status.COMPLETE_GOLD);
        assertEquals(500, config.getCredits());
        // A second Config reads the same 500, so each status set here is stored where a new Config
        // finds it.
        assertEquals(500, new com.velmetor.batgirl.Config().getCredits());
    }
}
