/*
 * Lets the user pick a birthday and saves it to the server. onCreate registers with EventBus,
 * reads the MineInfo extra and presets the DatePicker from the current birthday. The confirm
 * button formats the picked date and sends EditSystemUserInfo with the other profile fields taken
 * unchanged from MineInfo. The reply closes the progress dialog, and the page finishes only when
 * the code is 0.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Locale;

/**
 * 选择出生日期并保存。读取 String extra "data"（当前生日 yyyy-MM-dd，可能带空格后的时间）和
 * "mineInfo"（MineInfo）。用 EditSystemUserInfo(昵称, 性别, 新生日, 头像) 保存，成功后关闭；
 * 个人信息页回来时自己重新读取。
 */
@ContentView(R.layout.activity_birthday_select)
public class BirthdaySelectActivity extends BaseActivity {

    @ViewInject(R.id.dp_birthday)
    DatePicker dpBirthday;

    private MineInfo mMineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mMineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
        // Caps the picker at the current time, so a date in the future cannot be picked.
        dpBirthday.setMaxDate(System.currentTimeMillis());
        String birthday = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(birthday)) {
            if (birthday.contains(" ")) {
                // Keeps only the date part; for example, "1990-05-17 00:00:00" becomes
                // "1990-05-17".
                birthday = birthday.substring(0, birthday.indexOf(" "));
            }
            String[] ymd = birthday.split("-");
            try {
                // The string's month is 1-based and DatePicker's is 0-based, so "1990-05-17"
                // becomes updateDate(1990, 4, 17). Fewer than three parts, or a part that is not a
                // number, throws and is caught below.
                dpBirthday.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
            } catch (Exception e) {
                // 格式不对时停在默认日期
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_birthday_title));
    }

    @OnClick({R.id.bt_birthday_sure})
    public void onClick(View v) {
        // The nickname, sex and head image for the request all come from MineInfo, so the request
        // cannot be built without it.
        if (mMineInfo == null) {
            showToast("获取信息失败，请稍后再试");
            return;
        }
        // Converts the month back to 1-based. Locale.US keeps the digits ASCII. For example, year
        // 1990, month 4, day 7 gives "1990-05-07".
        String birthday = String.format(Locale.US, "%04d-%02d-%02d", dpBirthday.getYear(),
                dpBirthday.getMonth() + 1, dpBirthday.getDayOfMonth());
        saveBirthday(birthday);
    }

    private void saveBirthday(String birthday) {
        showProgressDialog(getString(R.string.common_sending_request));
        mSProxy.Method("EditSystemUserInfo", mMineInfo.getUserName(), mMineInfo.getSex(), birthday, mMineInfo.getHeadImage());
    }

    public void onEventMainThread(EventBusModel model) {
        // Only replies tagged with this caller are handled; events for other screens pass through.
        if (!"BirthdaySelectActivity.saveBirthday".equals(model.caller)) {
            return;
        }
        // On success the server's msg is always shown, but only code 0 closes the page. Any other
        // code keeps the page open so the user can try again.
        if (model.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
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
