/*
 * Covers sending feedback and reporting a lost vehicle, both reached from the Mine tab through
 * MapTest.fromMine after an owner login. send ticks a feedback type row, writes the text and
 * submits it. The store's feedbacks list shows what was kept, and an empty list shows that a
 * refused send never reached the server. The loss flow goes from ReportCarLosedActivity to step 1,
 * which waits for the owner's two vehicles and submits one of them; the test then opens the
 * history screen to find the new report listed.
 */
package com.fennovel.app.yunche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.MapTest;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Feedback (我的 → 意见反馈); reporting a lost vehicle and its history (我的 → 车辆挂失). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndLossReportTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Logs the owner in and opens 意见反馈 from the Mine tab. */
    static FeedBackTypeActivity feedback() throws Exception {
        return (FeedBackTypeActivity) MapTest.fromMine(R.id.mine_feedback_layout);
    }

    /** Ticks the type in row (none when -1), writes the text and taps 提交. */
    static void send(FeedBackTypeActivity screen, int row, String text) {
        ListView types = screen.findViewById(R.id.lv_feedback_type);
        if (row >= 0) {
            // getChildAt reaches only views already laid out, so row must be one of them; the row
            // number also serves as the position and the id.
            types.performItemClick(types.getChildAt(row), row, row);
        }
        ((EditText) screen.findViewById(R.id.et_feedback_content)).setText(text);
        screen.findViewById(R.id.bt_feedback_send).performClick();
    }

    /** Taps 我要挂失 and returns its screen once the owner's two vehicles are listed. */
    static ReportCarLosedStep1Activity reportStep1(ReportCarLosedActivity lost) throws Exception {
        lost.findViewById(R.id.view1).performClick();
        ReportCarLosedStep1Activity step1 = (ReportCarLosedStep1Activity) AppHost.next(lost);
        ListView cars = step1.findViewById(R.id.lv_report_lost_vehicle);
        // The adapter may still be unset until the vehicle reply arrives, so it is checked for
        // null before the count; 2 is this owner's number of vehicles.
        AppHost.waitFor(() -> cars.getAdapter() != null && cars.getCount() == 2);
        return step1;
    }

    /** Logs the owner in and opens 我的 → 车辆挂失. */
    static ReportCarLosedActivity lossScreen() throws Exception {
        return (ReportCarLosedActivity) MapTest.fromMine(R.id.mine_lost_report_layout);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        FeedBackTypeActivity screen = feedback();
        // Ticking row 1 is stored as type "2" for user "1001", as the asserts below show.
        send(screen, 1, "希望能加夜间模式");
        AppHost.waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈", AppHost.toast());
        List<Map<String, Object>> kept = AppHost.server().store().feedbacks();
        assertEquals(1, kept.size());
        assertEquals("1001", kept.get(0).get("userId"));
        assertEquals("2", kept.get(0).get("type"));
        assertEquals("希望能加夜间模式", kept.get(0).get("content"));
    }

    @Test
    public void feedbackWithoutATypeIsRefused() throws Exception {
        FeedBackTypeActivity screen = feedback();
        send(screen, -1, "希望能加夜间模式");
        assertEquals("请选择反馈类型", AppHost.toast());
        assertFalse(screen.isFinishing());
        assertTrue(AppHost.server().store().feedbacks().isEmpty());
    }

    @Test
    public void feedbackWithoutTextIsRefused() throws Exception {
        FeedBackTypeActivity screen = feedback();
        // Text made only of two spaces counts as no content, and the screen refuses it before any
        // request.
        send(screen, 0, "  ");
        assertEquals("请输入反馈内容", AppHost.toast());
        assertFalse(screen.isFinishing());
        assertTrue(AppHost.server().store().feedbacks().isEmpty());
    }

    @Test
    public void lostVehicleIsReportedAndListedInTheHistory() throws Exception {
        ReportCarLosedActivity lost = lossScreen();
        ReportCarLosedStep1Activity step1 = reportStep1(lost);
        ListView cars = step1.findViewById(R.id.lv_report_lost_vehicle);
        // Item 1 is the owner's second vehicle, 老黑, and clicking the child at 1 selects it.
        assertEquals("老黑", cars.getItemAtPosition(1));
        cars.performItemClick(cars.getChildAt(1), 1, 1);
        step1.findViewById(R.id.bt_report_lost_send).performClick();
        AppHost.waitFor(step1::isFinishing);
        assertEquals("挂失成功", AppHost.toast());

        lost.findViewById(R.id.view2).performClick();
        LostCarHistory1Activity history = (LostCarHistory1Activity) AppHost.next(lost);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.common_listview)).getRefreshableView();
        // Counts only data rows by taking the header and footer views off the adapter count;
        // exactly one report is expected.
        AppHost.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertEquals(View.GONE, history.findViewById(R.id.common_loadingview).getVisibility());
        // The first data row sits right after the header views, so its position is
        // getHeaderViewsCount().
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("挂失中", text(row, R.id.tvReportStatus));
        assertEquals("老黑", text(row, R.id.tvCarName));
        // Only the yyyy-MM-dd HH:mm:ss format is checked, because the value is the time at which
        // the report was made.
        assertTrue(text(row, R.id.tvTime).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void lossReportWithoutAVehicleIsRefused() throws Exception {
        ReportCarLosedStep1Activity step1 = reportStep1(lossScreen());
        // No vehicle was clicked, so the screen refuses the send before any request.
        step1.findViewById(R.id.bt_report_lost_send).performClick();
        assertEquals("请选择要挂失的车辆", AppHost.toast());
        assertFalse(step1.isFinishing());
    }
}
