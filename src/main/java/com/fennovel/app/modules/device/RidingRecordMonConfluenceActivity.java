/*
 * Shows one month's riding summary for a single device. onCreate reads the imei and vehicle name
 * from the intent, starts at the current year-month and asks the service proxy for
 * "QueryTrackSummary". The previous and next arrows move mCurYearMonth and send the same request
 * again. The reply comes back as an EventBusModel on the main thread. There setDataToView builds
 * the summary line and puts the days that had rides into mDetailBean, the list shared with the
 * RecyclerView adapter. The activity stays registered with EventBus from onCreate until onDestroy.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.TrackMonSummary;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DayRidingRecordAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * ================================================
 * <p>
 * 月汇总
 * <p>
 * ================================================
 */
@ContentView(R.layout.activity_riding_recode_month_confluence)
public class RidingRecordMonConfluenceActivity extends BaseActivity {

    /**
     * mCurYearMonth is the month on screen and the base for every arrow step; the label and the
     * request both read it.
     */
    private String mImei, mVehName, mCurYearMonth;

    @ViewInject(R.id.iv_last_month)
    ImageView ivLastMonth;
    @ViewInject(R.id.iv_next_month)
    ImageView ivNextMonth;
    @ViewInject(R.id.iv_veh)
    ImageView ivVeh;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_month_confluence)
    TextView tvMonConfluence;
    @ViewInject(R.id.tv_month)
    TextView tvMonth;
    @ViewInject(R.id.tv_veh_name)
    TextView tvVehName;
    @ViewInject(R.id.rv_ride_detail)
    RecyclerView rvRideDetail;

    private String mRideTime;
    private String mRideCount;
    private String mRidekMileage;
    /**
     * Backing list, handed to the adapter once in onCreate; setDataToView refills this same object
     * rather than replacing it.
     */
    private List<TrackMonSummary.DetailBean> mDetailBean = new ArrayList<>();
    private DayRidingRecordAdapter dayRidingRecordAdapter;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.common_statistics_text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first request is sent, so the reply has a subscriber when it is
        // posted.
        EventBus.getDefault().register(this);

        mImei = getIntent().getStringExtra("imei");
        mVehName = getIntent().getStringExtra("veh_name");
        // Concatenating with "" turns a missing extra into the text "null" instead of passing null
        // to setText.
        tvImei.setText("" + mImei);
        tvVehName.setText("" + mVehName);

        mCurYearMonth = TimeUtils.getCurYearMon();
        tvMonth.setText(mCurYearMonth);

        dayRidingRecordAdapter = new DayRidingRecordAdapter(getBaseContext(), mDetailBean);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        rvRideDetail.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvRideDetail.setAdapter(dayRidingRecordAdapter);
        rvRideDetail.setLayoutManager(linearLayoutManager);

        getDatas(mCurYearMonth);
    }

    /**
     * The progress dialog stays up until onEventMainThread closes it on either the success or the
     * failure reply.
     */
    private void getDatas(String yearMon) {
        showProgressDialog("获取骑行记录中");
        mSProxy.Method("QueryTrackSummary", mImei, yearMon);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.iv_next_month, R.id.iv_last_month})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_last_month:
                // The last-month arrow passes true and the next-month arrow passes false, each
                // with a step of 1. In both cases the label is updated before the new request goes
                // out.
                mCurYearMonth = TimeUtils.getAroundCurYearMon(mCurYearMonth, true, 1);
                tvMonth.setText(mCurYearMonth);
                getDatas(mCurYearMonth);
                break;

            case R.id.iv_next_month:
                mCurYearMonth = TimeUtils.getAroundCurYearMon(mCurYearMonth, false, 1);
                tvMonth.setText(mCurYearMonth);
                getDatas(mCurYearMonth);
                break;
        }
    }

    /**
     * Only replies flagged for "QueryTrackSummary" are handled. A success with a nonzero code or
     * null data closes the dialog but leaves the earlier figures on screen.
     */
    public void onEventMainThread(EventBusModel model) {
        if (model.flag.equals(C.message.getSuccessFlag("QueryTrackSummary"))) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                TrackMonSummary trackMonSummary = (TrackMonSummary) model.getData().getData();
                if (trackMonSummary != null) {
                    setDataToView(trackMonSummary);
                }
            }
        } else if (model.flag.equals(C.message.getFailureFlag("QueryTrackSummary"))) {
            closeProgressDialog();
            showToast("获取数据失败");
        }
    }

    private void setDataToView(TrackMonSummary data) {
        // When the year-month splits on "-" into exactly two pieces, only the second piece is
        // kept, so "yyyy-MM" becomes "MM"; any other shape is shown whole.
        String yearAndMon = data.getYearMonth();
        String[] times = yearAndMon.split("-");
        if (times.length == 2) {
            yearAndMon = times[1];
        }
        int totalTimes = data.getTotalTimes();
        double totalMileage = data.getTotalMileage();
        // The mileage is truncated to a whole long before it is passed to CalcUtils.metre2KiloMe.
        double garminkm = CalcUtils.metre2KiloMe(new Double(totalMileage).longValue());
        List<TrackMonSummary.DetailBean> detailBeans = data.getDetail();
        // 存放总骑行时间（秒）
        int totalCost = 0;
        // 有骑行记录的集合
        List<TrackMonSummary.DetailBean> detailBeanList = new ArrayList<>();
        if (detailBeans != null) {
            for (TrackMonSummary.DetailBean detailBean : detailBeans) {
                // Each day's cost, in seconds, is floored to whole minutes unless it is under a
                // minute: 45 adds 45, 125 adds 120, and 0 adds nothing.
                int cost = detailBean.getCost();
                if (cost > 0 && cost < 60) {
                    totalCost += cost;
                } else {
                    totalCost += (cost - (cost % 60));
                }
                // Only days with at least one ride go into the list shown below.
                if (detailBean.getTimes() > 0) {
                    detailBeanList.add(detailBean);
                }
            }
        }

        // 总骑行时间超过60秒且不是整分钟时，补加1分钟
        if (totalCost % 60 != 0 && totalCost > 60) {
            totalCost += 60;
        }

        String timeStr;
        // From one hour up, the text is hours plus minutes with seconds dropped. For example, 3725
        // gives 62 minutes, shown as "1小时2分"; a whole number of hours leaves out the minutes part.
        if (totalCost >= 3600) {
            // 计算总的骑行小时数
            int totalMins = totalCost / 60;
            int totalHour = totalMins / 60;
            int totalMin = totalMins % 60;
            timeStr = totalHour + "小时";
            if (totalMin != 0) {
                timeStr += totalMin + "分";
            }
        } else {
            // 总的骑行时间（秒）
            timeStr = TimeUtils.secToTime(totalCost);
        }

        // The month, ride count, distance and time text fill the month_ride_record format string
        // in that order.
        String oneRideRecord = getString(R.string.month_ride_record, yearAndMon + "月", totalTimes + "",
                garminkm + "", timeStr);
        tvMonConfluence.setText(oneRideRecord);

        // The list is cleared and refilled in place, then the adapter is notified so the
        // RecyclerView redraws from it.
        mDetailBean.clear();
        mDetailBean.addAll(detailBeanList);
        dayRidingRecordAdapter.notifyDataSetChanged();
    }

}
