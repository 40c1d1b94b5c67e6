/*
 * Tests the online booking form. Each radio button shows a project's price and how many students
 * have signed up, and a full project is disabled. Submitting checks the project first and the name
 * second. A successful booking raises that project's count and leaves it disabled for the student
 * when the form is reopened. A booking sent with an expired token sends the user to LoginActivity.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSignUpActivityTest {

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
     * Opens a fresh form and fills in the name, a fixed phone and a fixed address; a radio of 0
     * means no project is chosen.
     */
    private static OnlineSignUpActivity fill(String name, int radio) {
        OnlineSignUpActivity signUp = Harness.start(OnlineSignUpActivity.class, new Intent());
        Harness.type(signUp, R.id.nameEdit, name);
        Harness.type(signUp, R.id.phoneEdit, "13800000001");
        Harness.type(signUp, R.id.addressEdit, "北京");
        if (radio != 0) {
            Harness.click(signUp, radio);
        }
        return signUp;
    }

    @Test
    public void aReservedProjectCountsTheStudentAndAnIncompleteFormIsRefused() {
        Harness.logIn("13800000001", "123456");
        OnlineSignUpActivity signUp = fill("", 0);
        assertEquals("报名价格：¥3980元\n周末班 已报名28人", Harness.text(signUp, R.id.radio1));
        // radio2 is full, so it cannot be chosen.
        assertFalse(signUp.findViewById(R.id.radio2).isEnabled()); // 已满
        // Both the project and the name are still empty here, and the project toast comes first,
        // which fixes the order of the checks.
        Harness.click(signUp, R.id.signUp);
        assertEquals("请选择预约项目", ShadowToast.getTextOfLatestToast());
        Harness.click(signUp, R.id.radio3);
        Harness.click(signUp, R.id.signUp);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        Harness.type(signUp, R.id.nameEdit, "小明");
        Harness.click(signUp, R.id.signUp);
        Harness.waitFor(signUp::isFinishing);
        assertEquals("预约成功", ShadowToast.getTextOfLatestToast());

        // The reopened form reloads from the server: radio3 now shows 10 students signed up and
        // can no longer be chosen.
        OnlineSignUpActivity again = fill("小明", 0);
        assertTrue(Harness.text(again, R.id.radio3).endsWith("已报名10人"));
        assertFalse(again.findViewById(R.id.radio3).isEnabled());
    }

    @Test
    public void anExpiredLoginSendsTheUserToLogIn() {
        // Stores "expired" as the token, so the booking request carries a token that the server
        // turns away.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "token", "expired");
        OnlineSignUpActivity signUp = fill("小明", R.id.radio1);
        Harness.click(signUp, R.id.signUp);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(Harness.follow() instanceof LoginActivity);
    }
}
