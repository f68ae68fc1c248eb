/*
 * A title bar that inflates its own layout, keeps references to the back button parts, the title
 * and the right text button, and exposes them through getters and show/hide setters. A tap on the
 * back button goes first to any listener set by setOnBackClickListener. With none set, it walks
 * the context chain to find the hosting Activity and finishes it.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 标题栏 (R.id.nav_bar)：左边返回按钮 views_nav_back_btn（箭头 views_nav_menu_btn、"返回"字样、
 * 左侧文字 getLeftView），中间标题，右边文字按钮 getRightButton（默认隐藏）。
 * 返回按钮默认结束所在的 Activity；setOnBackClickListener 设置的监听代替它，直接给
 * views_nav_back_btn 设置的点击监听则代替这两者。
 */
public class NavigationView extends RelativeLayout {
    private View mBackBtn;
    private View mMenuBtn;
    private TextView mBackText;
    private TextView mLeftView;
    private TextView mTitle;
    private TextView mRightButton;
    /**
     * Replaces the default finish; null means the default applies, which is what
     * checkBackClickListenerIsNull reports.
     */
    private View.OnClickListener mBackListener;

    public NavigationView(Context context) {
        super(context);
        initViews(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_navigation, this);
        // The superclass constructor has already applied any background given in XML, so the
        // default colour is used only when none was set.
        if (getBackground() == null) {
            setBackgroundResource(R.color.views_nav_bg);
        }
        mBackBtn = findViewById(R.id.views_nav_back_btn);
        mMenuBtn = findViewById(R.id.views_nav_menu_btn);
        mBackText = (TextView) findViewById(R.id.views_nav_back_text);
        mLeftView = (TextView) findViewById(R.id.views_nav_left_text);
        mTitle = (TextView) findViewById(R.id.views_nav_title);
        mRightButton = (TextView) findViewById(R.id.views_nav_right_btn);
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackListener != null) {
                    mBackListener.onClick(v);
                    return;
                }
                // With no Activity in the context chain, as with an application context, the tap
                // does nothing.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
    }

    private Activity getActivity() {
        Context context = getContext();
        // Views can be created with wrappers such as a theme wrapper around the Activity, so base
        // contexts are followed until an Activity appears or the chain reaches a context that is
        // not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setNavTitle(String title) {
        mTitle.setText(title);
    }

    public void setNavTitle(int resId) {
        mTitle.setText(resId);
    }

    /**
     * 显示或隐藏返回按钮上的"返回"字样；箭头和按钮本身不变。
     */
    public void setShowBackButton(boolean show) {
        mBackText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示或隐藏返回按钮上的箭头图片。
     */
    public void setShowRightImage(boolean show) {
        mMenuBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShowRightButton(boolean show) {
        mRightButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the same TextView on every call, so text and listeners set on it persist.
     */
    public TextView getRightButton() {
        return mRightButton;
    }

    /**
     * 返回按钮左侧的文字（默认为空），例如"取消"。
     */
    public TextView getLeftView() {
        return mLeftView;
    }

    /**
     * 返回按钮上的箭头；给它设置点击监听后，点箭头只走这个监听。
     */
    public View getMenuBtn() {
        return mMenuBtn;
    }

    /**
     * 整个隐藏左边的返回按钮（首页等没有上一页的界面）。
     */
    public void setHiddenSysLeftButton() {
        // GONE also removes the button's space, and no method of this class makes it visible
        // again.
        mBackBtn.setVisibility(View.GONE);
    }

    /**
     * Passing null restores the default of finishing the Activity.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        mBackListener = listener;
    }

    public boolean checkBackClickListenerIsNull() {
        return mBackListener == null;
    }
}
