package com.velmetor.framework.view;

import android.graphics.Canvas;

import java.util.Vector;

/**
 * Paints children in insertion order, so later children cover earlier ones.
 */
public class Panel extends View {

	private Vector<View> children;

	public Panel(int width, int height) {
		super(width, height);
		children = new Vector<View>();
	}

	protected void paint(Canvas canvas) {
		if (getVisibility() != INVISIBLE) {
			super.paint(canvas);
			// Render child items
			for (int i = 0; i < children.size(); i++) {
				View item = children.elementAt(i);
				// Children paint in their own coordinates. Translating back resets the origin for
				// the next child.
				canvas.translate(item.getX(), item.getY());
				item.paint(canvas);
				canvas.translate(-item.getX(), -item.getY());
			}
		}
	}

	public void addView(View item) {
		if (item != null) {
			// Adding the same view twice paints it twice.
			children.addElement(item);
			item.setParent(this);
		}
	}

	/**
	 * Removes desired {@link View} from this {@link Panel}.
	 * 
	 * @param item
	 *            of the {@link View} that will be removed.
	 */
	public void removeView(View item) {
		if (item != null) {
			// Removes only the first occurrence and does nothing if the item is absent.
			children.removeElement(item);
		}
	}

	/**
	 * Returns {@link View} at desired index and <b>does not</b> remove it.
	 * 
	 * @param index
	 * @return {@link View} that is located at that index
	 * @throws ArrayIndexOutOfBoundsException
	 *             if index is not in range
	 */
	public View getChildAt(int index) {
		return children.elementAt(index);
	}

	public int getChildCount() {
		return children.size();
	}

	/**
	 * Use this method only for checking whether a {@link View} object is
	 * contained in {@link Panel} or not. The items that is returned by this
	 * method should not be removed from this vector for prohibiting mismatch
	 * between the vector size and the actual child count. Use
	 * {@link #removeView(View)} method for removing the view from vector. If
	 * some items from the vector is removed then taken as <b> undefined </b>
	 * behavior.
	 * 
	 * @return elements of this panel in a vector.
	 */
	public Vector<View> getChildren() {
		// Returns the live vector, not a copy.
		return children;
	}
}
