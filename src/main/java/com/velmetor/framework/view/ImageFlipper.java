package com.velmetor.framework.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;

import com.velmetor.framework.time.Clock;
import com.velmetor.framework.time.Tickable;

/**
 * Shows images in turn, one per Clock callback. The period comes from delay or from the per-frame
 * delays.
 */
public class ImageFlipper extends View implements Tickable {

	public static final int REPEAT_INFINITE = 0;

	public interface FlipListener {
		public void onFlipStart();

		public void onFlipRepeat();

		public void onFlipEnd();
	}

	private Bitmap[] images;
	private int delay;
	private int[] delays;
	private int index;
	private boolean flipping;
	private int tintColor;
	private boolean showFirstImage = true;
	private boolean repeat = true;
	private int repeatCount = REPEAT_INFINITE;
	private int x;
	private int y;
	private boolean fillAfter = true;
	private int nextIndex;
	private int counter;
	private FlipListener flipListener;
	private boolean registeredForTicks;

	public ImageFlipper() {
		// -1 means no tint, as getTint reports.
		tintColor = -1;
		x = 0;
		y = 0;
		nextIndex = 0;
		counter = 0;
	}

	/**
	 * Constructor for creating an empty ImageFlipper.
	 * 
	 * @param width
	 *            of this sprite.
	 * @param height
	 *            of this sprite.
	 */
	public ImageFlipper(int width, int height) {
		super(width, height);
		tintColor = -1;
		x = 0;
		y = 0;
		nextIndex = 0;
		counter = 0;
	}

	/**
	 * <P>
	 * When this constructor is invoked, the width and height of ImageFlipper is
	 * set to the width and height of the first image.
	 * 
	 * @param images
	 *            images to show sequentially.
	 */
	public ImageFlipper(Bitmap[] images) {
		// images must be non-empty; the first image sets the view size.
		this(images[0].getWidth(), images[0].getHeight());
		setImages(images);
	}

	protected void paint(Canvas canvas) {
		if (getVisibility() != INVISIBLE) {
			super.paint(canvas);
			if (images != null && images.length > 0 && index < images.length) {
				Bitmap image = images[index];

				// x and y are fields, so an alignment value not handled here reuses the previous
				// paint's position.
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

				// When stopped with fillAfter false, only images[0] is drawn, and only if
				// showFirstImage is set.
				if (flipping || fillAfter) {
					canvas.drawBitmap(image, x, y, paint);
				} else {
					if (showFirstImage) {
						canvas.drawBitmap(images[0], x, y, paint);
					}
				}
			}
		}
	}

	public synchronized void onTick() {
		if (!flipping) {
			// stopFlipping does not unregister. Removal happens here, on the next tick after the
			// stop.
			Clock.getInstance().unregisterForTicks(this);
		} else {
			// nextIndex runs one frame ahead. The first tick after a start shows the start frame
			// itself.
			index = nextIndex;
			nextIndex++;
			if (nextIndex == images.length) {
				// One pass ends when nextIndex reaches the length. With repeatCount 2 there are
				// three passes: onFlipRepeat fires once and onFlipEnd fires after the third.
				// startFlipping resets counter, so each start plays all its passes.
				if (repeat && (counter < repeatCount || repeatCount == REPEAT_INFINITE)) {
					// increase repeat count
					if (flipListener != null && counter > 0) {
						// do not trigger this event at first start
						flipListener.onFlipRepeat();
					}
					counter++;
				} else {
					if (!fillAfter) {
						index = 0;
					}
					stopFlipping();
					if (flipListener != null) {
						flipListener.onFlipEnd();
					}
				}
			}
			// The wrap comes after the end-of-pass check so that the check can see images.length.
			nextIndex = nextIndex % images.length;

			if (delays != null) {
				// Indexed by the frame shown next, so delays needs one entry per image. This also
				// overrides delay, and setPeriodForTicks restarts the countdown.
				Clock.getInstance().setPeriodForTicks(this, delays[nextIndex]);
			}
		}
	}

	/**
	 * Starts animation.
	 * 
	 * @param randomImage
	 *            start animation with a random image
	 */
	public synchronized void startFlipping(boolean randomImage) {
		// stopFlipping clears registeredForTicks, so the registration below replaces the old
		// ticker.
		if (flipping) {
			// restart the animation
			stopFlipping();
		}
		// With null images nothing starts and no callback fires.
		if (images != null) {
			flipping = true;
			counter = 0;
			if (randomImage) {
				index = Clock.getInstance().getRandom().nextInt(images.length);
			} else {
				index = 0;
			}
			nextIndex = index;
			if (flipListener != null) {
				flipListener.onFlipStart();
			}
			if (!registeredForTicks) {
				registeredForTicks = true;
				// delay 0, the default, registers for every tick. Per-frame delays then take over
				// from the first onTick.
				if (delay == Clock.EVERY_TICK) {
					Clock.getInstance().registerForTicks(this,
							Clock.EVERY_TICK);
				} else if (delay != 0) {
					Clock.getInstance().registerForTicks(this, delay);
				} else if (delays != null) {
					Clock.getInstance().registerForTicks(this, delays[0]);
				}
			}
		}
	}

	/**
	 * Starts animation.
	 * <P>
	 * Starts animation with the first (index = 0) image
	 */
	public void startFlipping() {
		startFlipping(false);
	}

	/**
	 * Stops animation.
	 */
	public synchronized void stopFlipping() {
		// Clearing registeredForTicks lets the next start register again.
		flipping = false;
		registeredForTicks = false;
	}

	/**
	 * Returns animation status.
	 * 
	 * @return true if image is flipping, false otherwise
	 */
	public boolean isFlipping() {
		return flipping;
	}

	/**
	 * Sets the tint color.
	 * 
	 * @param tintColor
	 *            tint color in the format 0xAARRGGBB
	 */
	public void setTint(int tintColor) {
		this.tintColor = tintColor;
		paint.setColorFilter(new LightingColorFilter(tintColor, 0));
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

	public Bitmap[] getImages() {
		return images;
	}

	/**
	 * If width and height of this ImageFlipper is not set, they will
	 * <b>not</b> be updated.
	 * 
	 * @param images
	 *            images to flip sequentially.
	 */
	public void setImages(Bitmap[] images) {
		// The array is stored as given, and the view size is not changed.
		this.images = images;
	}

	public boolean isShowFirstImage() {
		return showFirstImage;
	}

	/**
	 * Only applies when fillAfter is false.
	 * 
	 * @param showFirstImage
	 *            show the first image of the animation or not
	 */
	public void setShowFirstImage(boolean showFirstImage) {
		this.showFirstImage = showFirstImage;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int[] getDelays() {
		return delays;
	}

	public void setDelays(int[] delays) {
		this.delays = delays;
	}

	public boolean isRepeat() {
		return repeat;
	}

	/**
	 * Sets whether the animation should repeat or not.
	 * 
	 * @param repeat
	 *            repeat animation or not
	 */
	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	/**
	 * Sets repeat count for the animation. Default value is REPEAT_INFINITE.
	 * 
	 * @param repeatCount
	 *            number of times animation to be repeated
	 */
	public void setRepeatCount(int repeatCount) {
		// Counts passes after the first: 2 means three passes. REPEAT_INFINITE loops while repeat
		// is true.
		this.repeatCount = repeatCount;
	}

	public boolean isFillAfter() {
		return fillAfter;
	}

	public void setFillAfter(boolean fillAfter) {
		this.fillAfter = fillAfter;
	}

	public FlipListener getFlipListener() {
		return flipListener;
	}

	public void setFlipListener(FlipListener flipListener) {
		this.flipListener = flipListener;
	}

	public void removeFlipListener() {
		this.flipListener = null;
	}
}
