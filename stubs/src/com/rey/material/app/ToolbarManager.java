/*
 * Stand-in for the Material library's ToolbarManager (its appcompat base is not served): keeps
 * the toolbar's current group, tells the listeners when it changes, and hands the toolbar's
 * navigation click to the navigation manager.
 */
package com.rey.material.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class ToolbarManager {
    private final List<OnToolbarGroupChangedListener> listeners = new ArrayList<OnToolbarGroupChangedListener>();
    private int currentGroup;

    public ToolbarManager(Activity activity, Toolbar toolbar, int defaultGroupId, int rippleStyle,
                          int animIn, int animOut) {
        currentGroup = defaultGroupId;
    }

    /**
     * Ignored here; the library's ToolbarManager keeps this manager and lets it drive the
     * navigation button.
     */
    public void setNavigationManager(BaseNavigationManager navigationManager) {
    }

    public void registerOnToolbarGroupChangedListener(OnToolbarGroupChangedListener listener) {
        listeners.add(listener);
    }

    public int getCurrentGroup() {
        return currentGroup;
    }

    public void setCurrentGroup(int groupId) {
        int old = currentGroup;
        currentGroup = groupId;
        for (OnToolbarGroupChangedListener listener : listeners) {
            listener.onToolbarGroupChanged(old, groupId);
        }
    }

    /** The app's toolbar has no menu items by group, so there is nothing to show or hide. */
    public void onPrepareMenu() {
    }

    public interface OnToolbarGroupChangedListener {
        void onToolbarGroupChanged(int oldGroupId, int newGroupId);
    }

    /** Shows the icon of its style (android:src) as the toolbar's navigation button. */
    public static class BaseNavigationManager {
        public BaseNavigationManager(int styleId, Activity activity, Toolbar toolbar, DrawerLayout drawerLayout) {
            TypedArray a = activity.obtainStyledAttributes(styleId, new int[]{android.R.attr.src});
            toolbar.setNavigationIcon(a.getDrawable(0));
            a.recycle();
            toolbar.setNavigationOnClickListener(v -> onNavigationClick());
        }

        public void onNavigationClick() {
        }

        public boolean isBackState() {
            return false;
        }

        protected boolean shouldSyncDrawerSlidingProgress() {
            return true;
        }
    }
}
