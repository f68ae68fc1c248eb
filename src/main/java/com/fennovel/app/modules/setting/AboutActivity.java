/*
 * Shows the version line and two localized menu entries, and opens the matching screen when one of
 * the two rows is tapped. The views are injected from the activity_about layout and filled in
 * onCreate after super.onCreate.
 */
package com.fennovel.app.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.MineServerProviderActivity;
import com.fennovel.app.modules.device.UsualQuestionActivity;
import com.fennovel.app.utils.PackageUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于：应用名称和版本号（"V" + versionName，与"我的"页相同），常见问题和我的服务商的入口。
 */
@ContentView(R.layout.activity_about)
public class AboutActivity extends BaseActivity {

    @ViewInject(R.id.tv_about_version)
    TextView tvVersion;
    @ViewInject(R.id.tv_about_question)
    TextView tvQuestion;
    @ViewInject(R.id.tv_about_server)
    TextView tvServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvVersion.setText("V" + PackageUtils.getVersionName(this));
        // These labels are looked up by key through mLanguageUtil, while the title comes from a
        // string resource.
        tvQuestion.setText(mLanguageUtil.getString("mine_question_text"));
        tvServer.setText(mLanguageUtil.getString("mine_server_text2"));
    }

    /**
     * Clicks are bound to the ll_ row ids. Any other id falls through the switch and does nothing.
     */
    @OnClick({R.id.ll_about_question, R.id.ll_about_server})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about_question:
                startActivity(UsualQuestionActivity.class);
                break;
            case R.id.ll_about_server:
                startActivity(MineServerProviderActivity.class);
                break;
        }
    }

    @Override
    public void initNavigationBar() {
        // Fixed title taken from R.string.sm_about_title.
        getNavigation().setNavTitle(getString(R.string.sm_about_title));
    }
}
