/*
 * Tests the first student's order screen, which has two fragments: fragment 0 holds unpaid orders
 * and fragment 1 paid ones. Paying an order from the unpaid list moves it to the paid list once
 * both fragments refresh. After 19 more orders are created with direct HTTP calls, load-more
 * fetches a second page. An unpaid order can be deleted from the list or from its detail page, and
 * a failed pull must not leave either list stuck. Adapter counts include a header and a footer,
 * which is why the expected counts are written as "n + 2".
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.fragment.MyOrderPayedFragment;
import com.telvivo.bdxc.fragment.MyOrderUnPayFragment;
import com.telvivo.bdxc.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    private DriveSchoolServer server;
    private MyOrderActivity orders;
    /**
     * The unpaid fragment, taken from position 0 of the fragment manager in setUp and reused by
     * the tests that refresh or page it directly.
     */
    private MyOrderUnPayFragment unpaid;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
        orders = Harness.start(MyOrderActivity.class, new Intent());
        unpaid = (MyOrderUnPayFragment) orders.getSupportFragmentManager().getFragments().get(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks the fragment up again on each call, so it always returns the list in that fragment's
     * current view.
     */
    private ListView list(int page) {
        return (ListView) orders.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listView);
    }

    /** 第 page 页第 row 行 (0 是下拉刷新的头部) 中的 id */
    private TextView view(int page, int row, int id) {
        // Builds the row view straight from the adapter, so off-screen rows can be read; row 0 is
        // the refresh header.
        return (TextView) list(page).getAdapter().getView(row, null, list(page)).findViewById(id);
    }

    private String text(int page, int row, int id) {
        return view(page, row, id).getText().toString();
    }

    @Test
    public void bothListsShowAndAnOrderPaidFromTheListMovesOnRefresh() {
        // The unpaid list starts with 2 orders.
        assertEquals(2 + 2, list(0).getAdapter().getCount());
        assertEquals("201601020815005678", text(0, 1, R.id.order_number_tv));
        assertEquals("800", text(0, 1, R.id.t3));
        assertEquals("快速拿证班", text(0, 2, R.id.t1));
        assertEquals(1 + 2, list(1).getAdapter().getCount());
        assertEquals("VIP 一对一班", text(1, 1, R.id.t1));

        view(0, 1, R.id.pay_btn).performClick();
        OrderPayActivity pay = (OrderPayActivity) Harness.follow();
        // Ticks extra_checkbox before tapping the pay button and waits for the payment screen to
        // finish.
        Harness.click(pay, R.id.extra_checkbox);
        Harness.click(pay, R.id.signUp);
        Harness.waitFor(pay::isFinishing);
        // Both lists are refreshed by calling each fragment's onRefresh directly and then
        // settling, before the moved order is checked.
        unpaid.onRefresh();
        ((MyOrderPayedFragment) orders.getSupportFragmentManager().getFragments().get(1)).onRefresh();
        Harness.settle();
        assertEquals(1 + 2, list(0).getAdapter().getCount());
        // The unpaid list dropped to 1 and the paid list now starts with "科目二陪练班", the class of
        // the order that was just paid.
        assertEquals("科目二陪练班", text(1, 1, R.id.t1));
    }

    @Test
    public void aSecondPageIsLoadedOnLoadMore() throws Exception {
        // The stored login token authorises the direct order calls made below.
        String token = PreferencesUtils.getString(orders, "token");
        // 19 new orders plus the 2 existing ones make 21; each GET must answer 200, and
        // getResponseCode is what sends it.
        for (int i = 0; i < 19; i++) {
            assertEquals(200, ((HttpURLConnection) new URL("https://a.example:8779/driveSchool/app_hp_insertOrder.action?token=" + token
                    + "&name=a&phone=13800000001&address=b&drive_type=3&class_id=202&is_discount=2").openConnection()).getResponseCode());
        }
        unpaid.onRefresh();
        Harness.settle();
        // After a refresh the first page holds 20 orders.
        assertEquals(20 + 2, list(0).getAdapter().getCount());
        unpaid.onLoadMore();
        Harness.settle();
        assertEquals(21 + 2, list(0).getAdapter().getCount());
        // Position 21 is the last data row (position 0 is the header), and it holds an existing
        // order, so that order lands on the second page.
        assertEquals("201601010930001234", text(0, 21, R.id.order_number_tv));
    }

    @Test
    public void anUnpaidOrderIsDeletedInTheListOrInItsDetail() {
        // Deletes the second unpaid row from the list itself.
        view(0, 2, R.id.delete_btn).performClick();
        Harness.settle();
        assertEquals("删除订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 2, list(0).getAdapter().getCount());

        // Opening the detail uses startActivityForResult, so the request intent is read with peek
        // before follow consumes it.
        list(0).performItemClick(null, 1, 0);
        Intent request = shadowOf(orders).peekNextStartedActivityForResult().intent;
        OrderDetailActivity detail = (OrderDetailActivity) Harness.follow();
        assertEquals("201601020815005678", Harness.text(detail, R.id.order_number));
        Harness.click(detail, R.id.btn_delete);
        Harness.waitFor(detail::isFinishing);
        // The detail's result code and intent are handed back to the order screen by hand; the
        // list reload that follows depends on that result.
        shadowOf(orders).receiveResult(request, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        Harness.settle();
        assertEquals(0 + 2, list(0).getAdapter().getCount());
    }

    @Test
    public void aFailedPullStopsRefreshingOnBothLists() {
        assertFalse(Harness.stuckAfterAFailedPull(list(0)));
        assertFalse(Harness.stuckAfterAFailedPull(list(1)));
    }
}
