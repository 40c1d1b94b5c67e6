/*
 * Drives the video list screen against a DriveSchoolServer that Harness starts before each test
 * and that is stopped after it. The tests cover subject titles, paging through the load-more
 * footer, opening a tapped video's detail screen, and refresh with and without a network. They
 * also check that a failed page load ends the loading state. The helpers read rows by asking the
 * ListView's adapter for views, so no scrolling or layout is needed.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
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
public class VideoListActivityTest {

    private DriveSchoolServer server;
    private VideoListActivity videos;
    private ListView list;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String type) {
        videos = Harness.start(VideoListActivity.class, new Intent().putExtra("type", type));
        list = videos.findViewById(R.id.listView);
    }

    private int rows() {
        // Adapter position 0 is a header and the last position is the footer, so two are
        // subtracted: for example, 22 adapter items mean 20 videos.
        return list.getAdapter().getCount() - 2;
    }

    private String title(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    private View footer() {
        // The last adapter position is the load-more footer, and its first child is the view whose
        // click and visibility the tests use.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    @Test
    public void subjectTwoListsPageByPageAndOpensTheTappedVideo() {
        open("1");
        assertEquals("科目二", Harness.text(videos, R.id.titlebar_name));
        assertEquals(20, rows());
        assertEquals("倒车入库", title(1));
        // The first page holds 20 rows. Clicking the footer loads the next page, which on this
        // server adds one row, and after that the footer is gone.
        footer().performClick();
        Harness.settle();
        assertEquals(21, rows());
        assertEquals(View.GONE, footer().getVisibility());

        // Position 2 is the second video because position 0 is the header; its id and title must
        // reach the started detail screen.
        list.performItemClick(null, 2, 2);
        Activity detail = Harness.follow();
        assertTrue(detail instanceof VideoDetailActivity);
        assertEquals("1102", detail.getIntent().getStringExtra("vedio_id"));
        assertEquals("侧方停车", Harness.text(detail, R.id.title));
    }

    @Test
    public void subjectThreeHasOneShortPage() {
        open("2");
        assertEquals("科目三", Harness.text(videos, R.id.titlebar_name));
        assertEquals(1, rows());
        assertEquals("灯光考试", title(1));
        assertEquals(View.GONE, footer().getVisibility());
    }

    @Test
    public void refreshNeedsTheNetworkAndStartsAgainAtPageOne() {
        open("1");
        footer().performClick();
        Harness.settle();
        ConnectivityManager cm = (ConnectivityManager) videos.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, refresh must be refused with a toast and leave the 21 rows
        // already loaded untouched.
        shadowOf(cm).setActiveNetworkInfo(null);
        videos.onRefresh();
        assertEquals("无网络连接，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(21, rows());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Once the network is restored, refresh reloads from the first page: the 21 rows drop back
        // to 20 and the footer shows again.
        videos.onRefresh();
        Harness.settle();
        assertEquals(20, rows());
        assertEquals(View.VISIBLE, footer().getVisibility());
    }

    @Test
    public void aFailedLoadMoreStopsLoading() {
        open("1");
        // With the network off, the load-more request fails. The test only checks that the list's
        // loading state has ended afterwards.
        Harness.network(false);
        footer().performClick();
        Harness.settle();
        assertFalse(Harness.loading(list));
    }
}
