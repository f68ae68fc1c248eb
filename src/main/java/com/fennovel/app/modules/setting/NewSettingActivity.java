package com.fennovel.app.modules.setting;

import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.ModifyUserPwdActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 设置：修改密码、版本介绍、注销账号。
 */
@ContentView(R.layout.activity_new_setting)
public class NewSettingActivity extends BaseActivity {

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_setting_title));
    }

    @OnClick({R.id.ll_setting_modify_pwd, R.id.ll_setting_version, R.id.ll_setting_cancel_account})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_modify_pwd:
                startActivity(ModifyUserPwdActivity.class);
                break;
            case R.id.ll_setting_version:
                startActivity(VersionIntroductionActivity.class);
                break;
            case R.id.ll_setting_cancel_account:
                startActivity(CancelAccountActivity.class);
                break;
        }
    }
}
