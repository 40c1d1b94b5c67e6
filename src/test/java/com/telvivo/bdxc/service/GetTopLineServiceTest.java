/*
 * Runs the top-line service the way the app does. MainActivity is started, the service Intent it
 * sends is taken from the application's shadow, and Robolectric creates and starts the service
 * with it. Broadcasts are counted by action to check that the server's list arrives once with its
 * two titles. With the server stopped, only the network error toast may appear. Every test must
 * set service, since tearDown destroys it before stopping the server.
 */
package com.telvivo.bdxc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.activity.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class GetTopLineServiceTest {

    private static final String ACTION = "android.intent.action.TOP_LINE_BROADCAST";
    private DriveSchoolServer server;
    private ServiceController<GetTopLineService> service;
    private Application app;

    @Before
    public void setUp() {
        server = Harness.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /** Starts the service with the Intent MainActivity sends, as Android would. */
    private void startFromMainActivity() {
        Harness.start(MainActivity.class, new Intent());
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(GetTopLineService.class.getName(), sent.getComponent().getClassName());
        // startCommand(0, 1) delivers the Intent with no flags and start id 1, as for a first
        // start.
        service = Robolectric.buildService(GetTopLineService.class, sent).create().startCommand(0, 1);
    }

    private int broadcasts() {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            n += ACTION.equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void broadcastsTheTopList() throws JSONException {
        startFromMainActivity();
        // started again (a new main screen): the schedule is replaced, not doubled
        service.startCommand(0, 2);
        // The fetch completes asynchronously, so the test polls until a broadcast arrives.
        // Settling then lets any second scheduled fetch run, so a count of exactly 1 shows the
        // second start did not add a schedule.
        Harness.waitFor(() -> broadcasts() > 0);
        Harness.settle();
        assertEquals(1, broadcasts());
        // Parses the JSON text in the list extra of the first broadcast; the server's data
        // supplies the two items checked below.
        JSONArray list = new JSONArray(shadowOf(app).getBroadcastIntents().get(0).getStringExtra("list"));
        assertEquals(2, list.length());
        assertEquals("新学员报名立减 300 元", list.getJSONObject(0).getString("title"));
        assertEquals("科目二考场开放练习", list.getJSONObject(1).getString("title"));
    }

    @Test
    public void unreachableServerShowsTheErrorAndBroadcastsNothing() {
        // Stopping the server before the service starts makes the fetch fail, which must show the
        // connection error toast and send no broadcast.
        server.stop();
        service = Robolectric.buildService(GetTopLineService.class).create().startCommand(0, 1);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertEquals(0, broadcasts());
    }
}
