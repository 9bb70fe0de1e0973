/*
 * Supplies the GridView that PullToRefreshBase wraps and answers its two edge questions from the
 * grid's first and last visible children. An empty grid, or one with no laid-out children yet,
 * counts as at both edges, so it can always be pulled. The inner grid routes setEmptyView back to
 * the outer view, which moves the empty view into the wrapper FrameLayout over the grid before the
 * grid records it.
 */
package com.evriza.owlfun.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A two-column grid that can be pulled to refresh.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new InternalGridView(context);
		gridView.setNumColumns(2);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView grid = getRefreshableView();
		if (grid.getCount() == 0 || grid.getChildCount() == 0) {
			return true;
		}
		// At the top only when item 0 is shown and its top edge has not scrolled above the top
		// padding.
		return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView grid = getRefreshableView();
		if (grid.getCount() == 0 || grid.getChildCount() == 0) {
			return true;
		}
		View last = grid.getChildAt(grid.getChildCount() - 1);
		// At the end only when the last item is visible and its bottom lies inside the bottom
		// padding.
		return grid.getLastVisiblePosition() >= grid.getCount() - 1
				&& last.getBottom() <= grid.getHeight() - grid.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/** Shows the view over the grid while the grid is empty. */
	public void setEmptyView(View emptyView) {
		// addView throws for a child that already has a parent, so the empty view is detached
		// first.
		ViewGroup parent = (ViewGroup) emptyView.getParent();
		if (parent != null) {
			parent.removeView(emptyView);
		}
		getRefreshableViewWrapper().addView(emptyView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(emptyView);
	}

	private class InternalGridView extends GridView implements EmptyViewMethodAccessor {
		InternalGridView(Context context) {
			super(context);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
