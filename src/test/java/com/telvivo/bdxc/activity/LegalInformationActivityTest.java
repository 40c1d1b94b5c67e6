/*
 * Opens the legal-terms screen, taps each of its two entries and checks that the page started from
 * it has the matching title and text containing a keyword. No server is started in this class.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalInformationActivityTest {

    /**
     * Uses a fresh legal screen for each entry and checks its title, clicks the view with the
     * given id, and returns the next activity that was started.
     */
    private Activity open(int entry) {
        LegalInformationActivity legal = Harness.start(LegalInformationActivity.class, new Intent());
        assertEquals("法律条款", Harness.text(legal, R.id.titlebar_name));
        Harness.click(legal, entry);
        return Harness.follow();
    }

    @Test
    public void privacyAndServicePolicyPagesOpenWithTheirText() {
        Activity privacy = open(R.id.layout_privacyProtect);
        assertEquals("隐私保护", Harness.text(privacy, R.id.titlebar_name));
        assertTrue(Harness.text(privacy, R.id.text_content).contains("隐私"));
        Activity policy = open(R.id.layout_servicePolicy);
        assertEquals("服务条款", Harness.text(policy, R.id.titlebar_name));
        assertTrue(Harness.text(policy, R.id.text_content).contains("条款"));
    }
}
