/*
 * Opens the after-sales screen from the 我的 tab under Robolectric, waits for its contacts to show,
 * and checks that tapping the second call icon starts a dial intent for that number.
 */
package com.fennovel.app.yunche.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.MapTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After-sales contacts, opened from 我的 (reporting a lost vehicle is in FeedbackAndLossReportTest). */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {

    @Before
    public void setUp() throws Exception {
        // JUnit runs this before every test in the class.
        AppHost.reset();
    }

    @Test
    public void afterSalesContactsAreShownAndDialled() throws Exception {
        AfterSaleActivity sale = (AfterSaleActivity) MapTest.fromMine(R.id.mine_after_sale_layout);
        TextView phone1 = sale.findViewById(R.id.tvPhoneNumber1);
        // Polls until the first number reads 400-800-1234 before checking the contact line, so the
        // asserts see the loaded values and not the layout's initial text.
        AppHost.waitFor(() -> "400-800-1234".equals(phone1.getText().toString()));
        assertEquals("联系人:捷驰售后服务中心", ((TextView) sale.findViewById(R.id.tvConnectionPeople)).getText().toString());
        sale.findViewById(R.id.ivCallPhone2).performClick();
        // Takes the intent from Robolectric's record of started activities; it must carry
        // ACTION_DIAL and the second number as a tel: URI.
        Intent dial = shadowOf(sale).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88886666", dial.getDataString());
    }
}
