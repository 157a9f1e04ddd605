/*
 * Splash screen showing the logo centred as the content pane background; it registers itself as
 * the current screen when constructed.
 */
package com.velmetor.batgirl.screen;

import com.velmetor.batgirl.GameContext;
import com.velmetor.batgirl.R;
import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.framework.view.Screen;
import com.velmetor.framework.view.View;

public class LogoScreen extends Screen {

    public LogoScreen(int width, int height) {
        super(width, height);
        GameContext.getInstance().setScreen(this);
    }

    @Override
    public void onCreate() {
        getContentPane().setBackgroundImageHorizontalAlignment(View.ALIGNMENT_CENTER);
        getContentPane().setBackgroundImageVerticalAlignment(View.ALIGNMENT_MIDDLE);
        getContentPane().setBackgroundImage(ResourceFactory.createBackgroundImage(R.drawable.logo));
    }

    /**
     * Nothing is released here; the logo background stays as set in onCreate.
     */
    @Override
    public void onDestroy() {

    }

}
