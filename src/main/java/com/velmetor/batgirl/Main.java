/*
 * Hosts the game. onCreate builds a full-screen window holding an ad view and the GameView; init
 * then wipes leftover singletons, registers this activity as the shared Context, and fills
 * GameContext with the ad, screen, config and sound managers before starting the Clock. A logo
 * screen is shown, and a background thread swaps in the menu after a delay. Touch and back-key
 * input go to the game engine or the current screen, and the lifecycle callbacks pause or tear
 * down the level, sound and singletons.
 */
package com.velmetor.batgirl;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.velmetor.batgirl.logic.AdManager;
import com.velmetor.batgirl.screen.LogoScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.batgirl.sound.SoundManager;
import com.velmetor.batgirl.util.Util;
import com.velmetor.framework.time.Clock;
import com.velmetor.framework.view.Screen;
import com.google.ads.AdView;

public class Main extends Activity {
    private GameView gameView;
    private AdView adView;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        adView = (AdView) this.findViewById(R.id.adView);
        gameView = (GameView) findViewById(R.id.gameView);
        
        init();
    }

    private void init() {
        // Clear any singletons left over from a previous run
        destroyInstances();
        
        // configure must precede new Config(), whose constructor reads the Context through
        // GameContext.
        GameContext.configure(this);
        Clock.setFramesPerSecond(25);

        GameContext gameContext = GameContext.getInstance();
        gameContext.setAdManager(new AdManager(adView));
        // The GameView's engine serves as the screen manager that Level uses to switch screens.
        gameContext.setScreenManager(gameView.getGameEngine());
        gameContext.setGameActivity(this);
        gameContext.setConfig(new Config());
        gameContext.setSoundManager(new SoundManager(this));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Clock.getInstance().startTicking();
        setScreen();
    }
    
    private void setScreen() {
        gameView.getGameEngine().setScreen(new LogoScreen(GameContext.getInstance().getScreenWidth(), GameContext.getInstance().getScreenHeight()));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sleep runs on its own thread, so the UI thread is not blocked while the logo
                // shows; afterwards the menu opens on page 0.
                Util.sleep(3000);

                // An activity closed during the logo has torn the singletons down: no menu then.
                if (!isFinishing()) {
                    gameView.getGameEngine().setScreen(new MenuScreen(GameContext.getInstance().getScreenWidth(), 
                            GameContext.getInstance().getScreenHeight(), 0));
                }
            }
        }).start();        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move and up are forwarded, as whole-pixel coordinates; every other action is
        // still consumed by returning true.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            gameView.getGameEngine().pointerPressed((int)event.getX(), (int)event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            gameView.getGameEngine().pointerDragged((int)event.getX(), (int)event.getY());
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            gameView.getGameEngine().pointerReleased((int)event.getX(), (int)event.getY());
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Screen screen = GameContext.getInstance().getScreen();
            if (screen != null) {
                // The screen's onBackKey result decides whether the back press is consumed; with
                // no screen, the default handling applies.
                return screen.onBackKey();
            }
        }

        return super.onKeyDown(keyCode, event);
    }
        
    @Override
    protected void onPause() {
        super.onPause();
        // Sound stops on every pause, and pause(true) shows the pause message only if a game is
        // running.
        GameContext.getInstance().getSoundManager().stop(false);

        Level level = GameContext.getInstance().getLevel();
        if (level != null) level.pause(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();        

        Screen screen = GameContext.getInstance().getScreen();
        // Only menu music is restarted; the level is not resumed here.
        if (screen instanceof MenuScreen) {
            GameContext.getInstance().getSoundManager().playMusic(SoundManager.Sound.MENU);
        }        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();        

        Level level = GameContext.getInstance().getLevel();
        // Stopping as INTERRUPTED skips the scoring path, though stop() still sets a new
        // MenuScreen before teardown.
        if (level != null) level.stop(Level.Status.INTERRUPTED);        

        Clock.getInstance().stopTicking();

        destroyInstances();
    }
    
    private void destroyInstances() {
        // Also run at startup, so each launch begins with fresh singletons.
        Clock.destroyInstance();
        GameContext.destroyInstance();
        ResourceFactory.destroy();
    }
    
}
