/*
 * Tests the coach's order screen for the second account, which has two lists: unpaid orders in
 * indent_list and paid orders in listView. It checks how many orders each list holds, the order
 * numbers in the first rows and the creation-time format. It then switches to the second tab and
 * pulls the paid list down, which keeps the row count and puts a single "最后更新：" text in the
 * header.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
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

import java.util.ArrayList;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MyIndentActivityTest {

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

    /** row -1 是下拉刷新的头 */
    private static View row(ListView list, int row) {
        return list.getAdapter().getView(1 + row, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** 手指按在列表上往下拉再松开 */
    private static void pull(ListView list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 610; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 700, MotionEvent.ACTION_UP, 100, 610, 0));
        Harness.settle();
    }

    @Test
    public void bothPagesListTheCoachsOrdersAndRefreshOnPull() {
        MyIndentActivity orders = Harness.start(MyIndentActivity.class, new Intent());
        ListView unpaid = orders.findViewById(R.id.indent_list);
        ListView paid = orders.findViewById(R.id.listView);
        assertEquals(1, unpaid.getAdapter().getCount() - 2);
        assertEquals("201601030900002468", text(row(unpaid, 0), R.id.order_number_tv));
        assertEquals(2, paid.getAdapter().getCount() - 2);
        assertEquals("201512250930001357", text(row(paid, 0), R.id.order_number_tv));
        // The creation time must read as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(row(paid, 1), R.id.create_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        // Switches to the second tab before pulling the paid list.
        Harness.click(orders, R.id.title2);
        pull(paid);
        // The count stays at 2 after the refresh, so reloaded rows replace the old ones instead of
        // being appended.
        assertEquals(2, paid.getAdapter().getCount() - 2);
        ArrayList<View> refreshTime = new ArrayList<>();
        // After the refresh the header must hold exactly one view with the "最后更新：" text.
        row(paid, -1).findViewsWithText(refreshTime, "最后更新：", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, refreshTime.size());
    }
}
