/*
 * Four power-up kinds, each carrying an ARGB colour int returned by getColor.
 */
package com.velmetor.batgirl.model.powerup;

public enum PowerUp {

    RED(0xFFFF8888), PURPLE(0xFFF18DFF), ORANGE(0xFFFFC400), BLUE(0xFF8888FF);

    private int color;

    private PowerUp(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

}
