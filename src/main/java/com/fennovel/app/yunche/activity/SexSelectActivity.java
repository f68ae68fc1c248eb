/*
 * Lets the user pick a sex and saves it to the server. onCreate registers with EventBus, reads
 * MineInfo and presets the radio buttons from the "mSex" extra. The confirm button sends
 * EditSystemUserInfo with the picked code and the other fields taken from MineInfo. The reply
 * closes the dialog, shows the server message and finishes on code 0.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 选择性别并保存。读取 String extra "mSex"（"0" 未知、"1" 男、"2" 女）和 "mineInfo"（MineInfo）。
 * 用 EditSystemUserInfo(昵称, 新性别, 生日, 头像) 保存，成功后关闭；个人信息页回来时自己重新读取。
 */
@ContentView(R.layout.activity_sex_select)
public class SexSelectActivity extends BaseActivity {

    @ViewInject(R.id.rb_sex_male)
    RadioButton rbMale;
    @ViewInject(R.id.rb_sex_female)
    RadioButton rbFemale;

    private MineInfo mMineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mMineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
        String sex = getIntent().getStringExtra("mSex");
        // "0" or any other value leaves both buttons unchecked.
        if ("1".equals(sex)) {
            rbMale.setChecked(true);
        } else if ("2".equals(sex)) {
            rbFemale.setChecked(true);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_sex_title));
    }

    @OnClick({R.id.bt_sex_sure})
    public void onClick(View v) {
        // The request needs MineInfo's other fields, so nothing is sent without it.
        if (mMineInfo == null) {
            showToast("获取信息失败，请稍后再试");
            return;
        }
        // Sends the same codes the extra uses: "1" for male, "2" for female.
        if (rbMale.isChecked()) {
            saveSex("1");
        } else if (rbFemale.isChecked()) {
            saveSex("2");
        } else {
            // 没选时不保存
            finish();
        }
    }

    private void saveSex(String sex) {
        showProgressDialog(getString(R.string.common_sending_request));
        // Nickname, birthday and head image are sent unchanged from MineInfo; only the sex
        // changes.
        mSProxy.Method("EditSystemUserInfo", mMineInfo.getUserName(), sex, mMineInfo.getBirthDay(), mMineInfo.getHeadImage());
    }

    public void onEventMainThread(EventBusModel model) {
        // Handles only replies tagged with this activity's save call.
        if (!"SexSelectActivity.saveSex".equals(model.caller)) {
            return;
        }
        if (model.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            // On success the msg is always shown, and the page closes only for code 0.
            showToast(model.getData().msg);
            if (model.getCode() == 0) {
                finish();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(model.getData().msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
