/*
 * Logs in through Harness as a student and as a coach against a DriveSchoolServer started and
 * stopped around each test. Each test checks the displayed name and that the other role's menu is
 * gone. It then checks which activity each menu entry starts. The helper clicks entries in the
 * order of the ids given, so each expected string lists screen names in that same order.
 */
package com.telvivo.bdxc.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 依次点 menu 里的各项，返回打开的界面名 */
    private static String opens(View menu, int... ids) {
        // performClick fires even on a view inside a hidden layout, so the menu's visibility is
        // asserted before anything is clicked.
        assertEquals(View.VISIBLE, menu.getVisibility());
        StringBuilder names = new StringBuilder();
        for (int id : ids) {
            menu.findViewById(id).performClick();
            // getNextStartedActivity takes the Intent off the queue. Each click must therefore
            // start exactly one activity, or later names shift. An entry that starts none leaves
            // next null and the test fails with a NullPointerException.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The short class name keeps the package part below the app package, so removing
            // ".activity." turns ".activity.MyWalletActivity" into MyWalletActivity.
            names.append(" ").append(next.getComponent().getShortClassName().replace(".activity.", ""));
        }
        // Every name is appended after a space, so trim drops only the leading one.
        return names.toString().trim();
    }

    @Test
    public void studentSeesTheStudentMenu() {
        Activity main = Harness.logIn("13800000001", "123456");
        assertEquals("小明", Harness.text(main, R.id.tv_person_name));
        assertEquals(View.GONE, main.findViewById(R.id.coachLayout).getVisibility());
        assertEquals("MyWalletActivity UserInforActivity MyOrderActivity BankListActivity "
                + "RegistrationInformationActivity MessageActivity TimeChargeStudentActivity TicketsActivity "
                + "ShareActivity SettingActivity", opens(main.findViewById(R.id.studentLayout),
                R.id.tv_person_mine_wallet, R.id.tv_person_student_center, R.id.tv_person_mine_order,
                R.id.tv_person_bind_bankcard, R.id.tv_person_apply_notice, R.id.tv_person_message_center,
                R.id.tv_person_charge_timer, R.id.tv_person_car_dollar, R.id.tv_person_invite_friend, R.id.tv_setting));
    }

    @Test
    public void coachSeesTheCoachMenu() {
        Activity main = Harness.logIn("13900000002", "654321");
        assertEquals("王教练", Harness.text(main, R.id.tv_person_name));
        assertEquals(View.GONE, main.findViewById(R.id.studentLayout).getVisibility());
        assertEquals("MyWalletActivity UserInforActivity BankListActivity ChangeQuoteActivity MessageActivity "
                + "TimeChargeActivity ShareActivity SettingActivity", opens(main.findViewById(R.id.coachLayout),
                R.id.tv_person_mine_wallet, R.id.tv_person_coach_center, R.id.tv_person_bind_bankcard,
                R.id.tv_person_modify_offer, R.id.tv_person_message_center, R.id.tv_person_charge_timer,
                R.id.tv_person_invite_friend, R.id.tv_setting));
    }
}
