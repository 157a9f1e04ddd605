/*
 * Keeps the player's settings and progress in the app's default SharedPreferences. Music, sound,
 * the highest level finished and the best survival score are loaded into fields once, changed by
 * setters and written back only by save(). Each level's gold or silver mark skips the fields and
 * is committed as soon as it is set, and credits and survival access are computed from these
 * stored values.
 */
package com.velmetor.batgirl;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Config {
    /**
     * Values stored under each "level_N" key; a level that has never been finished reads as 0.
     */
    public static final int LEVEL_NOT_COMPLETED = 0;
    public static final int LEVEL_COMPLETION_GOLD = 1;
    public static final int LEVEL_COMPLETION_SILVER = 2;

    /**
     * These are the defaults used when a key is absent, since load() passes each field's current
     * value as the fallback.
     */
    private boolean musicOn = true;
    private boolean soundOn = true;
    private int lastLevelCompleted = 0;
    private int bestSurvivalScore = 0;

    private SharedPreferences preferences;
    
    public Config() {
        // GameContext.configure must have run first, or there is no Context to open the
        // preferences with.
        preferences = PreferenceManager.getDefaultSharedPreferences(GameContext.getInstance().getContext());
        load();
    }

    private void load() {           
        musicOn = preferences.getBoolean("music", musicOn);
        soundOn = preferences.getBoolean("sound", soundOn);
        lastLevelCompleted = preferences.getInt("last_level_completed", lastLevelCompleted);
        bestSurvivalScore = preferences.getInt("best_survival_score", bestSurvivalScore);
    }

    public void save() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("music", musicOn);
        editor.putBoolean("sound", soundOn);
        editor.putInt("last_level_completed", lastLevelCompleted);
        editor.putInt("best_survival_score", bestSurvivalScore);
        // commit() writes synchronously; changes made through the setters stay only in memory
        // until this runs.
        editor.commit();
    }

    public void setLevelCompletionStatus(int level, Level.Status status) {
        SharedPreferences.Editor editor = preferences.edit();
        // FAIL and INTERRUPTED both fall through to LEVEL_NOT_COMPLETED, so passing either one
        // overwrites an earlier mark with 0.
        int statusInt = LEVEL_NOT_COMPLETED;
        if (status == Level.Status.COMPLETE_GOLD) {
            statusInt = LEVEL_COMPLETION_GOLD;
        } else if (status == Level.Status.COMPLETE_SILVER) {
            statusInt = LEVEL_COMPLETION_SILVER;
        } 
        editor.putInt("level_" + level, statusInt);
        editor.commit();
    }

    public int getLevelCompletionStatus(int level) {
        return preferences.getInt("level_" + level, LEVEL_NOT_COMPLETED);
    }   

    public int getCredits() {
        int credits = 0;

        // Only levels 1 to 10 count: gold on levels 1 and 2 plus silver on level 5 gives
        // 200+200+100 = 500, and the most possible is 2000.
        for (int i = 1; i <= 10; i++) {
            int status = getLevelCompletionStatus(i);

            if (status == LEVEL_COMPLETION_GOLD) {
                credits += 200;
            } else if (status == LEVEL_COMPLETION_SILVER) {
                credits += 100;
            }
        }

        return credits;
    }    

    public boolean isSurvivalModeAvailable() {
        return lastLevelCompleted == 10;
    }

    public boolean isMusicOn() {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public int getLastLevelCompleted() {
        return lastLevelCompleted;
    }

    public void setLastLevelCompleted(int lastLevelCompleted) {
        this.lastLevelCompleted = lastLevelCompleted;
    }

    public int getBestSurvivalScore() {
        return bestSurvivalScore;
    }

    public void setBestSurvivalScore(int bestSurvivalScore) {
        this.bestSurvivalScore = bestSurvivalScore;
    }

}
