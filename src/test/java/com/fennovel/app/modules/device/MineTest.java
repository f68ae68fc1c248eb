package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The owner's Mine tab and the screens it opens (SET-01, SET-03..07). */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Logs the owner in and opens the Mine tab, once the profile is shown. */
    static MineFragment mineTab() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3)) != null);
        MineFragment tab = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(main.PAGE_TAGS.get(3));
        AppHost.waitFor(() -> tab.getView() != null
                && ((TextView) tab.getView().findViewById(R.id.tvPhoneNumber)).getText().toString().contains("13800000001"));
        return tab;
    }

    @Test
    public void mineTabShowsTheProfileAndVersion() throws Exception {
        MineFragment tab = mineTab();
        assertEquals("张伟", ((TextView) tab.getView().findViewById(R.id.mine_icon_name)).getText().toString());
        assertEquals("V1.2.0", ((TextView) tab.getView().findViewById(R.id.tv_version)).getText().toString());
    }
}
