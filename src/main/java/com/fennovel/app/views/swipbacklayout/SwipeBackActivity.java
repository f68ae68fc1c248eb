/*
 * Activity base that wraps its content in a SwipeBackLayout, so a rightward drag from the left
 * edge finishes the activity.
 */
package com.fennovel.app.views.swipbacklayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 可从左边缘向右滑动关闭的 Activity。内容在 onPostCreate 时放进 SwipeBackLayout。
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before subclasses call setContentView, so subclasses can configure it in their
        // own onCreate.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // By onPostCreate the subclass has set its content, so the views that exist then are moved
        // into the layout.
        mSwipeBackLayout.attachToActivity();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }
}
