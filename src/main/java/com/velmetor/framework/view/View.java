/*
 * Defines the common base for drawable views on an Android Canvas: position relative to a parent
 * Panel, size, background color, background image, border and a touch listener. paint draws in
 * local coordinates from (0,0) to (width,height), in the order color, image, border. The
 * background image position is cached in backgroundImageX/Y, and the size, image and alignment
 * setters clear that cache so the next paint works it out again. Absolute positions come from
 * walking the parent chain, and they feed the overlap test in getCollision. The two z-order
 * methods reorder the parent's child vector in place.
 */
package com.velmetor.framework.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velmetor.framework.anim.TranslateAnimation;
import com.velmetor.framework.event.TouchListener;

import java.util.Vector;

public abstract class View {
	public static final int VISIBLE = 0;
	public static final int INVISIBLE = 1;
	
	/**
	 * Horizontal and vertical alignment constants share the values 1 to 3, so TOP equals LEFT and
	 * MIDDLE equals CENTER, and each switch tells them apart only by which field it reads.
	 */
	public static final int ALIGNMENT_TOP = 1;
	public static final int ALIGNMENT_MIDDLE = 2;
	public static final int ALIGNMENT_BOTTOM = 3;
	public static final int ALIGNMENT_LEFT = 1;
	public static final int ALIGNMENT_CENTER = 2;
	public static final int ALIGNMENT_RIGHT = 3;
	
	public static final int BACKGROUND_TRANSPARENT = -1;
	
	public enum Collision {NONE, TOP, RIGHT, BOTTOM, LEFT};
	
	/**
	 * x and y are offsets inside the parent Panel, not screen positions; getAbsoluteX/Y add the
	 * parents' offsets.
	 */
	private int x;
	private int y;
	private int width;
	private int height;
	private int horizontalAlignment;
	private int verticalAlignment;
	
	private String tag;
	
	private int backgroundColor;
	private Bitmap backgroundImage;
	/**
	 * A value of -1 in either coordinate means the position must be worked out from the alignments
	 * on the next paint.
	 */
	private int backgroundImageX;
	private int backgroundImageY;
	private int backgroundImageHorizontalAlignment;
	private int backgroundImageVerticalAlignment;
	
	private int borderColor;
	private Paint borderPaint;
	private int borderWidth;
	
	/**
	 * Shared by the background color and the image, and protected for subclasses, so an alpha set
	 * through setAlpha affects all of them.
	 */
	protected Paint paint;
	
	private int visibility;
	private boolean focused;
	private Panel parent;
	
	private TouchListener touchListener;
	
	/**
	 * By default a view is visible (visibility 0), has no background color, centers any background
	 * image, and has no border because borderWidth starts at 0.
	 */
	public View() {
		horizontalAlignment = ALIGNMENT_LEFT;
		verticalAlignment = ALIGNMENT_TOP;
		
		backgroundColor = BACKGROUND_TRANSPARENT;
		backgroundImageX = -1;
		backgroundImageY = -1;
		backgroundImageHorizontalAlignment = ALIGNMENT_CENTER;
		backgroundImageVerticalAlignment = ALIGNMENT_CENTER;
		
		borderColor = 0;
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	public View(int width, int height) {
		this();
		setWidth(width);
		setHeight(height);
	}
	
	/**
	 * Each layer paints over the one before, so the border stays on top of the image and the image
	 * on top of the color.
	 */
	protected void paint(Canvas canvas) {
		paintBackgroundColor(canvas);
		paintBackgroundImage(canvas);
		paintBorder(canvas);
	}

	private void paintBackgroundColor(Canvas canvas) {
		// Paint Background Color
		if (backgroundColor != BACKGROUND_TRANSPARENT) {
			// setColor also sets the paint's alpha from the color, so the alpha given to setAlpha
			// is kept aside, applied on top of the color's own and then restored for the image.
			int alpha = paint.getAlpha();
			paint.setColor(backgroundColor);
			paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
			canvas.drawRect(0.0f, 0.0f, width, height, paint);
			paint.setAlpha(alpha);
		}
	}
	
	private void paintBackgroundImage(Canvas canvas) {
		// Paint Background Image
		if (backgroundImage != null) {
			// Worked once and then cached: a width of 200 and an image 50 wide with center
			// alignment gives x = (200 - 50) / 2 = 75. An alignment value outside 1 to 3 leaves
			// that coordinate at -1.
			if (backgroundImageX == -1 || backgroundImageY == -1) {
				switch(backgroundImageHorizontalAlignment) {
				case ALIGNMENT_LEFT:
					backgroundImageX = 0;
					break;
				case ALIGNMENT_CENTER:
					backgroundImageX = (width - backgroundImage.getWidth()) / 2;
					break;
				case ALIGNMENT_RIGHT:
					backgroundImageX = width - backgroundImage.getWidth();
					break;
				}
				switch(backgroundImageVerticalAlignment) {
				case ALIGNMENT_TOP:
					backgroundImageY = 0;
					break;
				case ALIGNMENT_MIDDLE:
					backgroundImageY = (height - backgroundImage.getHeight()) / 2;
					break;
				case ALIGNMENT_BOTTOM:
					backgroundImageY = height - backgroundImage.getHeight();
					break;
				}
			}
			canvas.drawBitmap(backgroundImage, backgroundImageX, backgroundImageY, paint);
		}	
	}
	
	private void paintBorder(Canvas canvas) {
		// A width below 1 draws nothing. The paint is made lazily, and its color and width are set
		// again on each call, so setter changes show on the next frame. A STROKE rectangle
		// straddles its edges, so half the stroke lies outside the view.
		if (borderWidth >= 1) {
			if (borderPaint == null) {
				borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			}
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawRect(0.0f, 0.0f, width, height, borderPaint);
		}
	}
	
	/**
	 * Swaps this view with the next entry in the parent's child vector, moving it one step toward
	 * the end. It does nothing if the view is already last, and it needs a non-null parent.
	 */
	public void bringForward() {
		Panel panel = getParent();
		Vector<View> childViews = panel.getChildren();
		for (int i = 0; i < childViews.size(); i++) {
			View thisView = childViews.elementAt(i);
			if (this == thisView && i < childViews.size() - 1) {
				View tmpView = childViews.elementAt(i + 1);
				childViews.setElementAt(tmpView, i);
				childViews.setElementAt(thisView, i + 1);
				break;
			}
		}
	}
	
	/**
	 * Moves this view one step toward the start of the parent's child vector.
	 */
	public void bringBackward() {
		Panel panel = getParent();
		Vector<View> childViews = panel.getChildren();
		for (int i = 0; i < childViews.size(); i++) {
			View thisView = childViews.elementAt(i);
			// After the swap the view sits at i - 1, which the loop has already passed, so it
			// matches only once even without a break.
			if (this == thisView && i > 0) {
				View tmpView = childViews.elementAt(i - 1);
				childViews.setElementAt(tmpView, i);
				childViews.setElementAt(thisView, i - 1);
			}
		}
	}
	
	/**
	 * Overlap uses absolute coordinates. A positive mode requires overlap deeper than mode pixels,
	 * and with mode 0 touching edges count. For example, right1=50, left2=48, mode=3 gives no
	 * collision. The result is the side of the given view that this view hits, chosen by comparing
	 * the angle between centers with the angles to that view's corners.
	 */
	public Collision getCollision(View view, int mode) {
		Collision collision = Collision.NONE;
		int left1 = getAbsoluteX();
		int right1 = left1 + getWidth();
		int top1 = getAbsoluteY();
		int bottom1 = top1 + getHeight();
		int left2 = view.getAbsoluteX();
		int right2 = left2 + view.getWidth();
		int top2 = view.getAbsoluteY();
		int bottom2 = top2 + view.getHeight();
		boolean isCollision = (right1 >= left2 + mode && bottom1 >= top2 + mode) && (left1 + mode <= right2 && top1 + mode <= bottom2);
		
		if (isCollision) {
			// The angle points from the given view's center to this view's center. The corner
			// angles below use getX and getY, which are local rather than absolute coordinates.
			int angle = getAngle(view.getCenterX(), view.getCenterY(), getCenterX(), getCenterY());
			int rightAngle = getAngle(view.getCenterX(), view.getCenterY(), view.getX() + view.getWidth(), view.getY());
			// Worked case: the other view at (0,0) is 100x100, giving corner angles of 45
			// (top-right), 135 (top-left) and 225 (bottom-left). This view centered at (50,-20)
			// gives an angle of 90, which lies between 45 and 135, so the result is TOP. An angle
			// of 45 or less, or 315 or more, gives RIGHT.
			if (360 - rightAngle > angle && angle > rightAngle) {
				int topAngle = getAngle(view.getCenterX(), view.getCenterY(), view.getX(), view.getY());
				if (rightAngle < angle && angle < topAngle) {
					collision = Collision.TOP;
				} else {
					int bottomAngle = getAngle(view.getCenterX(), view.getCenterY(), view.getX(), view.getY() + view.getHeight());
					if (topAngle <= angle && angle <= bottomAngle) {
						collision = Collision.LEFT;
					} else {
						collision = Collision.BOTTOM;
					}
				}
			} else {
				collision = Collision.RIGHT;
			}
		}
		
		return collision;
	}
	
	/**
	 * Returns the direction from (x0,y0) to (x1,y1) in whole degrees from 0 to 359,
	 * counter-clockwise from the positive x axis, with y flipped because screen y grows downward.
	 */
	private int getAngle(int x0, int y0, int x1, int y1) {
		int degrees = (int) Math.toDegrees(Math.atan((y0 - y1) / (double) (x1 - x0)));
		// Fixes atan's -90 to 90 range by quadrant: dx = -50 and dy = 50 gives -45 + 180 = 135,
		// and dx = 50 and dy = -50 gives -45 + 360 = 315. dx = 0 yields 90 or 270, and identical
		// points give 0.
		if ((y0 - y1) >= 0 && (x1 - x0) < 0) degrees += 180;
		else if ((y0 - y1) < 0 && (x1 - x0) < 0) degrees += 180;
		else if ((y0 - y1) < 0 && (x1 - x0) >= 0) degrees += 360;
		return degrees;
	}
	
	public int getCenterX() {
		return x + width / 2;
	}
	
	public int getCenterY() {
		return y + height / 2;
	}
	
	/**
	 * Stored on the shared paint, so the image draws with it directly and the background color's
	 * own alpha is scaled by it.
	 */
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}
	
	public void startAnimation(TranslateAnimation animation) {
		animation.startAnimation(this);
	}
	
	public void stopAnimation(TranslateAnimation animation) {
		animation.stopAnimation();
	}
	
	public void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Uses the current width and height, so set the size first; changing the size later keeps x
	 * and y, not the center.
	 */
	public void setCenterLocation(int centerX, int centerY) {
		setCenterX(centerX);
		setCenterY(centerY);
	}
	
	/**
	 * Integer halving: with a width of 51, setCenterX(100) gives x = 100 - 25 = 75.
	 */
	public void setCenterX(int x) {
		this.x = x - width / 2;
	}
	
	public void setCenterY(int y) {
		this.y = y - height / 2;
	}
	
	public void setSize(int width, int height) {
		setWidth(width);
		setHeight(height);
	}
	
	public int getVisibility() {
		return visibility;
	}
	
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	public Panel getParent() {
		return parent;
	}

	public void setParent(Panel parent) {
		this.parent = parent;
	}
	
	public int getWidth() {
		return width;
	}

	/**
	 * Clears the cached image position, because centered or right/bottom alignment depends on the
	 * size.
	 */
	public void setWidth(int width) {
		backgroundImageX = -1;
		backgroundImageY = -1;
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		backgroundImageX = -1;
		backgroundImageY = -1;
		this.height = height;
	}
	
	/**
	 * Adds the x of every ancestor Panel up to the root: a view at 10 inside a panel at 20 inside
	 * a panel at 5 gives 35.
	 */
	public int getAbsoluteX() {
		int absoluteX = x;
		Panel parentPanel = parent;
		while(parentPanel != null) {
			absoluteX += parentPanel.getX();
			parentPanel = parentPanel.getParent();
		}
		return absoluteX;
	}
	
	public int getAbsoluteY() {
		int absoluteY = y;
		Panel parentPanel = parent;
		while(parentPanel != null) {
			absoluteY += parentPanel.getY();
			parentPanel = parentPanel.getParent();
		}
		return absoluteY;
	}
	
	public int getX() {
		return x;
	}
	
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}
	
	public void setY(int y) {
		this.y = y;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}
	
	public Bitmap getBackgroundImage() {
		return backgroundImage;
	}

	/**
	 * Clears the cached position, because the new image's dimensions change the aligned offsets.
	 */
	public void setBackgroundImage(Bitmap backgroundImage) {
		backgroundImageX = -1;
		backgroundImageY = -1;
		this.backgroundImage = backgroundImage;
	}
	
	public int getBackgroundImageHorizontalAlignment() {
		return backgroundImageHorizontalAlignment;
	}

	public void setBackgroundImageHorizontalAlignment(int backgroundImageHorizontalAlign) {
		backgroundImageX = -1;
		backgroundImageY = -1;
		this.backgroundImageHorizontalAlignment = backgroundImageHorizontalAlign;
	}

	public int getBackgroundImageVerticalAlignment() {
		return backgroundImageVerticalAlignment;
	}

	public void setBackgroundImageVerticalAlignment(int backgroundImageVerticalAlign) {
		backgroundImageX = -1;
		backgroundImageY = -1;
		this.backgroundImageVerticalAlignment = backgroundImageVerticalAlign;
	}
	
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}
	
	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	
	public int getVerticalAlignment() {
		return verticalAlignment;
	}
	
	public void setVerticalAlignment(int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
	
	public void setFocused(boolean focused) {
		this.focused = focused;
	}
	
	public boolean isFocused() {
		return focused;
	}
	
	public TouchListener getTouchListener() {
		return touchListener;
	}
	
	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	public void removeTouchListener() {
		this.touchListener = null;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
			
	public int getBorderColor() {
		return borderColor;
	}
	
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	
	public int getBorderWidth() {
		return borderWidth;
	}
	
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

}
