/*
 * Shows a custom centered toast with an optional icon chosen by type. One shared instance is kept:
 * each request cancels the previous toast, inflates toast_layout into a new one and sets its text,
 * duration and icon before showing it. The show and cancel overrides swallow exceptions. The
 * public showText overloads all go through showToast.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.R;

/**
 * 自定义的toast，可以显示成功、失败、网络不给力
 */
public class BToast extends Toast {

    /**
     * TYPE_HIDE is private, but the four-argument showText still accepts -1 or any other int; a
     * type such as 5 matches no branch, so the icon is made visible without an icon set by this
     * call.
     */
    private final static int TYPE_HIDE = -1;
    public final static int TYPE_SUCCESS = 0;
    public final static int TYPE_FAIL = 1;
    public final static int TYPE_NET_ERROR = 2;
    public final static int TYPE_SYSTEM_BUSY = 3;  //系统繁忙
    public final static int TYPE_NOTICE = 4;  //提示

    /**
     * These point to the views of the most recently inflated layout and are replaced on every
     * initToast call.
     */
    private static ImageView ivToastImg;
    private static TextView tvToastText;
    private static BToast toast;

    public BToast(Context context) {
        super(context);
    }

    @Override
    public void cancel() {

        // Any exception from the platform cancel or show is dropped without logging.
        try {
            super.cancel();
        } catch (Exception e) {

        }

    }

    @Override
    public void show() {

        try {
            super.show();
        } catch (Exception e) {

        }

    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    private static void initToast(Context context, CharSequence text) {
        try {

            // Cancelling first makes a new call replace the toast on screen instead of queuing
            // behind it.
            cancelToast();
            toast = new BToast(context);
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_layout, null);
            ivToastImg = (ImageView) view.findViewById(R.id.ivToastImg);
            tvToastText = (TextView) view.findViewById(R.id.tvToastText);
            tvToastText.setText(text);
            toast.setView(view);
            // Centered horizontally and shifted 70 pixels down from the center.
            toast.setGravity(Gravity.CENTER, 0, 70);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param text     显示的内容
     * @param duration 显示长度，0->short duration; 1->long duration
     * @param type     显示类型，-1->不显示图标；0->显示正确图标；1->显示失败图标；2->显示网络不给力
     */
    private static void showToast(Context context, CharSequence text, int duration, int type) {
        initToast(context, text);
        // Any duration other than LENGTH_LONG (1) becomes short, e.g. 5 gives a short toast.
        if (duration == Toast.LENGTH_LONG) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        if (type == TYPE_HIDE) {
            ivToastImg.setVisibility(View.GONE);
        } else {
            if (type == TYPE_SUCCESS) {
                ivToastImg.setBackgroundResource(R.drawable.icon_succeed);
                // For each icon type, null or empty text is replaced by a default label; TYPE_HIDE
                // has no default, so the empty text from initToast remains.
                if (text == null || "".equals(text)) {
                    tvToastText.setText("操作成功");
                } else {
                    tvToastText.setText(text);
                }
            } else if (type == TYPE_FAIL) {
                ivToastImg.setBackgroundResource(R.drawable.icon_fail);
                if (text == null || "".equals(text)) {
                    tvToastText.setText("操作失败");
                } else {
                    tvToastText.setText(text);
                }
            } else if (type == TYPE_SYSTEM_BUSY) {
                // System-busy and network-error share the network icon and differ only in their
                // default text.
                ivToastImg.setBackgroundResource(R.drawable.icon_network);
                if (text == null || "".equals(text)) {
                    tvToastText.setText("系统繁忙");
                } else {
                    tvToastText.setText(text);
                }
            } else if (type == TYPE_NET_ERROR) {
                ivToastImg.setBackgroundResource(R.drawable.icon_network);
                if (text == null || "".equals(text)) {
                    tvToastText.setText("网络不给力");
                } else {
                    tvToastText.setText(text);
                }
            } else if (type == TYPE_NOTICE) {
                ivToastImg.setBackgroundResource(R.drawable.icon_warming);
                if (text == null || "".equals(text)) {
                    tvToastText.setText("提示");
                } else {
                    tvToastText.setText(text);
                }
            }
            ivToastImg.setVisibility(View.VISIBLE);
        }
        toast.show();
    }

    /**
     * The two shorter overloads always pass TYPE_HIDE, so they never show an icon.
     */
    public static void showText(Context context, CharSequence text) {
        showToast(context, text, Toast.LENGTH_SHORT, TYPE_HIDE);

    }

    public static void showText(Context context, CharSequence text, int duration) {
        showToast(context, text, duration, TYPE_HIDE);

    }

    public static void showText(Context context, CharSequence text, int duration, int type) {
        showToast(context, text, duration, type);

    }

}
