/*
 * Collects owner and vehicle details (owner name, phone, ID number, plate, policy number, sale
 * date and policy expiry) and submits them with the device imei passed in by the caller. The user
 * may also skip the form. Text fields are filled by launching MoreInfoModifyActivity for a result,
 * one request per field. The two dates come from a bottom popup holding a TimePickerView, whose
 * callbacks write into whichever field flagSelectTime names. Confirming sends UpdateVehicleInfoV2
 * through mSProxy, and the reply arrives over EventBus in onEventMainThread. A zero reply code or
 * the skip button leads to JumpToHome.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.MoreInfoModifyActivity;
import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;
import com.fennovel.app.yunche.view.pickerview.TimePickerView;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 更多信息
 */
@ContentView(R.layout.activity_more_info)
public class MoreInfoActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {

    /**
     * Each code is used both as the request code and as the "code" extra sent to
     * MoreInfoModifyActivity. onActivityResult only accepts a result whose result code repeats it.
     */
    public static final int CODE_NAME = 1002;
    public static final int CODE_PHONE = 1003;
    public static final int CODE_IDENTITYCARD = 1004;
    public static final int CODE_SALETIME = 1005;
    public static final int CODE_CARCARD = 1006;
    public static final int CODE_SAFENUMBER = 1007;
    public static final int CODE_SAFETIME = 1008;

    public static final int CODE_SELECT_BRAND = 3002;
    /**
     * Read from the "hadOtherVehicle" extra; it picks which exit path JumpToHome takes.
     */
    private boolean hasOtherVeh = false;
    private String mImei;
    /**
     * Set to "SaleTime" or "SafeTime" just before the date popup opens, and read by its callbacks
     * to choose the target field. While it is still empty, neither date field is written.
     */
    private String flagSelectTime = "";

    @ViewInject(R.id.tvName)
    TextView tvName;

    @ViewInject(R.id.tvPhone)
    TextView tvPhone;

    @ViewInject(R.id.tvIdentityCard)
    TextView tvIdentityCard;

    @ViewInject(R.id.tvSaleTime)
    TextView tvSaleTime;

    @ViewInject(R.id.tvCarCard)
    TextView tvCarCard;

    @ViewInject(R.id.tvSafeNumber)
    TextView tvSafeNumber;

    @ViewInject(R.id.tvSafeTime)
    TextView tvSafeTime;

    @ViewInject(R.id.btSure)
    Button btSure;


    /**
     * The right-hand "跳过" button leaves through JumpToHome without sending anything.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("更多信息");
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText("跳过");
        getNavigation().getRightButton().setTextColor(Color.parseColor("#ff868686"));
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JumpToHome();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives the update
        // result only while this screen exists.
        EventBus.getDefault().register(this);
        initView();
        // The imei comes only from the launching intent and is the first argument of the update
        // call. hadOtherVehicle defaults to false when the extra is absent.
        mImei=getIntent().getStringExtra("imei");
        hasOtherVeh=getIntent().getBooleanExtra("hadOtherVehicle",false);
    }

    private void getSettingInfo() {
        mSProxy.Method("GetDefaultBatteryTypeInfo");
    }

    private void queryVehicleType(){
        mSProxy.Method("QueryVehicleType");
    }


    /**
     * Hides the navigation bar's system left button, so the bar offers only the skip button as a
     * way out.
     */
    private void initView() {
        getNavigation().setHiddenSysLeftButton();
    }


    /**
     * Text rows open the shared edit screen for a result. The two date rows record which field to
     * fill and then open the picker popup. btSure submits the form.
     */
    @OnClick({R.id.flSaleTime, R.id.flPhone, R.id.flIdentityCard, R.id.flSafeTime, R.id.flName, R.id.flSafeNumber, R.id.flCarCard, R.id.btSure, R.id.flBatteryScreen})
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.flName) {//车主姓名
            Intent it = new Intent(this, MoreInfoModifyActivity.class);
            it.putExtra("code", CODE_NAME);
            startActivityForResult(it, CODE_NAME);

        } else if (i == R.id.flPhone) {//电话
            Intent it = new Intent(this, MoreInfoModifyActivity.class);
            it.putExtra("code", CODE_PHONE);
            startActivityForResult(it, CODE_PHONE);

        } else if (i == R.id.flIdentityCard) {//身份证号
            Intent it = new Intent(this, MoreInfoModifyActivity.class);
            it.putExtra("code", CODE_IDENTITYCARD);
            startActivityForResult(it, CODE_IDENTITYCARD);

        } else if (i == R.id.flCarCard) {//车牌号
            Intent it = new Intent(this, MoreInfoModifyActivity.class);
            it.putExtra("code", CODE_CARCARD);
            startActivityForResult(it, CODE_CARCARD);

        } else if (i == R.id.flSafeNumber) {//保险单
            Intent it = new Intent(this, MoreInfoModifyActivity.class);
            it.putExtra("code", CODE_SAFENUMBER);
            startActivityForResult(it, CODE_SAFENUMBER);

        } else if (i == R.id.flSaleTime) {//销售时间
            flagSelectTime = "SaleTime";
            showPopwindow();
        } else if (i == R.id.flSafeTime) {//保险有效期

            flagSelectTime = "SafeTime";
            showPopwindow();

        } else if (i == R.id.btSure) {
            // 参数
            String name = tvName.getText().toString();
            String phone = tvPhone.getText().toString();
            String identityCard = tvIdentityCard.getText().toString();
            String saleTime = tvSaleTime.getText().toString();
            String carCard = tvCarCard.getText().toString();
            String safeNumber = tvSafeNumber.getText().toString();
            String safeTime = tvSafeTime.getText().toString();

            // Arguments go in the order imei, name, ID number, sale date, policy number, phone,
            // policy expiry, plate, which differs from the order the labels are read above. The
            // reply is handled in onEventMainThread.
            mSProxy.Method("UpdateVehicleInfoV2", mImei, name, identityCard, saleTime,
                           safeNumber, phone, safeTime, carCard);

        }
    }

    /**
     * With another vehicle already present, it posts go_mycar_activity and just closes. Otherwise
     * it opens MainActivity first, then posts switch_to_index and closes. Both branches set flag
     * and caller to the same string.
     */
    private void JumpToHome() {
        if (hasOtherVeh) {//有其他车辆
            EventBusModel<String> m = new EventBusModel<String>();                          //设备在首页切换跳转页面
            m.flag = "go_mycar_activity";
            m.caller = "go_mycar_activity";
            EventBus.getDefault().post(m);
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
            EventBusModel<String> m = new EventBusModel<String>();                          //设备在首页切换跳转页面
            m.flag = "switch_to_index";
            m.caller = "switch_to_index";
            EventBus.getDefault().post(m);
            finish();
        }
    }

    /**
     * 接收EventBus异步消息（此方法为EventBus中用法）
     *
     * @param bus
     */
    public void onEventMainThread(EventBusModel bus) {

        // Only the success and failure flags derived from the UpdateVehicleInfoV2 method name are
        // handled here. On the success flag, a zero code shows the server message and leaves via
        // JumpToHome, while any other code shows the message and keeps the form open.
        if (bus.flag.equals(C.message.getSuccessFlag("UpdateVehicleInfoV2"))) {

            closeProgressDialog();

            if (bus.getCode() == 0) {
                showToast(bus.getData().msg);
                JumpToHome();

            } else {
                showToast(bus.getData().msg);
            }
        } else if (bus.flag.equals(C.message.getFailureFlag("UpdateVehicleInfoV2"))) {
            closeProgressDialog();
            showToast(bus.getData().msg);
        }
    }

    String getBatteryType(String bt) {
        if ("LEAD_ACID_BATTERY".equals(bt)) {
            return "铅酸电池";
        } else if ("LI_BATTERY".equals(bt)) {
            return "锂电池";
        }
        return bt;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every field takes its text from the "name" extra, which stays an empty string when no data
     * comes back. A field changes only when the result code equals its request code, so a
     * cancelled return (RESULT_CANCELED is 0, never one of these codes) leaves it as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String stringExtra = "";
        if (data != null) {
            stringExtra = data.getStringExtra("name");
        }
        if (requestCode == CODE_NAME && resultCode == CODE_NAME) {


            tvName.setText(stringExtra);

        } else if (requestCode == CODE_PHONE && resultCode == CODE_PHONE) {

            tvPhone.setText(stringExtra);

        } else if (requestCode == CODE_IDENTITYCARD && resultCode == CODE_IDENTITYCARD) {

            tvIdentityCard.setText(stringExtra);

        } else if (requestCode == CODE_CARCARD && resultCode == CODE_CARCARD) {


            tvCarCard.setText(stringExtra);
        } else if (requestCode == CODE_SAFENUMBER && resultCode == CODE_SAFENUMBER) {//保单


            tvSafeNumber.setText(stringExtra);

        }

    }


    /**
     * Shows a full-screen popup anchored at the bottom of the activity's root content view. It is
     * focusable so it takes key input, and the background drawable tints the screen black at 0x30
     * alpha.
     */
    private void showPopwindow() {

        View viewContent;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
        View rootView = contentView.getChildAt(0);

        viewContent = View.inflate(this, R.layout.popwindow_time_select, null);

        final PopupWindow popWindow = new PopupWindow(viewContent, width, height);

        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        //时间选择
        viewContent.findViewById(R.id.viewtimePicker);


        final TextView tvCansel = (TextView) viewContent.findViewById(R.id.tvCansel);
        final TextView tvSure = (TextView) viewContent.findViewById(R.id.tvSure);
        final TimePickerView timePickerView = (TimePickerView) viewContent.findViewById(R.id.timePickerView);
        // Cancel only dismisses the popup; a date already written by onChangeListner while
        // scrolling stays in its field.
        tvCansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();

            }
        });

        // Confirm does not read the picker. It writes today's date only into a target field that
        // is still empty, so a date chosen by scrolling is left untouched.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String fuzzyTime = "";
                // Confirm fills in today's date, zero padded like the picker text.
                Calendar ca = Calendar.getInstance();//获取当前日期
                ca = Calendar.getInstance();//获取当前日期
                int year = ca.get(Calendar.YEAR);//获取年份
                // Calendar.MONTH is zero-based, so January (0) becomes 1 and is then padded to
                // "01".
                int month = ca.get(Calendar.MONTH) + 1;//获取月份
                int day = ca.get(Calendar.DATE);//获取日

                fuzzyTime = year + "年" + (month < 10 ? "0" : "") + month + "月" + (day < 10 ? "0" : "") + day + "日";

                if ("SaleTime".equals(flagSelectTime)) {

                    if (tvSaleTime.getText().toString().equals("")) {
                        tvSaleTime.setText(fuzzyTime);
                    }

                } else if ("SafeTime".equals(flagSelectTime)) {
                    if (tvSafeTime.getText().toString().equals("")) {
                        tvSafeTime.setText(fuzzyTime);
                    }
                }

                popWindow.dismiss();
            }
        });


        // Routes the picker's changes to onChangeListner, which writes the selected date into the
        // field at once.
        timePickerView.setCallBack(this);

        Calendar ca = Calendar.getInstance();
        ca.clear();

    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {

    }

    /**
     * Called as the picker changes. Month and day are padded by string length, so month 3 and day
     * 15 give "...年03月15日". The result goes to the field named by flagSelectTime and replaces any
     * earlier value.
     */
    @Override
    public void onChangeListner(int year, int month, int day) {
        // 月、日不足两位时补0
        String fuzzyTime = year + "年" + (("" + month).length() == 1 ? "0" : "") + month + "月"
                + (("" + day).length() == 1 ? "0" : "") + day + "日";

        if ("SaleTime".equals(flagSelectTime)) {
            tvSaleTime.setText(fuzzyTime);
        } else if ("SafeTime".equals(flagSelectTime)) {
            tvSafeTime.setText(fuzzyTime);
        }

    }

}
