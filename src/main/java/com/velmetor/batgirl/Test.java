/*
 * Prints the scale factor and resulting image size for a 480x500 image on a 480x854 screen,
 * measured against a 480x800 reference.
 */
package com.velmetor.batgirl;

public class Test {
    private static final int REFERENCE_WIDTH = 480;
    private static final int REFERENCE_HEIGHT = 800;
    private static final int SCREEN_WIDTH = 480;
    private static final int SCREEN_HEIGHT = 854;
    private static final int IMAGE_WIDTH = 480;
    private static final int IMAGE_HEIGHT = 500;

    public static void main(String[] args) {
        calculate(false);
    }

    private static void calculate(boolean cropped) {
        float widthFactor = Test.getWidthFactor();
        float heightFactor = Test.getHeightFactor();
        float factor;
        // When either ratio exceeds 1, cropped takes the smaller ratio and otherwise the larger;
        // when neither does, the choice is reversed. Here the ratios are 1.0 and 1.0675, so with
        // cropped false the factor is 1.0675 and the image becomes 512.4 by 533.75.
        if (widthFactor > 1 || heightFactor > 1) {
            if (cropped) {
                factor = Math.min(widthFactor, heightFactor);
            } else {
                factor = Math.max(widthFactor, heightFactor);
            }
        } else {
            if (cropped) {
                factor = Math.max(widthFactor, heightFactor);
            } else {
                factor = Math.min(widthFactor, heightFactor);
            }
        }
        // The label is fixed text and does not follow the size constants.
        System.out.println("480x854");
        System.out.println("cropped: " + cropped);
        System.out.println("widthFactor: " + Test.getWidthFactor());
        System.out.println("heightFactor: " + Test.getHeightFactor());
        System.out.println("factor: " + factor);
        System.out.println("imageWidth: " + IMAGE_WIDTH * factor);
        System.out.println("imageHeight: " + IMAGE_HEIGHT * factor);
    }

    private static float getWidthFactor() {
        return SCREEN_WIDTH / (float) REFERENCE_WIDTH;
    }

    private static float getHeightFactor() {
        return SCREEN_HEIGHT / (float) REFERENCE_HEIGHT;
    }

    private static float getFactor() {
        return (getWidthFactor() + getHeightFactor()) / 2f;
    }
}
