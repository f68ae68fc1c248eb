/*
 * A FrameLayout overlay that inflates its own layout and switches between three looks, each with a
 * message: a spinner while loading, an info icon for no data, and an alert icon for a network
 * error. show is the one place that sets mState and the widgets. The panel's click handler reads
 * mState to decide whether a tap means retry.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 加载中 / 无数据 / 网络错误 的遮罩。child 0 是整块面板（调用方会改它的背景）。
 * 网络错误时点击面板重新显示加载中，并回调 onNetworkRetryListener。
 * 显示与隐藏由调用方用 setVisibility 控制。
 */
public class LoadingView extends FrameLayout {
    private static final int STATE_LOADING = 0;
    private static final int STATE_NO_DATA = 1;
    private static final int STATE_NETWORK_ERROR = 2;

    private ProgressBar mProgress;
    private ImageView mIcon;
    private TextView mText;
    /**
     * Starts as loading, while the widgets keep their layout defaults until a show method runs.
     */
    private int mState = STATE_LOADING;
    private onNetworkRetryListener mRetryListener;

    public LoadingView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating into this view makes the layout's root child 0, and that child gets the click
        // listener below.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        mProgress = (ProgressBar) findViewById(R.id.views_loading_progress);
        mIcon = (ImageView) findViewById(R.id.views_loading_icon);
        mText = (TextView) findViewById(R.id.views_loading_text);
        // Setting a click listener makes the panel clickable, so it takes every tap in all states
        // and touches do not reach views underneath.
        getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mState == STATE_NETWORK_ERROR && mRetryListener != null) {
                    // Loading is shown before the callback runs, so any state the callback sets
                    // right away replaces it.
                    showLoadingView();
                    mRetryListener.onNetworkRetryEvent();
                }
            }
        });
    }

    public void showLoadingView() {
        show(STATE_LOADING, getContext().getString(R.string.views_loading));
    }

    public void showNoResultData() {
        showNoResultData(getContext().getString(R.string.views_no_data));
    }

    public void showNoResultData(String msg) {
        show(STATE_NO_DATA, msg);
    }

    public void showNetworkError() {
        showNetworkError(getContext().getString(R.string.views_network_error));
    }

    public void showNetworkError(String msg) {
        show(STATE_NETWORK_ERROR, msg);
    }

    private void show(int state, String msg) {
        mState = state;
        // The spinner and the icon never show together: only loading shows the spinner, and every
        // other state shows the icon.
        mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        mIcon.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
        mIcon.setImageResource(state == STATE_NETWORK_ERROR
                ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info);
        mText.setText(msg);
    }

    public void setNetworkRetryListener(onNetworkRetryListener listener) {
        mRetryListener = listener;
    }

    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }
}
