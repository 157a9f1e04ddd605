/*
 * Drives one screen at a time on a SurfaceHolder: each tick paints the current screen, and pointer
 * press, drag and release events are hit-tested against its content pane and dispatched. setScreen
 * swaps screens under a lock, clearing the field during the swap so drawing and touch handling
 * skip that window. It destroys the old screen and the ResourceFactory cache before the new
 * screen's onCreate runs. touchedPanel is scratch state shared by each hit test and its recursion.
 */
package com.velmetor.batgirl;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.velmetor.framework.event.TouchEvent;
import com.velmetor.framework.time.Tickable;
import com.velmetor.framework.view.Panel;
import com.velmetor.framework.view.Screen;
import com.velmetor.framework.view.View;

public class ScreenManager implements Tickable {
    private final SurfaceHolder surfaceHolder;
    private Screen screen;
    /**
     * Innermost panel hit during the current findTouchedView run; each pointer method resets it,
     * so a panel from an earlier event is never returned.
     */
    private View touchedPanel;

    public ScreenManager(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    public void onTick() {
        draw();
    }

    private void draw() {
        if (screen != null) {
            Canvas canvas = null;
            try {
                canvas = surfaceHolder.lockCanvas(null);
                // screen is read again, into a local, because setScreen on another thread clears it
                // for the duration of a swap.
                Screen current = screen;
                if (canvas != null && current != null) {
                    current.paint(canvas);
                }
            } finally {
                // Unlocking in finally keeps the surface from staying locked if paint throws; a
                // null canvas means nothing was locked.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public synchronized void setScreen(Screen screen) {
        Screen oldScreen = this.screen;
        this.screen = null;
        if (oldScreen != null) {
            oldScreen.onDestroy();
            // The cache is cleared after the old screen is gone and before onCreate, so the new
            // screen decodes its bitmaps afresh.
            ResourceFactory.destroy();
        }
        screen.onCreate();
        this.screen = screen;
    }

    public void pointerPressed(int absoluteX, int absoluteY) {
        // Read once, so a swap on another thread cannot clear it halfway through the event.
        Screen screen = this.screen;
        if (screen != null) {
            touchedPanel = null;
            View touchedView = findTouchedView(screen.getContentPane(), absoluteX, absoluteY);
            if (touchedView == null) {
                touchedView = screen.getContentPane();
            }
            TouchEvent touchEvent = createTouchEvent(touchedView, absoluteX, absoluteY);
            // The screen's listener is called before the listener of the view that was hit.
            if (screen.getTouchListener() != null) {
                screen.getTouchListener().onTouchDown(touchEvent);
            }
            if (touchedView.getTouchListener() != null) {
                touchedView.getTouchListener().onTouchDown(touchEvent);
            }
        }
    }

    public void pointerDragged(int absoluteX, int absoluteY) {
        Screen screen = this.screen;
        if (screen != null) {
            touchedPanel = null;
            View touchedView = findTouchedView(screen.getContentPane(), absoluteX, absoluteY);
            if (touchedView == null) {
                touchedView = screen.getContentPane();
            }
            TouchEvent touchEvent = createTouchEvent(touchedView, absoluteX, absoluteY);
            if (screen.getTouchListener() != null) {
                screen.getTouchListener().onTouchMove(touchEvent);
            }
            if (touchedView.getTouchListener() != null) {
                touchedView.getTouchListener().onTouchMove(touchEvent);
            }
        }
    }

    public void pointerReleased(int absoluteX, int absoluteY) {
        Screen screen = this.screen;
        if (screen != null) {
            touchedPanel = null;
            View touchedView = findTouchedView(screen.getContentPane(), absoluteX, absoluteY);
            if (touchedView == null) {
                touchedView = screen.getContentPane();
            }
            TouchEvent touchEvent = createTouchEvent(touchedView, absoluteX, absoluteY);
            if (screen.getTouchListener() != null) {
                screen.getTouchListener().onTouchUp(touchEvent);
            }
            if (touchedView.getTouchListener() != null) {
                touchedView.getTouchListener().onTouchUp(touchEvent);
            }
        }
    }

    private TouchEvent createTouchEvent(View touchedView, int absoluteX, int absoluteY) {
        TouchEvent touchEvent = new TouchEvent();
        touchEvent.setSource(touchedView);
        // Event x and y are relative to the hit view: a touch at absolute 150 on a view at 100
        // gives 50.
        touchEvent.setX(absoluteX - touchedView.getAbsoluteX());
        touchEvent.setY(absoluteY - touchedView.getAbsoluteY());
        touchEvent.setAbsoluteX(absoluteX);
        touchEvent.setAbsoluteY(absoluteY);
        return touchEvent;
    }

    // Topmost visible child under the point; falls back to the innermost panel hit so far
    private View findTouchedView(Panel root, int absoluteX, int absoluteY) {
        View result = touchedPanel;
        // Take a panel at 0,0 sized 100x100 holding a button at 10,10 sized 20x20: a touch at
        // 50,50 hits the panel, the recursion finds no child and returns touchedPanel, which is
        // the panel; a touch at 15,15 returns the button.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            View child = root.getChildAt(i);
            // Only visible children can receive touches.
            if (child.getVisibility() == View.VISIBLE && contains(child, absoluteX, absoluteY)) {
                result = child;
                if (child instanceof Panel) {
                    touchedPanel = child;
                    Panel panel = (Panel) child;
                    // The recursion starts from touchedPanel, already set to this panel, so a miss
                    // inside it falls back to the panel.
                    result = findTouchedView(panel, absoluteX, absoluteY);
                }
                break;
            }
        }
        return result;
    }

    private boolean contains(View view, int absoluteX, int absoluteY) {
        int viewAbsoluteX = view.getAbsoluteX();
        int viewAbsoluteY = view.getAbsoluteY();
        // Both edges are inclusive, so a 100-wide view at x 0 accepts x 100; where two siblings
        // share that edge, the later child wins because children are searched last to first.
        return viewAbsoluteX <= absoluteX && absoluteX <= viewAbsoluteX + view.getWidth() &&
                viewAbsoluteY <= absoluteY && absoluteY <= viewAbsoluteY + view.getHeight();
    }
}
