package com.velmetor.batgirl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface the game draws on. Its ScreenManager, made on this view's SurfaceHolder, is the
 * game engine that the Clock ticks as its main loop.
 */
public class GameView extends SurfaceView {
    private ScreenManager gameEngine;

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gameEngine = new ScreenManager(getHolder());
    }

    public ScreenManager getGameEngine() {
        return gameEngine;
    }
}
