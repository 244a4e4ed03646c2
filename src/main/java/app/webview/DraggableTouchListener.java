/*
 * The start positions and the dragging flag persist between touch events and are reset on each
 * ACTION_DOWN. A gesture must therefore begin with a down event, or moves and the final up are
 * measured from the previous gesture's origin.
 */
package app.webview;

import android.view.MotionEvent;
import android.view.View;

// Moves the view inside its parent once dragged beyond touchSlop, otherwise reports a click
public final class DraggableTouchListener implements View.OnTouchListener {

    /**
     * Distance in pixels the finger must move from the down point before dragging starts.
     */
    public final int touchSlop;
    public boolean dragging;

    public float startRawX;

    public float startRawY;

    public float startX;

    public float startY;

    public DraggableTouchListener(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Other actions, cancel included, return false and leave the state alone.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.startRawX = motionEvent.getRawX();
                this.startRawY = motionEvent.getRawY();
                this.startX = view.getX();
                this.startY = view.getY();
                this.dragging = false;
                return true;
            case MotionEvent.ACTION_UP:
                if (!this.dragging) {
                    view.performClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates are screen-relative, so the offset stays correct while the view
                // moves under the finger. For example, with slop 8 a move of (6, 8) gives hypot 10
                // > 8, so dragging begins.
                float rawX = motionEvent.getRawX() - this.startRawX;
                float rawY = motionEvent.getRawY() - this.startRawY;
                if (!this.dragging && Math.hypot(rawX, rawY) > this.touchSlop) {
                    this.dragging = true;
                }
                if (this.dragging) {
                    View parent = (View) view.getParent();
                    // Each axis is clamped to the range 0 to parent size minus view size, which
                    // keeps the view inside its parent.
                    view.setX(Math.max(0.0f, Math.min(parent.getWidth() - view.getWidth(), this.startX + rawX)));
                    view.setY(Math.max(0.0f, Math.min(parent.getHeight() - view.getHeight(), this.startY + rawY)));
                }
                return true;
            default:
                return false;
        }
    }
}
