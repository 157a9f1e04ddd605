package com.velmetor.batgirl.model.bonus;

import android.graphics.Bitmap;

import com.velmetor.framework.view.ImageView;

/**
 * An image placed on a cell of the 6x10 grid; it keeps the column and row it was placed on.
 */
public class OilSpill extends ImageView {

    private int column;
    private int row;

    public OilSpill(Bitmap oilSpillImage, int column, int row) {
        super(oilSpillImage);
        this.column = column;
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

}
