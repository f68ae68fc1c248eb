/*
 * Watches global layout passes of an activity's decor view and compares the window's visible
 * height with a stored baseline. A drop of more than 200 px is reported as the keyboard showing,
 * and a rise of more than 200 px as it hiding.
 */
package com.fennovel.app.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听界面软键盘的弹出与收起（根据窗口可见区域高度的变化）
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    /** 可见高度变化超过它才算软键盘 */
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    private final View mRootView;
    /**
     * This is the baseline visible height; 0 means no layout pass has been seen yet.
     */
    private int mVisibleHeight;
    private OnSoftKeyBoardChangeListener mListener;

    public SoftKeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first pass only records the baseline, so nothing is reported for the initial
                // layout.
                if (mVisibleHeight == 0) {
                    mVisibleHeight = visibleHeight;
                    return;
                }
                // Example: with a baseline of 1920, opening the keyboard cuts the visible height
                // to 1100, so diff is 820, keyBoardShow(820) fires and the baseline becomes 1100.
                // Closing it later gives diff -820 and keyBoardHide(820). Changes of 200 or less
                // keep the old baseline.
                int diff = mVisibleHeight - visibleHeight;
                if (diff > MIN_KEYBOARD_HEIGHT) {
                    mVisibleHeight = visibleHeight;
                    // The baseline moves even when no listener is set, so changes made before
                    // setListener are never replayed.
                    if (mListener != null) {
                        mListener.keyBoardShow(diff);
                    }
                } else if (-diff > MIN_KEYBOARD_HEIGHT) {
                    mVisibleHeight = visibleHeight;
                    if (mListener != null) {
                        mListener.keyBoardHide(-diff);
                    }
                }
            }
        });
    }

    public void setListener(OnSoftKeyBoardChangeListener listener) {
        mListener = listener;
    }
}
