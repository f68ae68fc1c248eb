/*
 * Drives one verification screen for both registration (dofunction 1) and password reset
 * (dofunction 2), using email when Constant.MAP_TYPE is "google" and a phone number otherwise. A
 * graphic code image is loaded with a UUID taken from the device id, or the current time when that
 * is unavailable. The get-code button posts MSG_GET_CODE, and getCode starts the countdown and
 * sends the request that matches the mode. The next button posts MSG_NEXT_TASK, and
 * checkVerifyCode checks the code. onEventMainThread handles every reply, and a successful check
 * calls goSetPassword, which opens InputPswActivity. The remaining countdown is saved to
 * GlobalData in onDestroy and restored in onCreate.
 */
package com.fennovel.app.modules.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.md5.DataUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.activity_user_register)
public class RegisterActivity extends BaseActivity {
	@ViewInject(R.id.bt_next)
	Button mConfirmBt;

	@ViewInject(R.id.user_get_code)
	TextView mBtnGetCode;

	@ViewInject(R.id.user_psw_number)
	ContainsEmojiEditText mValidCodeEdit;

	@ViewInject(R.id.user_enter_account)
	ContainsEmojiEditText mAccountEdit;

	@ViewInject(R.id.password_set_error)
	TextView mError;

	@ViewInject(R.id.et_verification_code)
	EditText etVerification;

	@ViewInject(R.id.verification_code_img)
	ImageView verificationCodeImg;

	@ViewInject(R.id.password_forgot_Prompt)
	TextView tvPrompt;

	/**
	 * Bound to the same view as etVerification. getCode reads the graphic code through this field.
	 */
	@ViewInject(R.id.et_verification_code)
	EditText imgcode;

	/**
	 * Taken from the "dofunction" extra, or -1 when it is absent. With -1, getCode sends no
	 * request and the title is left unset.
	 */
	public int mDoFunction;

	private TimerTask mTask;
	private Timer timer = new Timer();
	private int time = 60;

	/**
	 * The same value goes into the image URL and the code request, so both carry the same UUID.
	 */
	private String phoneImei;

	//注册发送验证码 获取图片验证码网址
	private String IMG_CODE = Constant.API_HOST +
			(Constant.API_HOST.endsWith("/") ? "" : "/") +
			"api/reg?ver=2&method=validCodeImg&UUID=%s&getTime=%s";

	@ViewInject(R.id.user_input_page_title_right)
	TextView mTitleRight;

	@ViewInject(R.id.user_input_page_title_left)
	TextView mTitleLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		mDoFunction = getIntent().getIntExtra("dofunction", -1);

		initTvprompt();

		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

		if(tm.getDeviceId()==null){
			phoneImei = System.currentTimeMillis()+"";
		}else{
			phoneImei = tm.getDeviceId();
		}

		mTitleLeft.setTextColor(getResources().getColor(R.color.common_color_3e99ff));
		mTitleRight.setTextColor(getResources().getColor(R.color.common_color_9b9b9b));

    mAccountEdit.setFilteringChinese(true);
    mValidCodeEdit.setHint(mLanguageUtil.getString("common_input_code"));
    mValidCodeEdit.setFilteringChinese(true);
		initNavigationBar();

		// Restores the countdown saved by onDestroy. If more than 60 seconds have passed since
		// GlobalData.mstartime, it resets to 60. For example, reopening 45 seconds after leaving
		// with time = 40 gives 20 + 45 = 65 seconds elapsed, so time becomes 60.
		if (time != GlobalData.mTime) {
			time = GlobalData.mTime;
		}
		if ((System.currentTimeMillis() - GlobalData.mstartime) / 1000 > 60) {
			time = 60;
			GlobalData.mTime = time;
		}

		//设置获取图片验证码
		String url = String.format(IMG_CODE, phoneImei,
				System.currentTimeMillis()+"");

		Log.e("RegisterActivity","url = "+url);
		mImageHelper.loadImage(url, verificationCodeImg);
	}

	//提示设置
	private void initTvprompt(){
		mConfirmBt.setText(mLanguageUtil.getString("user_next_text"));
		mBtnGetCode.setText(mLanguageUtil.getString("user_get_verification_code"));
		mTitleRight.setText(mLanguageUtil.getString("user_set_psw"));
		etVerification.setHint(mLanguageUtil.getString("graphic_verification_code"));
		mError.setVisibility(View.GONE);

		if (Constant.MAP_TYPE.equals("google")) {
			tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_email"));
			mTitleLeft.setText(mLanguageUtil.getString("user_input_email_address"));
			mAccountEdit.setHint(mLanguageUtil.getString("common_input_email_no"));
		}else {
			tvPrompt.setText(mLanguageUtil.getString("password_forgot_Prompt_by_phone"));
			mTitleLeft.setText(mLanguageUtil.getString("user_input_cellphone"));
			mAccountEdit.setHint(mLanguageUtil.getString("common_input_cellphone"));
		}

		if (mDoFunction == 1) {
			tvPrompt.setVisibility(View.GONE);
		}
	}

	@OnClick({ R.id.user_get_code,R.id.bt_next, R.id.user_delete_account, R.id.verification_code_img})
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.user_get_code:
			// The graphic code is checked before the account, and each failure shows its own
			// toast.
			if(Functions.isEmpty(etVerification.getText().toString())){
				showToast(mLanguageUtil.getString("graphic_verification_code"));
			}else if (Functions.isEmpty(mAccountEdit.getText().toString())) {
				showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
			}else {
				sendMessage(this.mHandler, MSG_GET_CODE);
			}
			break;

		case R.id.bt_next:
			if (Functions.isEmpty(mAccountEdit.getText().toString())) {
				showToast(mLanguageUtil.getString("user_phone_numb_not_null"));
			}else if (Functions.isEmpty(mValidCodeEdit.getText().toString())) {
				showToast(mLanguageUtil.getString("user_valid_code_not_null"));
			}else if (!Functions.accountMatch(Constant.MAP_TYPE, mAccountEdit.getText().toString())){
				showToast(mLanguageUtil.getString("please_enter_right_num"));
			}
			else {
				sendMessage(this.mHandler, MSG_NEXT_TASK);
			}
			break;

		case R.id.user_delete_account:
			mAccountEdit.setText("");
			break;

		// Tapping the image fetches a fresh graphic code.
		case R.id.verification_code_img:
			//设置获取图片验证码
			String url = String.format(IMG_CODE, phoneImei,
					System.currentTimeMillis()+"");

			Log.e("RegisterActivity","url = "+url);
			mImageHelper.loadImage(url, verificationCodeImg);

			break;

		default:
			break;
		}
	}

	/**
	 * 注册验证码
	 */
	private static final int MSG_GET_CODE = 512;
	private static final int MSG_NEXT_TASK = 256;
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message paramMessage) {
			super.handleMessage(paramMessage);
			switch (paramMessage.what) {
			case MSG_GET_CODE:
				getCode();
				break;
			case MSG_NEXT_TASK:
				// Mode 1 checks as "register". Any other value, -1 included, checks as "resetpwd".
				String doFunction = mDoFunction == 1 ? "register" : "resetpwd";
				checkVerifyCode(doFunction);
				break;
			}
		}
	};

	@Override
	public void initNavigationBar() {
		switch (this.mDoFunction) {
		case 1:
			getNavigation().setNavTitle(mLanguageUtil.getString("user_register_valid"));
			break;
		case 2:
			getNavigation().setNavTitle(mLanguageUtil.getString("user_forget_password"));
			break;
		default:
			break;
		}
		getNavigation().setShowBackButton(false);
	}

	private void getCode() {
		this.mBtnGetCode.setEnabled(false);
		this.mTask = new TimerTask() {
			public void run() {
				RegisterActivity.this.activity.runOnUiThread(new Runnable() {
					public void run() {
						// Trace: as in the login screen, the button shows 60 down to 1, and the
						// next tick re-enables it and resets the shared GlobalData.mTime.
						if (time <= 0) {
							mBtnGetCode.setEnabled(true);
							mBtnGetCode.setText(getString(R.string.user_get_valid_code));
							mTask.cancel();
							time = 60;
							GlobalData.mTime = time;
						} else {
							mBtnGetCode.setText(time + getString(R.string.common_second)+getString(R.string.command_wait_resend));
							time--;
						}
					}
				});
			}
		};
		timer.schedule(mTask, 0, 1000);
		// A shared countdown below 60 starts the local countdown without sending a new request.
		if (GlobalData.mTime < 60) {
			return;
		}

		// Picks one of four requests by mode and MAP_TYPE. The phone requests also send the typed
		// graphic code, the UUID and a value DataUtils encodes from those two and the number.
		if (this.mDoFunction == 1) {
			if (Constant.MAP_TYPE.equals("google")) {
				mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "register");
			}else {
				String datastr = imgcode.getText().toString();
				String uuid = phoneImei;
				String mobile = mAccountEdit.getText().toString();
				String psw = DataUtils.getInstance().encode(datastr,uuid,mobile);
				mSProxy.Method("reg_sendRegisterValidCode", mAccountEdit.getText().toString(),imgcode.getText().toString(),uuid,psw);
			}

		} else if (this.mDoFunction == 2) {
			if (Constant.MAP_TYPE.equals("google")) {
				mSProxy.Method("reg_sendEmailValidCode", mAccountEdit.getText().toString(), "resetpwd");
			}else {
				String datastr = imgcode.getText().toString();
				String uuid = phoneImei;
				String mobile = mAccountEdit.getText().toString();
				String psw = DataUtils.getInstance().encode(datastr,uuid,mobile);
				mSProxy.Method("register_ToSendValidCode", mAccountEdit.getText().toString(),imgcode.getText().toString(),uuid,psw);
			}

		}
	}

	private void goSetPassword() {
		Bundle bundle = getIntent().getExtras();
		// Adds the mode, account and code to the extras this activity was started with, and passes
		// them on to InputPswActivity.
		bundle.putInt("dofunction", this.mDoFunction);
		bundle.putString("phone", this.mAccountEdit.getText().toString());
		bundle.putString("validCode", this.mValidCodeEdit.getText().toString());
		startActivity(InputPswActivity.class, bundle);
	}

	private void checkVerifyCode(String doFunction) {
		// The dialog is closed by onEventMainThread, which closes it for every event it receives.
		showProgressDialog(getString(R.string.user_checking_valid_code));

		if (!Constant.MAP_TYPE.equals("google")) {
			mSProxy.Method("reg_checkVerifyCode", doFunction, mAccountEdit.getText().toString(),
					mValidCodeEdit.getText().toString());
		}else {
			mSProxy.Method("reg_registerEmailValid", mAccountEdit.getText().toString(), doFunction,
					mValidCodeEdit.getText().toString());
		}
	}

	/**
	 * Each request name has its own independent if-block. A successful send with code 0 does
	 * nothing, so the countdown keeps running. A check with code 0 moves on to goSetPassword.
	 */
	public void onEventMainThread(EventBusModel paramEventBusModel) {
		closeProgressDialog();
		if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendRegisterValidCode"))) {
			if (paramEventBusModel.getCode() != 0) {

				stopTimeTask();
				showToast(paramEventBusModel.getData().msg);
			}
		} else if (paramEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendRegisterValidCode"))) {
			stopTimeTask();
			showToast(paramEventBusModel.getData().msg);
		}

		if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("register_ToSendValidCode"))) {
			if (paramEventBusModel.getCode() != 0) {

				stopTimeTask();
				showToast(paramEventBusModel.getData().msg);
			}
		} else if (paramEventBusModel.flag.equals(C.message.getFailureFlag("register_ToSendValidCode"))) {
			stopTimeTask();
			showToast(paramEventBusModel.getData().msg);
		}

		if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("reg_sendEmailValidCode"))) {
			if (paramEventBusModel.getCode() != 0) {

				stopTimeTask();
				// Email replies are turned into text through RetCode, while SMS replies show the
				// server's msg.
				showToast(RetCode.getCodeMsg(getApplicationContext(), paramEventBusModel.getCode()));
			}
		} else if (paramEventBusModel.flag.equals(C.message.getFailureFlag("reg_sendEmailValidCode"))) {
			stopTimeTask();
			showToast(mLanguageUtil.getString("user_valid_code_send_fail"));
		}

		if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("reg_checkVerifyCode"))) {
			if (paramEventBusModel.getCode() == 0) {
				goSetPassword();
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), paramEventBusModel.getCode()));
			}
		} else if (paramEventBusModel.flag.equals(C.message.getFailureFlag("reg_checkVerifyCode"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}

		if (paramEventBusModel.flag.equals(C.message.getSuccessFlag("reg_registerEmailValid"))) {
			if (paramEventBusModel.getCode() == 0) {
				goSetPassword();
			} else {
				showToast(RetCode.getCodeMsg(getApplicationContext(), paramEventBusModel.getCode()));
			}
		} else if (paramEventBusModel.flag.equals(C.message.getFailureFlag("reg_registerEmailValid"))) {
			showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
		}

	}

	public String setResourcesString(int paramInt) {
		// Returns the string for a resource id from the activity's resources.
		return this.activity.getResources().getString(paramInt);
	}

	private void stopTimeTask(){
		// Resets only the local counter and button. GlobalData.mTime keeps its value until
		// onDestroy.
		time = 60;
		this.mBtnGetCode.setEnabled(true);
		this.mBtnGetCode.setText(getString(R.string.user_get_valid_code));
		if (mTask != null) {
			mTask.cancel();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		timer.cancel();
		// Saves the seconds left and back-dates mstartime by the seconds already used. For
		// example, time = 45 gives mstartime = now − 15000 ms, which onCreate compares against 60
		// seconds.
		GlobalData.mTime = time;
		GlobalData.mstartime = System.currentTimeMillis() - (60 - time) * 1000;
	}
}
