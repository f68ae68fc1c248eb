/*
 * Collects a feedback type and text and submits them. onCreate registers with EventBus and fills a
 * single-choice list from a string array. The send button checks that a type is picked and that
 * the text is not blank, then sends SaveFeedback with the 1-based type. The reply handler closes
 * the dialog, shows a message and finishes on code 0. Registration is undone in onDestroy.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 意见反馈：选择反馈类型（单选列表），填写内容，用 SaveFeedback(类型序号 "1"~"3", 内容) 提交；
 * 成功后显示应答的 msg 并关闭。
 */
@ContentView(R.layout.activity_feedback_type)
public class FeedBackTypeActivity extends BaseActivity {

    @ViewInject(R.id.lv_feedback_type)
    ListView lvFeedbackType;
    @ViewInject(R.id.et_feedback_content)
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Single-choice mode makes getCheckedItemPosition return the one picked row, or
        // INVALID_POSITION if none is picked.
        lvFeedbackType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvFeedbackType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.sm_feedback_types)));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_feedback_title));
    }

    @OnClick({R.id.bt_feedback_send})
    public void onClick(View v) {
        int type = lvFeedbackType.getCheckedItemPosition();
        // The text is trimmed, so input made only of spaces counts as empty.
        String content = etContent.getText().toString().trim();
        if (type == ListView.INVALID_POSITION) {
            showToast(getString(R.string.sm_feedback_no_type));
            return;
        }
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.sm_feedback_hint));
            return;
        }
        // Converts the 0-based row to a 1-based string; the first row sends "1" and the third
        // sends "3".
        sendFeedback("" + (type + 1), content);
    }

    private void sendFeedback(String type, String content) {
        showProgressDialog("请稍后");
        mSProxy.Method("SaveFeedback", type, content);
    }

    public void onEventMainThread(EventBusModel em) {
        // Ignores events not tagged with this activity's send call.
        if (!"FeedBackTypeActivity.sendFeedback".equals(em.caller)) {
            return;
        }
        if (em.flag.equals(C.message.getSuccessFlag("SaveFeedback"))) {
            closeProgressDialog();
            // On success the server's msg is shown, and the page closes only for code 0.
            showToast(em.msg);
            if (em.getCode() == 0) {
                finish();
            }
        } else if (em.flag.equals(C.message.getFailureFlag("SaveFeedback"))) {
            closeProgressDialog();
            // On failure the message comes from RetCode's mapping of the code, not from the server
            // text.
            showToast(RetCode.getCodeMsg(this, em.getCode()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
