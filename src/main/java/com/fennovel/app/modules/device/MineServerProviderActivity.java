/*
 * Shows the name and phone of the user's service provider, fetched with a "GetMyServiceProvider"
 * request keyed by the saved user ID. The request goes out from initView through
 * onNetworkRetryEvent, which is also the LoadingView retry hook. While it runs, the LoadingView
 * covers the content. onEventMainThread then hides the overlay to show the result, or switches it
 * to an empty-data or network-error state.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.ServiceProvider;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.device_mine_server)
public class MineServerProviderActivity extends BaseActivity implements LoadingView.onNetworkRetryListener {

    private TextView mTvAccount;
    private TextView mTvCommand;
    private TextView mName;
    private TextView mPhone;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        // Sends the first request through the same method the retry button uses, so the first load
        // and a retry go through one path.
        onNetworkRetryEvent();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mLoadingView.setNetworkRetryListener(this);
        mTvAccount = (TextView) findViewById(R.id.mine_account_text);
        mTvAccount.setText(mLanguageUtil.getString("common_server_account"));
        mTvCommand = (TextView) findViewById(R.id.mine_command_text);
        mTvCommand.setText(mLanguageUtil.getString("common_connect_nick"));
        mName = (TextView) findViewById(R.id.mine_account_tv);
        mPhone = (TextView) findViewById(R.id.mine_name_tv);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("mine_server_text2"));
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);

    }


    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetMyServiceProvider"))) {
            PackageModel packageModel = eventBusModel.getData();
            if (packageModel.code == 0) {
                // An empty record and a null provider object both end in the no-data view, and the
                // details stay blank.
                if (!packageModel.isNullRecord) {
                    ServiceProvider serviceProvider = (ServiceProvider) packageModel.getData();
                    if(serviceProvider == null)
                    {

                        mLoadingView.showNoResultData();
                        return;
                    }else {
                        mLoadingView.setVisibility(View.GONE);
                        // mName is bound to mine_account_tv and mPhone to mine_name_tv, and they
                        // receive orgName and orgTel.
                        mName.setText(serviceProvider.orgName);
                        mPhone.setText(serviceProvider.orgTel);
                    }

                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.showNoResultData();
                }
            } else {
                // A non-zero code only shows a toast, and the loading view is left as it was.
                showToast(RetCode.getCodeMsg(this, packageModel.code));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetMyServiceProvider"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            // The network-error state comes with the retry listener set in initView, so the user
            // can send the request again.
            mLoadingView.showNetworkError();
            showToast(getString(R.string.protocol_send_failure_and_error_code));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetMyServiceProvider", SharedPre.mSharedPre.getUserID());
    }
}
