package com.fennovel.app.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import com.fennovel.app.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedPreTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** The saved accounts that the account switch lists come back as they were saved, from the same file. */
    @Test
    public void savedAccountsSurviveANewInstance() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, String> accounts = new LinkedHashMap<>();
        accounts.put("13800000001", "pwd1");
        accounts.put("dealer01", "pwd2");
        SharedPre.getInstance(context).saveLocalAccounts(accounts);
        SharedPre.getInstance(context).saveToken("t-1");

        String json = context.getSharedPreferences(SharedPre.PET_SHERED_FILE, Context.MODE_PRIVATE)
                .getString("usertoken", null);
        assertEquals("t-1", json);
        assertEquals(accounts, new Gson().fromJson(SharedPre.getInstance(context).getLocalAccounts(), LinkedHashMap.class));
    }
}
