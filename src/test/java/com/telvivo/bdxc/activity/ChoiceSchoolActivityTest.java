/*
 * Tests the school chooser started with type 20, which hands the tapped school back to the caller.
 * The list fills asynchronously from the local server, so the test waits for three entries before
 * reading or tapping a row.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
public class ChoiceSchoolActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** type 15 (saved on the user) runs in UserInforActivityTest */
    @Test
    public void type20ReturnsThePickedSchool() {
        ChoiceSchoolActivity choice = Harness.start(ChoiceSchoolActivity.class, new Intent().putExtra("type", 20));
        ListView list = choice.findViewById(R.id.school_list);
        Harness.waitFor(() -> list.getCount() == 3);
        // Each row view is itself a TextView; position 2 holds the school whose id comes back as
        // 3.
        assertEquals("顺达驾校", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        list.performItemClick(null, 2, 2);
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The id travels as a string extra, next to the name, in a RESULT_OK intent.
        assertEquals("3", shadowOf(choice).getResultIntent().getStringExtra("school_id"));
        assertEquals("顺达驾校", shadowOf(choice).getResultIntent().getStringExtra("school_name"));
    }
}
