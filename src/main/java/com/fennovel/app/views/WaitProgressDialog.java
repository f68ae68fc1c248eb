/*
 * Wraps one no-title dialog with a spinner and a message. Each show replaces the previous dialog,
 * and dismiss both closes it and drops the reference.
 */
package com.fennovel.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 请求等待框：一个带转圈和文字的对话框。
 */
public class WaitProgressDialog {
    private Dialog mDialog;

    public WaitProgressDialog() {
    }

    /**
     * 所在 Activity 已经在结束时不显示。
     */
    public void show(Context ctx, String msg, boolean cancelable) {
        // Does nothing for an Activity that is finishing, since adding a window for it can fail.
        // Other context types are not checked.
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            return;
        }
        // Closes any dialog already held, so one instance never leaves an orphaned dialog on
        // screen.
        dismiss();
        mDialog = new Dialog(ctx);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = View.inflate(ctx, R.layout.view_wait_progress, null);
        ((TextView) content.findViewById(R.id.views_wait_msg)).setText(msg);
        mDialog.setContentView(content);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mDialog.setCancelable(cancelable);
        // Outside touches never close it; cancelable only controls the back key.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            // Dismissing a dialog whose window was already removed throws
            // IllegalArgumentException, and this catch absorbs it.
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 窗口已随 Activity 销毁
            }
        }
        // Cleared even when the dialog was not showing, so isShow is false until the next show.
        mDialog = null;
    }

    public boolean isShow() {
        return mDialog != null && mDialog.isShowing();
    }
}
