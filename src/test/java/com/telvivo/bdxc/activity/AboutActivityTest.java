/*
 * Robolectric test that opens the about screen and checks its title and version text. It then taps
 * the phone view and checks that a call intent was started whose tel: URI carries the number that
 * view displays.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndDialsTheServiceNumber() {
        AboutActivity about = Harness.start(AboutActivity.class, new Intent());
        assertEquals("关于", Harness.text(about, R.id.titlebar_name));
        assertEquals("v1.0", Harness.text(about, R.id.version));
        Harness.click(about, R.id.phone);
        // The dial intent is read from the application's shadow, which records activities started
        // from the about screen.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The expected URI is built from the displayed text, so the test fails whenever the dialed
        // number differs from the one shown.
        assertEquals("tel:" + Harness.text(about, R.id.phone), call.getDataString());
    }
}
