/*
 * Edits one of four profile fields (nickname, phone, email or real name), chosen by the "modify"
 * intent extra, and sends the change as an "EditSystemUserInfo" request through mSProxy. initview
 * configures the label, hint, input filters and starting text for the chosen mode, and comfirm
 * validates the input and sends the request with a progress dialog showing. The reply comes back
 * on the EventBus, where onEventMainThread closes the dialog, stores the new value and finishes
 * the screen. mModify is the state the three stages share, so all of them must agree on its
 * meaning.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.FilterUtils;
import com.fennovel.app.views.ContainsEmojiEditText;
import com.fennovel.app.yunche.entity.MineInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.device_mine_info_modify)
public class MineInfoModifyActivity extends BaseActivity {
    /**
     * mAccountTitle and tvAccount are both injected from mine_account_text, so they point at the
     * same TextView; the label set on tvAccount in initview is replaced when the switch sets
     * mAccountTitle for modes 0 to 3.
     */
    @ViewInject(R.id.mine_account_text)
    private TextView mAccountTitle;
    @ViewInject(R.id.mine_account_content_text)
    private ContainsEmojiEditText mAccountContent;
    @ViewInject(R.id.bt_confirm)
    Button btConfirm;
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;


    private String mTitle;

    private final String USERNAME_TYPE = "[\\u4e00-\\u9fa5\\w@\\u0020]*";
    private final String PHONE_TYPE = "0123456789";
    private final String EMAIL_TYPE = "\\w+?@[a-zA-Z\\d-]+?(\\.[a-zA-Z\\d-]+)*?\\.[a-zA-Z]+";

    // 0 = nickname, 1 = phone, 2 = email, 3 = real name
    private int mModify;

    /**
     * Comes from the "mineInfo" extra and is only read in modes 0 and 3, which take the current
     * name plus the sex, birthday and head image fields that are sent back unchanged.
     */
    private MineInfo mineInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for reply events before any request can be sent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        mModify = getIntent().getIntExtra("modify", 0);
        mineInfo = (MineInfo) getIntent().getSerializableExtra("mineInfo");
        // initview must run before initNavigationBar because it sets mTitle, which the navigation
        // bar shows.
        initview();
        initNavigationBar();
    }

    private void initview() {
        btConfirm.setText(getString(R.string.common_ok));
        tvAccount.setText(getString(R.string.common_account));
        // Modes 1 and 2 start from the in-memory GlobalData user, while modes 0 and 3 start from
        // mineInfo. A mode outside 0 to 3 leaves the field, the title and its filters unset.
        switch (mModify) {
            case 0:
                mTitle = "修改昵称";
                mAccountTitle.setText("昵称");
                mAccountContent.setHint(getString(R.string.input_nick_name_hint));
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                mAccountContent.setText(mineInfo.getUserName());
                break;
            case 1:
                mTitle = mLanguageUtil.getString("common_clientphone_text");
                mAccountTitle.setText(mLanguageUtil.getString("common_phone_text"));
                mAccountContent.setHint(mLanguageUtil.getString("please_enter_phone"));
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                mAccountContent.setText(GlobalData.getUser().userTel);
                break;
            case 2:
                mTitle = mLanguageUtil.getString("common_clientemail_text");
                mAccountTitle.setText(mLanguageUtil.getString("common_email_text"));
                mAccountContent.setHint(mLanguageUtil.getString("please_enter_email"));
                mAccountContent.setText(GlobalData.getUser().email);
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                break;
            case 3:
                mTitle = "真实姓名";
                mAccountTitle.setText("真实姓名");
                mAccountContent.setHint(getString(R.string.common_input_true_name_hint));
                mAccountContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30), FilterUtils.alpNumWordFilter});
                mAccountContent.setText(mineInfo.getUserName());
                break;

        }
        // Puts the cursor after the prefilled text, and skips this when the field starts empty.
        if(!mAccountContent.getText().toString().isEmpty()){
            mAccountContent.setSelection(mAccountContent.getText().length());
        }
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Success and failure flags are both built from the request name, so only replies to
        // "EditSystemUserInfo" are handled here.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            // A success flag can still carry a non-zero code, which is shown as the server message
            // instead of being treated as success.
            if (eventBusModel.getCode() == 0) {
                showToast(mLanguageUtil.getString("revise_success_hint"));
                switch (mModify) {
                    case 0:
                        // The saved name is trimmed, in the same way comfirm validates it.
                        SharedPre.getInstance(this).saveUserName(mAccountContent.getText().toString().trim());
                        showToast(eventBusModel.getData().msg);
                        finish();
                        break;
                    case 1:
                        // Phone and email are only updated on the shared GlobalData user object,
                        // so other screens reading it see the new value.
                        GlobalData.getUser().userTel = mAccountContent.getText().toString();
                        break;
                    case 2:
                        GlobalData.getUser().email = mAccountContent.getText().toString();
                        break;
                    case 3:
                        SharedPre.getInstance(this).saveUserName(mAccountContent.getText().toString().trim());
                        showToast(eventBusModel.getData().msg);
                        finish();
                        break;

                }
                // Closes the screen after a successful save in every mode.
                finish();
            } else {

                showToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("EditSystemUserInfo"))) {
            closeProgressDialog();
            showToast(eventBusModel.getData().msg);
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mTitle);
    }

    public void comfirm(View view) {
        String s = mAccountContent.getText().toString().trim();
        switch (mModify) {
            case 0:
                // The length check is on the trimmed text, so input of only spaces counts as
                // length 0 and is rejected even though the 10-character filter let it in.
                if (s.length() < 1 || s.length() > 10) {
                    showToast(getString(R.string.input_nick_name_hint));
                } else {
                    showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                    mSProxy.Method("EditSystemUserInfo", s, mineInfo.getSex(), mineInfo.getBirthDay(), mineInfo.getHeadImage());
                }
                break;
            case 1:
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                // The phone and email requests send the user's id, name, phone and email together,
                // with the new value in its slot and the others taken from GlobalData. The phone
                // value is sent without any format check.
                mSProxy.Method("EditSystemUserInfo",GlobalData.getUser().id,GlobalData.getUser().name,s,GlobalData.getUser().email);
                break;
            case 2:
                if (s.matches(EMAIL_TYPE)) {
                    showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                    mSProxy.Method("EditSystemUserInfo",GlobalData.getUser().id,GlobalData.getUser().name,GlobalData.getUser().userTel,s);
                } else
                    showToast(mLanguageUtil.getString("please_enter_right_email"));
                break;
            case 3:
                if (s.length() < 1) {
                    showToast(getString(R.string.common_input_true_name_hint));
                } else {
                    showProgressDialog(getString(R.string.common_sending_request));
                    // The emptiness check uses the trimmed copy s, but the request sends the field
                    // text as typed.
                    mSProxy.Method("EditSystemUserInfo", mAccountContent.getText().toString(), mineInfo.getSex(), mineInfo.getBirthDay(), mineInfo.getHeadImage());
                }
                break;
            default:
                // An unknown mode sends nothing, so only the progress dialog is closed.
                closeProgressDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
