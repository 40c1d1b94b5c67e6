/*
 * Walks the password-reset screen opened with type "forget". It requests a code for a known phone
 * and reads the code the local server issued through lastCode. A wrong code is then refused and
 * the old password keeps working; the real code replaces the password, so the old one fails and
 * "newpass1" logs in. logIn reports "ok" or the toast text, so every password can be checked end
 * to end through a fresh login screen.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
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
public class ForgetPwdActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens a new login screen on each call and waits until it either finishes (success) or shows
     * a toast. The toast reset comes first so that a stale toast cannot end the wait early.
     */
    private static String logIn(String password) {
        ShadowToast.reset();
        LoginActivity login = Harness.start(LoginActivity.class, new Intent());
        Harness.type(login, R.id.phone, "13800000001");
        Harness.type(login, R.id.pwd, password);
        Harness.click(login, R.id.login);
        Harness.waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return login.isFinishing() ? "ok" : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills in the given code with the fixed new password "newpass1", taps the submit button and
     * waits for the resulting toast.
     */
    private static void reset(ForgetPwdActivity forget, String code) {
        ShadowToast.reset();
        Harness.type(forget, R.id.verif, code);
        Harness.type(forget, R.id.new_pwd, "newpass1");
        Harness.click(forget, R.id.btn);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aWrongCodeIsRefusedThenTheNewPasswordReplacesTheOld() {
        ForgetPwdActivity forget = Harness.start(ForgetPwdActivity.class, new Intent().putExtra("type", "forget"));
        assertEquals("忘记密码", Harness.text(forget, R.id.titlebar_name));
        Harness.type(forget, R.id.phone, "13800000001");
        Harness.click(forget, R.id.verif_btn);
        // The code request is asynchronous, so the test waits until the server has recorded a code
        // before using it.
        Harness.waitFor(() -> server.lastCode("13800000001") != null);
        reset(forget, "12345");
        assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
        // After the refused reset, the original password must still be valid.
        assertEquals("ok", logIn("123456"));

        reset(forget, server.lastCode("13800000001"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forget.isFinishing());
        // Once the reset succeeds the old password fails with the server's "密码错误" message, and
        // only the new one works.
        assertEquals("密码错误", logIn("123456"));
        assertEquals("ok", logIn("newpass1"));
    }
}
