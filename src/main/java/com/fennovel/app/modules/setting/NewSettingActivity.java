/*
 * A settings menu whose four rows either open a screen directly or, for do-not-disturb, fetch the
 * current configuration first. getConfigure shows a progress dialog and sends GetConfigure.
 * onEventMainThread accepts only the reply tagged with the caller NewSettingActivity.getConfigure,
 * closes the dialog, and on success packs the configuration into a string array for DisturbWindow.
 * The bus subscription lasts from onCreate to onDestroy.
 */
package com.fennovel.app.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Configure;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DisturbWindow;
import com.fennovel.app.modules.user.ModifyUserPwdActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 设置：修改密码、免打扰（GetConfigure 后打开 DisturbWindow）、版本介绍、注销账号。
 */
@ContentView(R.layout.activity_new_setting)
public class NewSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must happen before any click, so the GetConfigure reply can reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_setting_title));
    }

    @OnClick({R.id.ll_setting_modify_pwd, R.id.ll_setting_disturb, R.id.ll_setting_version, R.id.ll_setting_cancel_account})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_setting_modify_pwd:
                startActivity(ModifyUserPwdActivity.class);
                break;
            case R.id.ll_setting_disturb:
                getConfigure();
                break;
            case R.id.ll_setting_version:
                startActivity(VersionIntroductionActivity.class);
                break;
            case R.id.ll_setting_cancel_account:
                startActivity(CancelAccountActivity.class);
                break;
        }
    }

    private void getConfigure() {
        showProgressDialog("");
        // The reply is handled in onEventMainThread, which closes this dialog.
        mSProxy.Method("GetConfigure");
    }

    public void onEventMainThread(EventBusModel em) {
        // The null check on flag comes first, because the later equals calls are made on flag.
        if (em.flag == null || !"NewSettingActivity.getConfigure".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("GetConfigure"))) {
            closeProgressDialog();
            // Needs code 0 and a record. In every other case the code is turned into a message
            // through RetCode.
            if (em.getCode() == 0 && !em.getData().isNullRecord) {
                Configure configure = (Configure) em.getData().getData();
                // DisturbWindow 读 arg：[0] 声音、[1] 震动、[2] 免打扰（"0" 开启）、[3] 开始、[4] 结束
                Intent intent = new Intent(this, DisturbWindow.class);
                // The Configure fields are passed as raw strings without checks, so a null field
                // arrives as a null entry.
                intent.putExtra("arg", new String[]{configure.sound, configure.shock, configure.notDisturb,
                        configure.startTime, configure.endTime});
                startActivity(intent);
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), em.getCode()));
            }
        } else if (em.flag.equals(C.message.getFailureFlag("GetConfigure"))) {
            // A transport failure has no server code, so a generic message is shown.
            closeProgressDialog();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
