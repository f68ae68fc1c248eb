// Stand-in for ImmersionBar (com.gyf.immersionbar), whose served build needs androidx: the chained
// settings the app uses, applied to the Activity's Window by init(). Content is laid out under the
// status bar; fitsSystemWindows decides whether the page (the fragment's view, or the activity's
// content view) keeps clear of it. Colours are colour resources except navigationBarColor(String).
package com.gyf.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmersionBar {
    /** Views already moved below the status bar by setTitleBar. */
    private static final Map<View, Boolean> sTitleBars = new WeakHashMap<>();

    private final Activity mActivity;
    private final Fragment mFragment;
    private int mStatusBarColor = Color.TRANSPARENT;
    private int mNavigationBarColor = Color.BLACK;
    private boolean mStatusBarDarkAuto;
    private boolean mNavigationBarDarkAuto;
    private boolean mNavigationBarEnable = true;
    private boolean mKeyboardEnable;
    private Boolean mFitsSystemWindows;

    private ImmersionBar(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity(), fragment);
    }

    /**
     * Moves each view below the status bar: its top padding, and a fixed height, grow by the
     * status bar height (once per view).
     */
    public static void setTitleBar(Activity activity, View... views) {
        int statusBarHeight = getStatusBarHeight(activity);
        for (View view : views) {
            if (view == null || sTitleBars.containsKey(view)) {
                continue;
            }
            sTitleBars.put(view, Boolean.TRUE);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                view.setLayoutParams(lp);
            }
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public ImmersionBar fitsSystemWindows(boolean fits) {
        mFitsSystemWindows = fits;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
        return this;
    }

    public ImmersionBar navigationBarColor(String color) {
        mNavigationBarColor = Color.parseColor(color);
        return this;
    }

    /** Status bar and navigation bar colour. */
    public ImmersionBar barColor(int colorRes) {
        mStatusBarColor = ContextCompat.getColor(mActivity, colorRes);
        mNavigationBarColor = mStatusBarColor;
        return this;
    }

    public ImmersionBar transparentStatusBar() {
        mStatusBarColor = Color.TRANSPARENT;
        return this;
    }

    /** Dark status bar and navigation bar icons when the bar colour is light. */
    public ImmersionBar autoDarkModeEnable(boolean enable) {
        mStatusBarDarkAuto = enable;
        mNavigationBarDarkAuto = enable;
        return this;
    }

    public ImmersionBar autoStatusBarDarkModeEnable(boolean enable) {
        mStatusBarDarkAuto = enable;
        return this;
    }

    public ImmersionBar autoNavigationBarDarkModeEnable(boolean enable) {
        mNavigationBarDarkAuto = enable;
        return this;
    }

    /** false leaves the navigation bar as it is. */
    public ImmersionBar navigationBarEnable(boolean enable) {
        mNavigationBarEnable = enable;
        return this;
    }

    /** true resizes the window for the soft keyboard. */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    public void init() {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(mStatusBarColor);
        int ui = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (mStatusBarDarkAuto && isLight(mStatusBarColor)) {
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (mNavigationBarEnable) {
            window.setNavigationBarColor(mNavigationBarColor);
            if (mNavigationBarDarkAuto && isLight(mNavigationBarColor)) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
        }
        window.getDecorView().setSystemUiVisibility(ui);
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        if (mFitsSystemWindows != null) {
            applyFitsSystemWindows(mFitsSystemWindows);
        }
    }

    private void applyFitsSystemWindows(final boolean fits) {
        if (mFragment != null) {
            if (mFragment.getView() != null) {
                mFragment.getView().setFitsSystemWindows(fits);
                mFragment.getView().requestApplyInsets();
            }
            return;
        }
        final View decor = mActivity.getWindow().getDecorView();
        Runnable apply = new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
                View page = content.getChildCount() > 0 ? content.getChildAt(0) : content;
                page.setFitsSystemWindows(fits);
                page.requestApplyInsets();
            }
        };
        ViewGroup content = (ViewGroup) decor.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            apply.run();
        } else {
            // Called before setContentView: applied once the window is shown.
            decor.post(apply);
        }
    }

    private static boolean isLight(int color) {
        return Color.alpha(color) != 0 && ColorUtils.calculateLuminance(color) > 0.5;
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
