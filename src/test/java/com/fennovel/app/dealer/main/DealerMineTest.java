package com.fennovel.app.dealer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.dealer.DealerMineInfoActivity;
import com.fennovel.app.modules.user.LoginNewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The dealer's mine tab, his profile (ACC-06, dealer side) and logging out from it (ACC-12, dealer side). */
@RunWith(RobolectricTestRunner.class)
public class DealerMineTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppHost.drain();
    }

    private DealerMineInfoActivity profile() throws Exception {
        main = AppHost.login("13900000001", "dealer888");
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        View tab = main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)).getView();
        AppHost.waitFor(() -> text(tab, R.id.tvPhoneNumber).equals("账号：13900000001"));
        assertEquals("王经理", text(tab, R.id.mine_icon_name));
        tab.findViewById(R.id.viewMineInfo).performClick();
        DealerMineInfoActivity info = (DealerMineInfoActivity) AppHost.next(main);
        AppHost.waitFor(() -> text(info.getWindow().getDecorView(), R.id.tvTrueName).length() > 0);
        return info;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheDealerAndOpensHisProfile() throws Exception {
        DealerMineInfoActivity info = profile();
        View screen = info.getWindow().getDecorView();
        assertEquals("王经理", text(screen, R.id.tvTrueName));
        assertEquals("杭州捷驰电动车行", text(screen, R.id.tvCompanyName));
    }

    @Test
    public void dealerLogsOut() throws Exception {
        DealerMineInfoActivity info = profile();
        String token = SharedPre.getInstance(info).getToken();
        info.findViewById(R.id.mine_exit_bt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        AppHost.follow(info, LoginNewActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(SharedPre.getInstance(info).getAutoLogin());
        assertNull(AppHost.server().store().sessionUser(token));
    }
}
