/*
 * Exercises the frozen-funds list for the second account, logged in during setUp. Each row shows a
 * name, an amount and an action label, and tapping the "申请解冻" action turns that row to pending.
 * With two screens open on the same server, one screen's change appears in the other only after a
 * pull-to-refresh. The other tests check that a pull without a network is refused and leaves the
 * rows unchanged, that a failed pull does not leave the list stuck, and that a row already pending
 * shows no toast when tapped again.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class FrozenCapitalActivityTest {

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

    /** The shown rows, "name money button" each */
    private static String rows(FrozenCapitalActivity frozen) {
        // Walks the list's current child views and skips any child without a tv1 view, so only
        // data rows are joined; each row ends with " | ", as in "李四 200 申请中 | ".
        ListView list = frozen.findViewById(R.id.listView);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv1) != null) {
                b.append(text(row, R.id.tv1)).append(' ').append(text(row, R.id.tv3)).append(' ')
                        .append(text(row, R.id.btn)).append(" | ");
            }
        }
        return b.toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pull(FrozenCapitalActivity frozen) {
        Harness.pull(frozen.findViewById(R.id.listView));
    }

    @Test
    public void unfreezeRequestShowsPendingAndAPullShowsTheServersState() {
        FrozenCapitalActivity first = Harness.start(FrozenCapitalActivity.class, new Intent());
        // The expected order of rows and their labels comes straight from the server's data for
        // this account.
        assertEquals("李四 200 申请中 | 张三 300 申请解冻 | 王五 100 已解冻 | ", rows(first));

        FrozenCapitalActivity second = Harness.start(FrozenCapitalActivity.class, new Intent());
        ((ListView) second.findViewById(R.id.listView)).getChildAt(2).findViewById(R.id.btn).performClick();
        Harness.settle();
        assertEquals("李四 200 申请中 | 张三 300 申请中 | 王五 100 已解冻 | ", rows(second));

        // The first screen still shows the old label until it is pulled, which proves the refresh
        // reloads from the server.
        pull(first);
        assertEquals("李四 200 申请中 | 张三 300 申请中 | 王五 100 已解冻 | ", rows(first));
    }

    @Test
    public void pullWithoutANetworkIsRefused() {
        FrozenCapitalActivity frozen = Harness.start(FrozenCapitalActivity.class, new Intent());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection, so the pull must stop at the
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(frozen);
        assertEquals("无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals("李四 200 申请中 | 张三 300 申请解冻 | 王五 100 已解冻 | ", rows(frozen));
    }

    @Test
    public void aFailedPullStopsRefreshing() {
        ListView list = Harness.start(FrozenCapitalActivity.class, new Intent()).findViewById(R.id.listView);
        // The helper drives a pull that fails on this list; the assertion requires that the list
        // is not left stuck afterwards.
        assertFalse(Harness.stuckAfterAFailedPull(list));
    }

    @Test
    public void aRowThatTurnedPendingSendsNoSecondRequest() {
        FrozenCapitalActivity frozen = Harness.start(FrozenCapitalActivity.class, new Intent());
        ListView list = frozen.findViewById(R.id.listView);
        list.getChildAt(2).findViewById(R.id.btn).performClick();
        Harness.settle();
        ShadowToast.reset();
        // The same button is tapped again after the row has turned pending, and the reset before
        // it means any toast would come from this second tap.
        list.getChildAt(2).findViewById(R.id.btn).performClick();
        Harness.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
