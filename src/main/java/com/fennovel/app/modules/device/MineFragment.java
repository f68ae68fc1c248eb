/*
 * Shows the signed-in user's profile page: name, account, avatar, app version and a set of menu
 * rows that open other screens. Lifecycle callbacks prepare it in order: onAttach loads stored
 * preferences, onCreate registers with EventBus, onCreateView inflates the layout and
 * onActivityCreated fills in static content. Each onResume shows the cached user name and then
 * issues a GetSystemUserInfo request. The reply comes back through onEventMainThread, which
 * overwrites the name, account and avatar. Clicks on the menu rows are routed through one handler.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.setting.NewSettingActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.utils.PackageUtils;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.modules.device.SharedVehicleActivity;
import com.fennovel.app.yunche.activity.FeedBackTypeActivity;
import com.fennovel.app.yunche.activity.AfterSaleActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;

public class MineFragment extends BaseFragment {
    @ViewInject(R.id.mine_company_name)
    TextView mtvCompanyName;
    @ViewInject(R.id.viewMyCars)
    FrameLayout flViewMyCars;
    @ViewInject(R.id.mine_placeholder_line)
    View placeholderLine;
    @ViewInject(R.id.image_header)
    CircleImageView image_header;
    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;
    private SharedPre sharedPre;
    private TextView mMineName;
    private String companyName;


    /**
     * 隐藏标题栏的返回按钮
     */
    @Override
    public void initNavigationBar() {
        // The page has no back button.
        getNavigation().setShowBackButton(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set here, before any view callback, because initView and onResume both read preferences
        // through sharedPre.
        sharedPre = SharedPre.getInstance(activity);
        companyName = sharedPre.getUserCompany();
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so the bus does not deliver events to a
        // destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_mine_page, container,false);
        // Looked up by hand rather than injected, so it is usable as soon as the view is returned.
        mMineName = (TextView)view.findViewById(R.id.mine_icon_name);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mLoader must be set before the user can confirm the clear-cache dialog, which calls
        // clearDiskCache on it.
        mLoader = getImageHelper().getImageLoader();
        initView();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar
                .with(this)
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(false)
                .autoNavigationBarDarkModeEnable(false)
                .navigationBarColor("#000000")
                .init();
    }

    private void initView() {
        // Platform users get no "my cars" row, share row or the divider between them.
        if(GlobalData.getUser().userType.equals(C.UserType.PLATFORM)){
            //是否是平台，若是则隐藏视图
            flViewMyCars.setVisibility(View.GONE);
            flMineShareLayout.setVisibility(View.GONE);
            viewDividerShareLayout.setVisibility(View.GONE);
        }

        // Prefixes the version name, so a version name of 1.4.2 shows as V1.4.2.
        tvVersion.setText("V" + PackageUtils.getVersionName(getContext()));

        //状态栏高度
        int statusHeight = Functions.getstatusBarHeight(getContext());

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlTop.getLayoutParams();
        // initImmersionBar turns off fitsSystemWindows, so the layout draws under the status bar;
        // pushing the top block down by the status bar height keeps it visible.
        layoutParams.setMargins(0,statusHeight,0,0);

        // Shows the cached avatar at once; the fresh one from GetSystemUserInfo replaces it later.
        setHeadImage(sharedPre.getUserHeadImage());
    }

    /**
     * EventBus calls this by name on the main thread for every EventBusModel posted, not only
     * replies meant for this page.
     */
    public void onEventMainThread(EventBusModel data) {
        // Closes any progress dialog whatever the event's flag, so a dialog opened by
        // getAppOnlineUserNum is closed by the next event that arrives.
        closeProgressDialog();
        if (data.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))) {
            PackageModel obj = data.getData();
            // A nonzero code or an empty record leaves the cached name and avatar on screen.
            if (obj.code == 0 && !obj.isNullRecord) {
                MineInfo mineInfo = (MineInfo) obj.getData();
                mMineName.setText(mineInfo.getUserName());
                // The account comes from preferences, not from the reply, and is shown as 账号：plus
                // the account.
                tvPhoneNumber.setText("账号："+sharedPre.getAccount());
                setHeadImage(mineInfo.getHeadImage());
            }
        }
    }

    private void setHeadImage(String headImage) {
        // A null or empty URL keeps whatever image is already shown instead of clearing it.
        if (!TextUtils.isEmpty(headImage)) {
            Glide.with(getActivity()).load(headImage).asBitmap().into(image_header);
        }
    }

    /**
     * The injected views are used in initView, so they must be injected by the time
     * onActivityCreated runs.
     */
    @ViewInject(R.id.tv_login_num)
    TextView tvLoginNum;
    @ViewInject(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;
    @ViewInject(R.id.mine_share_layout)
    FrameLayout flMineShareLayout;
    @ViewInject(R.id.view_divider_share_layout)
    View viewDividerShareLayout;
    @ViewInject(R.id.tv_version)
    TextView tvVersion;

    @Override
    public void onResume() {
        super.onResume();
        // The placeholder line is shown when MAP_TYPE is "google" in any letter case; nothing here
        // hides it again.
        if(Constant.MAP_TYPE.equalsIgnoreCase("google") || ("2").equalsIgnoreCase("9")){
            placeholderLine.setVisibility(View.VISIBLE);
        }
        // Shows the stored name right away so the page is not blank while the request is pending.
        if(sharedPre.getUserName()!=null&&!sharedPre.getUserName().equals("")){
            mMineName.setText(sharedPre.getUserName());
        }

        // Runs on every resume, so returning from MineInfoActivity picks up any edits.
        getSystemUserInfo();
    }

    private void getSystemUserInfo() {
        mSProxy.Method("GetSystemUserInfo");
    }

    @OnClick({R.id.image_header, R.id.viewMineInfo, R.id.mine_asset_management_layout, R.id.mine_share_layout, R.id.mine_feedback_layout, R.id.mine_fence_layout, R.id.mine_setting_layout, R.id.iv_setting, R.id.mine_command_layout, R.id.mine_offline_map_layout, R.id.viewMyCars, R.id.mine_lost_report_layout, R.id.mine_after_sale_layout})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewMyCars: {
                //我的车辆
                startActivity(new Intent(getActivity(), MyVehicleActivity.class));
                break;
            }
            case R.id.iv_setting://跳到设置界面
                startActivity(NewSettingActivity.class);
                break;
            // The avatar and the info row open the same screen.
            case R.id.image_header://跳到信息界面
                startActivity(MineInfoActivity.class);
                break;
            case R.id.viewMineInfo: { //个人信息

                startActivity(MineInfoActivity.class);
                break;
            }
            case R.id.mine_command_layout: {
                // The layout is set after show() so it replaces the dialog's default content;
                // findViewById must then be called on the window.
                AlertDialog cleanDialog = new AlertDialog.Builder(getActivity()).create();
                cleanDialog.show();
                cleanDialog.getWindow().setContentView(R.layout.setting_clean_dialog);
                final AlertDialog finalCleanDialog = cleanDialog;
                TextView txt_confirm = (TextView) cleanDialog.getWindow().findViewById(R.id.tv_clean_confirm);
                TextView txt_title = (TextView) cleanDialog.getWindow().findViewById(R.id.notify_title);
                txt_title.setText(getString(R.string.set_clear_caches));
                txt_confirm.setText(getString(R.string.common_text_OK));
                txt_confirm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finalCleanDialog.dismiss();
                        // Only the ImageLoader disk cache is cleared.
                        mLoader.clearDiskCache();
                    }
                });
                TextView txt_cancle = (TextView) cleanDialog.getWindow().findViewById(R.id.tv_clean_cancle);
                txt_cancle.setText(getString(R.string.common_cancel_text));
                txt_cancle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finalCleanDialog.dismiss();
                    }
                });
                break;
            }

            case R.id.mine_offline_map_layout: {
                startActivity(OfflineMapActivity.class);
                break;
            }
            case R.id.mine_share_layout:
                //授权
                startActivity(SharedVehicleActivity.class);
                break;
            case R.id.mine_feedback_layout:
                startActivity(FeedBackTypeActivity.class);
                break;
            case R.id.mine_fence_layout:
                startActivity(FenceManagerActivity.class);
                break;
            case R.id.mine_setting_layout:
                startActivity(AboutActivity.class);
                break;
            case R.id.mine_lost_report_layout:
                startActivity(ReportCarLosedActivity.class);
                break;
            case R.id.mine_after_sale_layout:
                startActivity(AfterSaleActivity.class);
                break;

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing the fragment again does not re-request user info; that happens only in onResume.
        super.onHiddenChanged(hidden);

    }

    private ImageLoader mLoader;

    public void getAppOnlineUserNum() {
        // The dialog is closed by onEventMainThread when the next event comes in.
        showProgressDialog(" ");
        mSProxy.Method("GetAppOnlineUserNum", "");
    }

    /**
     * Removes a file, or a directory and everything under it, depth first.
     */
    private void deleteFile(File file) {

        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            } else if (file.isDirectory()) { // 否则如果它是一个目录
                // listFiles returns null on an I/O error; that case skips the children and still
                // tries to delete the directory.
                File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
                if (files != null)
                    for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
                        this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
                    }
            }
            // Runs after the children are removed because File.delete fails on a non-empty
            // directory; the boolean results are ignored.
            file.delete(); // 删除文件夹
        } else {
            return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
