/*
 * Floating action button that can be dragged within its parent and still acts as a button when
 * tapped. It installs itself as its own touch listener. A press records the finger position and
 * offset, and each move places the button under the finger, clamped inside the parent's bounds
 * less its margins. A release within 10 px of the press counts as a click. The view's layout
 * params must be MarginLayoutParams, since onTouch casts them on every event.
 */
package com.mivinex.syndoclib.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener {
    /**
     * Raw screen position of the press, used on release to tell a tap from a drag.
     */
    public float downX;
    public float downY;
    /**
     * View position minus finger position at the press, so the button keeps its grip point instead
     * of jumping to the finger; a view at x 100 pressed at raw x 130 gives -30.
     */
    public float offsetX;
    public float offsetY;

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    /**
     * Current x as left plus translation, which animate().x changes during a drag.
     */
    public float getXPosition() {
        return this.getX();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        int action = motionEvent.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = motionEvent.getRawX();
            downY = motionEvent.getRawY();
            offsetX = view.getX() - downX;
            offsetY = view.getY() - downY;
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {

            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();

            View viewParent = (View) view.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            // Worked clamp: with a parent 1080 wide, a view 168 wide and margins of 32 each, x
            // stays within 32 to 880.
            float newX = motionEvent.getRawX() + offsetX;
            newX = Math.max(layoutParams.leftMargin, newX); // Don't allow the FAB past the left hand side of the parent
            newX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin, newX); // Don't allow the FAB past the right hand side of the parent

            float newY = motionEvent.getRawY() + offsetY;

            newY = Math.max(layoutParams.topMargin, newY); // Don't allow the FAB past the top of the parent
            newY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin, newY); // Don't allow the FAB past the bottom of the parent

            // While DashboardActivity.driveIconsShown is set, each move event whose x differs from
            // fabXWhenIconsShown fires a click.
            if (DashboardActivity.fabXWhenIconsShown != newX && DashboardActivity.driveIconsShown){
                view.performClick();
            }

            // A zero-length animation moves the view to the new position at once.
            view.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();

            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            float upX = motionEvent.getRawX();
            float upY = motionEvent.getRawY();

            float upDX = upX - downX;
            float upDY = upY - downY;

            // Raw movement under 10 px on both axes is a tap: 6 px right and 4 px down clicks,
            // while 12 px right does not.
            if (Math.abs(upDX) < 10 && Math.abs(upDY) < 10) {
                return performClick();
            } else {
                return true;
            }
        }
        // Other actions, such as cancel, go to the button's own touch handling.
        return super.onTouchEvent(motionEvent);
    }
}
