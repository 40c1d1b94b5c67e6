/*
 * Robolectric tests for the second payment screen, opened for an unpaid timed course with a list
 * position extra. The test checks the refusals first: no method, then the zfb method ending in a
 * cancel toast, then the wx method leaving the screen open. It then shows that ticking the balance
 * covers the whole amount, finishes the screen and hands the list position back to the caller.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.model.StudentCourseVO;
import com.telvivo.bdxc.util.JSONUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class OrderPay2ActivityTest {

    private DriveSchoolServer server;
    private OrderPay2Activity pay;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
        // 计时学车列表的第 4 行：学员未付的 901
        StudentCourseVO bean = JSONUtil.fromJson("{\"id\":\"901\",\"time\":\"5400\",\"money\":\"180\",\"type\":\"2\"}",
                StudentCourseVO.class);
        // The position 3 given here is expected back unchanged in the result intent, so the caller
        // can update that row.
        pay = Harness.start(OrderPay2Activity.class, new Intent().putExtra("position", 3).putExtra("bean", bean));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void onlyTheBalanceCanPayHereAndItReturnsThePosition() {
        // The student has a usable balance of 1000.0, which is more than the 180.0 this course
        // costs.
        assertEquals("(可使用余额1000.0元)", Harness.text(pay, R.id.extra_money));
        assertEquals("¥180.0", Harness.text(pay, R.id.pay_money));
        Harness.click(pay, R.id.btn);
        assertEquals("请选择支付方式...", ShadowToast.getTextOfLatestToast());

        Harness.click(pay, R.id.zfbCheckBox);
        Harness.click(pay, R.id.btn);
        // The zfb request comes back as a cancel, and that reply is only visible as a toast, so
        // the test waits for that text.
        Harness.waitFor(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
        Harness.click(pay, R.id.wxCheckBox);
        Harness.click(pay, R.id.btn);
        // Choosing wx and clicking pay must not finish the screen, because nothing has reported
        // success yet.
        assertFalse(pay.isFinishing());

        Harness.click(pay, R.id.extra_checkbox);
        // Ticking the balance takes the whole 180.0 off, so the remaining amount to pay is ¥0.0
        // (180 − 180).
        assertEquals("¥0.0", Harness.text(pay, R.id.pay_money));
        Harness.click(pay, R.id.btn);
        Harness.waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // The result intent returns the list position with RESULT_OK. The default of -1 would show
        // up if the extra were missing.
        assertEquals(3, shadowOf(pay).getResultIntent().getIntExtra("position", -1));
    }
}
