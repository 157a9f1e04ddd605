/*
 * Launches the game from the start and checks the logo screen, then the menu reached after about
 * three seconds with its buttons on the first page. It also checks the music, painting inside a
 * canvas clip, and that an ad was requested.
 */
package com.velmetor.batgirl;

import static com.velmetor.batgirl.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velmetor.batgirl.screen.LogoScreen;
import com.velmetor.batgirl.screen.MenuScreen;
import com.velmetor.framework.view.View;
import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class StartTest extends GameTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheLogoThenTheMenuWithItsMusicAndAnAdRequest() {
        // Taken before launch so the 2900 check covers the whole logo display.
        long start = System.currentTimeMillis();
        driver = GameDriver.launch();
        assertTrue(driver.screen() instanceof LogoScreen);
        assertNotNull(driver.screen().getContentPane().getBackgroundImage());

        driver.waitFor("the menu", () -> driver.screen() instanceof MenuScreen);
        assertTrue(System.currentTimeMillis() - start >= 2900);
        driver.waitForMenuPage(MenuScreen.PAGE_INTRO);
        for (String button : new String[] {"logo", "playButton", "exitButton", "musicButton", "soundButton"}) {
            View view = field(driver.screen(), button);
            // Page 0 spans x 0 to 480, so each button must lie wholly inside that width and within
            // the 800 height.
            assertTrue(button + " on page 0", view.getAbsoluteX() >= 0 && view.getAbsoluteX() + view.getWidth() <= 480);
            assertTrue(button + " on screen", view.getAbsoluteY() >= 0 && view.getAbsoluteY() + view.getHeight() <= 800);
        }
        assertTrue(driver.music().isPlaying());

        // the screen paints within the clip its canvas already has
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only the left half may be drawn: pixel (360, 400) stays 0, while (120, 400) has alpha
        // 255, read from the top byte with >>> 24.
        canvas.clipRect(0, 0, 240, 800);
        driver.screen().paint(canvas);
        assertEquals(0, bitmap.getPixel(360, 400));
        assertEquals(255, bitmap.getPixel(120, 400) >>> 24);
        // AdView.loadAd only stores the request, so a non-null last request shows that the game
        // asked for an ad.
        driver.waitFor("an ad request", () -> ((AdView) driver.main.findViewById(R.id.adView)).getLastRequest() != null);
        assertEquals(GameContext.getInstance().getAdManager().getAdView(), driver.main.findViewById(R.id.adView));
    }
}
