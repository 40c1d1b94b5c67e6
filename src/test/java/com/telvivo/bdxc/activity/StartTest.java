/*
 * Drives the app's launch path from the splash screen. On a first run it must land on the guide
 * pager, whose button leads to the main screen and stores false for isFirstRun. Once that flag is
 * false in the default shared preferences, launching must land directly on the main screen. Each
 * test gets its own DriveSchoolServer, started before and stopped after.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
     * Starts the splash screen as a launcher would, with ACTION_MAIN, and returns whatever
     * activity Harness.follow reports as started next, so each test can check which route was
     * taken.
     */
    private Activity launch() {
        Harness.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        Harness.waitFor(() -> true);
        return Harness.follow();
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreen() {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
        ((ViewPager) guide.findViewById(R.id.mViewPager)).setCurrentItem(2, false);
        Harness.settle();
        Harness.click(guide, R.id.guide_experience_btn);

        Activity main = Harness.follow();
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        // The default of true makes this fail if the key was never written, so the guide flow must
        // have stored false explicitly.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("isFirstRun", true));
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() {
        // commit writes synchronously, so the flag is already stored when the splash screen is
        // started.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirstRun", false).commit();
        assertTrue(launch() instanceof MainActivity);
    }
}
