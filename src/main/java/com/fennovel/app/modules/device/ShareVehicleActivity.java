/*
 * Dialog-style screen that grants another user access to a vehicle. The user types a phone number,
 * and sendShareCmd sends "ShareVehicle" with the device imei through ServiceProcessProxy. The
 * reply arrives on the main thread through EventBus. On success the input panel is swapped for a
 * result panel and a "share_success" event is posted. This screen extends Activity directly, so it
 * injects its own views and gets its own proxy instance.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.service.ServiceProcessProxy;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 分享车辆
 */
@ContentView(R.layout.activity_share_vehicle)
public class ShareVehicleActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    TextView tvTitle;
    @ViewInject(R.id.tv_content)
    TextView tvContent;
    @ViewInject(R.id.et_input_phone)
    EditText etInputPhone;
    @ViewInject(R.id.btn_share)
    Button btnShare;
    @ViewInject(R.id.ll_share)
    LinearLayout llShare;
    @ViewInject(R.id.tv_share_success)
    TextView tvShareSuccess;
    @ViewInject(R.id.btn_share_success)
    Button btnShareSuccess;
    @ViewInject(R.id.ll_share_result)
    LinearLayout llShareResult;

    private String mImei;
    /**
     * Stays null if getInstance throws in onCreate.
     */
    private ServiceProcessProxy mSProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views have to be injected before initView sets their text.
        ViewUtils.inject(this);
        EventBus.getDefault().register(this);

        try {
            mSProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String imei = getIntent().getStringExtra("imei");
        // An empty or missing extra leaves mImei null.
        if (!TextUtils.isEmpty(imei)) {
            mImei = imei;
        }

        initView();
    }

    @Override
    @OnClick({R.id.iv_close, R.id.btn_share, R.id.btn_share_success})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_share:
                sendShareCmd();
                break;
            case R.id.btn_share_success:
                finish();
                break;
        }
    }

    private void initView() {
        this.tvTitle.setText(getString(R.string.empower_friend));
        this.tvContent.setText(getString(R.string.empower_friend_content));
        this.tvShareSuccess.setText(getString(R.string.empower_success));
    }

    private void sendShareCmd() {
        String phone = etInputPhone.getText().toString().trim();
        // Only the length is checked: any trimmed input of exactly 11 characters is sent, digits
        // or not.
        if (phone.length() != 11) {
            ToastUtil.showToast(getBaseContext(), getString(R.string.input_right_phone));
            return;
        }
        mSProxy.Method("ShareVehicle", mImei, phone);
    }

    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("ShareVehicle"))) {
            // Only replies whose caller is this screen's sendShareCmd are acted on. Other
            // "ShareVehicle" results on the bus are ignored.
            if (model.caller.equals("ShareVehicleActivity.sendShareCmd")) {
                if (model.getCode() == 0) {
                    shareSucces();
                } else {
                    // On a nonzero code, the server's msg text is shown as it is.
                    String msg = model.getData().msg;
                    ToastUtil.showToast(getBaseContext(), msg);
                }
            }
        }
    }

    private void shareSucces() {
        EventBusModel model = new EventBusModel();
        // This activity also receives the event it posts, but its handler ignores this flag.
        model.flag = "share_success";
        EventBus.getDefault().post(model);
        this.llShare.setVisibility(View.GONE);
        // The input panel is hidden and the result panel shown, so btn_share_success is the way
        // left to close the screen apart from iv_close.
        this.llShareResult.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
