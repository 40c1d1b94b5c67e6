/*
 * Checks that the feedback screen refuses whitespace-only text with a toast and stays open, then
 * sends real text to the local server, thanks the user and finishes. The user is logged in with
 * the second account before the screen starts, and both sends go through the same helper.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
public class FeedBackActivityTest {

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
     * Resets the toast record first so that the wait ends on the toast from this tap and not on
     * one left over from the previous send; the send control is right_layout in the title bar.
     */
    private static void send(FeedBackActivity feedBack, String text) {
        ShadowToast.reset();
        Harness.type(feedBack, R.id.feedback_content, text);
        Harness.click(feedBack, R.id.right_layout);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void textIsSentAndAnEmptyOneRefused() {
        Harness.logIn("13900000002", "654321");
        FeedBackActivity feedBack = Harness.start(FeedBackActivity.class, new Intent());
        // Two spaces must count as empty, so the screen has to trim the input before checking it.
        send(feedBack, "  ");
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedBack.isFinishing());
        send(feedBack, "预约练车的时间能再多一些吗");
        assertEquals("您的反馈我们已收到,非常感谢!", ShadowToast.getTextOfLatestToast());
        assertTrue(feedBack.isFinishing());
    }
}
