/*
 * Shows the dealer's own page: app version, user name, account and avatar, plus buttons that open
 * the offline map, fence, about, settings and profile screens. Cached values from SharedPre are
 * shown first: the name in onResume and the avatar in initView. Each onResume also sends a
 * GetSystemUserInfo request through mSProxy, and the reply arrives through EventBus in
 * onEventMainThread, which overwrites the name, account and avatar. EventBus registration lasts
 * from onCreate to onDestroy.
 */
package com.fennovel.app.dealer.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.DealerMineInfoActivity;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.FenceManagerActivity;
import com.fennovel.app.modules.device.OfflineMapActivity;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.setting.NewSettingActivity;
import com.fennovel.app.utils.Functions;
import com.fennovel.app.utils.PackageUtils;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * 外销商我的
 */
public class DealerMineFragemnt extends BaseFragment {
    @ViewInject(R.id.tv_version)
    TextView tvVersion;
    @ViewInject(R.id.image_header)
    CircleImageView image_header;
    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;
    @ViewInject(R.id.tvPhoneNumber)
    TextView tvPhoneNumber;

    /**
     * Looked up with findViewById in onCreateView rather than injected like the fields above.
     */
    private TextView mMineName;
    private ImageLoader mLoader;
    private String companyName;
    private SharedPre sharedPre;

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // sharedPre must be set here, before initView and onResume read from it.
        sharedPre = SharedPre.getInstance(context);
        companyName = sharedPre.getUserCompany();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dealer_mine, container, false);
        mMineName = (TextView) view.findViewById(R.id.mine_icon_name);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLoader = getImageHelper().getImageLoader();
        initView();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .autoStatusBarDarkModeEnable(true)
                .fitsSystemWindows(false)
                .autoNavigationBarDarkModeEnable(false)
                .navigationBarColor("#000000")
                .init();
    }

    private void initView() {
        tvVersion.setText("V" + PackageUtils.getVersionName(getContext()));

        // The top area is pushed down by the status bar height because the immersion bar uses
        // fitsSystemWindows(false), which lets the content draw under the status bar.
        int statusBarHeight = Functions.getstatusBarHeight(getContext());
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) rlTop.getLayoutParams();
        rlParams.setMargins(0, statusBarHeight, 0, 0);

        setHeadImage(sharedPre.getUserHeadImage());
    }

    public void onEventMainThread(EventBusModel model) {
        // Runs for every event received, whatever its flag.
        closeProgressDialog();
        if (model.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))) { //获取用户信息
            // Only a successful GetSystemUserInfo reply with code 0 and a non-empty record updates
            // the screen; anything else leaves the cached values shown.
            if (model.getData().code == 0) {
                if (!model.getData().isNullRecord) {
                    PackageModel<MineInfo> info = model.getData();
                    //更新用户信息展示
                    mMineName.setText(info.getData().getUserName());
                    // The account text comes from the logged-in user in GlobalData, not from the
                    // reply.
                    tvPhoneNumber.setText("账号："+GlobalData.getUser().loginUser);
                    setHeadImage(info.getData().getHeadImage());
                }
            }
        }
    }

    /**
     * 设置头像
     * @param imageUrl 图片url
     */
    private void setHeadImage(String imageUrl){
        // A null or empty URL leaves the current image in place. If a load fails, Glide shows
        // pic_mine_avatar_big instead.
        if(!TextUtils.isEmpty(imageUrl)){
            //个人信息
            Glide.with(getActivity())
                    .load(imageUrl)
                    .asBitmap()
                    .error(R.drawable.pic_mine_avatar_big)
                    .into(image_header);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cached name is shown right away, so the field is not blank while the request below
        // is in flight.
        if (sharedPre.getUserName() != null && !sharedPre.getUserName().equals("")) {
            mMineName.setText(sharedPre.getUserName());
        }

        // A fresh request goes out on every resume, so profile edits made elsewhere show up on
        // return.
        getSystemUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void getSystemUserInfo() {
        mSProxy.Method("GetSystemUserInfo");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @OnClick({2131298717, 2131298721, 2131298716, 2131298724, 2131298154, 2131300352, 2131298325})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_offline_map_layout:   // 离线地图
                startActivity(OfflineMapActivity.class);
                break;
            case R.id.mine_fence_layout:         // 电子围栏
                startActivity(FenceManagerActivity.class);
                break;
            case R.id.mine_setting_layout:      //关于
                startActivity(AboutActivity.class);
                break;
            case R.id.iv_setting:          //设置
                startActivity(NewSettingActivity.class);
                break;
            //用户信息
            case R.id.viewMineInfo:
            // The profile entry and the avatar share one case, and both open the dealer profile
            // screen.
            case R.id.image_header:
                startActivity(DealerMineInfoActivity.class);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
