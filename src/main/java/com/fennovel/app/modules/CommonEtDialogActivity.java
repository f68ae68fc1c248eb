/*
 * Shows a titled prompt with one text field and passes the entered text back to the screen that
 * started it for a result.
 */
package com.fennovel.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通用的单行输入对话框界面。
 * 读取 String extra："title"（标题）、"content"（说明，可无）、"hint"（输入框提示）。
 * 点"确定"以 RESULT_OK 返回，输入的文字放在 String extra "data"；点"取消"不带结果关闭。
 */
@ContentView(R.layout.activity_common_et_dialog)
public class CommonEtDialogActivity extends BaseActivity {

    @ViewInject(R.id.tv_common_et_title)
    TextView tvTitle;
    @ViewInject(R.id.tv_common_et_content)
    TextView tvContent;
    @ViewInject(R.id.et_common_et_input)
    EditText etInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvTitle.setText(getIntent().getStringExtra("title"));
        String content = getIntent().getStringExtra("content");
        // A null or empty content extra hides the line entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
        }
        etInput.setHint(getIntent().getStringExtra("hint"));
    }

    @Override
    public void initNavigationBar() {
        // 对话框样式，没有标题栏
    }

    @OnClick({R.id.tv_common_et_cancel, R.id.tv_common_et_sure})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_et_sure:
                Intent data = new Intent();
                // trim removes leading and trailing spaces, so input of only spaces comes back as
                // ""; callers must handle an empty result.
                data.putExtra("data", etInput.getText().toString().trim());
                // The result is set before finish so it reaches the caller's onActivityResult.
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.tv_common_et_cancel:
                // No result is set here, so the caller sees RESULT_CANCELED with no data, the same
                // as pressing Back.
                finish();
                break;
        }
    }
}
