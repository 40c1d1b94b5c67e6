/*
 * Checks the course table a coach opens for one student's project. Given position, project_id,
 * student_id and is_end extras, it lists the classes with prices and status. The title bar's
 * end-course action either finishes with RESULT_OK carrying back the same position, after which
 * the coach's timing list shows that student as under review, or is refused with a toast while a
 * class is still in progress, leaving the screen open. Each test starts its own server and logs in
 * as the coach.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
public class TimeTableActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13900000002", "654321");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the same extras the timing screen sends, with is_end fixed to "2" as that screen
     * passes for its first row.
     */
    private static TimeTableActivity open(int position, String projectId, String studentId) {
        return Harness.start(TimeTableActivity.class, new Intent().putExtra("position", position)
                .putExtra("project_id", projectId).putExtra("student_id", studentId).putExtra("is_end", "2"));
    }

    /**
     * Index 1 + row skips exactly one header, whereas the timing tests ask the list for its header
     * count.
     */
    private static String rowText(Activity a, int row, int id) {
        ListView list = a.findViewById(R.id.listView);
        return ((TextView) list.getChildAt(1 + row).findViewById(id)).getText().toString();
    }

    @Test
    public void classesAreListedAndAllClassesEnded() {
        TimeTableActivity table = open(0, "701", "1");
        assertEquals("¥180", rowText(table, 0, R.id.money));
        assertEquals("¥120", rowText(table, 1, R.id.money));
        assertEquals("已结束", rowText(table, 1, R.id.status));
        assertEquals("结束课程", Harness.text(table, R.id.titlebar_right));

        Harness.click(table, R.id.titlebar_right);
        // Waits for the screen to finish before its result code and intent are read.
        Harness.waitFor(table::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(table).getResultCode());
        assertEquals(0, shadowOf(table).getResultIntent().getIntExtra("position", -1));
        // A new timing screen shows the effect: the student in row 1 now has the finish button
        // reading as under review.
        TimeChargeActivity timing = Harness.start(TimeChargeActivity.class, new Intent());
        assertEquals("小明", rowText(timing, 1, R.id.name));
        assertEquals("审核中", rowText(timing, 1, R.id.finsh_btn));
    }

    @Test
    public void classInProgressIsShownAndKeepsTheCourseFromEnding() {
        // Project 702 for student 3 at position 1 is the case whose first class is still in
        // progress.
        TimeTableActivity table = open(1, "702", "3");
        assertEquals("进行中", rowText(table, 0, R.id.status));
        Harness.click(table, R.id.titlebar_right);
        assertEquals("请先结束本次计时", ShadowToast.getTextOfLatestToast());
        assertFalse(table.isFinishing());
    }

    @Test
    public void aFailedPullStopsRefreshing() {
        assertFalse(Harness.stuckAfterAFailedPull(open(0, "701", "1").findViewById(R.id.listView)));
    }
}
