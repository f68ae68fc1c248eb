/*
 * Prompts for one text value and returns it to the calling activity, with the prompt and input
 * rules chosen by the "code" intent extra. onCreate maps codes 1002, 1003, 1004, 1006 and 1007 to
 * a hint and a set of length and character filters. Any other code leaves the hint empty and the
 * input unfiltered. Confirming returns the text under the "name" extra, and the result code is the
 * request code itself.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_more_info_modify)
public class MoreInfoModifyActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.etInput)
    ContainsEmojiEditText etInput;

    @ViewInject(R.id.tvSure)
    TextView tvSure;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initNavigationBar();


        int code = getIntent().getIntExtra("code", 0);
        String str = "";

        if (code == 1002) {
            str = "请输入真实姓名";
            // Each code sets a maximum length, and most also add a FilterUtils character filter.
            // Code 1006 limits only the length, to 15 characters.
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5), FilterUtils.alpWordFilter});
        } else if (code == 1003) {
            str = "请输入真实电话";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), FilterUtils.numFilter});
        } else if (code == 1004) {
            str = "请输入身份证号";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), FilterUtils.numAlpFilter});

        } else if (code == 1006) {
            str = "请输入车牌号";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        } else if (code == 1007) {
            str = "保险单号";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), FilterUtils.numAlpFilter});
        }
        etInput.setHint(str);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus 2 rejects register() on a class with no onEvent methods, so the activity
     * keeps this one for the registration in onCreate even though it handles nothing.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {

    }

    @Override
    public void initNavigationBar() {

    }

    @OnClick({R.id.tvSure, R.id.tvCansel})
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvSure) {
            // The check is on the untrimmed text, so input of only spaces counts as filled.
            if (etInput.getText().toString().equals("")) {
                showToast("请输入必填项");
            } else {
                Intent intent = new Intent();
                intent.putExtra("name", "" + etInput.getText().toString());
                // The request code is passed back as the result code, for example 1003 for phone,
                // so the caller can tell which field the returned "name" belongs to.
                setResult(getIntent().getIntExtra("code", 0), intent);
                finish();
            }
        } else if (v.getId() == R.id.tvCansel) {
            // Cancel finishes without setResult, so the caller gets Android's default
            // RESULT_CANCELED and no data.
            finish();
        }
    }


}
