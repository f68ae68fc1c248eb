/*
 * Wraps an Activity's content and drives a swipe-to-close gesture. A touch that starts within the
 * left edge strip is tracked, and a clearly rightward horizontal move turns it into a drag. During
 * the drag, every child is shifted by translationX to follow the finger. On release the distance
 * and velocity decide between finishing the activity and snapping back. The VelocityTracker is
 * obtained lazily by trackVelocity and released in endTracking.
 */
package com.fennovel.app.views.swipbacklayout;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 包住 Activity 内容的布局：从打开的边缘（只支持左边）向右拖动时内容跟着手指移动，
 * 拖过三分之一宽度或快速滑动后松手即结束 Activity，否则内容回到原处。
 */
public class SwipeBackLayout extends FrameLayout {
    /** 左边缘 */
    public static final int EDGE_LEFT = 1;

    /**
     * Width of the strip where a swipe may begin. At density 3 it is 20 × 3 + 0.5, rounded down to
     * 60 px.
     */
    private static final int EDGE_SIZE_DP = 20;
    /**
     * Fraction of the width a drag must pass to finish on release. For a width of 1080, that is
     * 360 px.
     */
    private static final float FINISH_FRACTION = 1f / 3;

    private final Activity mActivity;
    private boolean mEnable = true;
    private int mEdgeFlags = EDGE_LEFT;
    private final int mEdgeSize;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mEdgeSize = (int) (EDGE_SIZE_DP * activity.getResources().getDisplayMetrics().density + 0.5f);
        ViewConfiguration config = ViewConfiguration.get(activity);
        mTouchSlop = config.getScaledTouchSlop();
        // Eight times the system minimum fling speed, in pixels per second, so only a clearly fast
        // flick finishes a short drag.
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity() * 8;
    }

    /**
     * 把 Activity 内容区（android.R.id.content）原有的子 View 挪到本布局里，再把本布局放进内容区。
     */
    public void attachToActivity() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Returns early when the content area is missing or this layout already has a parent, so
        // repeated calls do not nest it.
        if (content == null || getParent() != null) {
            return;
        }
        // Each child is removed before it is added here, since a view may have only one parent.
        // Taking index 0 each time keeps the original order.
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        // Added after the move, so this layout is then the content area's only child and fills it.
        content.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * @param edgeFlags 可以开始拖动的边缘，EDGE_LEFT（1）
     */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
    }

    private boolean canStart(MotionEvent ev) {
        // Only the left-edge bit is checked, and x is measured from this layout's left edge.
        return mEnable && (mEdgeFlags & EDGE_LEFT) != 0 && ev.getX() <= mEdgeSize;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = canStart(ev);
                mDragging = false;
                if (mTracking) {
                    trackVelocity(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragging) {
                    trackVelocity(ev);
                    float dx = ev.getX() - mDownX;
                    // dx must be positive, so leftward moves never start a drag. It must also pass
                    // the slop and exceed the vertical movement.
                    if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                        mDragging = true;
                    }
                }
                break;
            default:
                mTracking = false;
                break;
        }
        // Returning true takes the gesture from the children, which receive a cancel, and routes
        // the rest to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also reached when no child took the down event. A touch outside the edge strip is then
        // declined and the gesture goes to views below.
        if (!mTracking) {
            return false;
        }
        trackVelocity(ev);
        // The offset never goes negative, so the content cannot move left of its original place.
        float dx = Math.max(0f, ev.getX() - mDownX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && dx > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    setContentOffset(dx);
                }
                return true;
            case MotionEvent.ACTION_UP:
                boolean finish = false;
                if (mDragging) {
                    // Units of 1000 mean the velocity is in pixels per second, the same unit as
                    // mMinFlingVelocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    // Either condition is enough. A 400 px drag on a 1080 px width passes 360,
                    // while a shorter drag needs a fast rightward fling.
                    finish = dx > getWidth() * FINISH_FRACTION
                            || mVelocityTracker.getXVelocity() > mMinFlingVelocity;
                }
                endTracking();
                if (finish) {
                    // Moves the content fully off screen first, so the finishing activity shows no
                    // jump.
                    setContentOffset(getWidth());
                    mActivity.finish();
                    // Passing 0 for both animations turns off the normal exit animation, which
                    // would play on top of the drag.
                    mActivity.overridePendingTransition(0, 0);
                } else {
                    setContentOffset(0);
                }
                return true;
            default:
                // Cancel and any other action end the gesture and put the content back.
                endTracking();
                setContentOffset(0);
                return true;
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // The tracker must be fed every event of the drag, including the down event, for the
        // release velocity to be right.
        mVelocityTracker.addMovement(ev);
    }

    private void endTracking() {
        mTracking = false;
        mDragging = false;
        if (mVelocityTracker != null) {
            // Recycling returns the tracker to the framework pool, so the field is nulled and
            // trackVelocity obtains a new one next time.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void setContentOffset(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            // All children move together, since attachToActivity may have moved several into this
            // layout.
            getChildAt(i).setTranslationX(offset);
        }
    }
}
