/*
 * Tests the message list of the first student, who is logged in during setUp. Swiping a row
 * reveals a delete item that removes the message on the server. A list longer than 20 messages
 * shows a load-more footer. Clearing removes every message, and a load-more that failed loads the
 * same page on the next try. Extra messages are produced by registering friends with the student's
 * invite code through direct form posts to the server, and every such registration makes the
 * server send the student a message.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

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

    private static ListView list(MessageActivity messages) {
        return messages.findViewById(R.id.listView);
    }

    /** Number of messages the list holds (without its refresh header and load-more footer) */
    private static int count(MessageActivity messages) {
        return list(messages).getAdapter().getCount() - 2;
    }

    /**
     * Adds 1 to skip the refresh header, and reads visible child views, so it only works for rows
     * that are on screen.
     */
    private static String content(MessageActivity messages, int position) {
        return ((TextView) list(messages).getChildAt(position + 1).findViewById(R.id.content)).getText().toString();
    }

    /** A friend registering with the student's invite code makes the server send the student a message. */
    private void inviteFriend(String mobile) throws Exception {
        // The register action needs the code the server issued for this mobile, so the code
        // request has to come first.
        post("app_sendMobile", "mobile=" + mobile + "&type=10");
        post("app_register", "mobile=" + mobile + "&password=123456&invite_number=XM8001&check_number="
                + server.lastCode(mobile));
    }

    /**
     * setDoOutput turns the request into a POST with the form as a UTF-8 body; reading the input
     * stream makes the request complete and throws an IOException if the server answers with an
     * error status.
     */
    static void post(String action, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.example:8779/driveSchool/" + action + ".action")
                .openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
    }

    @Test
    public void swipingARowOpensItsDeleteItemWhichDeletesTheMessage() {
        MessageActivity messages = Harness.start(MessageActivity.class, new Intent());
        // The student starts with exactly 2 messages from the server's data.
        assertEquals(2, count(messages));
        assertTrue(content(messages, 0).startsWith("您有一张 200 元学车券"));

        // Child 0 is the refresh header, so child 1 is the first message row.
        ViewGroup row = (ViewGroup) list(messages).getChildAt(1);
        // Uses the row's vertical centre so that every event of the swipe stays inside that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 300 to x 20 in two moves over 150 ms, ending with the finger
        // lifted at x 20.
        list(messages).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list(messages).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
        list(messages).dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 20, y, 0));
        list(messages).dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 20, y, 0));
        Harness.settle();
        // The row's second child is the delete menu; after the swipe its translationX must be 0.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        assertEquals(0f, menu.getTranslationX(), 0);
        menu.getChildAt(0).performClick();
        Harness.settle();

        assertEquals(1, count(messages));
        assertEquals("欢迎加入驾校学车，祝您早日拿证！", content(messages, 0));
        // A newly started screen also shows 1 message, so the delete reached the server and not
        // only the adapter.
        assertEquals(1, count(Harness.start(MessageActivity.class, new Intent())));
    }

    @Test
    public void moreThanAPageLoadsTheRestFromTheFooter() throws Exception {
        // Loops for i from 10 to 28 and invites 19 friends (mobiles 13700000010 to 13700000028).
        // Added to the 2 existing messages this gives 21: a first page of 20 plus 1 left for the
        // footer.
        for (int i = 10; i < 29; i++) {
            inviteFriend("137000000" + i);
        }
        MessageActivity messages = Harness.start(MessageActivity.class, new Intent());
        assertEquals(20, count(messages));

        ListView list = list(messages);
        // The last adapter position is the footer, and its first child is the load-more view.
        View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.performClick();
        Harness.settle();
        assertEquals(21, count(messages));
        // Once all 21 messages are loaded, the footer hides because there is nothing more to load.
        assertEquals(View.GONE, footer.getVisibility());
    }

    @Test
    public void clearRemovesAllAndThenHasNothingToClear() {
        MessageActivity messages = Harness.start(MessageActivity.class, new Intent());
        // The clear action sits in right_layout; both this screen and a newly started one must
        // then be empty.
        Harness.click(messages, R.id.right_layout);
        assertEquals(0, count(messages));
        assertEquals(0, count(Harness.start(MessageActivity.class, new Intent())));

        // A second clear finds nothing and reports that through a toast.
        Harness.click(messages, R.id.right_layout);
        assertEquals("没有消息记录...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadMoreStopsAndTheSamePageLoadsOnTheNextTry() throws Exception {
        for (int i = 10; i < 29; i++) {
            inviteFriend("137000000" + i);
        }
        MessageActivity messages = Harness.start(MessageActivity.class, new Intent());
        ListView list = list(messages);
        View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
        // The network is switched off so this load-more fails; the list must not remain in its
        // loading state afterwards.
        Harness.network(false);
        footer.performClick();
        Harness.settle();
        assertFalse(Harness.loading(list));
        Harness.network(true);
        footer.performClick();
        Harness.settle();
        // Reaching 21 after the retry shows that the page which failed is requested again rather
        // than skipped.
        assertEquals(21, count(messages));
    }
}
