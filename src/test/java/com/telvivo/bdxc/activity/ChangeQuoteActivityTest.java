/*
 * Tests the quote editing screen against the local server for a coach and for a student. The coach
 * sees training price, total and points, edits them, and saves. The saved price then shows again
 * on a freshly opened screen. The student is told on open that only coaches may change the quote,
 * and the screen finishes after a save attempt.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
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
public class ChangeQuoteActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ChangeQuoteActivity openAs(String mobile, String password) {
        Harness.logIn(mobile, password);
        return Harness.start(ChangeQuoteActivity.class, new Intent());
    }

    @Test
    public void coachChangesThePrices() {
        ChangeQuoteActivity quote = openAs("13900000002", "654321");
        assertEquals("3200", Harness.text(quote, R.id.peixun_tv));
        assertEquals("3800", Harness.text(quote, R.id.total_price));
        assertEquals("积分：2000", Harness.text(quote, R.id.jifen));

        Harness.type(quote, R.id.peixun_tv, "");
        Harness.click(quote, R.id.titlebar_right);
        // An empty training price is refused before anything is sent.
        assertEquals("请输入报价", ShadowToast.getTextOfLatestToast());

        Harness.type(quote, R.id.peixun_tv, "3500");
        Harness.type(quote, R.id.youhui_tv, "300");
        // Points change as soon as the discount is typed, before any save.
        assertEquals("积分：3000", Harness.text(quote, R.id.jifen));
        Harness.click(quote, R.id.titlebar_right);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        // The total changes only after the save returns, so the test waits for it instead of
        // asserting at once.
        Harness.waitFor(() -> "4100".equals(Harness.text(quote, R.id.total_price)));
        // A second screen opened for the same coach reads the saved price back.
        assertEquals("3500", Harness.text(openAs("13900000002", "654321"), R.id.peixun_tv));
    }

    @Test
    public void studentGetsTheNotACoachMessage() {
        ChangeQuoteActivity quote = openAs("13800000001", "123456");
        // The refusal appears on open, before any edit. Saving afterwards gives a shorter toast
        // and finishes the screen.
        assertEquals("您不是教练,只有教练才能修改报价", ShadowToast.getTextOfLatestToast());
        Harness.type(quote, R.id.peixun_tv, "3000");
        Harness.click(quote, R.id.titlebar_right);
        assertEquals("您不是教练", ShadowToast.getTextOfLatestToast());
        assertTrue(quote.isFinishing());
    }
}
