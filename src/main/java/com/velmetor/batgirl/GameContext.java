/*
 * Holds one process-wide registry of the game's shared objects, created lazily by getInstance and
 * filled through setters by the activity at startup. The Context lives in a static field set by
 * configure, so it outlives destroyInstance. destroyInstance shuts down the current screen and
 * sound manager before dropping the instance, so the next getInstance starts empty.
 */
package com.velmetor.batgirl;

import android.app.Activity;
import android.content.Context;

import com.velmetor.batgirl.logic.AdManager;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.framework.view.Screen;

public class GameContext {
    private static GameContext instance;
    /**
     * This is static and separate from the instance: configure must be called before getContext,
     * Config or the screen-size getters are used.
     */
    private static Context context;

    private Config config;
    private ScreenManager screenManager;
    private AdManager adManager;
    private Screen screen;
    private SoundManager soundManager;
    private Level level;
    private Activity gameActivity;
    
    public static void configure(Context context) {
        GameContext.context = context;
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized GameContext getInstance() {
        if (instance == null) {
            instance = new GameContext();
        }

        return instance;
    }
    
    /**
     * This goes through getInstance, so with no instance present it builds an empty one whose
     * screen and sound manager are null, then discards it.
     */
    public static void destroyInstance() {
        Screen screen = getInstance().getScreen();
        if (screen != null) {
            screen.onDestroy();        
        }
        
        SoundManager soundManager = getInstance().getSoundManager();
        if (soundManager != null) {
            soundManager.destroy();
        }        
        
        instance = null;
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public ScreenManager getScreenManager() {
        return screenManager;
    }

    public void setScreenManager(ScreenManager screenManager) {
        this.screenManager = screenManager;
    }

    public AdManager getAdManager() {
        return adManager;
    }

    public void setAdManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public Screen getScreen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /**
     * Casts the configured Context, so it must be an Activity; any other Context throws
     * ClassCastException here and in getScreenHeight.
     */
    public int getScreenWidth() {
        return ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
    }

    public int getScreenHeight() {
        return ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
    }

    public void setGameActivity(Activity gameActivity) {
        this.gameActivity = gameActivity;
    }
    
    public Activity getGameActivity() {
        return gameActivity;
    }

}
