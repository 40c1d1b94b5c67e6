/*
 * Robolectric tests for the class-order form. Each test reaches it the way a user does: from a
 * class detail screen, by signing up. setUp fills in name, phone and address and ticks the
 * agreement box, so every test starts from a valid form. chooseCoupon runs a full round trip to
 * the ticket screen and feeds its result back. submit waits for the form to close and returns the
 * payment screen it opened. The tests cover the price with and without a coupon, switching licence
 * type, and the agreement check on reservations.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class OrderInfoActivityTest {

    private DriveSchoolServer server;
    private OrderInfoActivity order;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
        // The order form is reached through the detail screen's sign-up button, so it receives the
        // class id and title extras the same way the app passes them.
        CustomClassDetailActivity detail = Harness.start(CustomClassDetailActivity.class,
                new Intent().putExtra("class_id", "202").putExtra("title", "快速拿证班"));
        Harness.click(detail, R.id.signUp);
        order = (OrderInfoActivity) Harness.follow();
        Harness.type(order, R.id.name, "小明");
        Harness.type(order, R.id.phone, "13800000001");
        Harness.type(order, R.id.address, "北京");
        ((CheckBox) order.findViewById(R.id.agreeCheckBox)).setChecked(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Position 0 means "use no coupon" and goes through the not_use button. Any other value is
     * clicked as that position in the ticket list.
     */
    private void chooseCoupon(int position) {
        Harness.click(order, R.id.study_ticket);
        // The request intent is read before following to the ticket screen, because receiveResult
        // needs the original request to route the result back to the order form.
        Intent request = shadowOf(order).peekNextStartedActivityForResult().intent;
        TicketsActivity tickets = (TicketsActivity) Harness.follow();
        if (position == 0) {
            Harness.click(tickets, R.id.not_use);
        } else {
            ((ListView) tickets.findViewById(R.id.listView)).performItemClick(null, position, 0);
        }
        // The ticket screen's result code and intent are delivered to the order form by hand,
        // which updates the coupon label and the price.
        shadowOf(order).receiveResult(request, shadowOf(tickets).getResultCode(), shadowOf(tickets).getResultIntent());
    }

    private Activity submit() {
        Harness.click(order, R.id.signUp);
        // The form finishes only after the server accepts the order, so the test waits for that
        // before collecting the payment screen it started.
        Harness.waitFor(order::isFinishing);
        return Harness.follow();
    }

    @Test
    public void anOrderWithACouponGoesToPayment() {
        assertEquals("C1", Harness.text(order, R.id.driver_type));
        assertEquals("¥4980.0", Harness.text(order, R.id.driver_money));
        // The coupon at position 2 is worth 200, so the payable amount becomes 4980.0 − 200 =
        // 4780.0.
        chooseCoupon(2);
        assertEquals("200.0元学车券", Harness.text(order, R.id.study_ticket));
        Activity pay = submit();
        assertEquals("快速拿证班", Harness.text(pay, R.id.run_title));
        assertEquals("¥4780.0", Harness.text(pay, R.id.pay_money));
    }

    @Test
    public void anotherLicenceTypeWithNoCouponAfterAllPaysTheFullPrice() {
        Harness.click(order, R.id.driver_type);
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.wheel_emotion)).setValue(1);
        wheel.findViewById(R.id.select_time_sure).performClick();
        assertEquals("C2", Harness.text(order, R.id.driver_type));
        chooseCoupon(2);
        // A coupon is chosen and then cleared with "not use". The full C2 price must come back
        // both on the form and on the payment screen.
        chooseCoupon(0);
        assertEquals("¥5280.0", Harness.text(order, R.id.pay_money));
        assertEquals("¥5280.0", Harness.text(submit(), R.id.pay_money));
    }

    @Test
    public void theAgreementIsShownAndMustBeAcceptedForAReservation() {
        Harness.click(order, R.id.training_proficy);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The agreement link starts a page whose url extra ends with the training agreement
        // action.
        assertTrue(page.getStringExtra("url").endsWith("/driveSchool/trainingAgreement.action"));
        ((CheckBox) order.findViewById(R.id.agreeCheckBox)).setChecked(false);
        Harness.click(order, R.id.reservation);
        // With the box unticked the reservation is refused locally and the form stays open.
        // Ticking it again lets the same click go through and finish with a success toast.
        assertEquals("请先同意培训承诺...", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
        ((CheckBox) order.findViewById(R.id.agreeCheckBox)).setChecked(true);
        Harness.click(order, R.id.reservation);
        Harness.waitFor(order::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
    }
}
