/*
 * Follows the coach's hourly billing screen under a coach login. Finishing a student whose clock
 * never started is refused; starting another shows the running charge; pausing flips the button
 * back and fills an end time; finishing opens a bill dialog whose button notifies the student, who
 * then sees the unpaid bill on their own screen. Another test checks that a row click starts the
 * course table for a result, carrying that row's ids, and a third that a failed pull does not
 * leave the list refreshing. The row helpers skip the list's header views, so row 0 is the first
 * data row.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class TimeChargeActivityTest {

    private DriveSchoolServer server;
    private TimeChargeActivity timing;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13900000002", "654321");
        timing = Harness.start(TimeChargeActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Counts past the header views before indexing and uses getChildAt, so it reaches only rows
     * currently laid out as children of the list.
     */
    private static View row(Activity a, int row) {
        ListView list = a.findViewById(R.id.listView);
        return list.getChildAt(list.getHeaderViewsCount() + row);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a child of the given view and settles, so any reply to the click is applied before
     * the next assertion reads the views.
     */
    private static void click(View view, int id) {
        view.findViewById(id).performClick();
        Harness.settle();
    }

    @Test
    public void clockRunsAndTheEndedCourseIsBilledAndPushedToTheStudent() {
        assertEquals("小明", text(row(timing, 0), R.id.name));
        click(row(timing, 0), R.id.finsh_btn);
        assertEquals("该学员还没有开始计时", ShadowToast.getTextOfLatestToast());

        View xiaohong = row(timing, 1);
        assertEquals("小红", text(xiaohong, R.id.name));
        click(xiaohong, R.id.start_pause_btn);
        // 已计 50 分钟：整小时以外超过 45 分钟按一小时计
        assertEquals("¥120.0", text(xiaohong, R.id.money));
        assertEquals("暂停", text(xiaohong, R.id.start_pause_btn));
        click(xiaohong, R.id.start_pause_btn);
        assertEquals("开始", text(xiaohong, R.id.start_pause_btn));
        // Pausing must fill end_time with some non-empty text; its format is not checked.
        assertTrue(text(xiaohong, R.id.end_time).length() > 0);

        click(xiaohong, R.id.finsh_btn);
        // The bill is read from the latest dialog's decor view, so the same text and click helpers
        // work on it as on a list row.
        View bill = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("小红", text(bill, R.id.name));
        // Only hours and minutes are fixed at 00:50; the seconds are left unchecked.
        assertTrue(text(bill, R.id.time).startsWith("00:50:"));
        assertEquals("¥120", text(bill, R.id.money));
        click(bill, R.id.btn);
        assertEquals("已提示学员付款...", ShadowToast.getTextOfLatestToast());

        // Switching to the student login shows the bill from the other side; the first row there
        // must be the new ¥120 unpaid bill.
        Harness.logIn("13600000003", "111111");
        View first = row(Harness.start(TimeChargeStudentActivity.class, new Intent()), 0);
        assertEquals("¥120", text(first, R.id.money));
        assertEquals("待付款", text(first, R.id.type));
    }

    @Test
    public void rowOpensItsCourseTable() {
        ListView list = timing.findViewById(R.id.listView);
        // Clicks position 1, which counts the header, while the started intent must carry position
        // 0, the data index of the same row.
        list.performItemClick(row(timing, 0), 1, 0);
        ShadowActivity.IntentForResult started = shadowOf(timing).getNextStartedActivityForResult();
        // The table is started for a result under request code 27, with project 701, student 1 and
        // is_end "2" for the first row.
        assertEquals(27, started.requestCode);
        Intent table = started.intent;
        assertEquals(TimeTableActivity.class.getName(), table.getComponent().getClassName());
        assertEquals(0, table.getIntExtra("position", -1));
        assertEquals("701", table.getStringExtra("project_id"));
        assertEquals("1", table.getStringExtra("student_id"));
        assertEquals("2", table.getStringExtra("is_end"));
    }

    @Test
    public void aFailedPullStopsRefreshing() {
        assertFalse(Harness.stuckAfterAFailedPull(timing.findViewById(R.id.listView)));
    }
}
