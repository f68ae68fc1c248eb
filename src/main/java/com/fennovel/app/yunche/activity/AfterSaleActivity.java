/*
 * Shows after-sale contact details and lets the user dial either of two listed numbers. onCreate
 * registers with EventBus and then asks the service proxy for "QuerySaleAfterInfo" behind a
 * progress dialog. The reply comes back through onEventMainThread, matched by the success or
 * failure flag built from that same name. On code 0 it fills the text views; otherwise it shows a
 * toast. The phone icons dial whatever text setText last wrote into the number views.
 */
package com.fennovel.app.yunche.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.yunche.entity.AfterSaleInfo;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_after_sale)
public class AfterSaleActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.tvConnectionPeople)
    TextView tvConnectionPeople;

    @ViewInject(R.id.tvEmail)
    TextView tvEmail;

    @ViewInject(R.id.tvAddress)
    TextView tvAddress;

    @ViewInject(R.id.ivCallPhone1)
    ImageView ivCallPhone1;
    @ViewInject(R.id.ivCallPhone2)
    ImageView ivCallPhone2;
    @ViewInject(R.id.tvPhoneNumber1)
    TextView tvPhoneNumber1;
    @ViewInject(R.id.tvPhoneNumber2)
    TextView tvPhoneNumber2;
    @Override
    public void initNavigationBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before getStatus sends the request means this activity is already a
        // subscriber when the reply event is posted.
        EventBus.getDefault().register(this);
        initView();
        getStatus();
    }

    private void initView() {
        getNavigation().setNavTitle(" 售后信息");
    }

    @OnClick({R.id.ivCallPhone1,R.id.ivCallPhone2})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.ivCallPhone1:
                // An empty number view ends the tap without opening the dialer.
                if(tvPhoneNumber1.getText().toString().equals("")){
                    return;
                }
                doCall(tvPhoneNumber1.getText().toString());
                break;
            case R.id.ivCallPhone2:
                if(tvPhoneNumber2.getText().toString().equals("")){
                    return;
                }
                doCall(tvPhoneNumber2.getText().toString());
                break;
            default:
                break;
        }
    }
    public void doCall(String phone) {
        // 打开拨号界面
        Intent it = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in, and the user still places
        // the call, so no call permission is needed here.
        it.setData(Uri.parse("tel:" + phone));
        startActivity(it);
    }

    /**
     * Events with every flag reach this subscriber; only the two QuerySaleAfterInfo flags are
     * handled and all others are ignored.
     */
    public void onEventMainThread(EventBusModel model){
        if (model.flag.equals(C.message.getSuccessFlag("QuerySaleAfterInfo"))) {
            closeProgressDialog();
            PackageModel packageModel = model.getData();
            // Code 0 means success, and the package payload is then cast to AfterSaleInfo; any
            // other code shows the server message carried in the package.
            if (model.getCode() == 0) {
               setText((AfterSaleInfo) packageModel.getData());
            } else {
                showToast(model.getData().msg);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QuerySaleAfterInfo"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, model.getCode()));
        }
    }

    private void setText(AfterSaleInfo afterSaleInfo) {
        tvConnectionPeople.setText("联系人:"+afterSaleInfo.getContactName());
        tvEmail.setText("邮箱:"+afterSaleInfo.getEmail());
        tvAddress.setText("地址:"+afterSaleInfo.getAdree());
        // Appending "" turns the phone value into a String whatever its declared type; a null
        // value becomes the text "null".
        tvPhoneNumber1.setText(afterSaleInfo.getPhone1()+"");
        tvPhoneNumber2.setText(afterSaleInfo.getPhone2()+"");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the finished activity receives no further
        // events.
        EventBus.getDefault().unregister(this);
    }
    /**
     * 查询售后信息
     */
    public void getStatus() {
        // The dialog is closed in onEventMainThread on either the success or the failure flag.
        showProgressDialog("请稍后");
        mSProxy.Method("QuerySaleAfterInfo");
    }

}
