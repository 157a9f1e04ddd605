/*
 * Draws one line of text inside a View, styled by size, color and a bold flag. Each paint call
 * copies the current fields into one Paint before drawing, so setter changes show on the next
 * paint.
 */
package com.velmetor.framework.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextView extends View {

	private String text;
	private int textSize;
	private int textColor;
	private boolean bold;
	private Paint paint;

	public TextView(int width, int height) {
		super(width, height);
		text = "";
		textSize = 20;
		textColor = Color.BLACK;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	protected void paint(Canvas canvas) {
		if (getVisibility() != INVISIBLE) {
			super.paint(canvas);

			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			Paint.Align align = null;
			int x = 0;
			if (getHorizontalAlignment() == ALIGNMENT_LEFT) {
				align = Paint.Align.LEFT;
				x = 0;
			} else if (getHorizontalAlignment() == ALIGNMENT_CENTER) {
				// Paint's text alignment sets where x anchors the text: CENTER centers the string
				// on x, so x is the midpoint, and RIGHT ends the string at x.
				align = Paint.Align.CENTER;
				x = getWidth() / 2;
			} else if (getHorizontalAlignment() == ALIGNMENT_RIGHT) {
				align = Paint.Align.RIGHT;
				x = getWidth();
			}
			paint.setTextAlign(align);

			// The baseline sits near the bottom edge; textSize / 2 is integer division, so height
			// 40 and size 21 give 40 - 10 + 7 = 37.
			float y = getHeight() - textSize / 2 + textSize / 3f;

			canvas.drawText(text, x, y, paint);
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
}
