/*
 * Shows one device's ride records one calendar day at a time. onCreate registers with EventBus,
 * reads the imei and devicename extras, and builds a list whose header holds a month calendar and
 * a summary line. It then sends "TrackByDate" so the calendar can mark days that have tracks.
 * Picking a day sends "SegmentByDay". Replies arrive in onEventMainThread, which fills the adapter
 * and summary through setSingleDaySegment. Tapping a row copies that segment into a bundle and
 * opens DeviceTrackReplayActivity. Paging callbacks for "GetSegmentPageList" go through PageHelper
 * and doOnFail.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.SegmentPageList;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.SingleDayHistoricalTrackAdapter;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.TimeUtils;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.necer.calendar.BaseCalendar;
import com.necer.calendar.MonthCalendar;
import com.necer.enumeration.SelectedModel;
import com.necer.listener.OnCalendarChangedListener;
import com.necer.painter.InnerPainter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * 设备-历史回放轨迹
 */

@ContentView(R.layout.activity_device_segment)
public class DeviceHistoricalTrackActvitiy extends BaseActivity implements PageHelper.onPageHelperListener, PullToRefreshBase.OnRefreshListener,
        LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    @ViewInject(R.id.views_nav_menu_btn)
    ImageButton btnReturn;
    @ViewInject(R.id.tv_veh_name)
    TextView tvVehName;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_time)
    TextView tvTime;
    @ViewInject(R.id.tv_weekend)
    TextView tvWeekend;
    @ViewInject(R.id.segment_listview)
    PullToRefreshListView mSegmentListView;
    @ViewInject(R.id.common_loadingview)
    LoadingView mCommonLoadingView;
    @ViewInject(R.id.tv_month_confluence)
    TextView mTvMonthConfluence;

    /**
     * Being static, it is shared by every instance and holds the name set by the most recently
     * created one.
     */
    public static String mDeviceName;// DeviceTrackReplayActivity 读取的车辆名称
    private String vehicleName;
    private String mCurDate;
    /**
     * Starts as "" and is replaced only by a non-empty extra. onCreate still passes the raw extra,
     * which may be null, to getAllSegmentDay, while every later request uses this field.
     */
    private String mImei = "";

    private PageHelper mPageHelper;
    private List<SegmentPageList> mSegmentPageList = new ArrayList<>();
    private SingleDayHistoricalTrackAdapter mAdapter;

    private MonthCalendar caleDate;
    private TextView tvSegmentDes;
    /**
     * True until the calendar first reports no selected date. The listener then jumps to today
     * once and clears it, so later empty selections are left alone.
     */
    private boolean isInitCalendar = true;

    /**
     * Today's date from TimeUtils.getCurDate. It is the end of the calendar range and the jump
     * target in the listener, whose own local curDate shadows it.
     */
    private String curDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request goes out so the replies to the calls below reach
        // onEventMainThread. onDestroy unregisters.
        EventBus.getDefault().register(this);

        String imei = getIntent().getStringExtra("imei");
        if (!TextUtils.isEmpty(imei)) {
            mImei = imei;
        }

        vehicleName = getIntent().getStringExtra("devicename");
        mDeviceName = vehicleName;
        // initView must come first: it creates caleDate and mAdapter, which the reply handlers for
        // the request below use.
        initView();
        getAllSegmentDay(imei);
    }

    /**
     * Its success reply reaches the TrackByDate branch of onEventMainThread, which marks the
     * returned dates only when the list is non-empty.
     */
    private void getAllSegmentDay(String imei) {
        //首次进来，查询有轨迹的日期，用于日历标点
        mSProxy.Method("TrackByDate", imei);
    }

    private void initView() {
        // The "" + prefix turns a missing extra into the visible text "null".
        tvVehName.setText("" + vehicleName);
        tvImei.setText("" + mImei);

        mSegmentListView.getRefreshableView().setDividerHeight(CalcUtils.dp2px(getBaseContext(), 10.0F));

        // Starts with no data. setSingleDaySegment fills it for each chosen day.
        mAdapter = new SingleDayHistoricalTrackAdapter(this, null);
        mSegmentListView.setOnItemClickListener(this);
        mSegmentListView.setAdapter(mAdapter);

        // This header is added to the list further down. Together with the list's own header, it
        // is why onItemClick subtracts 2 from the position.
        View headView = View.inflate(getApplicationContext(), R.layout.include_day_segment_head, null);
        caleDate = (MonthCalendar) headView.findViewById(R.id.caleDate);
        //日历初始化
        caleDate.setSelected(true);
        caleDate.setSelectedMode(SelectedModel.SINGLE_UNSELECTED);
        curDate = TimeUtils.getCurDate();
        // Passes a start three months back, today as the end, and today as the initial date.
        caleDate.setDateInterval(TimeUtils.getDateBeforeMon(3), curDate, curDate);
        //描述
        tvSegmentDes = (TextView) headView.findViewById(R.id.tv_segment_des);

        //日历点击事件
        initCalendarDeal();

        mSegmentListView.addHeaderView(headView);

        mCommonLoadingView.setNetworkRetryListener(this);
        mCommonLoadingView.setVisibility(View.VISIBLE);
        // Stays visible until setSingleDaySegment, or an error reply for a day, hides it.
        mCommonLoadingView.showLoadingView();

        mPageHelper = new PageHelper();
        mPageHelper.setOnPageHelperListener(this);


        //返回
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //月度轨迹
        mTvMonthConfluence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceHistoricalTrackActvitiy.this, RidingRecordMonConfluenceActivity.class);
                intent.putExtra("imei", mImei);
                intent.putExtra("veh_name", vehicleName);
                startActivity(intent);
            }
        });

    }

    private void initCalendarDeal() {
        // A non-null date updates the date and weekday labels, then loads that day's rides. A null
        // date only triggers the one-time jump to today.
        caleDate.setOnCalendarChangedListener(new OnCalendarChangedListener() {
            @Override
            public void onCalendarChange(BaseCalendar baseCalendar, int year, int month, LocalDate localDate) {
                if (localDate != null) {
                    // Joda's LocalDate.toString gives the ISO year-month-day form. The same string
                    // is shown and sent as the day parameter.
                    String curDate = localDate + "";
                    tvTime.setText(curDate);

                    // Joda numbers weekdays 1 for Monday through 7 for Sunday.
                    String dayOfWeek = TimeUtils.getWeek(localDate.getDayOfWeek());
                    tvWeekend.setText(dayOfWeek);

                    //设置历史轨迹
                    getSingleSegmentDay(curDate);
                } else {
                    if (isInitCalendar) {
                        caleDate.jumpDate(curDate);
                        isInitCalendar = false;
                    }

                }
            }
        });

    }


    private void getSingleSegmentDay(String curDate) {
        // The dialog is closed in the SegmentByDay success branch and in its failure branch.
        showProgressDialog("获取该天骑行记录中");
        mSProxy.Method("SegmentByDay", mImei, curDate);
    }


    /**
     * EventBus calls this on the main thread for every posted EventBusModel. It holds two
     * independent if-chains, paging and calendar/day, so one event is checked against both. The
     * TrackByDate branch requires the caller to contain this class name, but the SegmentByDay
     * branches do not check the caller.
     */
    public void onEventMainThread(EventBusModel model) {

        if (model.flag.equals(C.message.getSuccessFlag("GetSegmentPageList"))
                && model.caller.equals("DeviceHistoricalTrackActvitiy.onNextPage")) {
            PackageModel mData = model.getData();
            if (mData.code == 0) {
                if (!mData.isNullRecord) {
                    mSegmentPageList = (List<SegmentPageList>) mData.getData();
                    doOnSucc();
                } else {
                    doOnFail(mData);
                }
            } else {
                doOnFail(null);
            }
            if (mSegmentListView != null) {
                mSegmentListView.onRefreshComplete();
            }
        } else if (model.flag.equals(C.message.getFailureFlag("GetSegmentPageList"))) {
            if (mSegmentListView != null) {
                mSegmentListView.onRefreshComplete();
            }
            // After a paging failure the loading view is hidden, then shown again with the network
            // error only when still on the first page.
            mPageHelper.pageFail();
            mCommonLoadingView.setVisibility(View.GONE);
            if (mPageHelper.getCurPageIdx() == 1) {
                mCommonLoadingView.setVisibility(View.VISIBLE);
                mCommonLoadingView.showNetworkError();
            }
        }

        //设置月历数据
        if (model.flag.equals(C.message.getSuccessFlag("TrackByDate")) && model.caller.contains("DeviceHistoricalTrackActvitiy")) {
            if (model.getCode() == 0) {
                List<String> trackDate = (List<String>) model.getData().getData();
                if (trackDate.size() > 0)
                    initCalendarPoints(trackDate);
            }

        } else if (model.flag.equals(C.message.getSuccessFlag("SegmentByDay"))) {
            closeProgressDialog();
            if (model.getCode() == 0) {
                PackageModel<Segments> data = model.getData();
                // getData may be null here, and setSingleDaySegment handles that as "no rides".
                setSingleDaySegment(data.getData());
            } else {
                showToast(model.msg);
                // On a non-zero code the old list and summary are left as they were. Only the
                // error text is shown.
                mCommonLoadingView.setVisibility(View.GONE);
            }
        } else if (model.flag.equals(C.message.getFailureFlag("SegmentByDay"))) {
            closeProgressDialog();
            // A failed request is treated like a day without records: the list empties and the
            // "无骑行记录" text shows.
            setSingleDaySegment(null);
        }
    }

    /**
     * A null result, a null list and an empty list all give the same outcome: an empty adapter and
     * the "无骑行记录" text. The loading view is hidden on every path.
     */
    private void setSingleDaySegment(Segments segments) {
        if (segments != null) {
            List<Segment> segment = segments.segment;
            if (segment != null && segment.size() > 0) {
                mAdapter.setData(segment);
                //文字描述
                float scale = 1000.0f;

                int segmentSize = segment.size();

                // Treats time as milliseconds, e.g. 5400000 becomes 5400.0, then truncates it to a
                // long of seconds for secToTime.
                float avgT = segments.time / scale;
                String time1 = TimeUtils.secToTime(new Float(avgT).longValue());

                double distance = segments.distance;
                // The distance is truncated to whole metres before conversion, e.g. 12345.6
                // becomes 12345 for metre2KiloMe.
                double kiloMe = CalcUtils.metre2KiloMe(new Double(distance).longValue());

                // The format string gets three strings in order: ride count, kilometres and
                // formatted duration.
                String format = String.format(getString(R.string.day_ride_record), "" + segmentSize, "" + kiloMe, "" + time1);
                tvSegmentDes.setText(format);
            } else {
                tvSegmentDes.setText("无骑行记录");
                mAdapter.setData(new ArrayList<Segment>());
            }
        } else {
            tvSegmentDes.setText("无骑行记录");
            mAdapter.setData(new ArrayList<Segment>());
        }

        //loading
        mCommonLoadingView.setVisibility(View.GONE);
    }

    //根据时间列表，标点日历
    private void initCalendarPoints(List<String> curYearMonth) {
        //设置日历标点
        InnerPainter calendarPainter = caleDate.getCalendarPainter();
        // Receives the date strings from the TrackByDate reply unchanged.
        calendarPainter.setPointList(curYearMonth);
    }


    private void doOnSucc() {

    }

    /**
     * @param code 接口返回的数据包，为null表示网络错误
     */
    private void doOnFail(PackageModel<List<SegmentPageList>> code) {
        if (mPageHelper.getCurPageIdx() == 1) {
            mCommonLoadingView.setVisibility(View.VISIBLE);
            if (code == null) {
                mCommonLoadingView.showNetworkError();
            } else {
                mCommonLoadingView.showNoResultData();
            }
        } else {
            if (code == null) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("version_operation_failed"));
            } else if (code.code == 0) {
                ToastUtil.showToast(this, LanguageUtil.getInstance().getString("data_nomore"));
            } else {
                ToastUtil.showToast(this, code.code);
            }
        }

        mPageHelper.pageFail();

    }

    @Override
    public void initNavigationBar() {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Asks for another page only when the last row, header rows included in the count, is
        // visible and PageHelper reports one more.
        if (isLastItemVisible(view) && mPageHelper.hasNextPage()) {
            mSegmentListView.setAutoPullUpLoading(true);
            mPageHelper.nextPage();
        }
    }

    private boolean isLastItemVisible(AbsListView view) {
        return view.getLastVisiblePosition() == (view.getCount() - 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        List<Segment> list = mAdapter.getList();
        // Positions include the two rows above the adapter's items, so position 2 maps to list
        // index 0. Taps on positions 0 and 1 are ignored.
        int realPos = position - 2;
        if (realPos < 0) {
            return;
        }
        Bundle bundle = new Bundle();

        // Builds a fresh Segment from the tapped row's fields. The coordinates are turned into
        // strings with + "".
        Segment segment = new Segment();
        segment.setAvgSpeed(list.get(realPos).getAvgSpeed());
        segment.setDistance(list.get(realPos).getDistance());
        segment.setStartTime(list.get(realPos).getStartTime());
        segment.setEndTime(list.get(realPos).getEndTime());
        segment.setStartLat(list.get(realPos).getStartLat() + "");
        segment.setStartLng(list.get(realPos).getStartLng() + "");
        segment.setEndLat(list.get(realPos).getEndLat() + "");
        segment.setEndLng(list.get(realPos).getEndLng() + "");
        segment.setImei(list.get(realPos).getImei());
        segment.setDistance(list.get(realPos).getDistance());
        bundle.putSerializable("segment", segment);
        bundle.putString("imei", list.get(realPos).getImei());
        bundle.putString("icon", "");
        bundle.putString("score", "");
        // Fixed values for the replay screen: an empty icon and score, and a non-OBD device.
        bundle.putBoolean("isobd", false);
        bundle.putString("devicename", vehicleName);
        startActivity(DeviceTrackReplayActivity.class, bundle);
    }

    @Override
    public void onNextPage(int pageNo, int pageSize) {
        // Sends nothing unless a user with an id is stored in GlobalData.
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("GetSegmentPageList", mImei, "" + pageNo, "" + pageSize);
        }
    }

    @Override
    public void onNetworkRetryEvent() {
        // Resets the paging state before asking for a page again.
        mPageHelper.reset();
        mPageHelper.nextPage();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull on the header reloads from the start. A pull on the footer either fetches the
        // next page or shows "data_nomore" and ends the refresh at once, since no request would
        // end it.
        if (refreshView.isHeaderShown()) {
            mPageHelper.reset();
            mPageHelper.nextPage();
        } else if (refreshView.isFooterShown()) {
            if (!mPageHelper.hasNextPage()) {
                showToast(LanguageUtil.getInstance().getString("data_nomore"));
                mSegmentListView.onRefreshComplete();
            } else {
                mPageHelper.nextPage();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
