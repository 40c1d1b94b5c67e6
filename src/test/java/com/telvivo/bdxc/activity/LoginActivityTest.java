/*
 * Tests the login screen against the local server. A good login finishes the screen and opens the
 * main activity showing the user's name and phone, with the student layout visible and the login
 * entry hidden. An empty mobile number is refused by a toast with no navigation. A wrong password
 * leaves the screen open and starts nothing.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private DriveSchoolServer server;
    /**
     * A fresh login screen for each test, started after the server so that its requests reach a
     * running server.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        server = Harness.startServer();
        login = Harness.start(LoginActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only types and taps without waiting, so each test waits for whatever outcome it expects.
     */
    private void logIn(String mobile, String password) {
        Harness.type(login, R.id.phone, mobile);
        Harness.type(login, R.id.pwd, password);
        Harness.click(login, R.id.login);
    }

    @Test
    public void goodLoginShowsTheUserInThePersonCenter() {
        logIn("13800000001", "123456");
        Harness.waitFor(login::isFinishing);

        Activity main = Harness.follow();
        assertTrue(main instanceof MainActivity);
        assertEquals("小明", Harness.text(main, R.id.tv_person_name));
        assertEquals("13800000001", Harness.text(main, R.id.tv_person_phone));
        assertEquals(View.VISIBLE, main.findViewById(R.id.studentLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.login).getVisibility());
        // After a successful login the "password" preference must read as an empty string.
        assertEquals("", PreferencesUtils.getString(main, "password"));
    }

    @Test
    public void emptyMobileIsRefused() {
        // The toast is checked without any wait, so the empty-number refusal has to happen before
        // any request is made.
        logIn("", "123456");
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(Harness.follow());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        logIn("13800000001", "000000");
        // The refusal text comes from the server, so only the presence of a toast is waited for,
        // not its wording.
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(!login.isFinishing());
        assertNull(Harness.follow());
    }
}
