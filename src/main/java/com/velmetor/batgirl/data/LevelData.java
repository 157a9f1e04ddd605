/*
 * Holds one level's parsed content, which is its background drawable id and its waves in XML
 * order; LevelParser fills it, adding each wave before that wave's windows are read.
 */
package com.velmetor.batgirl.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores all the processed information about the level.
 */
public class LevelData {

    /**
     * Drawable resource id; stays 0 when the XML background name matches none of the known ones.
     */
    private int backgroundImage;
    /**
     * Mutable list returned directly by getWaves, so callers see and can alter the stored waves.
     */
    private List<WaveData> waves;

    public LevelData() {
        waves = new ArrayList<WaveData>();
    }

    public int getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(int backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void addWave(WaveData wave) {
        waves.add(wave);
    }

    public List<WaveData> getWaves() {
        return waves;
    }
}
