/*
 * Builds in code a bottom popup with a validity row, seven share targets and a cancel button.
 * init() must run before showShareWindow, or nothing is shown. A tapped target index waits in
 * mPending until a link exists. share() then clears it, closes the popup and performs the action.
 * mSelect only drives the validity label here, and the caller keeps the duration itself.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.modules.CommonListDialogActivity;
import com.fennovel.app.utils.CalcUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 位置分享弹窗：微信、朋友圈、QQ、QQ空间、微博、复制链接、系统分享。
 * 分享链接要先向后台申请：点选平台时若还没有链接，回调 onConfirmShare()，
 * 调用方拿到链接后 contorlShareStyle(url)，再分享到所点的平台。
 * 点有效期一行打开选择框（请求码 2），调用方在 onActivityResult 里按 "dialogPosition" 取时长并 setSelectTiem。
 */
public class ShareHelper {

    public interface ShareConfirmListener {
        /** 申请分享链接 */
        void onConfirmShare();
    }

    public interface SharePlatformActionListener extends PlatformActionListener {
        /** 用系统分享发出链接 */
        void onSystemShare();
    }

    /**
     * setSelectTiem indexes into this array, so its length bounds the valid positions and the
     * result indices of the dialog.
     */
    private static final int[] VALID_HOURS = {1, 3, 6, 12, 24};
    private static final String QZONE = "QZone";
    /** 平台按 C.getSharePlatform() 的顺序，最后一项是系统分享 */
    private static final int COPY = 5;
    /**
     * Indices 0 to 4 map to the platforms array in share(). init() builds items 0 through SYSTEM,
     * so SYSTEM must stay the largest index.
     */
    private static final int SYSTEM = 6;

    private final Activity mActivity;
    private PopupWindow mWindow;
    private TextView mValidText;
    private String mShareUrl;
    /**
     * -1 means no tap is waiting for a link.
     */
    private int mPending = -1;
    private int mSelect;
    private ShareConfirmListener mConfirmListener;
    private SharePlatformActionListener mPlatformListener;

    public ShareHelper(Activity activity) {
        mActivity = activity;
    }

    /** 建立弹窗 */
    public void init() {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = CalcUtils.dp2px(mActivity, 12);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(mActivity);
        title.setText(LanguageUtil.getInstance().getString("my_share"));
        content.addView(title);

        mValidText = new TextView(mActivity);
        mValidText.setPadding(0, pad, 0, pad);
        mValidText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Labels follow VALID_HOURS order, so the index the dialog returns can be passed
                // straight to setSelectTiem.
                String[] items = new String[VALID_HOURS.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = VALID_HOURS[i] + LanguageUtil.getInstance().getString("command_hour");
                }
                Intent intent = new Intent(mActivity, CommonListDialogActivity.class);
                intent.putExtra("items", items);
                mActivity.startActivityForResult(intent, 2);
            }
        });
        content.addView(mValidText);
        // Runs after mValidText exists so the row shows the 1-hour label at once.
        setSelectTiem(0);

        LinearLayout items = new LinearLayout(mActivity);
        items.setOrientation(LinearLayout.HORIZONTAL);
        String[] names = C.getSharePlatform();
        for (int i = 0; i <= SYSTEM; i++) {
            // If C.getSharePlatform() or C.image is shorter than seven entries, the missing items
            // get a fixed label or no icon.
            items.addView(item(i, i < names.length ? names[i] : "更多", i < C.image.length ? C.image[i] : 0));
        }
        HorizontalScrollView scroll = new HorizontalScrollView(mActivity);
        scroll.addView(items);
        content.addView(scroll);

        TextView cancel = new TextView(mActivity);
        cancel.setText(LanguageUtil.getInstance().getString("common_cancel_text"));
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(pad, pad, pad, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.addView(cancel);

        // The last argument makes the popup focusable. Together with the background and
        // outside-touchable setting, a tap outside or back closes it.
        mWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mWindow.setOutsideTouchable(true);
    }

    private View item(final int index, String name, int icon) {
        LinearLayout item = new LinearLayout(mActivity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(Gravity.CENTER);
        int pad = CalcUtils.dp2px(mActivity, 8);
        item.setPadding(pad, pad, pad, pad);
        if (icon != 0) {
            ImageView image = new ImageView(mActivity);
            image.setImageResource(icon);
            int size = CalcUtils.dp2px(mActivity, 48);
            item.addView(image, new LinearLayout.LayoutParams(size, size));
        }
        TextView text = new TextView(mActivity);
        text.setText(name);
        item.addView(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The latest tap wins: a second tap before the link arrives replaces the waiting
                // target.
                mPending = index;
                // With no link yet, the caller is asked for one and the share happens in
                // contorlShareStyle. With no confirm listener set, the tap only records mPending.
                if (mShareUrl == null) {
                    if (mConfirmListener != null) {
                        mConfirmListener.onConfirmShare();
                    }
                } else {
                    share(index);
                }
            }
        });
        return item;
    }

    /** 打开弹窗，重新申请链接，有效期回到 1 小时（调用方同时把时长置为 1）。anchor 为 null 时挂在 panel 上 */
    public void showShareWindow(View anchor, View panel) {
        // Dropping the old link means each opening asks for a fresh one on its first tap.
        mShareUrl = null;
        mPending = -1;
        setSelectTiem(0);
        View parent = anchor != null ? anchor : panel;
        if (mWindow != null && parent != null) {
            mWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    /** 链接已拿到：分享到等待中的平台 */
    public void contorlShareStyle(String shareUrl) {
        mShareUrl = shareUrl;
        // If no tap is waiting, the link is only stored and later taps share at once.
        if (mPending >= 0) {
            share(mPending);
        }
    }

    /** 有效期选项 0..4（1、3、6、12、24 小时） */
    public void setSelectTiem(int position) {
        // An out-of-range position keeps the previous choice but still refreshes the label.
        if (position >= 0 && position < VALID_HOURS.length) {
            mSelect = position;
        }
        if (mValidText != null) {
            mValidText.setText("有效期：" + VALID_HOURS[mSelect] + LanguageUtil.getInstance().getString("command_hour"));
        }
    }

    public void setShareConfirmListener(ShareConfirmListener listener) {
        mConfirmListener = listener;
    }

    public void setSharePlatformActionListener(SharePlatformActionListener listener) {
        mPlatformListener = listener;
    }

    public boolean isShow() {
        return mWindow != null && mWindow.isShowing();
    }

    public void dismiss() {
        if (isShow()) {
            mWindow.dismiss();
        }
    }

    /** 界面销毁时调用 */
    public void stopSDK() {
        dismiss();
        // A waiting tap is not cleared, so a link delivered after this still shares, with no
        // listener to report to.
        mConfirmListener = null;
        mPlatformListener = null;
    }

    private void share(int index) {
        // Clears the waiting index first so a later contorlShareStyle does not share a second
        // time.
        mPending = -1;
        dismiss();
        if (index == SYSTEM) {
            if (mPlatformListener != null) {
                // The listener receives no link here and must send the one it requested itself.
                mPlatformListener.onSystemShare();
            }
            return;
        }
        if (index == COPY) {
            ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("url", mShareUrl));
            }
            return;
        }
        // This order must match indices 0 to 4 of C.getSharePlatform(). QZone is looked up by its
        // plain name.
        String[] platforms = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZONE, SinaWeibo.NAME};
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(LanguageUtil.getInstance().getString("my_position"));
        sp.setText(LanguageUtil.getInstance().getString("point_me_my_position") + mShareUrl);
        sp.setUrl(mShareUrl);
        Platform platform = ShareSDK.getPlatform(platforms[index]);
        // If no platform is found for the name, the tap does nothing. Share results go to
        // mPlatformListener, which may be null.
        if (platform != null) {
            platform.setPlatformActionListener(mPlatformListener);
            platform.share(sp);
        }
    }
}
