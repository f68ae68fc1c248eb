/*
 * Dialog fragment announcing a new version, built from an UpdateInfo passed through its arguments.
 * Its buttons only report back to the host through OnUpdateEventListener. The host answers a
 * confirm by calling startUpdate and then updateProgress, which swap the buttons for a progress
 * bar. The views those calls touch exist only after onCreateView, and both methods return quietly
 * before then. The dialog cannot be cancelled by back or by an outside touch. Only the cancel
 * button closes it, and that button is hidden for a forced update.
 */
package com.fennovel.app.views;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.UpdateInfo;

/**
 * 新版本对话框：显示版本号、大小和更新内容。"立即更新"回调 onUpdateSure，之后按钮隐藏，
 * 显示下载进度（startUpdate / updateProgress）；"以后再说"回调 onUpdateCancel 并关闭，强制更新时没有这个按钮。
 * 下载结束后由宿主移除本对话框。
 */
public class UpdateManageDialog extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the update info.
     */
    private static final String ARG_UPDATE_INFO = "updateInfo";
    /**
     * updateFlag value that marks an update as mandatory.
     */
    private static final String FORCED_UPDATE = "1";

    private OnUpdateEventListener mListener;
    private View mProgressLayout;
    private View mButtons;
    private ProgressBar mProgress;
    private TextView mProgressText;

    public static UpdateManageDialog newInstance(UpdateInfo updateInfo) {
        // Passing the info through setArguments rather than a field keeps it when the framework
        // recreates the fragment. The listener is a plain field and has to be set again after
        // recreation.
        UpdateManageDialog dialog = new UpdateManageDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_UPDATE_INFO, updateInfo);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnUpdateEventListener(OnUpdateEventListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature has to be removed before the dialog's content is set, which happens
        // after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set on the fragment, so back presses and outside touches cannot dismiss it and the user
        // must pick a button.
        setCancelable(false);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_update_dialog, container, false);
        // Without info the texts keep the layout defaults, the size line is hidden and the cancel
        // button stays visible.
        UpdateInfo info = getArguments() == null ? null
                : (UpdateInfo) getArguments().getParcelable(ARG_UPDATE_INFO);
        TextView version = (TextView) view.findViewById(R.id.views_update_version);
        TextView size = (TextView) view.findViewById(R.id.views_update_size);
        TextView content = (TextView) view.findViewById(R.id.views_update_content);
        if (info != null) {
            version.setText(getString(R.string.views_update_version, textOf(info.getVersionNo())));
            size.setText(getString(R.string.views_update_size, textOf(info.getPackageSize())));
            content.setText(textOf(info.getNewContent()));
        }
        // An empty package size hides the size line instead of showing the label with nothing
        // after it.
        size.setVisibility(info == null || TextUtils.isEmpty(info.getPackageSize()) ? View.GONE : View.VISIBLE);
        // Lets long release notes scroll inside the TextView when it has a fixed height.
        content.setMovementMethod(new ScrollingMovementMethod());

        // Kept for startUpdate and updateProgress; they stay null until onCreateView runs, which
        // those methods check.
        mProgressLayout = view.findViewById(R.id.views_update_progress_layout);
        mButtons = view.findViewById(R.id.views_update_buttons);
        mProgress = (ProgressBar) view.findViewById(R.id.views_update_progress);
        mProgressText = (TextView) view.findViewById(R.id.views_update_progress_text);

        view.findViewById(R.id.views_update_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming neither dismisses nor changes the view. The host is expected to call
                // startUpdate.
                if (mListener != null) {
                    mListener.onUpdateSure();
                }
            }
        });
        // 强制更新（updateFlag "1"）没有"以后再说"
        View cancel = view.findViewById(R.id.views_update_cancel);
        cancel.setVisibility(info != null && FORCED_UPDATE.equals(info.getUpdateFlag()) ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUpdateCancel();
                }
                // dismissAllowingStateLoss does not throw when the click arrives after the host's
                // state was saved.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent window background lets the layout's own background shape show
            // without the default dialog frame.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static String textOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * 开始下载：隐藏按钮，显示进度条。
     *
     * @param size 安装包字节数
     */
    public void startUpdate(int size) {
        // Returns early before the view exists.
        if (mProgressLayout == null) {
            return;
        }
        mButtons.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        mProgress.setProgress(0);
        // The progress string is formatted with a whole-number percent, starting here at 0.
        mProgressText.setText(getString(R.string.views_update_progress, 0));
    }

    /**
     * @param fileSize       安装包字节数
     * @param downloadedSize 已下载字节数
     * @param percent        已下载百分比
     */
    public void updateProgress(int fileSize, int downloadedSize, int percent) {
        // getString needs the fragment attached to a host; this check keeps late download
        // callbacks after dismissal from reaching it.
        if (mProgressLayout == null || !isAdded()) {
            return;
        }
        mButtons.setVisibility(View.GONE);
        mProgressLayout.setVisibility(View.VISIBLE);
        // ProgressBar clamps values outside 0 to its max.
        mProgress.setProgress(percent);
        mProgressText.setText(getString(R.string.views_update_progress, percent));
    }

    public interface OnUpdateEventListener {
        void onUpdateSure();

        void onUpdateCancel();
    }
}
