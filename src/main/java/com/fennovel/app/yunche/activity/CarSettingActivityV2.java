/*
 * Shows and edits the settings of one vehicle, picked by the "imei" extra, through remote requests
 * whose replies come back as EventBus events to onEventMainThread, matched by success or failure
 * flag. onCreate loads the vehicle record and the list of vehicle kinds; setView fills the labels
 * from the record. Text fields are edited in CarSettingInfoModifyActivity and come back through
 * onActivityResult. The confirm button sends them together in one request. Kind, dates, brand and
 * photo are each saved at once with UpdateVehicleByParam. The photo path chains takeSuccess, a
 * token request, doUploadImage and updateVehicleImg, passing data through the mHeadImagePath,
 * mUptoken and mUpUrl fields.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleType;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.CarSettingInfoModifyActivity;
import com.fennovel.app.modules.device.adapter.PopAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.entity.QiNiuToken;
import com.fennovel.app.yunche.entity.VehicleName;
import com.fennovel.app.yunche.view.pickerview.TimePickerDialog;
import com.fennovel.app.yunche.view.pickerview.TimePickerView;
import com.fennovel.app.yunche.view.pickerview.listener.OnDateSetListener;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆设置
 */
@ContentView(R.layout.activity_car_setting_v2)
public class CarSettingActivityV2 extends BaseActivity implements View.OnClickListener, OnDateSetListener, TakePhoto.TakeResultListener, InvokeListener {
    /**
     * 选择车辆品牌
     */
    public static final int CODE_SELECT_BRAND = 0x0BB2;
    /**
     * Each of these codes is sent both as the request code and as the "code" extra.
     * onActivityResult applies a result only when the result code equals the request code, so the
     * modify screen must answer with the code it was given.
     */
    public static final int CODE_NAME = 0x03EA;
    public static final int CODE_PHONE = 0x03EB;
    public static final int CODE_IDENTITYCARD = 0x03EC;
    public static final int CODE_SALETIME = 0x03ED;
    public static final int CODE_CARCARD = 0x03EE;
    public static final int CODE_SAFENUMBER = 0x03EF;
    public static final int CODE_SAFETIME = 0x03F0;
    /**
     * Tells the shared date popup which field it sets: "SaleTime" or "SafeTime". It is set in
     * onClick just before showPopwindow and read when the popup's confirm button is pressed. Any
     * other value makes confirm only close the popup.
     */
    private String flagSelectTime = "";
    public static final int CODE_VEHNAME = 0x03F1;
    /**
     * 修改车辆颜色
     */
    public static final int CODE_VEHCOLOR = 0x0BBB;
    @ViewInject(R.id.civ_veh_img)
    CircleImageView civVehImg;
    /**
     * The image URL from the last loaded vehicle record, kept so the photo can be reset to it when
     * an image save reply carries a non-zero code.
     */
    private String mVehicleImageUrl;
    /**
     * 品牌id
     */
    private String mBrandId;
    /**
     * Taken from the brand screen's result, shown in tvBrand, and posted as the caller of the
     * "modify_brand_name" event.
     */
    private String mBrandName;
    /**
     * Read from the launching intent in onCreate. It is the first argument of every request here
     * and is forwarded to each modify screen.
     */
    private String mImei;
    @ViewInject(R.id.tvName)
    TextView tvName;
    @ViewInject(R.id.tvPhone)
    TextView tvPhone;
    @ViewInject(R.id.tvIdentityCard)
    TextView tvIdentityCard;
    @ViewInject(R.id.tvType)
    TextView tvType;
    @ViewInject(R.id.tvSaleTime)
    TextView tvSaleTime;
    @ViewInject(R.id.tvCarCard)
    TextView tvCarCard;
    @ViewInject(R.id.tvSafeNumber)
    TextView tvSafeNumber;
    @ViewInject(R.id.tvSafeTime)
    TextView tvSafeTime;
    @ViewInject(R.id.tvBrand)
    TextView tvBrand;
    @ViewInject(R.id.tvImei)
    TextView tvImei;
    @ViewInject(R.id.tvVehColor)
    TextView tvVehColor;
    @ViewInject(R.id.tvVehName)
    TextView tvVehName;
    @ViewInject(R.id.btSure)
    Button btSure;
    /**
     * The date picked in the open date popup, formatted by onChangeListner. showPopwindow clears
     * it, and an empty value at confirm is replaced by today's date.
     */
    private String mSelDate;
    /**
     * Holds the local compressed file path after takeSuccess. The upload callback then overwrites
     * it with the remote URL, which is what later gets saved and posted.
     */
    private String mHeadImagePath;
    /**
     * Upload token and bucket base URL, both filled from the GetQinNiuToken reply before
     * doUploadImage runs; the URL is later prefixed to the upload key.
     */
    private String mUptoken;
    private String mUpUrl;
    /**
     * 车型集合
     */
    private List<String> mVehicleTypes;
    /**
     * Parallel to mVehicleTypes: the same index holds a kind's id here and its name there, and the
     * kind popup reads both by position.
     */
    private List<String> mVehicleTypeIds;
    /**
     * Created lazily by getTakePhoto and reused, so onActivityResult reaches the same instance
     * that started the pick.
     */
    TakePhoto takePhoto;
    /**
     * Kept only when a permission check returns WAIT, so onRequestPermissionsResult can resume the
     * pending photo action.
     */
    InvokeParam invokeParam;
    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("车辆设置");
        getNavigation().setShowRightButton(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the two requests, so this activity is already subscribed when
        // their replies are handled in onEventMainThread; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();
        // Must be read before getSettingInfo, which sends it as the request argument.
        mImei = getIntent().getStringExtra("imei");
        getSettingInfo();
        queryVehicleType();
    }

    /**
     * 获取车辆列表
     */
    private void getSettingInfo() {
        // The reply is handled under the GetVehicleInfoByImei flags, where only the first record
        // of the returned list is passed to setView.
        mSProxy.Method("GetVehicleInfoByImei", mImei);
    }

    /**
     * 获取车型
     */
    private void queryVehicleType() {
        // Sent from onCreate and sent again from the kind row whenever the list is still empty.
        // Each successful reply rebuilds both kind lists.
        mSProxy.Method("QueryVehicleType");
    }

    @Override
    @OnClick({R.id.tvSave, R.id.flName, R.id.flPhone, R.id.flIdentityCard, R.id.flType,R.id.flVehImg,
            R.id.flSaleTime, R.id.flCarCard, R.id.flSafeNumber, R.id.flSafeTime, R.id.btSure, R.id.flBrand, R.id.flVehColor, R.id.flVehName})
    public void onClick(View v) {
        // Text fields open the modify screen with code, imei and the current text. Kind and the
        // two dates open popups that save on their own. The confirm button sends all text fields
        // at once.
        switch (v.getId()) {
            case R.id.flName: {
                Intent intent = new Intent(this, CarSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_NAME);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvName.getText().toString());
                startActivityForResult(intent, CODE_NAME);
            }
            break;
            case R.id.flPhone: {
                Intent intent = new Intent(this, CarSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_PHONE);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvPhone.getText().toString());
                startActivityForResult(intent, CODE_PHONE);
            }
            break;
            case R.id.flIdentityCard: {
                Intent intent = new Intent(this, CarSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_IDENTITYCARD);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvIdentityCard.getText().toString());
                startActivityForResult(intent, CODE_IDENTITYCARD);
            }
            break;
            case R.id.flType: {
                // With no kind list yet, the list is requested again and no popup opens; the user
                // has to tap again once the reply has arrived.
                if (mVehicleTypes == null || mVehicleTypes.size() == 0) {
                    showToast("暂未获取到车票品牌信息，请稍后再试");
                    queryVehicleType();
                    return;
                }
                showPopwindowCartype(mVehicleTypes);
            }
            break;
            case R.id.flSaleTime: {
                // The flag has to be set before the popup opens, because the popup's confirm
                // handler reads it to choose the field.
                flagSelectTime = "SaleTime";
                showPopwindow();
            }
            break;
            case R.id.flCarCard: {
                Intent intent = new Intent(this, CarSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_CARCARD);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvCarCard.getText().toString());
                startActivityForResult(intent, CODE_CARCARD);
            }
            break;
            case R.id.flSafeNumber: {
                Intent intent = new Intent(this, CarSettingInfoModifyActivity.class);
                intent.putExtra("code", CODE_SAFENUMBER);
                intent.putExtra("imei", mImei);
                intent.putExtra("content", tvSafeNumber.getText().toString());
                startActivityForResult(intent, CODE_SAFENUMBER);
            }
            break;
            case R.id.flSafeTime: {
                flagSelectTime = "SafeTime";
                showPopwindow();
            }
            break;
            case R.id.btSure:
                // Only these seven labels are sent; name, color, brand, kind and photo are saved
                // through their own requests.
                String name = tvName.getText().toString();
                String phone = tvPhone.getText().toString();
                String indentityCard = tvIdentityCard.getText().toString();
                String carTime = tvSaleTime.getText().toString();
                String carCard = tvCarCard.getText().toString();
                String safeNumber = tvSafeNumber.getText().toString();
                String safeTime = tvSafeTime.getText().toString();
                // The checks run in this order and stop at the first empty field, which gets a
                // toast; no request is sent until all seven are filled.
                if (name.equals("")) {
                    showToast("请输入真实姓名");
                } else if (phone.equals("")) {
                    showToast("请输入真实电话");
                } else if (indentityCard.equals("")) {
                    showToast("请输入身份证号");
                } else if (carCard.equals("")) {
                    showToast("请输入车牌号");
                } else if (safeNumber.equals("")) {
                    showToast("请输入保险单号");
                } else if (carTime.equals("")) {
                    showToast("请输入购车时间");
                } else if (safeTime.equals("")) {
                    showToast("请输入承保时间");
                } else {
                    // The reply shows "保存成功" for code 0 and "保存失败" otherwise; a failed delivery
                    // shows the message for the returned code.
                    mSProxy.Method("UpdateVehicleInfoV2", mImei, name, phone, indentityCard,
                            carTime, carCard, safeNumber, safeTime);
                }
                break;
            case R.id.flBrand:
                // The brand screen's result comes back in onActivityResult under
                // CODE_SELECT_BRAND, carrying "brandId" and "brandName".
                Intent intent = new Intent(this, VehicleBrandActivity.class);
                startActivityForResult(intent, CODE_SELECT_BRAND);
                break;
            case R.id.flVehColor:
                Intent intentVehColor = new Intent(this, CarSettingInfoModifyActivity.class);
                intentVehColor.putExtra("code", CODE_VEHCOLOR);
                intentVehColor.putExtra("imei", mImei);
                intentVehColor.putExtra("content", tvVehColor.getText().toString());
                startActivityForResult(intentVehColor, CODE_VEHCOLOR);
                break;
            case R.id.flVehName: {
                Intent intentVehName = new Intent(this, CarSettingInfoModifyActivity.class);
                intentVehName.putExtra("code", CODE_VEHNAME);
                intentVehName.putExtra("imei", mImei);
                intentVehName.putExtra("content", tvVehName.getText().toString());
                startActivityForResult(intentVehName, CODE_VEHNAME);
            }
            break;
            case R.id.flVehImg:
                // Opens the gallery or camera chooser; the chosen image continues in takeSuccess.
                showPopwindowSelectPic();
                break;
        }
    }

    /**
     * 显示照片选择的Popwindow
     */
    private void showPopwindowSelectPic() {
        // 获取Activity的根布局
        View Rootview = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // 加载自定义的ContatPopWindow
        View view = View.inflate(this, R.layout.iten_select_image, null);
        // The three actions of the chooser layout: gallery, camera and cancel.
        TextView tvPhoto = (TextView) view.findViewById(R.id.tvPhoto);
        TextView tvTake = (TextView) view.findViewById(R.id.tvTake);
        TextView tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        // 实例化ContatPopWindow 为了填充屏幕宽度，使用MATCH_PARENT，将类型设为PopupWindow类型。
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);// 获取焦点
        popWindow.setOutsideTouchable(true);// 响应屏幕触摸事件，点击外部，关闭此PopWindow
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each pick writes to a new timestamp-named file in a folder under external
                // storage, and the folder is created on first use. The URI is where the cropped
                // image is written.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                // The crop is square with the shorter screen side as its size; for example, a 1080
                // by 2340 screen gives 1080 by 1080 output at aspect 1:1.
                int minPX = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

                CropOptions cropOptions = new CropOptions.Builder().setOutputX(minPX).setOutputY(minPX).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                // The outcome reaches takeSuccess or takeFail, because this activity is the result
                // listener given to TakePhotoImpl.
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
                popWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same output file and crop as the gallery action, but the image comes from the
                // camera.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int minPX = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(minPX).setOutputY(minPX).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);
                popWindow.dismiss();
            }
        });
        // The popup fills the whole screen, so this translucent background dims everything behind
        // the chooser.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(Rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // Wrapping the implementation in TakePhotoInvocationHandler sends its permission
            // checks to this activity's invoke method before each action runs.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // Compression is set again on every call, so both the pick calls and onActivityResult run
        // with the same setting.
        CompressConfig config = new CompressConfig.Builder().setMaxSize(3072000).create();
        takePhoto.onEnableCompress(config, true);
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the grant results into a permission type; handlePermissionsResult then uses the
        // stored invokeParam to resume or drop the waiting action.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }


    /**
     * 跳转到首页
     */
    private void JumpToHome() {
        // Starts the main screen, posts "switch_to_index" so subscribers can switch to the home
        // tab, and then closes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // 跳转到首页
        EventBusModel<String> mEventBusModel = new EventBusModel<>();
        mEventBusModel.flag = "switch_to_index";
        mEventBusModel.caller = "switch_to_index";
        EventBus.getDefault().post(mEventBusModel);
        finish();
    }

    /**
     * 获取电池类型
     */
    String getBatteryType(String batteryType) {
        // Maps the two known codes to their display names; any other value, null included, is
        // returned unchanged.
        if ("LEAD_ACID_BATTERY".equals(batteryType)) {
            return "铅酸电池";
        } else if ("LI_BATTERY".equals(batteryType)) {
            return "锂电池";
        } else {
            return batteryType;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so this activity stops receiving events once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo pick and crop results go to the photo library first; the field codes below then
        // handle this screen's own requests.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Defaults to "" when there is no result intent; with an intent that lacks "name",
        // getStringExtra gives null instead.
        String content = "";
        if (data != null) {
            content = data.getStringExtra("name");
        }
        // Both codes have to match, so a result with any other code leaves the label unchanged.
        if (requestCode == CODE_NAME && resultCode == CODE_NAME) {
            tvName.setText(content);
        } else if (requestCode == CODE_PHONE && resultCode == CODE_PHONE) {
            tvPhone.setText(content);
        } else if (requestCode == CODE_IDENTITYCARD && resultCode == CODE_IDENTITYCARD) {
            tvIdentityCard.setText(content);
        } else if (requestCode == CODE_CARCARD && resultCode == CODE_CARCARD) {
            tvCarCard.setText(content);
        } else if (requestCode == CODE_SAFENUMBER && resultCode == CODE_SAFENUMBER) {
            tvSafeNumber.setText(content);
        } else if (requestCode == CODE_SAFETIME && resultCode == CODE_SAFETIME) {

        } else if (requestCode == CODE_VEHNAME && resultCode == CODE_VEHNAME) {
            tvVehName.setText(content);
        } else if (requestCode == CODE_VEHCOLOR && resultCode == CODE_VEHCOLOR) {
            tvVehColor.setText(content);
        } else if (requestCode == CODE_SELECT_BRAND && resultCode == CODE_SELECT_BRAND) {
            // The brand is saved to the server at once rather than with the confirm button, and
            // "modify_brand_name" is posted with the name as caller so other screens can update.
            mBrandId = data.getStringExtra("brandId");
            mBrandName = data.getStringExtra("brandName");
            tvBrand.setText(mBrandName);
            showProgressDialog("请稍后");
            // The reply goes through the general UpdateVehicleByParam branch, which shows a toast
            // and calls postVehType.
            mSProxy.Method("UpdateVehicleByParam", mImei, "brandId", mBrandId);
            EventBusModel<String> eventBusModel = new EventBusModel<String>();
            eventBusModel.flag = "modify_brand_name";
            eventBusModel.caller = mBrandName;
            EventBus.getDefault().post(eventBusModel);
        }
    }

    /**
     * 通知车辆类型变更
     */
    private void postVehType() {
        // Maps the shown label back to a kind code; any label other than the electric bike string
        // reports MOTORBIKE. This runs after every successful UpdateVehicleByParam but the image
        // save, so date and brand saves post it too.
        String type = tvType.getText().toString().trim().equals(getString(R.string.electoric_bike)) ? "ELECTRIC_BIKE" : "MOTORBIKE";
        EventBusModel<String> eventBusModel = new EventBusModel<String>();
        // Subscribers read the kind code from caller, not from data.
        eventBusModel.flag = "modify_veh_type_name";
        eventBusModel.caller = type;
        EventBus.getDefault().post(eventBusModel);
    }

    /**
     * 显示选择时间的popwindow
     */
    private void showPopwindow() {
        // Cleared so a date picked in an earlier popup is not reused when confirm is pressed
        // without a new pick.
        mSelDate = "";
        // 获取Activity的根布局
        View Rootview = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // 加载自定义的ContatPopWindow
        View view = View.inflate(this, R.layout.popwindow_time_select, null);
        // 实例化ContatPopWindow 为了填充屏幕宽度，使用MATCH_PARENT，将类型设为PopupWindow类型。
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);// 获取焦点
        popWindow.setOutsideTouchable(true);// 响应屏幕触摸事件，点击外部，关闭此PopWindow
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(Rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        View timePickerDialog = view.findViewById(R.id.viewtimePicker);
        TextView tvCansel = (TextView) view.findViewById(R.id.tvCansel);
        TextView tvSure = (TextView) view.findViewById(R.id.tvSure);
        TimePickerView timePickerView = (TimePickerView) view.findViewById(R.id.timePickerView);
        tvCansel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Today's date is computed at confirm time, only as the fallback for a popup
                // closed without any pick.
                Calendar c = Calendar.getInstance();
                c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Zero padded like onChangeListner. For example, month 3 gives "03月" here as from
                // the picker.
                String today = year + "年" + (month < 10 ? "0" : "") + month + "月" + (day < 10 ? "0" : "") + day + "日";
                // The flag picks both the label and the server parameter name: buyDate for the
                // sale date, insuranceDate for the insurance date.
                if ("SaleTime".equals(flagSelectTime)) {
                    if (TextUtils.isEmpty(mSelDate)) {
                        mSelDate = today;
                    }
                    tvSaleTime.setText(mSelDate);
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "buyDate", mSelDate);
                } else if ("SafeTime".equals(flagSelectTime)) {
                    if (TextUtils.isEmpty(mSelDate)) {
                        mSelDate = today;
                    }
                    tvSafeTime.setText(mSelDate);
                    showProgressDialog("请稍后");
                    mSProxy.Method("UpdateVehicleByParam", mImei, "insuranceDate", mSelDate);
                }
            }
        });
        // This activity receives each picker change through onChangeListner, which keeps mSelDate
        // current while the popup is open.
        timePickerView.setCallBack(this);
        Calendar c = Calendar.getInstance();
        c.clear();    //调用clear()方法，清空所有字段
    }

    @Override
    public void onChangeListner(int year, int month, int day) {
        // 月、日不足两位时补0
        mSelDate = year + "年" + ((("" + month).length() == 1 ? "0" : "") + month + "月")
                + ((("" + day).length() == 1 ? "0" : "") + day + "日");
    }

    @Override
    public void onDateSet(TimePickerDialog dialog, long timeInMillis) {

    }

    /**
     * 弹出车辆类型
     */
    private void showPopwindowCartype(final List<String> mItems) {
        // 获取Activity的根布局
        View Rootview = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // 加载自定义的ContatPopWindow
        View view = View.inflate(this, R.layout.camera_pop_menu, null);
        final ListView listView = (ListView) view.findViewById(R.id.mListView);
        listView.setAdapter(new PopAdapter(mItems, this));
        // 实例化ContatPopWindow 为了填充屏幕宽度，使用MATCH_PARENT，将类型设为PopupWindow类型。
        final PopupWindow popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);// 获取焦点
        popWindow.setOutsideTouchable(true);// 响应屏幕触摸事件，点击外部，关闭此PopWindow

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showProgressDialog("请稍后");
                // The label and its tag change before the save request is sent; the reply only
                // shows a toast.
                tvType.setText(mItems.get(position));
                tvType.setTag(mVehicleTypeIds.get(position));
                // The server receives the kind id, not the shown name.
                mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleKindValue", mVehicleTypeIds.get(position));
                popWindow.dismiss();
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(Rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 处理EventBus事件
     */
    public void onEventMainThread(EventBusModel message) {

        // 请求车辆类型
        if (message.flag.equals(C.message.getSuccessFlag("QueryVehicleType"))) {
            closeProgressDialog();
            PackageModel<List<VehicleType>> packageModel = message.getData();
            // Code 0 means success; both lists are rebuilt from scratch, so a repeat query
            // replaces rather than appends.
            if (message.getCode() == 0) {
                mVehicleTypes = new ArrayList<>();
                mVehicleTypeIds = new ArrayList<>();
                for (int i = 0; i < packageModel.getData().size(); i++) {
                    mVehicleTypes.add(packageModel.getData().get(i).getVehicleKindName());
                    mVehicleTypeIds.add(packageModel.getData().get(i).getVehicleKindValue());
                    // The first type becomes the shown default, only while no vehicle info has
                    // filled tvType: QueryVehicleType and GetVehicleInfoByImei are both sent from
                    // onCreate and their replies may come in either order.
                    if (i == 0 && TextUtils.isEmpty(tvType.getText())) {
                        tvType.setText(packageModel.getData().get(i).getVehicleKindName());
                        tvType.setTag(packageModel.getData().get(i).getVehicleKindValue());
                    }
                }
            } else {
                showToast(message.getData().msg);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("QueryVehicleType"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, message.getCode()));
        }
        // 请求车辆信息
        if (message.flag.equals(C.message.getSuccessFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            PackageModel<List<VehicleName>> packageModel = message.getData();
            if (message.getCode() == 0) {
                // Only the first record is shown; the request was for a single IMEI.
                setView(packageModel.getData().get(0));
            } else {
                showToast(message.getData().msg);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("GetVehicleInfoByImei"))) {
            closeProgressDialog();
            showToast(message.getData().msg);
        }
        if (message.flag.equals(C.message.getSuccessFlag("UpdateVehicleInfoV2"))) {
            closeProgressDialog();
            if (message.getCode() == 0) {
                showToast("保存成功");
            } else {
                showToast("保存失败");
            }
        } else if (message.flag.equals(C.message.getFailureFlag("UpdateVehicleInfoV2"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, message.getCode()));
        }
        /**
         * 按参数修改车辆信息
         */
        if (message.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam")) && !"CarSettingActivityV2.updateVehicleImg".equalsIgnoreCase(message.caller)) {
            closeProgressDialog();
            if (message.getCode() == 0) {
                showToast("保存成功");
                postVehType();
            } else {
                showToast("保存失败");
            }
        } else if (message.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam")) && !"CarSettingActivityV2.updateVehicleImg".equalsIgnoreCase(message.caller)) {
            closeProgressDialog();
            // [提交失败] 服务异常
            ToastUtil.showToast(this, RetCode.getCodeMsg(this, message.getCode()));
        }
        /**
         * 上传车辆头像
         */
        if (message.flag.equals(C.message.getSuccessFlag("GetQinNiuToken")) && message.caller.equals("CarSettingActivityV2.takeSuccess")) {
            PackageModel<QiNiuToken> packageModel = message.getData();
            if (message.getCode() == 0) {
                mUptoken = packageModel.getData().getToken();
                mUpUrl = packageModel.getData().getBucketnameUrl();
                // Index 1 becomes part of the upload key.
                doUploadImage(mHeadImagePath, 1);
            } else {
                closeProgressDialog();
                showToast(message.getData().msg);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("GetQinNiuToken")) && message.caller.equals("CarSettingActivityV2.takeSuccess")) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, message.getCode()));
        }
        /**
         * 更换车辆图片
         */
        if (message.flag.equals(C.message.getSuccessFlag("UpdateVehicleByParam")) && message.caller.equalsIgnoreCase("CarSettingActivityV2.updateVehicleImg")) {
            closeProgressDialog();
            // The toast text comes from the raw reply's "msg" field. If that parsing fails, the
            // code checks below still run.
            String json = message.json;
            try {
                JSONObject jsonObject = new JSONObject(json);
                showToast(jsonObject.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (message.getCode() != 0) {
                // 设置为上次一成功的图片
                setVehPhoto(mVehicleImageUrl);
            } else {
                EventBusModel<String> eventBusModel = new EventBusModel<String>();
                eventBusModel.flag = "modify_vehicle_img";
                eventBusModel.caller = "modify_vehicle_img";
                // By now this is the remote URL set by the upload callback, not the local file.
                eventBusModel.data = mHeadImagePath;
                EventBus.getDefault().post(eventBusModel);
            }
        } else if (message.flag.equals(C.message.getFailureFlag("UpdateVehicleByParam")) && message.caller.equalsIgnoreCase("CarSettingActivityV2.updateVehicleImg")) {
            closeProgressDialog();
            showToast("更换失败");
        }

    }

    /**
     * 显示车辆信息
     */
    private void setView(VehicleName vehicleName) {
        // Kept so a failed image save can reset the photo to this URL.
        mVehicleImageUrl = vehicleName.getVehicleImageUrl();
        tvName.setText(vehicleName.getDriverName());
        tvPhone.setText(vehicleName.getDriverPhone());
        tvIdentityCard.setText(vehicleName.getDriverIdCard());
        /**
         * 类型
         */
        String type = getString(vehicleName.getVehicleKindValue().equals("ELECTRIC_BIKE") ? R.string.electoric_bike : R.string.motor_bike);
        tvType.setText(type);
        tvSaleTime.setText(vehicleName.getBuyDate());
        tvCarCard.setText(vehicleName.getPlateNum());
        tvSafeNumber.setText(vehicleName.getInsuranceNum());
        tvSafeTime.setText(vehicleName.getInsuranceDate());
        tvBrand.setText(vehicleName.getBrandName());
        tvImei.setText(vehicleName.getImei());
        tvVehColor.setText(vehicleName.getVehicleColor());
        setVehPhoto(mVehicleImageUrl);
        String vehName = vehicleName.getVehicleName();
        // An empty or null name shows an empty label.
        if (TextUtils.isEmpty(vehName)) {
            tvVehName.setText("");
        } else {
            tvVehName.setText(vehName);
        }
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed local file is what gets uploaded. The next step happens when the token
        // reply reaches onEventMainThread.
        mHeadImagePath = result.getImage().getCompressPath();
        /**
         * 获取Qiniu Token
         */
        showProgressDialog("请稍后");
        mSProxy.Method("GetQinNiuToken");
    }

    /**
     * 上传图片
     */
    public void doUploadImage(final String imagePath, final int index) {
        showToast("上传中");
        // The upload runs on a new thread, so the work before uploadManager.put stays off the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                // The key keeps the file's extension after a random UUID and the index; for
                // example, "/x/pic.jpg" with index 1 gives "<uuid>_1.jpg".
                int position = imagePath.lastIndexOf(".");
                UUID uuid = UUID.randomUUID();
                String key = uuid + "_" + index + imagePath.substring(position, imagePath.length());
                // 七牛 SDK 上传到服务端（API 主机）的上传地址，不经 AutoZone 向外网查询上传域名，上传日志也不向外网上报
                com.qiniu.android.collect.Config.isUpload = false;
                // The single upload host is the authority of Constant.API_HOST, that is, host and
                // port without scheme or path.
                UploadManager uploadManager = new UploadManager(new Configuration.Builder()
                        .zone(new FixedZone(new String[]{Uri.parse(Constant.API_HOST).getAuthority()})).build());
                uploadManager.put(imagePath, key, mUptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // The stored URL is the bucket base URL with the key appended. A failed
                        // upload stops here and nothing is saved.
                        if (!info.isOK()) {
                            closeProgressDialog();
                            showToast("上传失败");
                            return;
                        }
                        // No separator is inserted, so mUpUrl has to end in whatever joins the
                        // base to the key.
                        String mFullPath = mUpUrl + key;// 图片完整路径
                        Log.i("qiniu", "全路径：" + mUpUrl + key);
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                        mHeadImagePath = mFullPath;
                        Log.i("qiniu", "图片上传成功路径：" + mHeadImagePath);

                        closeProgressDialog();
                        // The server record is updated with the remote URL. The new image is shown
                        // right away, and a non-zero reply code later resets it to
                        // mVehicleImageUrl.
                        updateVehicleImg(mHeadImagePath);
                        setVehPhoto(mHeadImagePath);
                    }
                }, null);
            }
        }.start();
    }

    /**
     * 设置车辆头像
     */
    private void setVehPhoto(String path) {
        // The vehicle icon is shown while loading, and also when the path is null or fails to
        // load.
        Glide.with(this).load(path).asBitmap().placeholder(R.drawable.icon_my_vehicle_img).into(civVehImg);
    }

    private void updateVehicleImg(String path) {
        showToast("更换中");
        // This reply is routed to the image branch of onEventMainThread by its caller
        // "CarSettingActivityV2.updateVehicleImg", so it does not trigger postVehType.
        mSProxy.Method("UpdateVehicleByParam", mImei, "vehicleImageUrl", path);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the library's failure text; no request is sent and the current photo stays.
        showToast(msg);
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // The library calls this before a photo action; a WAIT result means permission was
        // requested, so the parameters are kept until onRequestPermissionsResult.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    private void initView() {

    }

}
