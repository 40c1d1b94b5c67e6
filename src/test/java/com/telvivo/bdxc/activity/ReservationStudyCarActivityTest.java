/*
 * Robolectric test for booking a free trial lesson with an SMS code. No login is done. The test
 * checks that the rules text starts with the one-booking-per-mobile rule and that a short number
 * is refused before any request. It then sends a code and expects a different code to be refused
 * while the screen stays open. The server's real code completes the booking.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class ReservationStudyCarActivityTest {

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
    public void theSmsCodeBooksTheTrialAndAWrongOneIsRefused() {
        ReservationStudyCarActivity booking = Harness.start(ReservationStudyCarActivity.class, new Intent());
        assertTrue(Harness.text(booking, R.id.rule).startsWith("1. 每个手机号限预约一次免费试学"));
        Harness.type(booking, R.id.phone, "1370000");
        Harness.click(booking, R.id.verif_btn);
        // A seven-digit number fails the local check, so no code is requested for it.
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        Harness.type(booking, R.id.phone, "13700000009");
        Harness.click(booking, R.id.verif_btn);
        // After a valid request the button's label turns into a countdown ending in the seconds
        // character.
        assertTrue(Harness.text(booking, R.id.verif_btn).endsWith("秒"));
        String code = server.lastCode("13700000009");
        // The wrong code is chosen so that it can never equal the real one: 111111 if the real
        // code is 000000, otherwise 000000.
        Harness.type(booking, R.id.verif, code.equals("000000") ? "111111" : "000000");
        Harness.click(booking, R.id.sure);
        Harness.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(booking.isFinishing());
        Harness.type(booking, R.id.verif, code);
        Harness.click(booking, R.id.sure);
        // A correct code finishes the screen, and the success toast appears once the server
        // accepts the booking.
        Harness.waitFor(booking::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
    }
}
