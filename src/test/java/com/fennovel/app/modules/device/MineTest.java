/*
 * Robolectric tests for the owner's Mine tab and the screens its rows open: about, settings,
 * version history, FAQ, feedback type and service provider. mineTab logs in and waits until the
 * tab shows the account's phone, and open taps a row and returns the screen it started. page
 * fetches a WebView's last loaded URL from the server and returns the whole body, so tests can
 * check the served text and not only the address. One test stops the server before tapping, to
 * cover the network-error path.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Version;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.setting.NewSettingActivity;
import com.fennovel.app.modules.setting.VersionIntroductionActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.activity.FeedBackTypeActivity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** The owner's Mine tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Logs the owner in and opens the Mine tab, once the profile is shown. */
    static MineFragment mineTab() throws Exception {
        // Every test here runs as the same owner account.
        MainActivity main = AppHost.login("13800000001", "abc123");
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        MineFragment tab = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3));
        // The tab's view can still be null right after the fragment is found, and the phone text
        // fills in only once the profile has loaded, so both are polled.
        AppHost.waitFor(() -> tab.getView() != null
                && ((TextView) tab.getView().findViewById(R.id.tvPhoneNumber)).getText().toString().contains("13800000001"));
        return tab;
    }

    /** Taps a row of the Mine tab and returns the screen it opens. */
    static Activity open(MineFragment tab, int row) throws Exception {
        tab.getView().findViewById(row).performClick();
        // Screens are started from the host activity, so the next started activity is looked for
        // there and not on the fragment.
        return AppHost.next(tab.getActivity());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The page a WebView was asked to open, as the server stand-in serves it. */
    static String page(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes it throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    @Test
    public void mineTabShowsTheProfileAndVersion() throws Exception {
        MineFragment tab = mineTab();
        assertEquals("张伟", ((TextView) tab.getView().findViewById(R.id.mine_icon_name)).getText().toString());
        assertEquals("V1.2.0", ((TextView) tab.getView().findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void clearingTheCacheEmptiesTheImageDiskCache() throws Exception {
        MineFragment tab = mineTab();
        ImageLoader loader = ImageLoader.getInstance();
        // A three-byte entry is written straight into the image loader's disk cache so there is a
        // file for the clear action to remove; its key is never fetched.
        loader.getDiskCache().save("http://img.example/a.png", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        assertTrue(loader.getDiskCache().get("http://img.example/a.png").exists());
        tab.getView().findViewById(R.id.mine_command_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定清除缓存？", ((TextView) dialog.getWindow().findViewById(R.id.notify_title)).getText().toString());
        dialog.getWindow().findViewById(R.id.tv_clean_confirm).performClick();
        // Confirming also dismisses the dialog.
        assertFalse(dialog.isShowing());
        assertFalse(loader.getDiskCache().get("http://img.example/a.png").exists());
    }

    @Test
    public void feedbackStartsWithChoosingItsType() throws Exception {
        Activity feedback = open(mineTab(), R.id.mine_feedback_layout);
        assertTrue(feedback instanceof FeedBackTypeActivity);
        ListView types = (ListView) feedback.findViewById(R.id.lv_feedback_type);
        assertEquals(3, types.getCount());
        // Tapping position 1 must leave it as the list's checked item, the second of the three
        // types.
        types.performItemClick(types.getChildAt(1), 1, 1);
        assertEquals(1, types.getCheckedItemPosition());
    }

    @Test
    public void settingsAndAboutOpenFromTheMineTab() throws Exception {
        MineFragment tab = mineTab();
        // Despite its id, the mine_setting_layout row opens the about screen, while the settings
        // screen comes from iv_setting.
        Activity about = open(tab, R.id.mine_setting_layout);
        assertTrue(about instanceof AboutActivity);
        assertEquals("V1.2.0", text(about, R.id.tv_about_version));
        Activity settings = open(tab, R.id.iv_setting);
        assertTrue(settings instanceof NewSettingActivity);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_setting_version).getVisibility());
    }

    @Test
    public void versionHistoryOpensTheSignedNotesPage() throws Exception {
        Activity settings = open(mineTab(), R.id.iv_setting);
        settings.findViewById(R.id.ll_setting_version).performClick();
        VersionIntroductionActivity history = (VersionIntroductionActivity) AppHost.next(settings);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.plv_version)).getRefreshableView();
        // The pull-to-refresh list adds header and footer views to the adapter, so they are
        // subtracted: an adapter count of 5 with one header and one footer gives 3 versions.
        AppHost.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        assertEquals("1.2.0", ((Version) list.getAdapter().getItem(list.getHeaderViewsCount())).getVersionName()); // newest first
        // The position is offset by the header count, so this opens the first real entry, the
        // newest version; the view argument can be null.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        MyWebViewActivity notes = (MyWebViewActivity) AppHost.next(history);
        WebView web = (WebView) notes.findViewById(R.id.my_web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppHost.server().baseUrl() + "static/public/introduceVersion/index.html#/richText?"));
        // The query must end with method, a 32-character uppercase hex sign, ver=1 and
        // versionIntroduceId=3, the id of the clicked entry.
        assertTrue(url, url.matches(".*&method=introduceVersion&sign=[0-9A-F]{32}&ver=1&versionIntroduceId=3$"));
        // The signed URL is fetched from the server to prove it serves the notes page.
        assertTrue(page(web).contains("新增经销商车辆地图、骑行统计。"));
    }

    @Test
    public void faqPageIsServedFromTheApiHost() throws Exception {
        Activity about = open(mineTab(), R.id.mine_setting_layout);
        assertEquals("常见问题", text(about, R.id.tv_about_question));
        about.findViewById(R.id.ll_about_question).performClick();
        UsualQuestionActivity faq = (UsualQuestionActivity) AppHost.next(about);
        WebView web = (WebView) faq.findViewById(R.id.device_usualqusetion_webView);
        // Unlike the version notes, the FAQ URL is fixed, with no sign, so it is compared whole.
        assertEquals(AppHost.server().baseUrl() + "api/question?ver=2&method=getQuestionPage", shadowOf(web).getLastLoadedUrl());
        assertTrue(page(web).contains("车辆显示离线怎么办？"));
    }

    @Test
    public void serviceProviderIsTheDealerOfTheVehicleInUse() throws Exception {
        Activity about = open(mineTab(), R.id.mine_setting_layout);
        about.findViewById(R.id.ll_about_server).performClick();
        MineServerProviderActivity provider = (MineServerProviderActivity) AppHost.next(about);
        // The provider is loaded asynchronously; non-empty name text means the answer has arrived.
        AppHost.waitFor(() -> !text(provider, R.id.mine_account_tv).isEmpty());
        assertEquals("杭州捷驰电动车行", text(provider, R.id.mine_account_tv));
        assertEquals("0571-88886666", text(provider, R.id.mine_name_tv));
        // On success the loading view is hidden.
        assertEquals(View.GONE, provider.findViewById(R.id.common_loadingview).getVisibility());
    }

    @Test
    public void serviceProviderShowsTheNetworkErrorWhenTheServerIsUnreachable() throws Exception {
        Activity about = open(mineTab(), R.id.mine_setting_layout);
        // The server is stopped before the tap, so the provider request is sure to fail.
        AppHost.server().stop();
        about.findViewById(R.id.ll_about_server).performClick();
        MineServerProviderActivity provider = (MineServerProviderActivity) AppHost.next(about);
        String error = provider.getString(R.string.views_network_error);
        AppHost.waitFor(() -> error.equals(text(provider, R.id.views_loading_text)));
        // On failure the loading view stays visible showing the network error, and the name field
        // stays empty.
        assertEquals(View.VISIBLE, provider.findViewById(R.id.common_loadingview).getVisibility());
        assertEquals("", text(provider, R.id.mine_account_tv));
    }
}
