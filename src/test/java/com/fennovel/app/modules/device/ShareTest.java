/*
 * Robolectric tests for lending vehicles: the owner authorizes a friend by phone number, the
 * friend gives a vehicle back, the owner revokes an authorization, and the owner shares a timed
 * tracking link. Helpers open the Mine tab, the vehicle list and the authorization list, each
 * waiting until its data has arrived. Rows are taken by binding fresh views from the adapter, and
 * share-window entries are found by searching the popup's view tree for their text. Results are
 * checked on screen, in toasts and in what the server returns.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.CommonListDialogActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.MyVehicleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Sharing a vehicle with a friend, giving it back, revoking it, sharing a tracking link. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Logs in and opens the Mine tab. */
    private static MainActivity mine(String account, String password) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_me).performClick();
        // The tab's own view must also be attached, or the vehicles row cannot be found to click.
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null
                && main.findViewById(R.id.viewMyCars) != null);
        return main;
    }

    /** Mine tab → "我的车辆", once the list is filled. */
    private static MyVehicleActivity myVehicles(MainActivity main) throws Exception {
        main.findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity list = AppHost.follow(main, MyVehicleActivity.class);
        // The adapter is set only once the vehicle request has answered, so a non-null adapter
        // means the list is filled.
        AppHost.waitFor(() -> ((ListView) list.findViewById(R.id.mListView)).getAdapter() != null);
        return list;
    }

    /** The row view of the list at position, as the adapter binds it. */
    private static View row(ListView list, int position) {
        // Builds a fresh view with no convertView, so it reflects the adapter's data at the time
        // of the call and is not the view on screen; clicks on it still reach the listeners the
        // adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Mine tab → "授权", once the list has answered. */
    private static SharedVehicleActivity sharedList(MainActivity main) throws Exception {
        main.findViewById(R.id.mine_share_layout).performClick();
        SharedVehicleActivity shared = AppHost.follow(main, SharedVehicleActivity.class);
        // The loading view hides once the authorization list has answered with data.
        AppHost.waitFor(() -> shared.findViewById(R.id.common_loadingview).getVisibility() == View.GONE);
        return shared;
    }

    private static ShareVehicleActivity shareScreen(MainActivity main, int position) throws Exception {
        MyVehicleActivity vehicles = myVehicles(main);
        ListView list = vehicles.findViewById(R.id.mListView);
        View row = row(list, position);
        // Rows of vehicles the account owns offer to authorize a friend; rows of vehicles lent to
        // the account offer to give them back instead.
        assertEquals("授权给好友", text(row, R.id.tv_veh_permission));
        row.findViewById(R.id.tv_veh_permission).performClick();
        return (ShareVehicleActivity) AppHost.next(vehicles);
    }

    @Test
    public void ownerAuthorizesHisVehicleToAFriend() throws Exception {
        MainActivity main = mine("13800000001", "abc123");
        ShareVehicleActivity share = shareScreen(main, 1);
        ((EditText) share.findViewById(R.id.et_input_phone)).setText("13800000002");
        share.findViewById(R.id.btn_share).performClick();
        AppHost.waitFor(() -> share.findViewById(R.id.ll_share_result).getVisibility() == View.VISIBLE);
        assertEquals("授权成功", text(share, R.id.tv_share_success));
        share.findViewById(R.id.btn_share_success).performClick();
        assertTrue(share.isFinishing());

        ListView shared = sharedList(main).findViewById(R.id.lv_vehicle);
        // The new authorization is added after the existing one, at index 1.
        assertEquals(2, shared.getCount());
        assertEquals("老黑", text(row(shared, 1), R.id.tv_plat_num));
        assertEquals("已授权给13800000002", text(row(shared, 1), R.id.tv_share_content));
    }

    @Test
    public void shareNeedsAnElevenDigitPhoneOfAUserNotYetAuthorized() throws Exception {
        ShareVehicleActivity share = shareScreen(mine("13800000001", "abc123"), 0);
        EditText phone = share.findViewById(R.id.et_input_phone);
        // Even with the spaces trimmed only ten digits remain, so the local check refuses it
        // before any request.
        phone.setText(" 1380000000 ");
        share.findViewById(R.id.btn_share).performClick();
        assertEquals("请输入正确的手机号码", AppHost.toast());

        phone.setText("13800000002");
        share.findViewById(R.id.btn_share).performClick();
        // This number already holds an authorization for the vehicle at position 0, so the server
        // refuses it, and the input section stays shown rather than the result view.
        AppHost.waitFor(() -> "已授权给该用户".equals(AppHost.toast()));
        assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share).getVisibility());
    }

    @Test
    public void friendGivesBackAVehicleSharedToHer() throws Exception {
        MainActivity main = mine("13800000002", "qwe456");
        MyVehicleActivity vehicles = myVehicles(main);
        ListView list = vehicles.findViewById(R.id.mListView);
        // The two rows can come back in either order, so the lent vehicle is picked by IMEI: index
        // 0 if the first row shows 868688000000101, otherwise 1.
        int shared = "868688000000101".equals(text(row(list, 0), R.id.tv_dev_imei)) ? 0 : 1;
        View row = row(list, shared);
        assertEquals("归还车辆", text(row, R.id.tv_veh_permission));
        row.findViewById(R.id.tv_veh_permission).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        // Returning removes the row, leaving only the vehicle with the other IMEI.
        AppHost.waitFor(() -> list.getCount() == 1);
        // The message comes as a custom toast, so it is checked through its text view id rather
        // than AppHost.toast.
        assertTrue(ShadowToast.showedCustomToast("归还成功", R.id.tvToastText));
        assertEquals("868688000000103", text(row(list, 0), R.id.tv_dev_imei));
    }

    @Test
    public void ownerRevokesAnAuthorization() throws Exception {
        MainActivity main = mine("13800000001", "abc123");
        SharedVehicleActivity shared = sharedList(main);
        ListView list = shared.findViewById(R.id.lv_vehicle);
        assertEquals(1, list.getCount());
        View row = row(list, 0);
        assertEquals("小蓝", text(row, R.id.tv_plat_num));
        assertEquals("已授权给13800000002", text(row, R.id.tv_share_content));
        row.findViewById(R.id.tv_unshare).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        // the list is asked again and comes back empty
        AppHost.waitFor(() -> "暂无数据".equals(text(shared, R.id.views_loading_text)));
        // With nothing left, the loading view is shown again carrying the empty-list text.
        assertEquals(View.VISIBLE, shared.findViewById(R.id.common_loadingview).getVisibility());
    }

    /** The view under root whose text is text. */
    private static View withText(View root, String text) {
        // Searches depth-first in child order and returns the first match, or null when no view
        // under root has exactly that text.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The item of the share window that holds the label. */
    private static View item(View root, String label) {
        // Throws NullPointerException if no view carries the label.
        return (View) withText(root, label).getParent();
    }

    @Test
    public void ownerSharesALiveTrackingLinkForTheChosenHours() throws Exception {
        DeviceLocationV3Fragment tab = MapTest.locationTab("13800000001", "abc123");
        MapTest.tapVehicle(tab, "868688000000101");
        tab.view.findViewById(R.id.tv_track_car).performClick();
        DeviceTrackActivity track = (DeviceTrackActivity) AppHost.next(tab.getActivity());
        track.findViewById(R.id.device_track_share_layout).performClick();
        // Sharing opens a popup, and its content view is searched by text from here on.
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

        withText(window, "有效期：1小时").performClick();
        CommonListDialogActivity hours = (CommonListDialogActivity) AppHost.next(track);
        ListView list = (ListView) ((ViewGroup) hours.findViewById(android.R.id.content)).getChildAt(0);
        // Picks position 2, which the check below shows as six hours.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(hours.isFinishing());
        // The finished dialog's result code and data are handed back to the track screen by the
        // test itself, and the popup then shows the chosen hours.
        shadowOf(track).receiveResult(hours.getIntent(), shadowOf(hours).getResultCode(), shadowOf(hours).getResultIntent());
        assertTrue(withText(window, "有效期：6小时") != null);

        item(window, "微信").performClick();
        // The share result is reported by toast, so it is polled.
        AppHost.waitFor(() -> "分享成功".equals(AppHost.toast()));
        String url = ShareSDK.getPlatform(Wechat.NAME).getLastShare().getUrl();
        String prefix = Constant.SHARE_API_HOST + "track/share?ciphertext=";
        assertTrue(url, url.startsWith(prefix));
        String page;
        // The shared link points at Constant.SHARE_API_HOST; the same ciphertext is requested from
        // the local server's base URL so its page can be read.
        try (InputStream in = new URL(AppHost.server().baseUrl() + "track/share?ciphertext=" + url.substring(prefix.length())).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The served page must name the vehicle whose track was shared.
        assertTrue(page, page.contains("小蓝"));
    }
}
