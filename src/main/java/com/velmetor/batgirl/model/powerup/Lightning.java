/*
 * View that draws one lightning bitmap stretched between two points. drawLightning stores the
 * points, length and angle and turns drawing on, and clearLightning turns it off again.
 */
package com.velmetor.batgirl.model.powerup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.velmetor.batgirl.ResourceFactory;
import com.velmetor.framework.view.View;

public class Lightning extends View {

    private int x1, y1, x2, y2, distance, angle;
    private boolean shouldDraw;

    /**
     * Thickness of the drawn bolt, scaled to the screen.
     */
    private final int IMAGE_WIDTH = (int) (50 * ResourceFactory.getFactor());

    private Bitmap image;

    public Lightning(int width, int height, Bitmap image) {
        super(width, height);
        this.image = image;
    }

    @Override
    protected void paint(Canvas canvas) {
        if (shouldDraw) {
            super.paint(canvas);

            // The bitmap fills a horizontal strip as long as the bolt and IMAGE_WIDTH thick,
            // centred on y1, and is rotated about the midpoint of its left end.
            Rect dst = new Rect();
            dst.left = x1;
            dst.right = dst.left + distance;
            dst.top = y1 - IMAGE_WIDTH / 2;
            dst.bottom = dst.top + IMAGE_WIDTH;

            canvas.rotate(angle, dst.left, dst.top + IMAGE_WIDTH / 2);
            canvas.drawBitmap(image, null, dst, paint);
            // Rotating back restores the canvas for whatever is drawn afterwards.
            canvas.rotate(-angle, dst.left, dst.top + IMAGE_WIDTH / 2);
        }
    }

    public void drawLightning(int x1, int y1, int x2, int y2) {
        // Endpoints are ordered left to right because atan only yields -90 to 90 degrees and the
        // rotation pivots on the left end.
        if (x1 < x2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;

        } else {
            this.x1 = x2;
            this.y1 = y2;
            this.x2 = x1;
            this.y2 = y1;
        }

        // Example: from (0,0) to (30,40) the length is 50 and atan(40/30) truncates to 53 degrees;
        // equal x values divide by zero in double, giving plus or minus 90 degrees.
        this.distance = (int) Math.sqrt(Math.pow(this.x2 - this.x1, 2) + Math.pow(this.y2 - this.y1, 2));
        this.angle = (int) Math.toDegrees(Math.atan((double) (this.y2 - this.y1) / (this.x2 - this.x1)));
        this.shouldDraw = true;
    }

    public void clearLightning() {
        this.shouldDraw = false;
    }
}
