package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 意见反馈的第一步：选择反馈类型（单选列表）。
 */
@ContentView(R.layout.activity_feedback_type)
public class FeedBackTypeActivity extends BaseActivity {

    @ViewInject(R.id.lv_feedback_type)
    ListView lvFeedbackType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lvFeedbackType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvFeedbackType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.sm_feedback_types)));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.sm_feedback_title));
    }
}
