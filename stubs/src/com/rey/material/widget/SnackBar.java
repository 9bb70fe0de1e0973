/*
 * Stand-in for the Material library's SnackBar (its appcompat base is not served): shows its text
 * in the style's background and text colour, and hides again when its duration has passed.
 */
package com.rey.material.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SnackBar extends FrameLayout {
    public static final int STATE_DISMISSED = 0;
    public static final int STATE_SHOWN = 1;

    private final TextView textView;
    private int state = STATE_DISMISSED;
    private long duration = -1;
    private final Runnable dismissRunnable = this::dismiss;

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView);
        setVisibility(GONE);
    }

    public SnackBar applyStyle(int styleId) {
        TypedArray a = getContext().obtainStyledAttributes(styleId,
                new int[]{android.R.attr.background, android.R.attr.textColor});
        setBackground(a.getDrawable(0));
        textView.setTextColor(a.getColor(1, 0xffffffff));
        a.recycle();
        return this;
    }

    public SnackBar text(CharSequence text) {
        textView.setText(text);
        return this;
    }

    /** The stand-in shows no action button. */
    public SnackBar actionText(CharSequence text) {
        return this;
    }

    public SnackBar duration(long duration) {
        this.duration = duration;
        return this;
    }

    public void show() {
        // Shown at once; the library's SnackBar passes through a showing state while it slides in.
        state = STATE_SHOWN;
        setVisibility(VISIBLE);
        removeCallbacks(dismissRunnable);
        if (duration > 0) {
            postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        state = STATE_DISMISSED;
        setVisibility(GONE);
    }

    public int getState() {
        return state;
    }
}
