/*
 * Robolectric tests for the second order screen, which pays for a timed course built from a
 * StudentCourseVO passed as the "bean" extra. The single test checks three things: paying with no
 * method chosen is refused, unticking the only chosen method disables the button, and each of the
 * two methods sends a request whose reply shows up in a toast.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
public class OrderInfo2ActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPayTypeMustBeChosenThenThePaymentIsPlaced() {
        Harness.logIn("13800000001", "123456");
        // The course is parsed from JSON the same way the app's models are, with id 901, money 180
        // and type 2. Its money value reappears as total_fee in the first payment string.
        StudentCourseVO bean = JSONUtil.fromJson("{\"id\":\"901\",\"time\":\"5400\",\"money\":\"180\",\"type\":\"2\"}",
                StudentCourseVO.class);
        OrderInfo2Activity order = Harness.start(OrderInfo2Activity.class, new Intent().putExtra("bean", bean));

        Harness.click(order, R.id.btn);
        // On this first click no method is ticked, so the screen answers with the "choose a
        // payment method" toast instead of calling the server.
        assertEquals("请选择支付方式...", ShadowToast.getTextOfLatestToast());
        Harness.click(order, R.id.zfbCheckBox);
        Harness.click(order, R.id.zfbCheckBox); // 取消选择
        // Once the only ticked box has been unticked, the pay button is expected to be disabled.
        assertFalse(order.findViewById(R.id.btn).isEnabled());
        Harness.click(order, R.id.zfbCheckBox);
        Harness.click(order, R.id.btn);
        // The zfb path puts the order string it got back into a toast. Matching subject and
        // total_fee="180" shows that the bean's money was carried into the request.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("subject=\"计时学车\"&total_fee=\"180\""));
        Harness.click(order, R.id.wxCheckBox);
        Harness.click(order, R.id.btn);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast().contains("\"prepayid\":\"wx"));
        // After both methods have run, the button must be enabled again, so a payment reply does
        // not leave it stuck disabled.
        assertTrue(order.findViewById(R.id.btn).isEnabled());
    }
}
