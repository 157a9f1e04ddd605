/*
 * Holds one window of a wave: its interval, taken from startOffset, and the monsters it releases,
 * kept in XML order.
 */
package com.velmetor.batgirl.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all the processed information about the window.
 */
public class WindowData {

    /**
     * Set from the startOffset attribute, either fixed or drawn from a range; stays 0 when the
     * attribute is absent or malformed.
     */
    private int interval;
    /**
     * LevelParser scans this list to avoid giving two monsters the same column.
     */
    private List<MonsterData> monsters;

    public WindowData() {
        monsters = new ArrayList<MonsterData>();
    }

    public void addMonster(MonsterData monster) {
        monsters.add(monster);
    }

    public List<MonsterData> getMonsters() {
        return monsters;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
