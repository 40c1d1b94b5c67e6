/*
 * Covers choosing a learning coupon for a logged-in student, with the screen started with a
 * requestCode extra of 25. Its list holds three coupons plus two further adapter entries. Clicking
 * a valid coupon finishes the screen with that coupon as the serializable bean extra, clicking an
 * expired one is refused with a toast, and not_use finishes with RESULT_OK and no result intent.
 * setUp starts the server, logs in and opens the screen before each test.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.model.CouponVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class TicketsActivityTest {

    private DriveSchoolServer server;
    private TicketsActivity tickets;
    private ListView list;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
        tickets = Harness.start(TicketsActivity.class, new Intent().putExtra("requestCode", 25));
        list = (ListView) tickets.findViewById(R.id.listView);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aValidCouponIsPickedAndReturned() {
        assertEquals(3 + 2, list.getAdapter().getCount());
        // Position 3 shows the visible over marker, and it is the row the expired-coupon test
        // clicks.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.over).getVisibility());
        // Position 2 must resolve to coupon 301 worth 200; a null view and id 0 are passed, so the
        // pick is decided by position alone.
        list.performItemClick(null, 2, 0);
        assertTrue(tickets.isFinishing());
        CouponVO coupon = (CouponVO) shadowOf(tickets).getResultIntent().getSerializableExtra("bean");
        assertEquals("301", coupon.getId());
        // A delta of 0 demands exactly 200 for the float amount.
        assertEquals(200f, coupon.getMoney(), 0);
    }

    @Test
    public void anExpiredCouponIsRefusedAndNoneCanBeChosen() {
        list.performItemClick(null, 3, 0);
        assertEquals("该券已过期，请选择其他学车券...", ShadowToast.getTextOfLatestToast());
        assertFalse(tickets.isFinishing());
        Harness.click(tickets, R.id.not_use);
        // Declining a coupon still reports RESULT_OK but without data, so the caller tells it
        // apart from a pick by the null result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(tickets).getResultCode());
        assertNull(shadowOf(tickets).getResultIntent());
    }

    @Test
    public void aFailedPullStopsRefreshing() {
        assertFalse(Harness.stuckAfterAFailedPull(list));
    }
}
