package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;

import com.fennovel.app.AppHost;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.utils.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hidden API host switch on the login screen's logo. */
@RunWith(RobolectricTestRunner.class)
public class HostSwitchTest {
    private final String test = Constant.TEST_HOST;
    private final String uat = Constant.UAT_HOST;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        // No request may reach the fixed test/UAT addresses the code names: here they lead to the stand-in.
        Constant.TEST_HOST = AppHost.server().baseUrl() + "test/";
        Constant.UAT_HOST = AppHost.server().baseUrl() + "uat/";
    }

    @After
    public void tearDown() {
        Constant.TEST_HOST = test;
        Constant.UAT_HOST = uat;
        GlobalData.toReleasApiHost();
    }

    private static void tapLogo(LoginNewActivity login, int times) {
        for (int i = 0; i < times; i++) {
            login.findViewById(R.id.app_icon).performClick();
        }
    }

    @Test
    public void tappingTheLogoSwitchesTheApiHostAndTheChoiceIsKept() throws Exception {
        LoginNewActivity login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        tapLogo(login, 8);
        assertEquals(Constant.TEST_HOST, Constant.API_HOST);
        assertEquals("切到【测试环境】了！", AppHost.toast());
        assertEquals(1, SharedPre.getInstance(login).isApiHost());

        GlobalData.toReleasApiHost(); // a new start of the app: the saved host is applied, the count goes on from it
        login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        assertEquals(Constant.TEST_HOST, Constant.API_HOST);
        tapLogo(login, 8);
        assertEquals(Constant.UAT_HOST, Constant.API_HOST);
        assertEquals(2, SharedPre.getInstance(login).isApiHost());
        tapLogo(login, 8);
        assertEquals(AppHost.server().baseUrl(), Constant.API_HOST);
        assertEquals("好了，回到【线上环境】了！", AppHost.toast());
        assertEquals(0, SharedPre.getInstance(login).isApiHost());
    }
}
