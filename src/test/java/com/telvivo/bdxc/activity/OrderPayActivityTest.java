/*
 * Robolectric tests for the class payment screen. order(small) builds its intent for either the
 * 800 order or the 4980 order. The tests cover: paying the small order entirely from the 1000
 * balance and then seeing 200 left; refusing a payment with no method; a zfb payment that comes
 * back cancelled; and a wx payment whose reply arrives through WXPayEntryActivity. In that last
 * case the screen reacts to the reply only on resume, so the test drives pause and resume itself.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPayActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * small selects the 800 order and its number; otherwise the 4980 order is used. Both use the
     * same title.
     */
    private static Intent order(boolean small) {
        return new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("title", "班")
                .putExtra("money", small ? "800" : "4980").putExtra("orderNumber", small ? "201601020815005678" : "201601010930001234");
    }

    /**
     * Starts the wx entry screen with command type 5 and the given error code, the same way a
     * payment reply would reach the app.
     */
    private static void weChatAnswers(int errCode) {
        Harness.start(WXPayEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 5)
                .putExtra("_wxapi_baseresp_errcode", errCode));
    }

    @Test
    public void theBalanceCoversAnOrderInFull() {
        OrderPayActivity pay = Harness.start(OrderPayActivity.class, order(true));
        assertEquals("(可使用余额1000.0元)", Harness.text(pay, R.id.extra_money));
        Harness.click(pay, R.id.extra_checkbox);
        // A balance of 1000 covers the 800 order, so nothing is left to pay by any other method.
        assertEquals("¥0.0", Harness.text(pay, R.id.extra_pay_money));
        Harness.click(pay, R.id.signUp);
        Harness.waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // A second screen, opened for the larger order, reads the balance from the server again
        // and shows 1000 − 800 = 200.
        assertEquals("(可使用余额200.0元)", Harness.text(Harness.start(OrderPayActivity.class, order(false)), R.id.extra_money));
    }

    @Test
    public void alipayAnswersUnpaidAndNoPayTypeIsRefused() {
        OrderPayActivity pay = Harness.start(OrderPayActivity.class, order(false));
        Harness.click(pay, R.id.signUp);
        assertEquals("请选择支付方式...", ShadowToast.getTextOfLatestToast());
        Harness.click(pay, R.id.zfbCheckBox);
        Harness.click(pay, R.id.signUp);
        Harness.waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled zfb payment leaves the screen open, so the order can still be paid.
        assertFalse(pay.isFinishing());
    }

    @Test
    public void aWeChatPaymentIsReportedBackThroughWXPayEntry() {
        // The activity is built through a controller rather than Harness.start so that the test
        // can pause and resume it around each reply.
        ActivityController<OrderPayActivity> controller = Robolectric.buildActivity(OrderPayActivity.class, order(false)).setup();
        OrderPayActivity pay = controller.get();
        // Lets the screen's initial loading finish before its checkboxes are clicked.
        Harness.settle();
        Harness.click(pay, R.id.wxCheckBox);
        Harness.click(pay, R.id.signUp);
        controller.pause();
        weChatAnswers(-2); // 用户取消
        controller.resume();
        // After a reply with code -2, resuming must leave the screen open.
        assertFalse(pay.isFinishing());
        controller.pause();
        weChatAnswers(0);
        // The success reply must not set the static flag on OrderPay2Activity, so a payment made
        // from this screen is not taken as one made from the other.
        assertFalse(OrderPay2Activity.WEIXIN_PAY_SUCCESS);
        controller.resume();
        // This screen acts on the success only when it is resumed: it finishes and shows the
        // success toast.
        assertTrue(pay.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }
}
