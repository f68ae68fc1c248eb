/*
 * Shows the login screen, which swaps an account-login page and a quick-login page inside
 * fl_content and colors the two tab labels to mark the active one. onCreate restores the saved API
 * host, builds or recovers both fragments, shuts down JPush, and on Android 6.0 or later requests
 * runtime permissions. Repeated taps on the app icon cycle the API host through test, pre-release
 * and live, and each choice is saved through SharedPre.
 */
package com.fennovel.app.modules.user;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gyf.immersionbar.ImmersionBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.AppManager;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.PermissionsUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseFragment;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * 登录界面
 */
@ContentView(R.layout.activity_login_v2)
public class LoginNewActivity extends BaseActivity implements TagAliasCallback {
    @ViewInject(R.id.tv_accout_login)
    TextView tvAccoutLogin;
    @ViewInject(R.id.tv_quick_login)
    TextView tvQuickLogin;
    @ViewInject(R.id.tv_user_agreement)
    TextView tvUserAgreement;
    private QuickLoginFragment quickLoginFragment;
    private AccountLoginFragment accountLoginFragment;
    private FragmentManager mFragmentManager;
    /**
     * Index into fragments of the page now shown. switchFragment hides this page before showing
     * the next one.
     */
    private int currentId = 0;
    /**
     * Entry i goes with fragments[i] and fragmentClasses[i], so index 0 is the account page and 1
     * is the quick page, the same numbers onClick passes to switchFragment.
     */
    public static final List<String> PAGE_TAGS = Arrays.asList("AccountLoginFragment.class", "QuickLoginFragment.class");
    /**
     * Both slots start null because the two fields are still null here. initFragments fills each
     * slot in place with set, which the fixed-size list from Arrays.asList allows.
     */
    private List<Fragment> fragments = Arrays.asList(accountLoginFragment, quickLoginFragment);
    private List<Class<? extends BaseFragment>> fragmentClasses = Arrays.asList(AccountLoginFragment.class, QuickLoginFragment.class);
    /**
     * Counts taps on the app icon. The host switches at 8, 16 and 24 taps, and initClickTime seeds
     * the count so counting picks up from the saved host.
     */
    private int clickTimes = 0;

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.bg_activity_new)
                .autoDarkModeEnable(true)
                .init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        tvAccoutLogin.setTextColor(getResources().getColor(R.color.common_blue));

        // initClickTime and initApiHost both read the host saved in SharedPre, so the tap count
        // and the active host start in step.
        initClickTime();
        initApiHost();
        initFragments();
        destroyPushByPlatform();
        // Runtime permission requests exist only from API 23, so older devices skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsUtil.checkAndRequestPermissions(this);
        }
    }

    private void initFragments() {
        mFragmentManager = getSupportFragmentManager();
        for (int i = 0; i < fragments.size(); i++) {
            //restore fragment from cancle by system
            fragments.set(i, mFragmentManager.findFragmentByTag(PAGE_TAGS.get(i)));
            // No fragment is stored under that tag, so a fresh one is built by reflection from
            // fragmentClasses. This needs a public no-argument constructor.
            if (fragments.get(i) == null) {
                try {
                    fragments.set(i, fragmentClasses.get(i).newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("yzy", "onCreate:initView initFragments" + e);
                }
            }
            // A recovered fragment is still attached after recreation. Hiding it first keeps both
            // pages from showing at once before switchFragment picks one.
            if (fragments.get(i).isAdded()) {
                mFragmentManager.beginTransaction().hide(fragments.get(i)).commitAllowingStateLoss();
            }
        }
        // currentId is 0 here, so the account page shows first, matching the blue account tab set
        // in onCreate.
        switchFragment(currentId);
    }

    /**
     * Hides the current page and shows the page at index in one fading transaction. On first use
     * the page is added to fl_content under its tag so that initFragments can find it later. For
     * example, tapping quick login from the account page hides fragments[0], adds fragments[1] as
     * QuickLoginFragment.class and sets currentId to 1.
     */
    private void switchFragment(int index) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (fragments.get(index).isAdded()) {
            ft.hide(fragments.get(currentId));
            ft.show(fragments.get(index));
        } else {
            ft.hide(fragments.get(currentId));
            ft.add(R.id.fl_content, fragments.get(index), PAGE_TAGS.get(index));
            ft.show(fragments.get(index));
        }
        ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commitAllowingStateLoss();
        currentId = index;
    }

    @OnClick({R.id.tv_accout_login, R.id.app_icon, R.id.tv_user_agreement, R.id.tv_quick_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_accout_login:
                tvAccoutLogin.setTextColor(getResources().getColor(R.color.common_blue));
                tvQuickLogin.setTextColor(getResources().getColor(R.color.common_black_999999));
                switchFragment(0);
                break;
            case R.id.tv_quick_login:
                tvQuickLogin.setTextColor(getResources().getColor(R.color.common_blue));
                tvAccoutLogin.setTextColor(getResources().getColor(R.color.common_black_999999));
                switchFragment(1);
                break;
            case R.id.tv_user_agreement:
                AppManager.goUserAgreementAct(this);
                break;
            case R.id.app_icon:

                // From 0, the eighth tap selects the test host and the sixteenth the pre-release
                // host. Any tap that reaches 24 or more resets the count to 0 and returns to the
                // live host. The saved values 1, 2 and 0 are what initClickTime and initApiHost
                // read back.
                clickTimes++;
                if (clickTimes == 8) {
                    GlobalData.toTestApiHost();
                    Toast.makeText(this, "切到【测试环境】了！", Toast.LENGTH_LONG).show();

                    SharedPre.getInstance(this).saveApiHost(1);
                } else if (clickTimes == 16) {
                    GlobalData.toUatApiHost();
                    Toast.makeText(this, "切到【预发布环境】了！", Toast.LENGTH_LONG).show();

                    SharedPre.getInstance(this).saveApiHost(2);
                } else if (clickTimes >= 24) {
                    clickTimes = 0;
                    GlobalData.toReleasApiHost();
                    Toast.makeText(this, "好了，回到【线上环境】了！", Toast.LENGTH_LONG).show();

                    SharedPre.getInstance(this).saveApiHost(0);
                }
                break;
        }
    }

    /**
     * Maps saved host 0, 1 and 2 to counts 0, 8 and 16. For example, with host 2 saved, eight more
     * taps bring the count to 24 and switch back to live. Any other saved value leaves the count
     * where it is.
     */
    private void initClickTime() {
        if (SharedPre.getInstance(this).isApiHost() == 0) {
            clickTimes = 0;
        } else if (SharedPre.getInstance(this).isApiHost() == 1) {
            clickTimes = 8;
        } else if (SharedPre.getInstance(this).isApiHost() == 2) {
            clickTimes = 16;
        }
    }

    private long[] mHits = new long[10];

    /**
     * Applies the saved host to GlobalData for 1 and 2. For 0 or any other value, GlobalData keeps
     * the host it already holds.
     */
    private void initApiHost() {
        if (SharedPre.getInstance(this).isApiHost() == 1) {
            GlobalData.toTestApiHost();
            return;
        } else if (SharedPre.getInstance(this).isApiHost() == 2) {
            GlobalData.toUatApiHost();
            return;
        }
    }

    /**
     * 关闭设备推送
     */
    public void destroyPushByPlatform() {
        if ("1".equals("2")) {
            if ("2".equals(GlobalData.ROOM_TYPE)) {

                MiPushClient.clearNotification(this);
                //清除所有标签
                MiPushClient.unsetAlias(this, GlobalData.PUSH_TOPIC_USER_ID, null);
                MiPushClient.unsetAlias(this, GlobalData.PUSH_TOPIC_USER_TYPE, null);

                MiPushClient.unsubscribe(this, GlobalData.PUSH_TOPIC_USER_ID, null);
                MiPushClient.unsubscribe(this, GlobalData.PUSH_TOPIC_USER_TYPE, null);
                LogUtil.e("csy.push", "===isMiuiRom==destroyPushByPlatform");
            } else if ("1".equals(GlobalData.ROOM_TYPE)) {

                LogUtil.e("csy.push", "===isHuaweiRom==destroyPushByPlatform");
            } else if ("4".equals(GlobalData.ROOM_TYPE)) {
                LogUtil.e("csy.push", "===oter platform==destroyPushByPlatform");
            }
        }

        destroyJPush();

    }

    /**
     * Clears notifications, then resets the alias and the tags with this activity as the callback,
     * then stops the push service. Any exception is dropped, so a step that throws silently skips
     * the steps after it.
     */
    public void destroyJPush() {
        try {
            JPushInterface.clearAllNotifications(getApplicationContext());
            JPushInterface.setAlias(getApplicationContext(),"",this);
            JPushInterface.setTags(getApplicationContext(),null,this);
            JPushInterface.stopPush(getApplicationContext());
        } catch (Exception e) {
        }
    }

    @Override
    public void gotResult(int i, String s, Set<String> set) {

    }
}
