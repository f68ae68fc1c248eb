/*
 * Shows and edits the signed-in user's profile. It requests the profile on create and on every
 * resume, and fills the views when the GetSystemUserInfo reply arrives through EventBus. The
 * nickname, sex and birthday rows open edit screens that need the loaded MineInfo, so they refuse
 * to open until that reply has set it. Changing the avatar runs a chain: TakePhoto picks or
 * captures a cropped image, takeSuccess asks for an upload token, the token reply starts a Qiniu
 * upload on a worker thread, and its completion sends EditSystemUserInfo, whose reply caches and
 * shows the new image URL. Logging out notifies the server first, then clears local state whatever
 * the server answers.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.app.NotificationManager;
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
import android.widget.Button;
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
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.modules.user.ModifyPhoneActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CircleImageView;
import com.fennovel.app.yunche.activity.BirthdaySelectActivity;
import com.fennovel.app.modules.user.ModifyUserPwdActivity;
import com.fennovel.app.yunche.activity.SexSelectActivity;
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

/**
 * 个人中心信息页
 */
@ContentView(R.layout.device_mine_info)
public class MineInfoActivity extends BaseActivity implements TakePhoto.TakeResultListener, InvokeListener {
    /**
     * Request code used when opening the sex selection screen; the birthday screen uses the
     * literal 202 instead.
     */
    public static final int CODE_RESULT = 200;
    private AlertDialog mDialog;
    public static int CODE_CHEARK_NUM = 100;
    @ViewInject(R.id.mine_exit_bt)
    Button tvExit;                       //退出
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;
    @ViewInject(R.id.mine_account_tv)
    TextView mAccount;
    @ViewInject(R.id.mine_account_tv)
    TextView tvAccountName;

    @ViewInject(R.id.mine_email_text)
    TextView tvEmail;
    @ViewInject(R.id.ivHeadImage)
    CircleImageView ivHeadImage;  //照片
    @ViewInject(R.id.etNickName)
    TextView etNickName;        //昵称
    @ViewInject(R.id.tvPhone)
    TextView tvPhone;                      //手机号
    @ViewInject(R.id.tvSex)
    TextView tvSex;
    @ViewInject(R.id.tvBirthDay)
    TextView tvBirthDay;
    @ViewInject(R.id.viewBirthday)
    View viewBirthday;
    @ViewInject(R.id.viewChangePassWord)
    View viewChangePassWord;
    @ViewInject(R.id.viewSex)
    View viewSex;

    /**
     * Stays null until the first successful GetSystemUserInfo reply reaches setInfo. The upload
     * completion later writes the new head image URL into it before sending the edit request.
     */
    private MineInfo mMinfInfo;

    private boolean refreshOnResum = false;
    /**
     * 图片路径
     */
    private String headImagePath;
    /**
     * Created lazily by getTakePhoto, so read it through that method rather than this field.
     */
    TakePhoto takePhoto;
    /**
     * Holds the TakePhoto call that is waiting on a runtime permission, so
     * onRequestPermissionsResult can resume it.
     */
    InvokeParam invokeParam;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before getInfo, because the profile reply arrives as an EventBus
        // event and would be missed otherwise.
        EventBus.getDefault().register(this);
        getInfo();
        initView();
    }


    /**
     * Sends the request asynchronously; the progress dialog opened here is closed in
     * onEventMainThread, on both the success and the failure reply.
     */
    private void getInfo() {
        showProgressDialog("请稍后");
        mSProxy.Method("GetSystemUserInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching again on every resume refreshes the views after returning from the nickname,
        // sex or birthday edit screens.
        getInfo();
    }

    private void initView() {
        // Shows the head image cached in preferences straight away, before the server reply
        // arrives.
        String image = SharedPre.getInstance(this).getUserHeadImage();
        setHeadImage(image);
    }

    @Override
    public void initNavigationBar() {
        // The back button is hidden and a right-side image is shown; the title text comes from the
        // language table key person_res.
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("person_res"));
    }

    /**
     * xUtils routes clicks on each listed view id to this method, which dispatches on the id.
     */
    @OnClick({R.id.viewHeadImage,
            R.id.viewNickName,
            R.id.viewPhone,
            R.id.viewSex,
            R.id.viewBirthday,
            R.id.viewChangePassWord,
            R.id.mine_exit_bt})
    public void onClick(final View v) {
        Bundle mBundle = new Bundle();
        switch (v.getId()) {
            case R.id.viewPhone:
                startActivity(ModifyPhoneActivity.class);
                break;
            case R.id.mine_exit_bt:
                // Only the dialog's OK button calls notifyServer; the actual local logout waits
                // for the server's reg_Logout event.
                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(MineInfoActivity.this);
                alertDialog.createDialog();
                alertDialog.setMsg("是否退出当前账号?");
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        notifyServer();
                    }
                });
                alertDialog.show();
                break;
            case R.id.viewChangePassWord:  //修改密码
                startActivity(new Intent(MineInfoActivity.this, ModifyUserPwdActivity.class));
                break;
            case R.id.viewBirthday:
                // The nickname, sex and birthday screens all need the loaded MineInfo, so each of
                // these cases stops with a toast until the profile has arrived.
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                Intent intent3 = new Intent(MineInfoActivity.this, BirthdaySelectActivity.class);
                intent3.putExtra("data", mMinfInfo.getBirthDay());
                intent3.putExtra("mineInfo", mMinfInfo);
                // The birthday screen gets the current date and the whole MineInfo, and opens with
                // request code 202.
                startActivityForResult(intent3, 202);
                break;
            case R.id.viewHeadImage:
                showPopwindowSelectPic();
                break;
            case R.id.viewNickName:
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                Intent intent1 = new Intent(MineInfoActivity.this, MineInfoModifyActivity.class);
                intent1.putExtra("mModify", "0");
                intent1.putExtra("mineInfo", mMinfInfo);
                startActivity(intent1);
                break;
            case R.id.viewSex:
                if (mMinfInfo == null) {
                    showToast("获取信息失败，请稍后再试");
                    return;
                }
                Intent intent2 = new Intent(MineInfoActivity.this, SexSelectActivity.class);
                intent2.putExtra("mSex", mMinfInfo.getSex());
                intent2.putExtra("mineInfo", mMinfInfo);
                startActivityForResult(intent2, CODE_RESULT);
                break;
        }
    }


    /**
     * Clears every stored user field, turns auto login off, and sets the panorama flag back to
     * true, so the next start does not sign in as this user again.
     */
    private void logout() {
        //清空用户信息
        SharedPre.getInstance(this).putString("login_type", "");
        SharedPre.getInstance(this).saveUserID("");
        SharedPre.getInstance(this).saveUserName("");
        SharedPre.getInstance(this).saveUserCompany("");
        SharedPre.getInstance(this).saveUserType("");
        SharedPre.getInstance(this).saveUserParentFlag("");
        SharedPre.getInstance(this).saveUserInfo(""); //退出登陆清空用户信息
        SharedPre.getInstance(this).saveUserHeadImage("");//退出登陆清除头像
        SharedPre.getInstance(this).saveAutoLogin(false);
        SharedPre.getInstance(this).setShowpanorama(true);

        // 关闭主页面
        MainActivity.instance.finish();

        // 清除所有通知
        NotificationManager mnm = (NotificationManager) activity
                .getSystemService(NOTIFICATION_SERVICE);
        // Removes all of this app's notifications so none from the old account stay visible after
        // sign-out.
        mnm.cancelAll();

        //手动清空session
        OkHttp3Utils.clearSession();
        // Closes the dialog that notifyServer opened.
        closeProgressDialog();

        Intent intent = new Intent(MineInfoActivity.this,
                LoginNewActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the rest of the task, so Back from the login
        // screen cannot return to screens of the old account.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        //清除登陆用户信息缓存
        GlobalData.logout();

    }

    /**
     * 通知服务器退出
     */
    public void notifyServer() {
        // Sends the stored token with the logout call; the reply, success or failure, triggers
        // logout in the event handler.
        showProgressDialog("");
        mSProxy.Method("reg_Logout",
                SharedPre.getInstance(MainApplication.getInstance()).getToken());
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps EventBus from holding this destroyed activity and delivering events
        // to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread, so views can be updated directly. Every event passes
     * through each block, and each block reacts only to the success or failure flag built from its
     * own method name.
     */
    public void onEventMainThread(EventBusModel model) {
        // Local logout runs on failure as well, so the user is always signed out locally even when
        // the server cannot be reached.
        if (model.flag.equals(C.message.getSuccessFlag("reg_Logout"))//退出登录返回
                || model.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            logout();
        }

        //获取个人信息返回
        if (model.flag.equals(C.message.getSuccessFlag("GetSystemUserInfo"))) {
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            // A code of 0 means the server accepted the request; any other code shows the server's
            // message.
            if (model.getCode() == 0) {
                MineInfo mineInfo = (MineInfo) packageModel.getData();
                setInfo(mineInfo);
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetSystemUserInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        //获取七牛上传凭证返回
        if (model.flag.equals(C.message.getSuccessFlag("GetQinNiuToken"))
                && model.caller.equals("MineInfoActivity.takeSuccess")) {
            PackageModel packageModel = model.getData();
            if (model.getCode() == 0) {
                QiNiuToken qiNiuToken = (QiNiuToken) packageModel.getData();
                mUptoken = qiNiuToken.getToken();
                mUpUrl = qiNiuToken.getBucketnameUrl();
                // Uploads the compressed file that takeSuccess stored; the progress dialog stays
                // open until the upload completes.
                doUploadImage(headImagePath, 1);
            } else {
                closeProgressDialog();
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetQinNiuToken"))
                && model.caller.equals("MineInfoActivity.takeSuccess")) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }

        //设置个人信息返回
        if (model.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                // The edit reply carries the saved MineInfo, and its head image URL is cached and
                // displayed.
                String imgPaht = ((MineInfo) model.getData().getData()).getHeadImage();
                SharedPre.getInstance(this).saveUserHeadImage(imgPaht);
                setHeadImage(imgPaht);
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(model.getData().msg);
        }

    }

    /**
     * Keeps only the date part of the birthday; for example "1990-05-01 00:00:00" is cut at the
     * first space to "1990-05-01".
     */
    private void setInfo(MineInfo mineInfo) {
        if (mineInfo.getBirthDay() != null) {
            if (mineInfo.getBirthDay().indexOf(" ") != -1) {
                String data = mineInfo.getBirthDay().substring(0, mineInfo.getBirthDay().indexOf(" "));
                mineInfo.setBirthDay(data);
            }
        }
        mMinfInfo = mineInfo;
        tvSex.setText(getSex(mineInfo.getSex()));
        etNickName.setText(mineInfo.getUserName());
        String tel = mineInfo.getUserTel();
        if (!TextUtils.isEmpty(tel)) {
            // The global user's phone is updated only when the server sent one; the view shows the
            // text that CalcUtils.phoneRepStars returns.
            GlobalData.getUser().setUserTel(tel);
            tvPhone.setText(CalcUtils.phoneRepStars(tel));
        }

        tvBirthDay.setText(mineInfo.getBirthDay());
        String head = mineInfo.getHeadImage();
        String userHead = SharedPre.getInstance(this).getUserHeadImage();
        // The image is reloaded and re-cached only when the server URL differs from the one
        // already stored and shown by initView.
        if (!head.equals(userHead)) {
            setHeadImage(head);
            SharedPre.getInstance(this).saveUserHeadImage(head);
        }
    }

    private void setHeadImage(String image) {
        // An empty value or the literal "default" leaves the view's current image untouched.
        if (!TextUtils.isEmpty(image) && !image.equals("default"))
            Glide.with(this).load(image).asBitmap().into(ivHeadImage);
    }

    /**
     * Maps the server code to a label: "0" is unknown, "1" male, "2" female; any other value is
     * shown unchanged.
     */
    private String getSex(String sex) {
        String sexShow;
        if ("0".equals(sex)) {
            sexShow = ("未知");
        } else if ("1".equals(sex)) {
            sexShow = ("男");
        } else if ("2".equals(sex)) {
            sexShow = ("女");
        } else {
            sexShow = sex;
        }
        return sexShow;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto must see the gallery, camera and crop results first so it can call
        // takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPopwindowSelectPic() {
        // The popup is anchored to the first child of the window's content view.
        View parentView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        View contentView = View.inflate(this, R.layout.iten_select_image, null);
        TextView tvPhoto = (TextView) contentView.findViewById(R.id.tvPhoto);
        TextView tvTake = (TextView) contentView.findViewById(R.id.tvTake);
        TextView tvCancel = (TextView) contentView.findViewById(R.id.tvCancel);


        // A full-screen, focusable popup with outside touch enabled; together with the background
        // set below, Back or a touch outside the buttons closes it.
        final PopupWindow popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        tvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A timestamped name gives every pick its own target file under external storage;
                // missing parent folders are created first.
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                // The crop is square at the shorter screen side; for example a 1080×1920 screen
                // gives a 1080×1080 output at a 1:1 aspect.
                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(size).setOutputY(size).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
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
                File file = new File(Environment.getExternalStorageDirectory(), "/yunchezhixing/" + System.currentTimeMillis() + ".jpg");
                if (!file.getParentFile().exists()) file.getParentFile().mkdirs();
                Uri imageUri = Uri.fromFile(file);
                int size = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                CropOptions cropOptions = new CropOptions.Builder().setOutputX(size).setOutputY(size).setWithOwnCrop(false).setAspectX(1).setAspectY(1).create();
                getTakePhoto().onPickFromCaptureWithCrop(imageUri, cropOptions);
                popWindow.dismiss();
            }
        });

        // A translucent black background dims the screen behind the choices.
        popWindow.setBackgroundDrawable(new ColorDrawable(0x30000000));
        popWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Stores the compressed file path for the upload step that runs after the token arrives.
        headImagePath = result.getImage().getCompressPath();
        showProgressDialog("请稍后");
        // The token reply is handled in onEventMainThread, which then calls doUploadImage.
        mSProxy.Method("GetQinNiuToken");
        Log.e("com takeSuccess ", headImagePath);
    }

    @Override
    public void takeCancel() {
    }

    @Override
    public void takeFail(TResult result, String msg) {
        Log.e("com takeFail", msg);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Returns TakePhoto's permission verdict for the requested method; WAIT means a system
        // permission dialog is pending.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The proxy routes TakePhoto calls through invoke, so permissions are checked before a
            // pick or capture starts.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        // Compression is re-enabled on every access, with a maximum size of 3072000 (3000 × 1024).
        takePhoto.onEnableCompress(new CompressConfig.Builder().setMaxSize(3072000).create(), true);
        return takePhoto;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the system's answer into TakePhoto's type and resumes or drops the call kept in
        // invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    /**
     * Upload token and bucket URL prefix, both set from the GetQinNiuToken reply before
     * doUploadImage runs.
     */
    private String mUptoken;
    private String mUpUrl;

    /**
     * 上传图片
     *
     * @param fileLocalPath 本地路径
     * @param type          类型
     */
    public void doUploadImage(final String fileLocalPath, final int type) {
        showProgressDialog("上传中");
        new Thread() {
            @Override
            public void run() {
                // The key keeps the file's extension after a random UUID and the type; for example
                // "/a/b.jpg" with type 1 gives "<uuid>_1.jpg".
                int dot = fileLocalPath.lastIndexOf(".");
                String key = UUID.randomUUID().toString() + "_" + type + fileLocalPath.substring(dot, fileLocalPath.length());
                // 七牛 SDK 上传到服务端（API 主机）的上传地址，不经 AutoZone 向外网查询上传域名，上传日志也不向外网上报
                com.qiniu.android.collect.Config.isUpload = false;
                // The upload zone is fixed to the host part of Constant.API_HOST.
                UploadManager uploadManager = new UploadManager(new Configuration.Builder()
                        .zone(new FixedZone(new String[]{Uri.parse(Constant.API_HOST).getAuthority()})).build());
                // The put call is made from a new thread so the main thread stays free while the
                // upload runs.
                uploadManager.put(fileLocalPath, key, mUptoken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        closeProgressDialog();
                        // A missing or failed response ends the chain here, and the profile is not
                        // edited.
                        if (info == null || !info.isOK()) {
                            Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                            showToast("上传失败");
                            return;
                        }
                        final String fullPath;
                        // The public URL is the bucket prefix joined with the key, and it replaces
                        // the local path in headImagePath.
                        fullPath = mUpUrl + key;
                        Log.i("qiniu", "全路径：" + mUpUrl + key);
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + response);
                        headImagePath = fullPath;
                        Log.i("qiniu", "图片上传成功路径：" + headImagePath);
                        // Without a loaded profile the edit cannot be sent, so the uploaded image
                        // is not saved to the profile.
                        if (mMinfInfo == null) {
                            showToast("获取信息失败，请稍后再试");
                            return;
                        }
                        showProgressDialog("修改中");
                        mMinfInfo.setHeadImage(headImagePath);
                        // Sends the full current profile with the new image; the reply updates the
                        // cache and the view in onEventMainThread.
                        mSProxy.Method("EditSystemUserInfo",
                                mMinfInfo.getUserName(),
                                mMinfInfo.getSex(),
                                mMinfInfo.getBirthDay(),
                                mMinfInfo.getHeadImage());
                    }
                }, null);
            }
        }.start();

    }

}
