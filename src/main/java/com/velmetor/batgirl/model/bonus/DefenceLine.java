/*
 * Plain image view that displays the given defence line bitmap unchanged.
 */
package com.velmetor.batgirl.model.bonus;

import android.graphics.Bitmap;

import com.velmetor.framework.view.ImageView;

public class DefenceLine extends ImageView {

    public DefenceLine(Bitmap defenceLineImage) {
        super(defenceLineImage);
    }

}
