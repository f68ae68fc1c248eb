/*
 * Runs the account-and-password login screen. initView fills the fields from SharedPre, and the
 * login button checks the input and sends the encrypted credentials through mSProxy under
 * "reg_login". The reply comes back as an EventBusModel in onEventMainThread. On success that
 * method saves the token and user fields, then opens MainActivity. On some error codes it shows an
 * image-code row loaded with Picasso, and tapping the image asks for a new code under
 * "GetloginValidCode". EventBus registration in onActivityCreated is paired with the unregister in
 * onDestroy.
 */
package com.fennovel.app.modules.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.ImageCode;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.MD5Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginFragment extends BaseFragment {
    private Des mDes;
    private String mAccount;
    private String mPassword = "";
    private UserInfo mUserInfo;
    /**
     * Read only in onEventMainThread and saveUserInfo, and never assigned in this class beyond its
     * initial false, so mPassword alone decides event filtering and auto-login.
     */
    private boolean flag = false;
    /**
     * Static, so it is set in onActivityCreated and must be cleared in onDestroy to let go of the
     * context.
     */
    public static Context instance;

    @ViewInject(R.id.user_login_account)
    ContainsEmojiEditText mEtAccount;
    @ViewInject(R.id.user_personal_phone)
    ContainsEmojiEditText mEtPassword;
    @ViewInject(R.id.user_delete_account)
    ImageView mDel;

    @ViewInject(R.id.password_save_mark)
    CheckBox cbSavePwdMark;

    @ViewInject(R.id.cbSeePassWord)
    CheckBox cbSeePassWord;

    @ViewInject(R.id.etImageCode)
    EditText etImageCode;

    @ViewInject(R.id.viewImageCode)
    View viewImageCode;

    @ViewInject(R.id.ivImageCode)
    ImageView ivImageCode;

    private SharedPre mSp;
    /**
     * A saved account or password equal to these is not put back into the fields by initView.
     */
    private String EXPERIENCEACCOUNT = null;
    private final String EXPERIENCEPASSWORD = "888888";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the layout's root layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.fragment_account_login,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checking first avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        instance = getContext();
        // Must be set before initView, which reads the saved account, password and rember_pwd.
        mSp = SharedPre.getInstance(instance);
        initView();
    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void initImmersionBar() {

    }

    private void initView() {
        mEtPassword.setFilteringChinese(true);
        mEtAccount.addTextChangedListener(watcher);

        String account = mSp.getAccount().equalsIgnoreCase(EXPERIENCEACCOUNT) ? "" : mSp.getAccount();
        mEtAccount.setText(account);
        if (!mSp.getUserPswd().equals(EXPERIENCEPASSWORD)){
            mEtPassword.setText(mSp.getUserPswd());
        }
        if (mSp.getBoolean("rember_pwd")) {
            cbSavePwdMark.setChecked(true);
        } else {
            cbSavePwdMark.setChecked(false);
        }

        // Cleared here so that login_state only becomes true once saveUserInfo finishes after a
        // successful login.
        mSp.putBoolean("login_state", false);
    }

    /**
     * Binds the listed view ids to this method, which then tells them apart by R.id in the switch.
     */
    @OnClick({2131300243, 2131300253, 2131296339, 2131298266, 2131297372, 2131300244, 2131300250})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_button_login:
                // The remember choice is saved before validation, so it is stored even when the
                // attempt stops on an empty field.
                mSp.putBoolean("rember_pwd", cbSavePwdMark.isChecked());
                mAccount = mEtAccount.getText().toString();
                mPassword = mEtPassword.getText().toString();

                if (TextUtils.isEmpty(mAccount)) {
                    showToast(getString(R.string.please_input_account));
                } else if (TextUtils.isEmpty(mPassword)) {
                    showToast(getString(R.string.user_pswd__not_null));
                } else {
                    try {
                        showProgressDialog(getString(R.string.user_logining));
                        // The account and the MD5Utils output of the password are encrypted with
                        // the same Des key; the image-code text goes unencrypted and is empty
                        // while its row is hidden. The call is asynchronous, and the progress
                        // dialog is closed when the reply event arrives.
                        mDes = new Des("FinancialRiskControl");
                        mSProxy.Method("reg_login", mDes.encrypt(mAccount), mDes.encrypt(MD5Utils.encryption(mPassword)), etImageCode.getText().toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            case R.id.user_button_register:
                Intent intent = new Intent(getActivity(), UserRegisterActivity.class);
                intent.putExtra("isFromFogotPassword", false);
                startActivity(intent);
                break;
            case R.id.user_forget_password:
                startActivity(new Intent(getActivity(), ForgetPwdActivity.class));
                break;
            case R.id.user_delete_account:
                // Emptying the account also fires watcher, which wipes the saved account and
                // password in SharedPre as well.
                mEtPassword.setText("");
                mEtAccount.setText("");
                cbSavePwdMark.setChecked(false);
                break;
            case R.id.cbSeePassWord:
                // A CheckBox has already toggled when its click is delivered, so isChecked gives
                // the new state.
                if (cbSeePassWord.isChecked()) {
                    setPassWordVisible(true);
                } else {
                    setPassWordVisible(false);
                }
                break;
            case R.id.ivImageCode:
                try {
                    // The new image is loaded in the GetloginValidCode branch of
                    // onEventMainThread.
                    mSProxy.Method("GetloginValidCode",mDes.encrypt(mEtAccount.getText().toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * By EventBus naming, this runs on the main thread for every posted EventBusModel, so each
     * branch filters on model.flag.
     */
    public void onEventMainThread(EventBusModel model) {
        // Events are dropped until a login press has captured a non-empty password, because flag
        // stays false.
        if (mPassword.isEmpty()) {
            if (!flag) {
                return;
            }
        }

        /*登錄回調*/
        if (model.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            try {
                if (model.getCode() == 0) {
                    // The returned value is not used; the fields below are read from the raw
                    // model.json.
                    model.getData();
                    viewImageCode.setVisibility(View.GONE);
                    // The token is saved before the user info. A missing field throws a
                    // JSONException that the catch below swallows, with the dialog already closed.
                    JSONObject object = (JSONObject) new JSONObject(model.json).get("data");
                    saveToken(object);
                    saveUserInfo(object);
                    mSp.putString("login_type", "user_pwd_login");
                    startActivity(MainActivity.class);
                    // Finishing the host activity keeps Back from returning to this login screen.
                    getActivity().finish();
                } else if (model.getCode() == 12001 ||model.getCode() == 21002) {
                    JSONObject object = (JSONObject) new JSONObject(model.json).get("data");
                    String srcImage = object.getString("srcImage");
                    int count = Integer.parseInt(object.getString("errorCount"));
                    if (count >= 3) {
                        viewImageCode.setVisibility(View.VISIBLE);
                        ivImageCode.setBackgroundColor(Color.parseColor("#FFFFFF"));
                        Picasso.with(getActivity()).load(srcImage).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivImageCode);
                    }
                    String msg = model.getData().msg;
                    // Any server message that contains the pwd_error text is shown as that text
                    // alone.
                    if (msg.contains(getString(R.string.pwd_error))) {
                        showToast(getString(R.string.pwd_error));//统一轻提示
                    }else {
                        showToast(msg);
                    }
                } else {
                    showToast(model.msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("reg_login"))) {
            closeProgressDialog();
            showToast("登录失败，请重试");
        }

        // Kept as a separate if chain from the login branch, so every event is also checked
        // against the image-code flags.
        if (model.flag.equals(C.message.getSuccessFlag("GetloginValidCode"))) {
            if (model.getCode() == 0) {
                PackageModel data = model.getData();
                // The cast assumes the parsed payload for this request is an ImageCode.
                ImageCode imageCode = (ImageCode) data.getData();
                Picasso.with(getActivity()).load(imageCode.getSrcImage()).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivImageCode);
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetloginValidCode"))) {
            closeProgressDialog();
        }
    }

    /*保存登录用户信息*/
    private void saveUserInfo(JSONObject object) throws JSONException {
        // The nested userInfo object is mapped onto UserInfo by Gson, and each field is then
        // copied into SharedPre.
        JSONObject userObject = (JSONObject) object.get("userInfo");
        Gson gson = new Gson();
        mUserInfo = gson.fromJson(userObject.toString(), UserInfo.class);

        GlobalData.setUser(mUserInfo);
        GlobalData.isNormalUser = true;

        mSp.saveAccount(mAccount);
        mSp.saveUserName(mUserInfo.userName);

        // The plain password is kept only when remember is checked; otherwise it is blanked so
        // initView shows an empty field next time.
        if (cbSavePwdMark.isChecked()) {
            mSp.saveUserPswd(mPassword);
        } else {
            mSp.saveUserPswd("");
        }

        mSp.saveLoginUser(mUserInfo.loginUser);
        mSp.saveUserHeadImage(mUserInfo.headImage);
        mSp.saveUserID(mUserInfo.id);
        mSp.saveUserCompany(mUserInfo.companyName);
        mSp.saveUserType(mUserInfo.userType);
        mSp.saveUserParentFlag(mUserInfo.parentFlag);
        mSp.saveUserOrgId(mUserInfo.orgId+"");
        mSp.saveUserTel(mUserInfo.userTel);

        // Defaults to 1 when the server sends no messageFlag.
        int messageFlag = 1;
        if (mUserInfo.messageFlag != null) {
            messageFlag = mUserInfo.messageFlag;
        }
        mSp.saveMessageFlag(messageFlag);

        if (flag) {
        } else {
            // Auto-login is turned on only when the password differs from the literal "888888",
            // the same value as EXPERIENCEPASSWORD.
            if (!"888888".equals(mPassword)) {
                mSp.saveAutoLogin(true);
            }
        }
        // This runs after saveLoginUser, so SharedPre keeps the server's loginUser while the
        // in-memory mUserInfo holds the typed account.
        mUserInfo.loginUser = mAccount;
        mSp.putBoolean("login_state", true);//登录成功
    }

    private void saveToken(JSONObject object) throws JSONException {
        String token = object.getString("accessToken");
        mSp.saveToken(token);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty account shows the delete icon. Emptying the field clears the saved
            // credentials, the password field and the remember box.
            if (!s.toString().equals("")) {
                mDel.setVisibility(View.VISIBLE);
            } else {
                mDel.setVisibility(View.GONE);
                mSp.saveAccount("");
                mSp.saveUserPswd("");
                mEtPassword.setText("");
                cbSavePwdMark.setChecked(false);
            }
        }
    };

    /*是否显示密码*/
    private void setPassWordVisible(boolean isTrue) {
        if (isTrue) {
            // Shows the password as plain text; PasswordTransformationMethod masks it again.
            mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        EventBus.getDefault().unregister(this);
    }
}
