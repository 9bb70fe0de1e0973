/*
 * ImageView measured as a 4:3 box: its height is always three quarters of the width it is given,
 * whatever height the parent allows.
 */
package com.evriza.owlfun.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 强制4:3
 * 
 */
/**
 * 设定固定长宽比的布局
 * 
 */
public class Rect43Layout extends ImageView {
	public Rect43Layout(Context context) {
		super(context);
	}

	public Rect43Layout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rect43Layout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 
		 * 宽度取测量所得宽度，高度为宽度的3/4
		 * 
		 */
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		// getDefaultSize with minimum 0 yields the spec size under EXACTLY or AT_MOST and 0 under
		// UNSPECIFIED, so an unbounded width gives a 0×0 view.
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();

		widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);

		// Casting truncates: width 401 gives 300.75, stored as 300.
		childHeightSize = (int) (childWidthSize * 0.75);
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
