/*
 * Robolectric tests for registration against the local server, which keeps the last SMS code sent
 * to each mobile. sendCode asks for a code and waits until the server has one stored or a toast
 * appears. register fills in the code, a password and an invite code, then waits for the reply
 * toast. The tests check that a new account can log in afterwards, that a wrong code and an
 * already registered mobile are refused, that the register button follows the agreement box, and
 * that the legal text can be opened.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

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
public class RegistAcivityTest {

    private DriveSchoolServer server;
    private RegistAcivity regist;

    @Before
    public void setUp() {
        server = Harness.startServer();
        regist = Harness.start(RegistAcivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void sendCode(String mobile) {
        // Reset first, so that a toast left over from an earlier step cannot end the wait below
        // early.
        ShadowToast.reset();
        Harness.type(regist, R.id.phone, mobile);
        Harness.click(regist, R.id.verif_btn);
        // A new mobile ends the wait once the server has stored its code. A refused one ends it
        // with a toast instead.
        Harness.waitFor(() -> server.lastCode(mobile) != null || ShadowToast.getTextOfLatestToast() != null);
    }

    private void register(String code, String invite) {
        Harness.type(regist, R.id.verification, code);
        Harness.type(regist, R.id.pwd, "abc123");
        Harness.type(regist, R.id.yaoqing, invite);
        Harness.click(regist, R.id.btn);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void registeredMobileCanLogIn() {
        sendCode("13700000003");
        // The code is read straight from the server, so the test does not need to intercept the
        // SMS.
        register(server.lastCode("13700000003"), "XM8001");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(regist.isFinishing());
        // Registering finishes this screen and opens the login screen.
        assertTrue(Harness.follow() instanceof LoginActivity);
        // The new mobile and password must then log in all the way to the main screen.
        assertTrue(Harness.logIn("13700000003", "abc123") instanceof MainActivity);
    }

    @Test
    public void wrongCodeAndKnownMobileAreRefusedAndTheBoxMustBeTicked() {
        sendCode("13700000004");
        register("12345", "");
        // A code the server did not issue is refused, and the screen stays open for another try.
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        assertFalse(regist.isFinishing());
        sendCode("13800000001");
        // Asking for a code for an already registered mobile is refused at this step, before any
        // registration attempt.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());

        CheckBox agree = regist.findViewById(R.id.agree_law);
        agree.setChecked(false);
        // The register button's clickability follows the agreement box both ways.
        assertFalse(regist.findViewById(R.id.btn).isClickable());
        agree.setChecked(true);
        assertTrue(regist.findViewById(R.id.btn).isClickable());
        Harness.click(regist, R.id.law_info);
        assertTrue(Harness.follow() instanceof LegalInformationActivity);
    }
}
