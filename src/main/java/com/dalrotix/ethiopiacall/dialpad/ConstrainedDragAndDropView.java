/*
 * Lets the user drag one handle view inside this FrameLayout and reports where it is released. A
 * press that starts on the handle records the handle's bounds and the touch point. Later events
 * move the handle by translation, clamped so it stays inside the container. On release, the
 * handle's moved centre is tested against each drop target in insertion order, and the first hit
 * goes to the listener. The handle then snaps back. setDragHandle must be called before touches
 * arrive, or no drag ever starts.
 */
package com.dalrotix.ethiopiacall.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a drag handle that moves only within this view. Releasing it over a drop target gives the
 * listener that target's index, in the order the targets were added; the handle then goes back.
 */
public class ConstrainedDragAndDropView extends FrameLayout {
    public interface DropListener {
        void onDrop(int targetIndex, View target);
    }

    private View dragHandle;
    private final List<View> dropTargets = new ArrayList<>();
    private DropListener dropListener;
    /**
     * Handle bounds in this view's coordinates, taken at ACTION_DOWN; null means no drag is in
     * progress, and later events are then ignored.
     */
    private Rect handleBounds;
    private float downX;
    private float downY;

    public ConstrainedDragAndDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandle(View handle) {
        dragHandle = handle;
    }

    public void addDropTarget(View target) {
        dropTargets.add(target);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    /**
     * Converts a descendant's own drawing rect into this container's coordinates, so handle
     * bounds, target bounds and touch points can be compared directly.
     */
    private Rect boundsOf(View view) {
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(view, bounds);
        return bounds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            handleBounds = dragHandle == null ? null : boundsOf(dragHandle);
            downX = event.getX();
            downY = event.getY();
            // Consuming ACTION_DOWN only when it lands on the handle is what makes this view
            // receive the MOVE and UP that follow; other presses pass through.
            return handleBounds != null && handleBounds.contains((int) downX, (int) downY);
        }
        if (handleBounds == null) {
            return false;
        }
        // The offset is clamped so the handle's edges stay inside the view. For example, a handle
        // at left 20 and right 120 in a 400-wide view allows dx from -20 to 280, so a finger moved
        // 350 gives 280.
        float dx = Math.max(-handleBounds.left, Math.min(getWidth() - handleBounds.right, event.getX() - downX));
        float dy = Math.max(-handleBounds.top, Math.min(getHeight() - handleBounds.bottom, event.getY() - downY));
        dragHandle.setTranslationX(dx);
        dragHandle.setTranslationY(dy);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The drop point is the handle's centre after the clamped offset, not the finger
            // position, so a finger dragged past the edge still drops where the handle stopped.
            int x = (int) (handleBounds.centerX() + dx);
            int y = (int) (handleBounds.centerY() + dy);
            dragHandle.setTranslationX(0);
            dragHandle.setTranslationY(0);
            handleBounds = null;
            // Only ACTION_UP can drop; ACTION_CANCEL just resets the handle. The break means the
            // earliest-added target wins where targets overlap.
            for (int i = 0; action == MotionEvent.ACTION_UP && i < dropTargets.size(); i++) {
                if (dropListener != null && boundsOf(dropTargets.get(i)).contains(x, y)) {
                    dropListener.onDrop(i, dropTargets.get(i));
                    break;
                }
            }
        }
        return true;
    }
}
