/*
 * Exercises the student center for a logged-in student who starts with no sign-ups. The
 * empty-state view opens online sign-up, two reservations are made with different radio options,
 * and a manual refresh must then hide the empty state and list both with their prices. setUp
 * starts the server and logs the student in before each test, and tearDown stops the server. A
 * second test checks through Harness.stuckAfterAFailedPull that the list does not stay refreshing
 * after a failed pull.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StudentCenterActivityTest {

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
     * Fills the sign-up form, picks the given radio option and submits, then waits until the form
     * finishes, so the reservation exists before the caller moves on.
     */
    private static void reserve(OnlineSignUpActivity signUp, int radio) {
        Harness.type(signUp, R.id.nameEdit, "小明");
        Harness.type(signUp, R.id.phoneEdit, "13800000001");
        Harness.type(signUp, R.id.addressEdit, "北京");
        Harness.click(signUp, radio);
        Harness.click(signUp, R.id.signUp);
        Harness.waitFor(signUp::isFinishing);
    }

    @Test
    public void noSignUpLeadsToOnlineSignUpAndARefreshListsTheReservations() {
        StudentCenterActivity center = Harness.start(StudentCenterActivity.class, new Intent());
        View noData = center.findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        noData.performClick();
        reserve((OnlineSignUpActivity) Harness.follow(), R.id.radio1);
        // The second reservation comes from a freshly started sign-up screen rather than through
        // the center's empty-state view.
        reserve(Harness.start(OnlineSignUpActivity.class, new Intent()), R.id.radio3);

        // Calling onRefresh directly pulls the list again; settle lets the response be applied
        // before the views are checked.
        center.onRefresh();
        Harness.settle();
        assertEquals(View.GONE, noData.getVisibility());
        ListView list = (ListView) center.findViewById(R.id.listView);
        // Written as 2 + 2: the two reservations plus two further adapter entries, and since the
        // loop reads positions 1 and 2, position 0 is not a reservation row.
        assertEquals(2 + 2, list.getAdapter().getCount());
        // Collected into a set so the check does not depend on the order in which the two
        // reservations come back.
        Set<String> rows = new HashSet<>();
        for (int i = 1; i <= 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.hint)).getText() + " " + ((TextView) row.findViewById(R.id.money)).getText());
        }
        assertEquals(Set.of("报名项目：周末班 ¥3980", "报名项目：晚间班 ¥4280"), rows);
    }

    @Test
    public void aFailedPullStopsRefreshing() {
        ListView list = Harness.start(StudentCenterActivity.class, new Intent()).findViewById(R.id.listView);
        assertFalse(Harness.stuckAfterAFailedPull(list));
    }
}
