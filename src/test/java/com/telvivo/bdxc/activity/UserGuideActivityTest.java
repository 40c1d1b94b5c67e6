/*
 * Opens the user guide, checks its title, and follows the student entry and the coach entry, each
 * to a page whose title and body text must match that entry. No server is started in this class.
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
public class UserGuideActivityTest {

    /**
     * Opens a new guide screen for each entry instead of going back, then returns the activity the
     * entry click started.
     */
    private Activity open(int entry) {
        UserGuideActivity guide = Harness.start(UserGuideActivity.class, new Intent());
        assertEquals("用户指南", Harness.text(guide, R.id.titlebar_name));
        Harness.click(guide, entry);
        return Harness.follow();
    }

    @Test
    public void studentAndCoachGuidesOpenWithTheirText() {
        Activity student = open(R.id.layout_guide_student);
        assertEquals("学员指南", Harness.text(student, R.id.titlebar_name));
        assertTrue(Harness.text(student, R.id.text_content).contains("报名学车"));
        Activity coach = open(R.id.layout_guide_coach);
        assertEquals("教练指南", Harness.text(coach, R.id.titlebar_name));
        assertTrue(Harness.text(coach, R.id.text_content).contains("教练招募"));
    }
}
