package com.velmetor.batgirl.model.powerup;

/**
 * Each constant fixes an int color that getColor returns.
 */
public enum PowerUp {

    RED(-30584), PURPLE(-946689), ORANGE(-15360), BLUE(-7829249);

    private int color;

    private PowerUp(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

}
