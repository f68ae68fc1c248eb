/*
 * Shows the signed-in user's profile (name, organisation, head image) and handles changing the
 * head image and logging out. The profile is requested with GetSystemUserInfo, and every reply
 * comes back through onEventMainThread, which dispatches on the reply's flag. A new head image
 * moves through asynchronous steps. First comes a popup, then a TakePhoto pick or capture with a
 * square crop, then takeSuccess keeps the compressed path and asks for an upload token. The token
 * reply starts doUploadImage, a successful upload sends EditSystemUserInfo, and its reply caches
 * and shows the new image. Logging out asks for confirmation, sends reg_Logout, and clears local
 * state whatever the server answers.
 */
package com.fennovel.app.dealer;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.MineInfoModifyActivity;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.modules.user.ModifyPhoneActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.activity.BirthdaySelectActivity;
import com.fennovel.app.modules.user.ModifyUserPwdActivity;
import com.fennovel.app.yunche.entity.MineInfo;
import com.fennovel.app.yunche.entity.QiNiuToken;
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
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;

import org.json.JSONObject;

@ContentView(value = R.layout.activity_dealer_mine_info)
public class DealerMineInfoActivity extends BaseActivity implements TakePhoto.TakeResultListener,InvokeListener {
    /**
     * Last profile from the server, null until the first GetSystemUserInfo success; the name,
     * birthday and upload-save steps refuse to proceed while it is null.
     */
    private MineInfo mMinfInfo;

    @ViewInject(R.id.ivHeadImage)
    CircleImageView ivHeadImage;
    @ViewInject(R.id.tvTrueName)
    TextView tvTrueName;
    @ViewInject(R.id.tvCompanyName)
    TextView tvCompanyName;

    private boolean refreshOnResum = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before the first request so its reply reaches onEventMainThread; paired with the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        getInfo();
        initView();
    }

    private void getInfo() {
        showProgressDialog("请稍后");
        mSProxy.Method("GetSystemUserInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches the profile on every return to this screen, so edits made in the name,
        // birthday or phone screens show up here.
        getInfo();
    }

    private void initView() {
        // Shows the cached head image at once, before the profile request returns; setInfo later
        // replaces it only if the server's URL differs.
        setHeadImage(SharedPre.getInstance(this).getUserHeadImage());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("person_res"));
    }

    @OnClick({R.id.viewChangePassWord, R.id.viewPhone, R.id.viewTrueName, R.id.viewBirthday, R.id.mine_exit_bt, R.id.viewHeadImage})
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.viewHeadImage://头像设置
                showPopwindowSelectPic();
                break;
            case R.id.viewTrueName://实名
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                Intent intent = new Intent(this, MineInfoModifyActivity.class);
                intent.putExtra("modify", 3);
                intent.putExtra("mineInfo", mMinfInfo);
                startActivity(intent);
                break;
            case R.id.viewBirthday://生日
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                Intent intent1 = new Intent(this, BirthdaySelectActivity.class);
                intent1.putExtra("data", mMinfInfo.getBirthDay());
                intent1.putExtra("mineInfo", mMinfInfo);
                // Started for result with request code 202, but onActivityResult passes every
                // result straight to TakePhoto and does not look at 202 itself.
                startActivityForResult(intent1, 202);
                break;
            case R.id.viewPhone://修改手机号
                startActivity(ModifyPhoneActivity.class);
                break;
            case R.id.viewChangePassWord://修改密码
                startActivity(new Intent(this, ModifyUserPwdActivity.class));
                break;
            case R.id.mine_exit_bt://退出
                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否退出当前账号?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Local logout waits for the server's reply to reg_Logout, which
                        // onEventMainThread turns into logout().
                        notifyServer();

                    }
                });
                alertDialog.show();
                break;
            default:
                break;
        }
    }


    private void logout() {
        SharedPre.getInstance(this).putString("login_type", "");
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserName("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        SharedPre.getInstance(this).saveUserInfo("");
        SharedPre.getInstance(this).saveUserHeadImage("");
        SharedPre.getInstance(this).saveAutoLogin(false);
        SharedPre.getInstance(this).setShowpanorama(true);
        MainActivity.instance.finish();
        //添加清空通知的语句
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        OkHttp3Utils.clearSession();

        closeProgressDialog();
        Intent intent = new Intent(this, LoginNewActivity.class);
        // NEW_TASK with CLEAR_TASK starts the login screen in a fresh task, so back cannot return
        // to screens of the signed-out user.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        GlobalData.logout();
    }

    public void notifyServer() {
        showProgressDialog("");
        mSProxy.Method("reg_Logout", SharedPre.getInstance(MainApplication.getInstance()).getToken());
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventBusModel model) {
        // Success and failure both lead to logout(), so a failed server call never keeps the user
        // signed in locally.
        if (model.flag.equals(C.message.getSuccessFlag("reg_Logout")) || model.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            logout();
        } else if(model.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))){
            closeProgressDialog();
            PackageModel uploadDeviceModel = model.getData();
            // On a nonzero code the package's message is shown and the previous profile stays on
            // screen.
            if (model.getCode() == 0) {
                setInfo((MineInfo) uploadDeviceModel.getData());
            } else {
                showToast(model.getData().msg);
            }
        }else if(model.flag.equals(C.message.getFailureFlag("GetSystemUserInfo"))){
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        // Only token replies tagged with this caller start an upload, so token requests made
        // elsewhere do not trigger one. The token and bucket URL go into fields because
        // doUploadImage reads them later on its worker thread.
        if(model.flag.equals(C.message.getSuccessFlag("GetQinNiuToken")) && model.caller.equals("DealerMineInfoActivity.takeSuccess")){
            PackageModel packageModel =  model.getData();
            if (model.getCode() == 0) {
                mUptoken = ((QiNiuToken) packageModel.getData()).getToken();
                mUpUrl = ((QiNiuToken) packageModel.getData()).getBucketnameUrl();
                // Uploads the compressed file kept by takeSuccess; the type 1 ends up in the
                // object key.
                doUploadImage(headImagePath, 1);
            } else {
                closeProgressDialog();
                showToast(model.getData().msg);
            }
        }else if(model.flag.equals(C.message.getFailureFlag("GetQinNiuToken")) && model.caller.equals("DealerMineInfoActivity.takeSuccess")){
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        // The profile the server returns decides the head image: its URL is cached in SharedPre
        // and then shown.
        if(model.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo")) ){
            closeProgressDialog();
            if (model.getCode() == 0) {
                MineInfo info = (MineInfo) model.getData().getData();
                String headImg = info.getHeadImage();
                SharedPre.getInstance(DealerMineInfoActivity.this).saveUserHeadImage(headImg);
                setHeadImage(headImg);
            } else {
                showToast(model.getData().msg);
            }
        }else if(model.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))){
            closeProgressDialog();
            showToast(model.getData().msg);
        }
    }

    private void setInfo(MineInfo mineInfo) {
        mMinfInfo = mineInfo;
        tvTrueName.setText(mineInfo.getUserName());
        String sex = mineInfo.getOrgName();
        tvCompanyName.setText(sex);
        String headImage = mineInfo.getHeadImage();
        // Compared with the cached URL so the image is reloaded only when it changed, since
        // initView already showed the cached one.
        if (!headImage.equals(SharedPre.getInstance(this).getUserHeadImage())) {
            setHeadImage(headImage);
            SharedPre.getInstance(this).saveUserHeadImage(headImage);
        }
    }

    private void setHeadImage(String headImage) {
        // Empty URLs and the marker "default" are skipped, leaving whatever the view already
        // shows.
        if (!TextUtils.isEmpty(headImage) && !headImage.equals("default")) {
            Glide.with(this).load(headImage).asBitmap().into(ivHeadImage);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery pick, capture and crop results come back here and must reach TakePhoto, which
        // then calls takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPopwindowSelectPic() {
        // The first child of the content frame is the activity's root view, used only as the
        // anchor for showing the popup.
        final View v = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        View inflate = View.inflate(this, R.layout.iten_select_image, null);
        TextView tvPhoto = (TextView) inflate.findViewById(R.id.tvPhoto);
        TextView tvTake = (TextView) inflate.findViewById(R.id.tvTake);
        TextView tvCancel = (TextView) inflate.findViewById(R.id.tvCancel);
        // Filling the screen both ways, together with the translucent background set below, makes
        // the popup dim everything behind its buttons.
        final PopupWindow popWindow = new PopupWindow(inflate, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pick writes to a new file in a folder on external storage, named by the
                // current time in milliseconds. The folder is created first because the crop
                // output is written there.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                // The crop is a square as wide as the shorter screen side: on a 1080×1920 screen
                // the output is 1080×1080 at aspect 1:1. setWithOwnCrop(false) leaves cropping to
                // the system tool rather than TakePhoto's own.
                int minWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(minWidth).setOutputY(minWidth).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                getTakePhoto().onPickFromGalleryWithCrop(imageUri, cropOptions);
                popWindow.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
        tvTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same file naming and square crop as the gallery option, but the image comes from
                // the camera.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int minWidth = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(minWidth).setOutputY(minWidth).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);
                popWindow.dismiss();
            }
        });
        // 0x30000000 is black at low alpha, giving the dimmed backdrop.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private String headImagePath;

    @Override
    public void takeSuccess(TResult result) {
        // The compressed path is used because getTakePhoto enables compression. The upload token
        // is fetched first, and the upload starts only when its reply arrives.
        headImagePath = result.getImage().getCompressPath();
        showProgressDialog("请稍后");
        mSProxy.Method("GetQinNiuToken");
        Log.e("com takeSuccess ", headImagePath);
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.e("com takeFail", msg);
    }

    @Override
    public void takeCancel() {

    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permission that the intercepted TakePhoto call needs. WAIT means a request is
        // in progress, so the call is saved for onRequestPermissionsResult to resume once the user
        // answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }

    TakePhoto takePhoto;
    InvokeParam invokeParam;

    /**
     * Created once and wrapped by TakePhotoInvocationHandler, which routes each call through
     * invoke for the permission check before it reaches TakePhotoImpl.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // Compression is re-enabled on every call with a maximum size of 3072000; the true flag
        // makes the library show its own progress while compressing.
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(3072000).create(), true);
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission outcome and the saved invokeParam back to TakePhoto, so the pending
        // pick or capture continues or reports failure.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }
    public static int CODE_CHEARK_NUM = 100;
    public static final int CODE_RESULT = 200;

    /**
     * 七牛云 上传图片到云
     */
    private String mUpUrl;
    /**
     * Set from the GetQinNiuToken reply just before doUploadImage is called, which reads it on its
     * worker thread.
     */
    private String mUptoken;
    private AlertDialog mDialog;

    /**
     * Uploads on a worker thread under a random key, UUID + "_" + type + extension, e.g.
     * "<uuid>_1.jpg". After a successful upload it saves bucket URL + key as the head image and sends
     * EditSystemUserInfo with the current name, sex and birthday.
     */
    public void doUploadImage(final String upCaharpath, final int type) {
        showProgressDialog("上传中");
        new Thread() {
            @Override
            public void run() {
                // The suffix keeps the dot: for ".../img.jpg" it is ".jpg", so the uploaded key
                // has the same extension as the local file.
                int perIndex = upCaharpath.lastIndexOf(".");
                String suffix = upCaharpath.substring(perIndex, upCaharpath.length());
                UUID uuid = UUID.randomUUID();
                // The random UUID gives each upload its own key, so two uploads never share one.
                String key_ = uuid + "_" + type + suffix;
                // 七牛 SDK 上传到服务端（API 主机）的上传地址，不经 AutoZone 向外网查询上传域名，上传日志也不向外网上报
                com.qiniu.android.collect.Config.isUpload = false;
                UploadManager uploadManager = new UploadManager(new Configuration.Builder()
                        .zone(new FixedZone(new String[]{Uri.parse(Constant.API_HOST).getAuthority()})).build());
                uploadManager.put(upCaharpath, key_, mUptoken, new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Closed first so that every exit path below leaves no dialog from
                                // the upload step.
                                closeProgressDialog();
                                if (!info.isOK()) {
                                    showToast("上传失败，请稍后再试");
                                    return;
                                }
                                // The public URL is the bucket URL with the key appended directly;
                                // no separator is added here.
                                String netPath = mUpUrl + key;
                                Log.i("qiniu", "全路径：" + mUpUrl + key);
                                Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                                headImagePath = netPath;
                                Log.i("qiniu", "图片上传成功路径：" + headImagePath);
                                // Without a loaded profile there is no name, sex or birthday to
                                // send with the edit, so the image stays uploaded but is not saved
                                // to the profile.
                                if (mMinfInfo == null) {
                                    showToast("获取信息失败，请稍后再试");
                                    return;
                                }
                                showProgressDialog("修改中");
                                // The cached profile takes the new URL before the request, and the
                                // EditSystemUserInfo reply then caches and shows the URL the
                                // server returns.
                                mMinfInfo.setHeadImage(headImagePath);
                                mSProxy.Method("EditSystemUserInfo", mMinfInfo.getUserName(), mMinfInfo.getSex(), mMinfInfo.getBirthDay(), mMinfInfo.getHeadImage());
                            }
                        }
                        , null);
            }
        }.start();
    }
}
