package com.velmetor.batgirl;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game on the 480x800 mdpi portrait reference screen. Each test ends the activity and waits
 * for the game's threads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-port-mdpi")
public abstract class GameTest {
    protected GameDriver driver;

    @After
    public void finishGame() {
        if (driver != null) {
            driver.finish();
        }
    }
}
