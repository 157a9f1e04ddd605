/*
 * Turns a ball's stored power-up into an effect on the monsters. activatePowerUp picks the effect
 * by colour and aims it at the collided monster's position, or at the ball's when no monster is
 * given. Orange clears the horizontal line at that point, purple chains lightning through random
 * monsters, red explodes a 3x3 area and blue freezes a 5x5 area. Orange, purple and blue start
 * background threads that sleep or wait while the game is paused. Every effect view is added to
 * and removed from the screen content pane reached through GameContext.
 */
package com.velmetor.batgirl.logic;

import android.app.Activity;
import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.model.Ball;
import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.powerup.Explosion;
import com.velmetor.batgirl.model.powerup.IceBlast;
import com.velmetor.batgirl.model.powerup.Lightning;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.view.ImageFlipper;
import com.velmetor.framework.view.ImageView;
import com.velmetor.framework.view.View;

import java.util.List;

public class PowerUpManager {

  public static final int POWERUP_BLUE_OVERLAY = 0x6666FF;
  public static final int POWERUP_BLUE_SLOW_WALK = 3500;
  public static final int POWERUP_BLUE_IDLE = 3500;

  /**
   * Only dispatches on the ball's current power-up; clearing it is left to the caller (Ball calls
   * removePowerUp or setPowerUp right after), and a colour with no case does nothing.
   */
  public void activatePowerUp(Ball ball, Monster collidedMonster) {
    switch (ball.getPowerUp()) {
      case ORANGE:
        activateOrangePowerUp(ball, collidedMonster);
        break;
      case PURPLE:
        activatePurplePowerUp(ball, collidedMonster);
        break;
      case RED:
        activateRedPowerUp(ball, collidedMonster);
        break;

      case BLUE:
        activateBluePowerUp(ball, collidedMonster);
        break;
    }
  }

  public void activateOrangePowerUp(Ball ball, Monster collidedMonster) {
    // play sound //
    GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.FIRELINE);
    // display fire line //
    final ImageView powerUpImage = createOrangePowerUp();
    // Centres the fire line vertically on the target: a monster at y=300 with height 80 and a
    // 40-pixel image gives y = 300 + 40 - 20 = 320.
    int y;
    if (collidedMonster != null) {
      y = collidedMonster.getY() + collidedMonster.getHeight() / 2 - powerUpImage.getHeight() / 2;
    } else {
      y = ball.getY() + ball.getHeight() / 2 - powerUpImage.getHeight() / 2;
    }
    // x is 0, so the fire line starts at the screen's left edge.
    powerUpImage.setLocation(0, y);
    GameContext.getInstance().getScreen().getContentPane().addView(powerUpImage);
    // destroy monster in the same line //
    MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();
    // The query uses the image's top y, not its centre.
    List<Monster> monstersInLine = monsterManager.getMonstersInLine(y);
    for (Monster monsterInLine : monstersInLine) {
      // Monsters on the line go straight to destroy, where the other effects call collide.
      monsterManager.destroy(monsterInLine);
    }
    // wait 1 second //
    new Thread(new Runnable() {
      public void run() {
        Util.sleep(1000);
        Util.waitIfPaused();
        ((Activity) GameContext.getInstance().getContext()).runOnUiThread(new Runnable() {
          public void run() {
            GameContext.getInstance().getScreen().getContentPane().removeView(powerUpImage);
          }
        });
      }
    }).start();
  }

  private void activatePurplePowerUp(final Ball ball, final Monster collidedMonster) {
    final MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();
    // With no monsters left there is no lightning view and no thread.
    if (!monsterManager.getMonsters().isEmpty()) {
      final Lightning lightning = new Lightning(GameContext.getInstance().getScreenWidth(),
          GameContext.getInstance().getScreenHeight(), createPurplePowerUp());
      GameContext.getInstance().getScreen().getContentPane().addView(lightning);
      new Thread(new Runnable() {
        public void run() {
          Monster previousMonster;
          // A collided monster is the chain's start and is hit by Ball itself; a touch-fired bolt
          // instead picks a random start monster and hits it here.
          if (collidedMonster != null) {
            previousMonster = collidedMonster;
          } else {
            previousMonster = monsterManager.getRandomMonster();
            // The last monsters may have died since the check above.
            if (previousMonster == null) {
              GameContext.getInstance().getScreen().getContentPane().removeView(lightning);
              return;
            }
            monsterManager.collide(previousMonster);
          }
          int previousX = previousMonster.getCenterX();
          int previousY = previousMonster.getCenterY();
          // Up to five further jumps, 500 ms apart, each drawn from the previous target's centre
          // to a new random monster.
          for (int i = 0; i < 5; i++) {
            Util.waitIfPaused();
            Monster randomMonster = monsterManager.getRandomMonster();
            // The chain ends early once no monster is left, removing the lightning from this
            // worker thread.
            if (randomMonster == null) {
              // if there is no more monster to be destroyed //
              GameContext.getInstance().getScreen().getContentPane().removeView(lightning);
              return;
            }
            // draw lightning //
            GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.ELECTRIC);
            lightning.drawLightning(previousX, previousY, randomMonster.getCenterX(), randomMonster
                .getCenterY());
            // The next bolt starts from this target's centre.
            previousX = randomMonster.getCenterX();
            previousY = randomMonster.getCenterY();
            // monster collide //
            monsterManager.collide(randomMonster);
            // brief pause //
            Util.sleep(500);
          }
          // After the fifth jump the lightning is removed on the UI thread once the game is not
          // paused.
          Util.waitIfPaused();
          ((Activity) GameContext.getInstance().getContext()).runOnUiThread(new Runnable() {
            public void run() {
              GameContext.getInstance().getScreen().getContentPane().removeView(lightning);
            }
          });
        }
      }).start();
    }
  }

  /**
   * The explosion animation plays at the monster or ball centre, and every monster in the 3x3 area
   * around that point gets collide.
   */
  private void activateRedPowerUp(Ball ball, Monster collidedMonster) {
    int x, y;
    if (collidedMonster != null) {
      x = collidedMonster.getCenterX();
      y = collidedMonster.getCenterY();
      explode(collidedMonster);
    } else {
      x = ball.getCenterX();
      y = ball.getCenterY();
      explode(ball);
    }
    MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();
    List<Monster> explodingMonsters = monsterManager.get3x3Monsters(x, y);
    if (!explodingMonsters.isEmpty()) {
      // play sound //
      GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.EXPLOSION);
      // destroy monsters //
      for (Monster monster : explodingMonsters) {
        monsterManager.collide(monster);
      }
    }
  }

  /**
   * The explosion is centred on the given view and removes itself when its frames end; its sound
   * and animation only start while the level is not over.
   */
  public void explode(View view) {
    final Explosion explosion = createExplosion();
    explosion.setCenterLocation(view.getCenterX(), view.getCenterY());
    explosion.setFlipListener(new ImageFlipper.FlipListener() {
      public void onFlipStart() {
      }

      public void onFlipRepeat() {
      }

      public void onFlipEnd() {
        GameContext.getInstance().getScreen().getContentPane().removeView(explosion);
      }
    });
    GameContext.getInstance().getScreen().getContentPane().addView(explosion);
    if (!GameContext.getInstance().getLevel().isOver()) {
      GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.EXPLOSION);
      explosion.explode();
    }
  }

  /**
   * Freezing happens at once on the calling thread, while the ice blast view is built and shown on
   * a background thread after any pause wait.
   */
  private void activateBluePowerUp(Ball ball, Monster collidedMonster) {
    int x, y;
    if (collidedMonster != null) {
      x = collidedMonster.getCenterX();
      y = collidedMonster.getCenterY();
    } else {
      x = ball.getCenterX();
      y = ball.getCenterY();
    }
    MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();
    List<Monster> frozenMonsters = monsterManager.get5x5Monsters(x, y);
    // With no monster in the 5x5 area there is no sound, no blast and no freeze.
    if (!frozenMonsters.isEmpty()) {

      // play ice sound //
      GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.ICE_BLAST);

      // display ice blast //
      final int blastX = x;
      final int blastY = y;
      new Thread(new Runnable() {
        public void run() {
          Util.waitIfPaused();
          final IceBlast iceBlast = createIceBlast();
          iceBlast.setCenterLocation(blastX, blastY);
          iceBlast.setFlipListener(new ImageFlipper.FlipListener() {
            public void onFlipStart() {
            }

            public void onFlipRepeat() {
            }

            public void onFlipEnd() {
              GameContext.getInstance().getScreen().getContentPane().removeView(iceBlast);
            }
          });
          GameContext.getInstance().getScreen().getContentPane().addView(iceBlast);
          if (!GameContext.getInstance().getLevel().isOver()) {
            iceBlast.explode();
          }
        }
      }).start();

      // freeze monsters //
      for (Monster monster : frozenMonsters) {
        monster.freeze();
      }
    }
  }

  private ImageView createOrangePowerUp() {
    return new ImageView(ResourceFactory.loadBitmap(R.drawable.orange_powerup,
        ResourceFactory.Scale.FIT));
  }

  private Bitmap createPurplePowerUp() {
    return ResourceFactory.loadBitmap(R.drawable.purple_powerup);
  }

  /**
   * The explosion's five frames are loaded afresh on each call.
   */
  private Explosion createExplosion() {
    return new Explosion(ResourceFactory.loadBitmaps(new int[] { R.drawable.explosion_1,
        R.drawable.explosion_2, R.drawable.explosion_3, R.drawable.explosion_4,
        R.drawable.explosion_5 }));
  }

  private IceBlast createIceBlast() {
    return new IceBlast(ResourceFactory.loadBitmaps(new int[] { R.drawable.iceblast_1,
        R.drawable.iceblast_2, R.drawable.iceblast_3, R.drawable.iceblast_4, R.drawable.iceblast_5 }));
  }

}
