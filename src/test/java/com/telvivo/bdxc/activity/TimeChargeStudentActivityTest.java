/*
 * Walks a student through paying a time-billed lesson. The first row is unpaid at ¥180 for
 * 01:30:00 while the second is already paid. Tapping the first row's button opens the payment
 * screen; after paying and handing its result back, the row must show paid, and a freshly started
 * screen must show the lesson as completed. Each test starts its own server and logs the student
 * in first.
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

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class TimeChargeStudentActivityTest {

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
     * Returns a text view inside a data row, skipping the header views so row 0 is the first
     * lesson.
     */
    private static TextView row(Activity a, int row, int id) {
        ListView list = a.findViewById(R.id.listView);
        return list.getChildAt(list.getHeaderViewsCount() + row).findViewById(id);
    }

    @Test
    public void unpaidLessonIsPaidAndThenShownPaid() {
        TimeChargeStudentActivity lessons = Harness.start(TimeChargeStudentActivity.class, new Intent());
        assertEquals("待付款", row(lessons, 0, R.id.type).getText().toString());
        assertEquals("¥180", row(lessons, 0, R.id.money).getText().toString());
        assertEquals("总耗时：01:30:00", row(lessons, 0, R.id.time).getText().toString());
        assertEquals("已付款", row(lessons, 1, R.id.btn).getText().toString());

        row(lessons, 0, R.id.btn).performClick();
        Activity pay = Harness.follow();
        // Ticks extra_checkbox, then pays and waits until the payment screen finishes so its
        // result is set.
        Harness.click(pay, R.id.extra_checkbox);
        Harness.click(pay, R.id.btn);
        Harness.waitFor(pay::isFinishing);
        // The payment screen's result code and intent are passed to the lessons screen explicitly
        // with receiveResult, then settle lets the screen apply them.
        shadowOf(lessons).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        Harness.settle();
        assertEquals("已付款", row(lessons, 0, R.id.btn).getText().toString());
        // A newly started screen loads its data again, so this checks that the paid state was
        // stored and not only shown.
        TimeChargeStudentActivity again = Harness.start(TimeChargeStudentActivity.class, new Intent());
        assertEquals("已完成", row(again, 0, R.id.type).getText().toString());
    }

    @Test
    public void aFailedPullStopsRefreshing() {
        ListView list = Harness.start(TimeChargeStudentActivity.class, new Intent()).findViewById(R.id.listView);
        assertFalse(Harness.stuckAfterAFailedPull(list));
    }
}
