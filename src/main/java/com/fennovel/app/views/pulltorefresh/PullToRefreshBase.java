/*
 * Vertical container that turns a pull past the ends of an inner scrollable view into a refresh.
 * Subclasses supply the view, tell whether it is at the top or bottom, and draw the header or
 * footer through onPull, onRefreshing and onReset. Events go first through onInterceptTouchEvent,
 * which leaves the gesture to the inner view until a vertical move starts at an end that the mode
 * allows. After that, onTouchEvent turns finger travel into a pull distance and decides on release
 * whether to refresh. The state moves from reset to pulling to refreshing, and back to reset only
 * through onRefreshComplete.
 */
package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的容器：里面是一个可滚动的 View（getRefreshableView）。
 * 内容在顶端时下拉、在底端时上拉，拉过 getRefreshingHeight 后松手即进入刷新状态并回调
 * OnRefreshListener.onRefresh；监听里用 isHeaderShown / isFooterShown 区分是下拉还是上拉。
 * 数据回来后调用 onRefreshComplete 恢复。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 只能下拉刷新（默认） */
        PULL_FROM_START,
        /** 只能上拉加载 */
        PULL_FROM_END,
        /** 两者都可以 */
        BOTH
    }

    /** 拉动时头部的样式；这里只有一种。 */
    public enum AnimationStyle {
        ROTATE
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Finger travel is divided by this value, so the header grows at half the finger's speed.
     */
    private static final float FRICTION = 2.0f;

    /**
     * RESET means nothing is pulled out, PULLING means a drag is in progress, and REFRESHING means
     * waiting for onRefreshComplete. No new pull can start while refreshing.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private T mRefreshableView;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private int mState = STATE_RESET;
    /** 当前拉动或刷新的是头部（true）还是尾部（false） */
    private boolean mFromStart;
    /**
     * The touch slop, mInitialY and mIsBeingDragged belong to one gesture and are reset on each
     * down event.
     */
    private int mTouchSlop;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        mMode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        // The animation style is not stored; ROTATE is its only value.
        this(context, mode);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Runs inside the base constructor, before any subclass field initializers, so a subclass
        // must not give initializers to fields it assigns in createRefreshableView.
        mRefreshableView = createRefreshableView(context, attrs);
        // The inner view is the only child and fills the container. The header and footer are the
        // subclass's job.
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 建立里面的可滚动 View（在构造时调用，子类字段此时还未初始化）。 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 内容是否已在顶端，可以开始下拉。 */
    protected abstract boolean isReadyForPullStart();

    /** 内容是否已在底端，可以开始上拉。 */
    protected abstract boolean isReadyForPullEnd();

    /** 拉动中：显示头部或尾部，露出 distance 像素；released 为 true 表示松手即刷新。 */
    protected abstract void onPull(boolean fromStart, int distance, boolean released);

    /** 进入刷新：头部或尾部显示转圈。 */
    protected abstract void onRefreshing(boolean fromStart);

    /** 恢复：收起头部和尾部。 */
    protected abstract void onReset();

    /** 松手即刷新所需的拉动距离（像素），也是刷新时头部的高度。 */
    protected abstract int getRefreshingHeight();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** 正在下拉刷新（头部露出）。 */
    public boolean isHeaderShown() {
        return mState != STATE_RESET && mFromStart;
    }

    /** 正在上拉加载（尾部露出）。 */
    public boolean isFooterShown() {
        return mState != STATE_RESET && !mFromStart;
    }

    public void onRefreshComplete() {
        // Does nothing when already reset, so calling it twice, or after a pull that was
        // abandoned, is harmless. onReset collapses both ends regardless of which end was active.
        if (mState != STATE_RESET) {
            mState = STATE_RESET;
            onReset();
        }
    }

    /**
     * 不经拉动直接进入刷新状态。notify 为 true 时回调监听。
     */
    protected void setRefreshing(boolean fromStart, boolean notify) {
        // The current state is not checked, so this also switches a refresh at one end over to the
        // other end.
        mFromStart = fromStart;
        mState = STATE_REFRESHING;
        onRefreshing(fromStart);
        if (notify && mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private boolean canPullStart() {
        return mMode == Mode.PULL_FROM_START || mMode == Mode.BOTH;
    }

    private boolean canPullEnd() {
        return mMode == Mode.PULL_FROM_END || mMode == Mode.BOTH;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing, or when disabled, the container never takes a gesture and the inner
        // view scrolls normally.
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    float dy = ev.getY() - mInitialY;
                    float dx = ev.getX() - mInitialX;
                    // The direction is decided once, when the slop is first passed, and only if
                    // the content is already at the matching end. Otherwise the gesture stays with
                    // the inner view for good.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                        if (dy > 0 && canPullStart() && isReadyForPullStart()) {
                            mFromStart = true;
                            mIsBeingDragged = true;
                            // The start point is reset here so the pull distance counts from where
                            // the drag was recognized and does not include the slop.
                            mInitialY = ev.getY();
                        } else if (dy < 0 && canPullEnd() && isReadyForPullEnd()) {
                            mFromStart = false;
                            mIsBeingDragged = true;
                            mInitialY = ev.getY();
                        }
                    }
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        // Once this returns true, the inner view receives a cancel and later events go to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return false;
        }
        // Only movement toward the pulled side counts, and it is divided by FRICTION. Example for
        // a pull down: the finger is 300 px below the start, giving 150. For a pull up, the sign
        // is flipped. Moving back past the start clamps the distance to 0.
        int distance = (int) (Math.max(0f, (mFromStart ? 1 : -1) * (ev.getY() - mInitialY)) / FRICTION);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mState = STATE_PULLING;
                // released tells the subclass whether letting go now would refresh, so it can
                // switch its prompt.
                onPull(mFromStart, distance, distance >= getRefreshingHeight());
                return true;
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                // mState becomes PULLING only after a move reaches this method. A release right
                // after interception, with no move here, falls through to onRefreshComplete, which
                // does nothing in that case.
                if (mState == STATE_PULLING && distance >= getRefreshingHeight()) {
                    setRefreshing(mFromStart, true);
                } else {
                    // A short pull collapses the header or footer without notifying anyone.
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                onRefreshComplete();
                return true;
            default:
                // Other actions, such as extra fingers, are consumed without changing the pull.
                return true;
        }
    }
}
