/*
 * Runs a bouncing, flip-animated ball. Each move() step advances the ball, bounces it off walls
 * and then checks the finger, monsters and blocks in that order. The touch callbacks record the
 * finger position and a queue of move points. When the finger is in the lower half and on the
 * ball, the last points set a new upward direction. Monster hits speed the ball up to MAX_SPEED
 * and hand over power-ups, and every fifth hit since the last finger hit sets off an explosion. A
 * temporary ball ignores monsters until a finger hit and is removed at its first monster hit.
 */
package com.velmetor.batgirl.model;

import android.graphics.Bitmap;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.Level;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.batgirl.logic.BlockManager;
import com.velmetor.batgirl.logic.BonusManager;
import com.velmetor.batgirl.logic.MonsterManager;
import com.velmetor.batgirl.model.powerup.PowerUp;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.event.TouchListener;
import com.velmetor.framework.view.ImageFlipper;
import com.velmetor.framework.view.View;

import java.util.ArrayList;
import java.util.List;

public class Ball extends ImageFlipper implements TouchListener {

  public static final int DELAY = 100;
  /**
   * Both speeds scale with the resource factor; at factor 1, SPEED is 20 and MAX_SPEED is 30.
   */
  public static final int SPEED = (int) (20f * ResourceFactory.getFactor());
  public static final int MAX_SPEED = SPEED + (int) (SPEED * 0.5);

  /**
   * A swipe needs more than this many queued points, and its vector spans the last point and the
   * one this many places before it.
   */
  private final int QUEUE_SIZE = 2;
  private final int POWERUP_TOUCH_TOLERANCE = (int) (120f * ResourceFactory.getFactor());

  private int currentSpeed = SPEED;
  private int velocityX;
  private int velocityY;
  private int rightBound;
  private int bottomBound;
  private boolean fingerTouch;
  private int fingerX;
  private int fingerY;
  /**
   * Counts monster hits since the last finger hit on the ball, which resets it.
   */
  private int collidedMonsterCount;
  private List<FingerXY> queue = new ArrayList<Ball.FingerXY>();
  private PowerUp powerUp;
  /**
   * Starts false for temporary balls; a finger hit sets it to true.
   */
  private boolean monsterColliding = true;
  private boolean paused;
  private boolean temporary;

  public Ball(Bitmap[] images, int rightBound, int bottomBound, int velocityX, int velocityY,
      boolean temporary) {
    // The size comes from the first frame, so images must hold at least one bitmap.
    super(images[0].getWidth(), images[0].getHeight());
    setImages(images);
    setDelay(DELAY);
    this.velocityX = velocityX;
    this.velocityY = velocityY;
    this.temporary = temporary;
    if (temporary) {
      monsterColliding = false;
    }
    setBounds(rightBound, bottomBound);
  }

  public void setBounds(int rightBound, int bottomBound) {
    // rightBound is stored as the largest left-edge x: a 480 bound and a 40-wide ball give 440.
    // bottomBound stays as given.
    this.rightBound = rightBound - getWidth();
    this.bottomBound = bottomBound;
  }

  public void move() {
    if (!paused) {

      // move //
      int x = getX() + velocityX;
      int y = getY() + velocityY;

      // horizontal bounce //
      if (x < 0) {
        x = 0;
        velocityX = -velocityX;
      } else if (x > rightBound) {
        x = rightBound;
        velocityX = -velocityX;
      }

      // vertical bounce //
      if (y < 0) {
        y = 0;
        velocityY = -velocityY;
      } else {
        // Kid mode bounces off bottomBound minus the ball's height. Otherwise a top edge below
        // bottomBound fails the level, but this step still moves the ball.
        if (GameContext.getInstance().getLevel().isKidMode()) {
          if (y > bottomBound - this.getHeight()) {
            y = bottomBound - getHeight();
            velocityY = -velocityY;
          }
        } else {
          // if ball hits bottom wall, game over //
          if (y > bottomBound) {
            GameContext.getInstance().getLevel().stop(Level.Status.FAIL);
          }
        }
      }

      // update location, check finger touch & monster/block collision //
      super.setLocation(x, y);
      checkFingerTouch();
      checkMonsterCollision();
      checkBlockCollision();
    }
  }

  public void pause() {
    paused = true;
    stopFlipping();
  }

  public void resume() {
    paused = false;
    startFlipping();
  }

  private void checkFingerTouch() {
    // Finger hits only count in the lower half of the screen.
    if (fingerTouch && (fingerY > GameContext.getInstance().getScreenHeight() / 2)) {
      // check whether ball is touched //
      if (containsPoint(fingerX, fingerY, (int) (getWidth() * 1.2))) {

        // reset speed //
        currentSpeed = SPEED;
        monsterColliding = true;

        // calculate velocity according to gesture //
        if (queue.size() > QUEUE_SIZE) {
          FingerXY fingerXY1 = queue.get(queue.size() - 1 - QUEUE_SIZE);
          FingerXY fingerXY2 = queue.get(queue.size() - 1);
          int x = fingerXY2.getX() - fingerXY1.getX();
          int y = fingerXY2.getY() - fingerXY1.getY();
          final double checkVector = 0.36;
          // Raises too-flat swipes to a slope of 0.36: x=100 and y=-10 become y=-36. A y of 0
          // stays 0.
          if (Math.abs((float) y / x) < checkVector) {
            y = (int) (Math.signum(y) * Math.abs(checkVector * x));
          }
          int[] normalized = Util.normalizeXY(currentSpeed, x, y);
          // Only an upward result is taken. Otherwise the queue and fingerTouch remain, so later
          // moves retry.
          if (normalized[1] < 0) {
            // play sound //
            GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.HIT_DRAG);
            // set velocity //
            velocityX = normalized[0];
            velocityY = normalized[1];
            // reset queue and check finger touch //
            clearQueue();
            fingerTouch = false;
            // start animation //
            if (!isFlipping()) {
              startFlipping();
            }
          }
        } else {
          // A touch without a swipe only turns a falling ball upward at the current speed;
          // velocityX keeps its old value.
          if (velocityY > 0) {
            int[] normalized = Util.normalizeXY(currentSpeed, velocityX, velocityY);
            velocityY = normalized[1];
            velocityY = -velocityY;
            // play sound //
            GameContext.getInstance().getSoundManager().playSound(SoundManager.Sound.HIT_HOLD);
            // check finger touch //
            fingerTouch = false;
          }
        }

        if (collidedMonsterCount > 0) {
          collidedMonsterCount = 0;
        }
      }
    }
  }

  private void checkMonsterCollision() {
    // Only the first monster found colliding is handled in each step.
    if (monsterColliding) {
      MonsterManager monsterManager = GameContext.getInstance().getLevel().getMonsterManager();
      List<Monster> monsters = monsterManager.getMonsters();

      Monster collidedMonster = null;
      for (Monster monster : monsters) {
        View.Collision collision = getCollision(monster, 0);
        if (collision != View.Collision.NONE) {
          collidedMonster = monster;
          /*
           * if a neighbouring monster covers the hit side, bounce vertically instead.
           */
          if ((collision == View.Collision.LEFT && monsterManager.getLeftMonster(collidedMonster) != null)
              || (collision == View.Collision.RIGHT && monsterManager.getRightMonster(collidedMonster) != null)) {
            if (velocityY > 0) {
              collision = View.Collision.TOP;
            } else {
              collision = View.Collision.BOTTOM;
            }
          }
          switch (collision) {
            case LEFT:
              velocityX = -Math.abs(velocityX);
              break;

            case RIGHT:
              velocityX = Math.abs(velocityX);
              break;

            case TOP:
              velocityY = -Math.abs(velocityY);
              break;

            case BOTTOM:
              velocityY = Math.abs(velocityY);
              break;
          }
          // Moves one step further so the ball leaves the monster before the next check.
          setX(getX() + velocityX);
          setY(getY() + velocityY);
          break;
        }
      }

      if (collidedMonster != null) {

        if (!temporary) {

          // power up //
          synchronized (this) {
            if (collidedMonster.hasPowerUp()) {
              if (hasPowerUp()) {
                GameContext.getInstance().getLevel().getPowerUpManager()
                    .activatePowerUp(this, collidedMonster);
              }
              setPowerUp(collidedMonster.getPowerUp());
              collidedMonster.removePowerUp();
            }
          }

          // speed up //
          currentSpeed = currentSpeed + (SPEED / 10);
          if (currentSpeed > MAX_SPEED) {
            currentSpeed = MAX_SPEED;
          }
          int[] normalized = Util.normalizeXY(currentSpeed, velocityX, velocityY);
          velocityX = normalized[0];
          velocityY = normalized[1];

          // special event: the fifth monster hit causes an explosion //
          collidedMonsterCount++;
          // Fires only when the count reaches exactly 5, since the count is reset only by a finger
          // hit. The 3x3 query takes the ball's top-left, not its centre.
          if (collidedMonsterCount == 5) {
            GameContext.getInstance().getLevel().getPowerUpManager().explode(this);
            List<Monster> explodingMonsters = monsterManager.get3x3Monsters(getX(), getY());
            for (Monster monster : explodingMonsters) {
              monsterManager.destroy(monster);
            }
          }
        }

        else {
          // A temporary ball is removed on its first hit, but the monster still gets collide
          // below.
          GameContext.getInstance().getLevel().getBallManager().removeTemporaryBall(this);
        }

        // trigger monster collision //
        monsterManager.collide(collidedMonster);

      }

    }
  }

  /**
   * Skips all work while the ball's bottom edge is above the front line (less the defence line's
   * height if one exists). A defence line hit sends the ball up, removes the line and skips the
   * block check.
   */
  private void checkBlockCollision() {
    BlockManager blockManager = GameContext.getInstance().getLevel().getBlockManager();
    BonusManager bonusManager = GameContext.getInstance().getLevel().getBonusManager();
    View.Collision collision;

    // check hit defence line //
    if (bonusManager.isDefenceLineExisting()) {
      if (getY() + getHeight() < blockManager.getFrontLine() - bonusManager.getDefenceLine().getHeight()) {
        return;
      }
      collision = getCollision(bonusManager.getDefenceLine(), 0);
      if (collision != View.Collision.NONE) {
        velocityY = -Math.abs(velocityY);
        bonusManager.removeDefenceLine();
        return;
      }
    }

    // check if ball hits blocks in the front line //
    if (getY() + getHeight() < blockManager.getFrontLine()) {
      return;
    }
    List<Block> blocks = blockManager.getBlocks();
    Block collidedBlock = null;
    for (int i = 0; i < blocks.size(); i++) {
      Block block = blocks.get(i);
      collision = getCollision(block, 0);
      if (collision == View.Collision.NONE) {
        continue;
      }
      collidedBlock = block;

      /*
       * if a neighbouring block exists, bounce as if hitting the top.
       */
      if (blockManager.blockExists(block.getIndex() - 1) || blockManager.blockExists(block.getIndex() + 1)) {
        collision = View.Collision.TOP;
      }

      switch (collision) {
        case LEFT:
          velocityX = -Math.abs(velocityX);
          break;

        case RIGHT:
          velocityX = Math.abs(velocityX);
          break;

        case TOP:
          velocityY = -Math.abs(velocityY);
          break;

        case BOTTOM:
          velocityY = Math.abs(velocityY);
          break;
      }

      setX(getX() + velocityX);
      setY(getY() + velocityY);

      break;
    }

    if (collidedBlock != null) {
      // trigger block collision //
      blockManager.collide(collidedBlock);
    }
  }

  public int getVelocityX() {
    return velocityX;
  }

  public void setVelocityX(int velocityX) {
    this.velocityX = velocityX;
  }

  public int getVelocityY() {
    return velocityY;
  }

  public void setVelocityY(int velocityY) {
    this.velocityY = velocityY;
  }

  public PowerUp getPowerUp() {
    return powerUp;
  }

  /**
   * Passing null clears the field but leaves the tint; removePowerUp clears both.
   */
  public void setPowerUp(PowerUp powerUp) {
    this.powerUp = powerUp;
    if (powerUp != null) {
      setTint(powerUp.getColor());
    }
  }

  public boolean hasPowerUp() {
    return powerUp != null;
  }

  public void removePowerUp() {
    powerUp = null;
    clearTint();
  }

  /**
   * Each touch-down starts a new gesture with an empty queue.
   */
  public void onTouchDown(TouchEvent e) {
    fingerX = e.getAbsoluteX();
    fingerY = e.getAbsoluteY();

    fingerTouch = true;
    clearQueue();

    if (hasPowerUp()) {
      // Fires the held power-up only while the ball's centre is in the upper half, and only for a
      // touch inside the ball's box widened by POWERUP_TOUCH_TOLERANCE on every side.
      if (getCenterY() < GameContext.getInstance().getScreenHeight() / 2) {
        if (getX() - POWERUP_TOUCH_TOLERANCE < e.getAbsoluteX()
            && e.getAbsoluteX() < getX() + getWidth() + POWERUP_TOUCH_TOLERANCE
            && getY() - POWERUP_TOUCH_TOLERANCE < e.getAbsoluteY()
            && e.getAbsoluteY() < getY() + getHeight() + POWERUP_TOUCH_TOLERANCE) {
          GameContext.getInstance().getLevel().getPowerUpManager().activatePowerUp(this, null);
          removePowerUp();
        }
      }
    }
  }

  /**
   * The queue grows with every move until a touch-down or an accepted swipe clears it.
   */
  public void onTouchMove(TouchEvent e) {
    fingerX = e.getAbsoluteX();
    fingerY = e.getAbsoluteY();

    // put finger xy into queue //
    queue.add(new FingerXY(fingerX, fingerY));
  }

  public void onTouchUp(TouchEvent e) {
    fingerTouch = false;
  }

  private void clearQueue() {
    queue.clear();
  }

  /**
   * All bounds are inclusive, widened by padding on every side.
   */
  public boolean containsPoint(int x, int y, int padding) {
    if (getX() - padding <= x && x <= getX() + getWidth() + padding && getY() - padding <= y
        && y <= getY() + getHeight() + padding) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * One recorded finger position in the swipe queue.
   */
  private class FingerXY {
    private int x;
    private int y;

    public FingerXY(int x, int y) {
      this.x = x;
      this.y = y;
    }

    public int getX() {
      return x;
    }

    public int getY() {
      return y;
    }

  }

}
