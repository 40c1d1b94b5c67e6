/*
 * Robolectric tests for the order detail screen, run against a local DriveSchoolServer that is
 * started before each test and stopped after it, with a student logged in during setup. The single
 * test first tries to delete a paid order and expects the delete-failure toast while the screen
 * stays open. It then opens an unpaid order, checks the fields it loads and that the discount row
 * is hidden, and follows the pay button to the payment screen.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a fresh one, so one test's
        // changes, such as a payment, cannot leak into another.
        server.stop();
    }

    @Test
    public void theOrderIsShownAndPaidButAPaidOneIsNotDeleted() {
        OrderDetailActivity paid = open("1003");
        Harness.click(paid, R.id.btn_delete);
        // The toast appears only after the server answers, so the test waits for that exact text
        // rather than reading the latest toast at once.
        Harness.waitFor(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(paid.isFinishing());

        OrderDetailActivity detail = open("1001");
        assertEquals("201601010930001234", Harness.text(detail, R.id.order_number));
        assertEquals("C1", Harness.text(detail, R.id.drive_type));
        assertEquals("¥4980", Harness.text(detail, R.id.money));
        assertEquals(View.GONE, detail.findViewById(R.id.discount_money_layout).getVisibility());
        Harness.click(detail, R.id.btn_pay);
        // The detail screen shows the price as ¥4980, and the next screen shows the same amount
        // formatted as a decimal, ¥4980.0.
        assertEquals("¥4980.0", Harness.text(Harness.follow(), R.id.pay_money));
    }

    private static OrderDetailActivity open(String id) {
        // The id extra selects the order: 1003 and 1001 lead to different outcomes above. The img
        // extra is also supplied.
        return Harness.start(OrderDetailActivity.class, new Intent().putExtra("id", id).putExtra("img", ""));
    }
}
