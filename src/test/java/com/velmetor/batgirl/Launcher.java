package com.velmetor.batgirl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game on the Robolectric host, a 480x800 mdpi portrait screen, and writes what the
 * screen shows once the menu is up to target/screen.png. Not part of the test run:
 * mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        GameDriver driver = GameDriver.launchToMenu();
        driver.run(500);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        driver.screen().paint(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The menu is up: target/screen.png shows it.");
        driver.finish();
    }
}
