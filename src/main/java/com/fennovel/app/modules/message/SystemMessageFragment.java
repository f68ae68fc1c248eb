/*
 * Shows the system message list one page at a time. PageHelper tracks the paging state and hands
 * each page request to onNextPage, which sends SystemMessageList through mSProxy. Replies come
 * through onEventMainThread: page 1 replaces the adapter data or shows the no-data view, and later
 * pages are appended. Pulling down reloads from the start, while pulling up or scrolling to the
 * end loads the next page, and a "msg_refresh" event also reloads.
 */
package com.fennovel.app.modules.message;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.SystemMessage;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.message.adapter.SystemMessageAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 系统消息通知
 */

public class SystemMessageFragment extends BaseFragment implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener, LoadingView.onNetworkRetryListener, AbsListView.OnScrollListener {
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    private SystemMessageAdapter messageAdapter;
    private PageHelper mPageHelper;
    private List<SystemMessage> systemMessages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_system_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check makes repeated onActivityCreated calls register this fragment only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        getMsgList();
    }

    private void initView() {
        mRefreshView.getRefreshableView().setDividerHeight(CalcUtils.dp2px(getContext(), 20));
        mRefreshView.getRefreshableView().setOnScrollListener(this);

        // The adapter starts with no data; page 1's reply fills it through setData.
        messageAdapter = new SystemMessageAdapter(getContext(), null);

        mRefreshView.setAdapter(messageAdapter);
        // BOTH enables pull-down and pull-up, and onRefresh tells them apart by which of header or
        // footer is shown.
        mRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshView.getRefreshableView().setSelector(new BitmapDrawable());
        mRefreshView.setOnRefreshListener(this);

        mLoadingView.setNetworkRetryListener(this);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();

        mPageHelper = new PageHelper();
        // This fragment is the PageHelper listener, so page requests arrive at onNextPage.
        mPageHelper.setOnPageHelperListener(this);
    }

    /**
     * Starts over: paging state is reset before the next page is asked for, so the request is for
     * the first page again.
     */
    private void getMsgList() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    /**
     * systemMessages holds only the latest page. On page 1 an empty page shows the no-data view
     * and anything else replaces the list. On later pages the items are appended. pageDone
     * receives this page's item count.
     */
    private void doOnSucc() {
        if (mPageHelper.getCurPageIdx() == 1) {
            if (systemMessages.size() == 0) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNoResultData();
            } else {
                messageAdapter.setData(systemMessages);
                mLoadingView.setVisibility(View.GONE);
            }
        } else {
            messageAdapter.addData(systemMessages);
        }

        mPageHelper.pageDone(systemMessages.size());
    }

    /**
     * On page 1 the whole view changes: a null model shows a network error, and a model shows no
     * data. On later pages the list stays and a toast explains: operation failed for null, no more
     * data for code 0, otherwise the server message. Either way pageFail is called.
     */
    private void doOnFail(PackageModel<List<SystemMessage>> model) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mLoadingView.setVisibility(View.VISIBLE);

            if (model == null) {
                mLoadingView.showNetworkError();
            } else {
                mLoadingView.showNoResultData();
            }
        } else {
            if (model == null) {
                showToast(LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (model.code == 0) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                showToast(model.msg);
            }
        }

        mPageHelper.pageFail();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-loads when the last row is on screen after a scroll-state change and PageHelper
        // reports more pages.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mRefreshView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    private boolean isLastItemVisible(AbsListView view) {
        return view.getLastVisiblePosition() == view.getCount() - 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onNetworkRetryEvent() {
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onNextPage(int pageIdx, int pageSize) {
        // Page index and page size are sent as strings.
        mSProxy.Method("SystemMessageList", pageIdx + "", pageSize + "");
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Header pull restarts from page 1. Footer pull loads the next page, or, when none is
        // left, shows "no more" and ends the pull indicator at once, because no reply will come to
        // end it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mRefreshView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    public void onEventMainThread(EventBusModel event) {
        if (event.flag.equals(C.message.getSuccessFlag("SystemMessageList"))) {
            PackageModel<List<SystemMessage>> model = event.getData();

            // Code 0 with records renders the page; code 0 with a null record goes to doOnFail
            // with the model; any other code goes to doOnFail with null.
            if (model.code == 0) {
                if (!model.isNullRecord) {
                    systemMessages = model.getData();
                    doOnSucc();
                } else {
                    doOnFail(model);
                }
            } else {
                doOnFail(null);
            }

            // The pull indicator is ended on every success-flag reply, whatever the outcome.
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();

        } else if (event.flag.equals(C.message.getFailureFlag("SystemMessageList"))) {
            if (mRefreshView != null)
                mRefreshView.onRefreshComplete();
            // A transport failure marks the page failed, and only page 1 falls back to the
            // full-screen network error with retry.
            mPageHelper.pageFail();
            mLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (event.flag.equals("msg_refresh")) {
            getMsgList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initImmersionBar() {

    }

    @Override
    public void initNavigationBar() {

    }
}
