/*
 * Drives the class-detail screen against a local drive-school server that is started before each
 * test and stopped after it. A known class id shows its price, gift line, two privilege rows and a
 * description. An unknown id is refused with a toast. Sign-up goes through the login screen while
 * logged out, and opens the order page once the user has logged in. Every test reaches the screen
 * through open, which always sends the same title extra alongside the class id.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CustomClassDetailActivityTest {

    /**
     * Server for the current test, created in setUp and stopped in tearDown so it is not left
     * running into the next test.
     */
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
     * Only the class id varies between calls; the "title" extra is fixed, so titles are not what
     * these tests check.
     */
    private static CustomClassDetailActivity open(String classId) {
        return Harness.start(CustomClassDetailActivity.class, new Intent().putExtra("class_id", classId).putExtra("title", "班级"));
    }

    @Test
    public void theClassIsShownAndSignUpOpensItsOrderOnceLoggedIn() {
        CustomClassDetailActivity detail = open("201");
        assertEquals("5980", Harness.text(detail, R.id.money));
        assertEquals("赠送：500 元学车券", Harness.text(detail, R.id.donation));
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.privilege_layout)).getChildCount());
        assertTrue(Harness.text(detail, R.id.special_desc).endsWith("考试不过免费补训。"));
        // The first tap happens while nobody is logged in, so it must lead to LoginActivity rather
        // than to the order page.
        Harness.click(detail, R.id.signUp);
        LoginActivity login = (LoginActivity) Harness.follow();
        Harness.type(login, R.id.phone, "13800000001");
        Harness.type(login, R.id.pwd, "123456");
        Harness.click(login, R.id.login);
        Harness.waitFor(login::isFinishing);
        // Drops the activities queued by the login so that the next Harness.follow returns only
        // what the second sign-up tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Harness.click(detail, R.id.signUp);
        OrderInfoActivity order = (OrderInfoActivity) Harness.follow();
        assertEquals("VIP 一对一班", Harness.text(order, R.id.run_title));
    }

    @Test
    public void anUnknownClassIsRefused() {
        // Id "999" has no class on the server, so the screen can only report the refusal through a
        // toast.
        open("999");
        assertEquals("班级不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpOnAClassThatDidNotLoadOpensNothing() {
        // Logging in first means a missing next activity can only come from the failed class load,
        // not from a redirect to login.
        Harness.logIn("13800000001", "123456");
        CustomClassDetailActivity detail = open("999");
        Harness.click(detail, R.id.signUp);
        assertNull(Harness.follow());
    }
}
