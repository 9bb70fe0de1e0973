/*
 * Lays out a header, the wrapped scrolling view inside a FrameLayout, and a footer in a vertical
 * LinearLayout, with both loading layouts hidden until a pull. onInterceptTouchEvent watches each
 * gesture and takes it over only when the subclass reports the view at its start or end and the
 * mode allows that direction. onTouchEvent then updates the label and, on release past
 * PULL_DISTANCE, sets mRefreshing and calls the listener. While mRefreshing is set no new pull
 * starts, so callers must call onRefreshComplete to hide both layouts and allow the next one.
 */
package com.evriza.owlfun.controller;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wraps a scrolling view: pulled down at its top or up at its end far enough, it shows that it
 * refreshes and calls the listener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** How far, in pixels, the user pulls before letting go refreshes. */
	private static final int PULL_DISTANCE = 120;

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;
	/**
	 * The layout pulled in the current gesture, header or footer; while it is null onTouchEvent
	 * ignores events.
	 */
	private LoadingLayout mPulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		// createRefreshableView runs inside this constructor, before a subclass's own field
		// initialisers have run, so an override must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the wrapped view all the height the header and footer
		// leave.
		addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its first row from the top. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the view shows its last row to the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mWrapper;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh, or with DISABLED, events pass to the wrapped view untouched.
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			// Each new gesture clears the previous choice, so the pull direction is decided afresh
			// per touch.
			mPulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			// dy must exceed the touch slop so small jitters still scroll the view; PULL_FROM_END
			// blocks a downward pull, PULL_FROM_START an upward one, and BOTH allows either.
			if (dy > mTouchSlop && mMode != Mode.PULL_FROM_END && isReadyForPullStart()) {
				mPulling = mHeader;
			} else if (dy < -mTouchSlop && mMode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
				mPulling = mFooter;
			}
			// Returning true takes the rest of the gesture from the child, and the following
			// events arrive at onTouchEvent.
			return mPulling != null;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPulling == null) {
			return false;
		}
		// Measured from the down point, so with PULL_DISTANCE 120 a finger going from y 60 to y
		// 200 (140 px) counts as far enough.
		boolean farEnough = Math.abs(event.getY() - mDownY) >= PULL_DISTANCE;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mPulling.setVisibility(VISIBLE);
			mPulling.showProgress(false);
			if (farEnough) {
				mPulling.setReleaseLabel("松开刷新");
			} else {
				mPulling.setPullLabel(mPulling == mHeader ? "下拉刷新" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			LoadingLayout pulled = mPulling;
			// Cleared before the listener is called, so this gesture ends here whatever the
			// listener does.
			mPulling = null;
			// A short pull or a cancelled gesture hides the layout without refreshing.
			if (!farEnough || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				pulled.setVisibility(GONE);
				return true;
			}
			mRefreshing = true;
			pulled.setVisibility(VISIBLE);
			pulled.showProgress(true);
			pulled.setRefreshingLabel("正在加载...");
			if (mListener != null) {
				if (pulled == mHeader) {
					mListener.onPullDownToRefresh(this);
				} else {
					mListener.onPullUpToRefresh(this);
				}
			}
			return true;
		}
		return true;
	}

	/** The header or footer that tells the pull's state. */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final ProgressBar mProgress;
		private final TextView mLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			setPadding(0, 16, 0, 16);
			mProgress = new ProgressBar(context);
			mLabel = new TextView(context);
			addView(mProgress, new LayoutParams(64, 64));
			addView(mLabel);
			setVisibility(GONE);
		}

		void showProgress(boolean show) {
			mProgress.setVisibility(show ? VISIBLE : GONE);
		}

		public void setPullLabel(CharSequence pullLabel) {
			mLabel.setText(pullLabel);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mLabel.setText(refreshingLabel);
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			mLabel.setText(releaseLabel);
		}

		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
		}

		public void setLoadingDrawable(Drawable drawable) {
			mProgress.setIndeterminateDrawable(drawable);
		}

		public void setLastUpdatedLabel(CharSequence label) {
		}
	}
}
