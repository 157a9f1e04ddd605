/*
 * Automatic turret that, once startFiring is called, runs a background loop which fires a ball
 * every ten seconds if the monster manager reports a monster on this turret's side. Each shot
 * shows the preparing image for a second, spawns a TurretBall at the turret and registers the
 * turret with the clock. The clock's ticks move the balls upward and test them against monsters.
 * The ball list is shared between the firing thread and the clock ticks. destroy, the end of the
 * level or a missing level stops the loop and removes the balls.
 */
package com.velmetor.batgirl.model.bonus;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.MonsterManager;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.time.Tickable;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Turret extends ImageView implements Tickable {

    public enum Side {
        LEFT, RIGHT
    }

    /**
     * Milliseconds the preparing image stays shown before a ball leaves, spent sleeping on the
     * firing thread.
     */
    private final int PREPARE_TURRET_PERIOD = 1000;

    private Bitmap turretImage;
    private Bitmap prepareTurretImage;

    /**
     * Copy-on-write list, so the firing thread can add balls while onTick iterates, and balls can
     * be removed inside the loops that walk over it.
     */
    private List<TurretBall> turretBalls = new CopyOnWriteArrayList<TurretBall>();

    /**
     * Volatile because destroy writes it on the caller's thread while the firing loop reads it.
     */
    private volatile boolean destroyed;
    private Side side;

    public Turret(Bitmap turretImage, Bitmap prepareTurretImage) {
        super(turretImage);
        this.turretImage = turretImage;
        this.prepareTurretImage = prepareTurretImage;
    }

    public void startFiring() {
        final MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The do-while checks and sleeps at least once before testing its exit conditions,
                // so with the ten-second sleep the thread can outlive destroy by that long, plus
                // any shot in progress.
                do {
                    Util.waitIfPaused();
                    if (monsterManager.isMonsterOnSide(side)) {
                        fire();
                    }
                    Util.sleep(10000L);
                } while (!destroyed && GameContext.getInstance().getLevel() != null && !GameContext.getInstance().getLevel().isOver());

                destroyTurretBalls();
            }

        }).start();
    }

    private void fire() {
        setImage(prepareTurretImage);
        Util.sleep(PREPARE_TURRET_PERIOD);
        setImage(turretImage);

        TurretBall turretBall = createTurretBall();
        // The ball's centre sits half its height above the turret's centre, so its lower edge
        // starts on the turret's centre line.
        turretBall.setCenterLocation(getCenterX(), getCenterY() - turretBall.getHeight() / 2);
        turretBall.startRolling();
        turretBalls.add(turretBall);

        GameContext.getInstance().getScreen().getContentPane().addView(turretBall);
        // Registration comes after the ball is in the list, so the first tick already sees it.
        Clock.getInstance().registerForTicks(this, Clock.EVERY_TICK);
    }

    private TurretBall createTurretBall() {
        return new TurretBall(ResourceFactory.loadBitmaps(new int[] { R.drawable.player_ball_1, R.drawable.player_ball_2,
                R.drawable.player_ball_3, R.drawable.player_ball_4 }));
    }

    @Override
    public void onTick() {
        for (TurretBall turretBall : turretBalls) {
            // Check for turret ball collision with wall
            if (turretBall.getY() >= -turretBall.getHeight()) {
                // Moves up SPEED pixels per tick while part of the ball can still be on screen:
                // with a height of 20 it keeps moving until y drops below -20.
                turretBall.setY(turretBall.getY() - TurretBall.SPEED);
            } else {
                destroyTurretBalls();
            }

            // Collision is tested after moving, so a hit uses the new position.
            checkMonsterCollision(turretBall);
        }
    }

    private void checkMonsterCollision(TurretBall turretBall) {
        MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();

        // Check for monster collision
        List<Monster> monsters = monsterManager.getMonsters();
        Monster collidedMonster = null;
        for (Monster monster : monsters) {
            // The 8 pixel tolerance scales with the screen factor; only the first colliding
            // monster counts, and the ball is removed after that one hit.
            View.Collision collision = turretBall.getCollision(monster, (int) (8.0F * ResourceFactory.getFactor()));
            if (collision != View.Collision.NONE) {
                collidedMonster = monster;
                break;
            }
        }

        if (collidedMonster != null) {
            monsterManager.collide(collidedMonster);
            destroyTurretBall(turretBall);
        }
    }

    /**
     * Stops the firing loop at its next check, stops ticks and removes any balls still flying.
     */
    public void destroy() {
        this.destroyed = true;
        Clock.getInstance().unregisterForTicks(this);
        destroyTurretBalls();
    }

    private void destroyTurretBalls() {
        for (TurretBall turretBall : turretBalls) {
            destroyTurretBall(turretBall);
        }
    }

    /**
     * Stops the animation, takes the ball off the content pane and drops it from the list.
     */
    private void destroyTurretBall(TurretBall turretBall) {
        turretBall.stopRolling();
        GameContext.getInstance().getScreen().getContentPane().removeView(turretBall);
        turretBalls.remove(turretBall);
    }

    public Side getSide() {
        return side;
    }

    public void setSide(Side side) {
        this.side = side;
    }

}
