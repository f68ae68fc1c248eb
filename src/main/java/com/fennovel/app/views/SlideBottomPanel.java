/*
 * Bottom panel that slides its first child up from below its own lower edge to show none, part or
 * all of it. Every state change goes through setState, which stores the state, recomputes one
 * translationY for all children in applyState, and tells the panel listener when the fully shown
 * state is entered or left. Sizes are only known after layout, so onLayout reapplies the current
 * state and sends any title notification that showPanelTitle had to defer. Touch handling starts
 * tracking only on the part that is visible. One vertical swipe past the touch slop switches the
 * state once; the panel does not follow the finger.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fennovel.app.R;

/**
 * 底部滑出面板。内容是它的第一个子 View，有三种状态：
 * 隐藏；标题（只露出内容顶部到 main_home_foot_show_content 底部的部分，没有这个子 View 时露出全部）；
 * 展开（露出全部内容）。子 View 用 translationY 移出面板下边缘，被面板裁掉。
 * 在露出的部分上竖直滑动：上滑展开，下滑收回到标题。
 */
public class SlideBottomPanel extends FrameLayout {
    /**
     * The order hidden, title, shown is the order of visible height, but the code only compares
     * states for equality.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_TITLE = 1;
    private static final int STATE_SHOWN = 2;

    private int mState = STATE_HIDDEN;
    /**
     * Set when showPanelTitle runs before the first layout, because the title height is not known
     * yet; cleared once the height is reported or the title is hidden.
     */
    private boolean mTitleShowPending;
    private OnSilideBottomPanelListener mPanelListener;
    private OnSlideBottomPanelTitleListiner mTitleListener;

    /**
     * Distance in pixels a finger must move before a touch counts as a swipe.
     */
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * mTracking means the current touch began on visible content; mDragged means this gesture has
     * already triggered its one state change.
     */
    private boolean mTracking;
    private boolean mDragged;

    public SlideBottomPanel(Context context) {
        this(context, null);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 系统状态栏高度（像素），取不到时为 0。
     */
    public static int getStatusBarHeight() {
        // Looks up the framework dimension by name through the system resources; getIdentifier
        // returns 0 when no such resource exists, so the method falls back to 0.
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setOnSilideBottomPanelListener(OnSilideBottomPanelListener listener) {
        mPanelListener = listener;
    }

    public void setOnSlideBottomPanelTitleListiner(OnSlideBottomPanelTitleListiner listener) {
        mTitleListener = listener;
    }

    public boolean isPanelShowing() {
        return mState == STATE_SHOWN;
    }

    /**
     * 标题或整个面板露出时为 true。
     */
    public boolean isPanelTitleShowing() {
        return mState != STATE_HIDDEN;
    }

    /**
     * 从隐藏或展开回到标题状态，并把露出的高度报告给标题监听。未布局时在布局后报告。
     */
    public void showPanelTitle() {
        // setState runs first so the translation is applied at once; the height report needs
        // layout sizes, so before the first layout it is deferred to onLayout.
        setState(STATE_TITLE);
        if (isLaidOut()) {
            notifyTitleShow();
        } else {
            mTitleShowPending = true;
        }
    }

    public void hidePanelTitle() {
        // Clears the pending flag so a later layout does not report a title show after the panel
        // was hidden. The hide callback fires on every call, even if the panel was already hidden.
        mTitleShowPending = false;
        setState(STATE_HIDDEN);
        if (mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleHide();
        }
    }

    /**
     * 展开整个面板。
     */
    public void displayPanel() {
        setState(STATE_SHOWN);
    }

    /**
     * 收回展开的部分，只留标题；隐藏时不变。
     */
    public void hidePanel() {
        // Only shown collapses to title; from hidden, a downward swipe or this call never reveals
        // the title.
        if (mState == STATE_SHOWN) {
            setState(STATE_TITLE);
        }
    }

    /**
     * 当前露出的高度（像素）：隐藏时 0，标题状态为标题高度，展开时为内容高度。
     */
    public int getPanelHeight() {
        View content = getContent();
        if (content == null) {
            return 0;
        }
        switch (mState) {
            case STATE_TITLE:
                return getTitleHeight(content);
            case STATE_SHOWN:
                return content.getHeight();
            default:
                return 0;
        }
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /**
     * Measures from the content's top down to the bottom edge of the marker view, in content
     * coordinates. getBottom is relative to the marker's own parent, so the tops of every ancestor
     * up to the content are added. Example: the marker has bottom 60 inside a layout whose top is
     * 40 in the content, giving 100. The result is clamped to the content height. Without a
     * marker, or when the content itself carries that id, the whole content counts as title.
     */
    private int getTitleHeight(View content) {
        View show = content.findViewById(R.id.main_home_foot_show_content);
        if (show == null || show == content) {
            return content.getHeight();
        }
        int bottom = show.getBottom();
        ViewParent parent = show.getParent();
        while (parent instanceof View && parent != content) {
            bottom += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return Math.min(bottom, content.getHeight());
    }

    private void setState(int state) {
        // The panel listener hears only about crossing between shown and not shown; moves between
        // hidden and title do not reach it, and those have the title listener instead.
        boolean wasShown = mState == STATE_SHOWN;
        mState = state;
        // Applied even when the state is unchanged, so a repeated call also re-syncs the
        // translation after a size change.
        applyState();
        boolean shown = mState == STATE_SHOWN;
        if (wasShown != shown && mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(shown);
        }
    }

    private void applyState() {
        View content = getContent();
        if (content == null) {
            return;
        }
        // Pushes the content down so that exactly getPanelHeight pixels stay above the panel's
        // bottom edge, where the rest is clipped. Example: the panel is 1000 high, content top is
        // 200, content is 800 high and the title is 150. The offset is 800 - 150 = 650, so the
        // content's top lands at 850 and 150 px show. When shown, the offset is 0. When hidden,
        // the offset is 800, so the top sits on the bottom edge. Before layout all sizes are 0, so
        // the offset is 0 until onLayout recomputes it.
        float offset = (getHeight() - content.getTop()) - getPanelHeight();
        // Every child gets the same offset, not just the content view.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    private void notifyTitleShow() {
        mTitleShowPending = false;
        if (mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleShow(getPanelHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Layout may have changed the panel or content size, so the offset is recomputed from the
        // new heights.
        applyState();
        // The deferred report is sent only if the panel is still in title state; displayPanel
        // before layout leaves the flag set until a later return to title.
        if (mTitleShowPending && mState == STATE_TITLE) {
            notifyTitleShow();
        }
    }

    /**
     * 是否落在露出的内容上（隐藏部分的触摸交给下面的 View）。
     */
    private boolean isOnVisibleContent(float y) {
        View content = getContent();
        // Compares against the content's on-screen top, meaning layout top plus translation. A
        // touch above it lands on the transparent, uncovered part of the panel and is not tracked.
        return mState != STATE_HIDDEN && content != null
                && y >= content.getTop() + content.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts from here, so the touch position and flags are reset each
                // time.
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = isOnVisibleContent(mDownY);
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragged) {
                    float dy = ev.getY() - mDownY;
                    // The swipe must pass the slop and be more vertical than horizontal, so
                    // horizontal scrolling inside the content still reaches the children.
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                        mDragged = true;
                        // The state change happens at the moment the swipe is recognized, not on
                        // release.
                        onDragged(dy);
                    }
                }
                break;
            default:
                // Up, cancel, and multi-touch actions such as a second finger going down all stop
                // tracking for the rest of the gesture.
                mTracking = false;
                break;
        }
        // Children receive events until a swipe is recognized. From then on the panel takes the
        // gesture and the children get a cancel.
        return mDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = isOnVisibleContent(mDownY);
                mDragged = false;
                // Events reach this method when no child took the down event. Returning false for
                // touches outside the visible content lets the views under the panel receive them.
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && !mDragged) {
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(ev.getX() - mDownX)) {
                        mDragged = true;
                        onDragged(dy);
                    }
                }
                return mTracking;
            default:
                // Reports whether this touch was tracked, then resets both flags so the next
                // gesture starts clean.
                boolean handled = mTracking;
                mTracking = false;
                mDragged = false;
                return handled;
        }
    }

    private void onDragged(float dy) {
        // Screen y grows downward, so a negative dy is an upward swipe, which expands the panel.
        // Any downward swipe collapses it to title, never to hidden.
        if (dy < 0) {
            displayPanel();
        } else {
            hidePanel();
        }
    }

    public interface OnSilideBottomPanelListener {
        /**
         * @param isSilidetop true 表示面板已展开，false 表示收回
         */
        void onSilideBottomPanel(boolean isSilidetop);
    }

    public interface OnSlideBottomPanelTitleListiner {
        /**
         * @param heightPx 面板露出的高度（像素）
         */
        void onSlidBottomPanelTitleShow(int heightPx);

        void onSlidBottomPanelTitleHide();
    }
}
