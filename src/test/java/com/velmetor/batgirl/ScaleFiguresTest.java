/*
 * Runs the scale program's main with System.out captured and compares every printed line for a
 * 480x854 screen; the expected heightFactor agrees with 854/800 = 1.0675.
 */
package com.velmetor.batgirl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ScaleFiguresTest {

    @Test
    public void printsTheScaleOfA480x854Screen() {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // Written in full because the org.junit.Test import makes the plain name Test mean the
            // annotation.
            com.velmetor.batgirl.Test.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertEquals(String.join(System.lineSeparator(), "480x854", "cropped: false", "widthFactor: 1.0",
                "heightFactor: 1.0675", "factor: 1.0675", "imageWidth: 512.4", "imageHeight: 533.75", ""), out.toString());
    }
}
