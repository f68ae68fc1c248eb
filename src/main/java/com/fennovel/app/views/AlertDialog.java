/*
 * A confirmation dialog built in two steps. The constructor applies a theme. createDialog then
 * inflates the layout, keeps references to the icon, message and OK views, and wires the cancel
 * view to dismiss.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * 确认对话框：警告图标、提示文字、取消和确定按钮。先 createDialog，再调用各 setter。
 * 取消按钮关闭对话框；确定按钮只执行 setOkOnClickListener 给的监听（由它自己 dismiss）。
 */
public class AlertDialog extends Dialog {
    private ImageView mWarnIcon;
    private TextView mMsg;
    private TextView mOkBtn;

    public AlertDialog(Context context) {
        // Without an explicit theme, the force_views_alert_dialog style is used.
        this(context, R.style.force_views_alert_dialog);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The view fields stay null until this runs, so calling any setter before it throws
     * NullPointerException.
     */
    public AlertDialog createDialog() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.view_alert_dialog, null);
        setContentView(layout);
        mWarnIcon = (ImageView) layout.findViewById(R.id.views_alert_icon);
        mMsg = (TextView) layout.findViewById(R.id.views_alert_msg);
        mOkBtn = (TextView) layout.findViewById(R.id.views_alert_ok);
        layout.findViewById(R.id.views_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Returns the dialog itself so creation can be chained onto the constructor.
        return this;
    }

    public void setMsg(String msg) {
        mMsg.setText(msg);
    }

    public void setWarnIconVisibity(boolean visible) {
        mWarnIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOkOnClickListener(View.OnClickListener listener) {
        mOkBtn.setOnClickListener(listener);
    }
}
