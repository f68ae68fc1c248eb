/*
 * Subclasses the pull-to-refresh list only to change how it is measured, passing all four base
 * constructors through unchanged.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

public class MyPullToRefreshListView extends PullToRefreshListView {

	public MyPullToRefreshListView(Context context) {
	    super(context);
	}

	public MyPullToRefreshListView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public MyPullToRefreshListView(Context context, PullToRefreshBase.Mode mode) {
	    super(context, mode);
	}

	public MyPullToRefreshListView(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle animStyle) {
	    super(context, mode, animStyle);
	}

	/**
	 * Shifting Integer.MAX_VALUE right by two gives the largest size that fits beside the two mode
	 * bits of a MeasureSpec, and AT_MOST lets the list measure every item up to that bound.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Let the list take its full content height, e.g. inside a scroll view
	    heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
