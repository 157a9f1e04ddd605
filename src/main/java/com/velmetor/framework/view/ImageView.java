package com.velmetor.framework.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

/**
 * Draws one bitmap, either aligned inside its bounds or tiled to fill them.
 */
public class ImageView extends View {

	private Bitmap image;
	private boolean fill;
	private int tintColor = -1;
	/**
	 * A private Paint that shadows the inherited one. Tinting here affects only the bitmap
	 * drawing.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageView(Bitmap image) {
		this.image = image;
		if (image != null) {
			// With a null image the size is left alone. Paint later adopts the image size for any
			// side that is 0.
			setSize(image.getWidth(), image.getHeight());
		}
	}

	protected void paint(Canvas canvas) {
		if (getVisibility() != INVISIBLE) {
			super.paint(canvas);
			if (image != null) {
				// Width and height 0 means image dimension
				if (getWidth() == 0) {
					// Resizing happens during paint, so the first paint after setImage can change
					// the size.
					setWidth(image.getWidth());
				}
				if (getHeight() == 0) {
					setHeight(image.getHeight());
				}
				if (!fill) {
					int x = 0;
					int y = 0;
					if (getHorizontalAlignment() == ALIGNMENT_LEFT) {
						x = 0;
					} else if (getHorizontalAlignment() == ALIGNMENT_CENTER) {
						x = (getWidth() - image.getWidth()) / 2;
					} else if (getHorizontalAlignment() == ALIGNMENT_RIGHT) {
						x = getWidth() - image.getWidth();
					}
					if (getVerticalAlignment() == ALIGNMENT_TOP) {
						y = 0;
					} else if (getVerticalAlignment() == ALIGNMENT_MIDDLE) {
						y = (getHeight() - image.getHeight()) / 2;
					} else if (getVerticalAlignment() == ALIGNMENT_BOTTOM) {
						y = getHeight() - image.getHeight();
					}
					canvas.drawBitmap(image, x, y, paint);
				} else {
					// Repeat the image to fill all the area
					int width = image.getWidth();
					int height = image.getHeight();
					// The +1 covers a partial tile: width 100 with tile 30 gives 4 tiles, and the
					// canvas clips the overhang.
					int columns = getWidth() / width + 1;
					int rows = getHeight() / height + 1;
					for (int i = 0; i < columns; i++) {
						for (int j = 0; j < rows; j++) {
							canvas.drawBitmap(image, i * width, j * height, paint);
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the tint color.
	 * 
	 * @param tintColor
	 *            tint color in the format 0xAARRGGBB
	 */
	public void setTint(int tintColor) {
		this.tintColor = tintColor;
		paint.setColorFilter(new LightingColorFilter(tintColor, 1));
	}

	/**
	 * Returns the tint color.
	 * 
	 * @return Returns the tint color in the format 0xAARRGGBB or -1 if there
	 *         is no tint.
	 */
	public int getTint() {
		return tintColor;
	}

	/**
	 * Clears the tint color.
	 */
	public void clearTint() {
		tintColor = -1;
		paint.setColorFilter(null);
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public boolean isFill() {
		return fill;
	}

	public void setFill(boolean fill) {
		this.fill = fill;
	}
}
