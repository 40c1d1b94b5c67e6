/*
 * Tests the coach detail screen for coach 101 against the local server. It covers the phone
 * button, which sends a logged-out user to login and dials the coach otherwise. It checks the
 * coach fields and evaluations, writes a new evaluation and sees the list reload, and checks that
 * a call before loading starts nothing. The last test checks the reset to the first page after
 * more pages were loaded. evaluation() and evaluations() skip the list's header and footer rows.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CoachDetailActivityTest {

    private DriveSchoolServer server;
    private CoachDetailActivity detail;

    @Before
    public void setUp() {
        server = Harness.startServer();
        // The distance extra is given in metres as a string; 1500 is shown as 1.5 km.
        detail = Harness.start(CoachDetailActivity.class, new Intent().putExtra("coach_id", "101").putExtra("distance", "1500"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String evaluation(int row, int id) {
        ListView list = detail.findViewById(R.id.listView);
        // Row 0 is adapter position 1, right after the header.
        return ((TextView) list.getAdapter().getView(1 + row, null, list).findViewById(id)).getText().toString();
    }

    private int evaluations() {
        return ((ListView) detail.findViewById(R.id.listView)).getAdapter().getCount() - 2;
    }

    @Test
    public void phoneConsultCallsTheCoachOnlyWhenLoggedIn() {
        Harness.click(detail, R.id.btn);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, Harness.follow().getClass());

        Harness.logIn("13800000001", "123456");
        ShadowToast.reset();
        Harness.click(detail, R.id.btn);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        // Once the user is logged in, the call starts with no toast at all.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void showsTheCoachAndTheEvaluationsAndListsANewOne() {
        assertEquals("王建国", Harness.text(detail, R.id.titlebar_name));
        assertEquals("东方驾校", Harness.text(detail, R.id.school));
        assertEquals("1.5公里", Harness.text(detail, R.id.juli));
        assertEquals("90%", Harness.text(detail, R.id.good_rate));
        assertEquals(2, evaluations());
        // Evaluator numbers are shown with only the first three and last four digits.
        assertEquals("138****2222", evaluation(0, R.id.name));
        assertEquals("讲解清楚，就是周末人有点多。", evaluation(1, R.id.content));

        Harness.logIn("13800000001", "123456");
        Harness.click(detail, R.id.right_layout);
        Activity evaluate = Harness.follow();
        Harness.type(evaluate, R.id.content, "科目三灯光讲得很细");
        Harness.click(evaluate, R.id.btn);
        // The star rating is checked before the text, so a filled comment with no stars is refused
        // first.
        assertEquals("请选择评论星级", ShadowToast.getTextOfLatestToast());
        ((RatingBar) evaluate.findViewById(R.id.ratingBar1)).setRating(4);
        Harness.type(evaluate, R.id.content, "");
        Harness.click(evaluate, R.id.btn);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        Harness.type(evaluate, R.id.content, "科目三灯光讲得很细");
        Harness.click(evaluate, R.id.btn);
        Harness.waitFor(evaluate::isFinishing);
        assertEquals("评价成功!", ShadowToast.getTextOfLatestToast());

        // The evaluate screen's result is handed to the detail screen by hand. The list then
        // reloads and shows the new evaluation first, under the logged-in user's masked number.
        shadowOf(detail).receiveResult(evaluate.getIntent(), shadowOf(evaluate).getResultCode(), null);
        Harness.settle();
        assertEquals(3, evaluations());
        assertEquals("科目三灯光讲得很细", evaluation(0, R.id.content));
        assertEquals("138****0001", evaluation(0, R.id.name));
    }

    @Test
    public void callBeforeTheCoachHasLoadedDoesNothing() {
        Harness.logIn("13800000001", "123456");
        // With the network off, the coach never loads, so tapping the phone button starts no
        // activity.
        Harness.network(false);
        CoachDetailActivity offline = Harness.start(CoachDetailActivity.class, new Intent().putExtra("coach_id", "101"));
        Harness.click(offline, R.id.btn);
        assertNull(Harness.follow());
    }

    @Test
    public void aNewEvaluationAfterLoadingMoreListsTheFirstPageAgain() throws Exception {
        Harness.logIn("13800000001", "123456");
        // The stored token lets the test post evaluations straight to the server endpoint.
        String token = PreferencesUtils.getString(detail, "token");
        // Nineteen posts plus the two existing evaluations make 21, more than a first page of 20.
        for (int i = 0; i < 19; i++) {
            MessageActivityTest.post("app_hp_evaluateCoach", "token=" + token + "&coach_id=101&star_count=5&comment=" + i);
        }
        // onRefresh reloads the first page so the new evaluations are counted.
        detail.onRefresh();
        Harness.settle();
        ListView list = detail.findViewById(R.id.listView);
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        Harness.settle();
        assertEquals(21, evaluations());

        Harness.click(detail, R.id.right_layout);
        Intent evaluate = shadowOf(detail).getNextStartedActivityForResult().intent;
        MessageActivityTest.post("app_hp_evaluateCoach", "token=" + token + "&coach_id=101&star_count=5&comment=new");
        // A RESULT_OK from the evaluate screen reloads from the first page. With 22 evaluations
        // stored, the list drops back to 20 instead of keeping 21 and adding one.
        shadowOf(detail).receiveResult(evaluate, Activity.RESULT_OK, null);
        Harness.settle();
        assertEquals(20, evaluations());
    }
}
