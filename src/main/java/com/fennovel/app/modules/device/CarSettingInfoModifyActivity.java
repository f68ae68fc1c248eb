/*
 * Edits one vehicle field chosen by the "code" intent extra. That code selects the hint text, the
 * input filters and the parameter name sent with "UpdateVehicleByParam" along with the IMEI. The
 * server reply arrives through EventBus. On success the activity returns the entered text under
 * "name", with the request code as the result code, then finishes. For code 1009 it also posts
 * "modify_vehicle_name" so other screens can show the new name.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_car_setting_modify)
public class CarSettingInfoModifyActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvSure)
    TextView tvSure;
    @ViewInject(R.id.etInput)
    ContainsEmojiEditText etInput;

    private String mImei;
    /**
     * Defaults to 0 when the extra is absent; then no branch matches, so there is no hint or
     * filter, and tapping tvSure sends nothing.
     */
    private int requestCode;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initNavigationBar();
        String title = "";
        mImei = getIntent().getStringExtra("imei");
        requestCode = getIntent().getIntExtra("code", 0);
        content = getIntent().getStringExtra("content");

        // Example: code 1003 limits input to 11 characters through numFilter and uses the phone
        // hint. Codes 3003 and 1006 set no character filter here, and 3003 sets no length limit
        // either.
        if (requestCode == 1002) {
            title = "请输入真实姓名";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5), FilterUtils.alpNumWordFilter});
        } else if (requestCode == 1003) {
            title = "请输入真实电话";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11), FilterUtils.numFilter});
        } else if (requestCode == 1004) {
            title = "请输入身份证号";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), FilterUtils.numAlpFilter});
        } else if (requestCode == 1006) {
            title = "请输入车牌号";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else if (requestCode == 1007) {
            title = "保险单号";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), FilterUtils.numAlpFilter});
        } else if (requestCode == 1009) {
            title = "请输入车辆名称";
            etInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        } else if (requestCode == 3003) {
            title = "请输入车辆颜色";
        }
        // Existing content pre-fills the field, and the hint is used only when there is none.
        if (TextUtils.isEmpty(content)) {
            etInput.setHint(title);
        } else etInput.setText(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(value = {R.id.tvSure, R.id.tvCansel})
    public void onClick(View v) {
        if (v.getId() == R.id.tvSure) {
            // Only a completely empty field is rejected; whitespace-only input is sent as typed.
            if (etInput.getText().toString().equals("")) {
                showToast("请输入必填项");
                return;
            } else {
                String strInput = etInput.getText().toString();
                if (requestCode == 1002) {
                    showProgressDialog("请稍后");
                    // Each code maps to one server parameter name; the dialog is shown only when a
                    // request is actually sent.
                    mSProxy.Method("UpdateVehicleByParam", mImei, "driverName", strInput);
                } else if (requestCode == 1003) {
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "driverPhone", strInput);
                } else if (requestCode == 1004) {
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "driverIdCard", strInput);
                } else if (requestCode == 1006) {
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "plateNum", strInput);
                } else if (requestCode == 1007) {
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "insuranceNum", strInput);
                } else if (requestCode == 1009) {
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleName", strInput);
                } else if (requestCode == 3003) {
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleColor", strInput);
                }
            }
        } else if (v.getId() == R.id.tvCansel) {
            finish();
        }
    }

    /**
     * Both the success and the failure flag close the progress dialog first.
     */
    public void onEventMainThread(EventBusModel eMode) {
        if (eMode.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam"))) {
            closeProgressDialog();
            if (eMode.getCode() == 0) {
                showToast("保存成功");
                if (requestCode == 1002) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    // The result code is the request code read again from the intent rather than
                    // RESULT_OK. Example: code 1006 ends with setResult(1006) and the plate text
                    // under "name".
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    finish();
                } else if (requestCode == 1003) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    finish();
                } else if (requestCode == 1004) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    finish();
                } else if (requestCode == 1006) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    finish();
                } else if (requestCode == 1007) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    finish();
                } else if (requestCode == 1009) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    // flag carries the event name, caller the new vehicle name, and data the IMEI.
                    EventBusModel msgModel = new EventBusModel();
                    msgModel.flag = "modify_vehicle_name";
                    msgModel.caller = etInput.getText().toString();
                    msgModel.data = mImei;
                    EventBus.getDefault().post(msgModel);
                    finish();
                } else if (requestCode == 3003) {
                    Intent intent = new Intent();
                    intent.putExtra("name", etInput.getText().toString() + "");
                    setResult(getIntent().getIntExtra("code", 0), intent);
                    finish();
                }
            } else {
                // A nonzero reply code keeps the screen open so the user can retry.
                showToast("保存失败");
            }
        } else if (eMode.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam"))) {
            closeProgressDialog();
            // The failure event's code is turned into a message by RetCode.
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, eMode.getCode()));
        }
    }

    @Override
    public void initNavigationBar() {

    }
}
