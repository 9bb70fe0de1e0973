package com.evriza.owlfun.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls across from the right edge of the screen to past its own end, and
 * again, one step each period.
 */
public class MarqueueTextView extends TextView implements Runnable {
	private static final int STEP = 2;
	private int mPeriod;
	private int mScreenWidth;
	private boolean mScrolling;

	public MarqueueTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getTextWidth() {
		return (int) getPaint().measureText(getText().toString());
	}

	public void startScroll(int period, int screenWidth) {
		mPeriod = period;
		mScreenWidth = screenWidth;
		// Clearing a pending step first keeps a repeated start from running two loops at double
		// speed.
		removeCallbacks(this);
		mScrolling = true;
		// A negative scroll moves the text start to the right edge, screenWidth pixels away.
		scrollTo(-screenWidth, 0);
		postDelayed(this, period);
	}

	public void scrollToStart() {
		scrollTo(0, 0);
	}

	public void stopScroll() {
		mScrolling = false;
		removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!mScrolling) {
			return;
		}
		int x = getScrollX() + STEP;
		// Moves STEP pixels each period; a period of 20 ms gives 100 px a second. Once the view
		// passes the text's width, the text starts again at the right edge.
		scrollTo(x > getTextWidth() ? -mScreenWidth : x, 0);
		postDelayed(this, mPeriod);
	}
}
