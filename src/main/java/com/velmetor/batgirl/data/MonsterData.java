/*
 * Holds one monster entry parsed from the level XML: the monster type, an optional power-up and
 * the column it appears in.
 */
package com.velmetor.batgirl.data;

import com.velmetor.batgirl.model.Monster;
import com.velmetor.batgirl.model.powerup.PowerUp;

/**
 * Stores all the processed information about the monster.
 */
public class MonsterData {

    /**
     * Set once by LevelParser from the type attribute, either named or chosen at random.
     */
    private Monster.Type monsterType;
    /**
     * null means the monster carries no power-up.
     */
    private PowerUp powerUp;
    /**
     * Column index, 0 by default until LevelParser sets it.
     */
    private int column;

    public Monster.Type getMonsterType() {
        return monsterType;
    }

    public void setMonsterType(Monster.Type monsterType) {
        this.monsterType = monsterType;
    }

    public PowerUp getPowerUp() {
        return powerUp;
    }

    public void setPowerUp(PowerUp powerUp) {
        this.powerUp = powerUp;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
    
    public boolean hasPowerUp() {
    	return powerUp != null;
    }
}
