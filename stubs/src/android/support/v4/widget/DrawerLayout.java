/*
 * Stand-in for the support library's DrawerLayout (not served by a registry): the child laid out
 * at the start edge is the drawer; it stays hidden over the content until openDrawer, and a tap
 * beside an open drawer closes it.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private View drawer;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
            if (gravity != -1 && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                    & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                drawer = child;
                drawer.setVisibility(GONE);
            }
        }
    }

    /**
     * Gravity is ignored here; the library's DrawerLayout opens the drawer at that edge, with
     * animation.
     */
    public void openDrawer(int gravity) {
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (drawer.getVisibility() == VISIBLE && ev.getAction() == MotionEvent.ACTION_DOWN
                && ev.getX() > drawer.getRight()) {
            drawer.setVisibility(GONE);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
