/*
 * Robolectric test for the registration notice screen, which needs no server or login. Two of its
 * rows open their own content screens. The test checks each target's class, its title, and a
 * keyword from its body text.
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
public class RegistrationInformationActivityTest {

    @Test
    public void opensTheLicenceApplicationAndTheStudyExperiencePages() {
        RegistrationInformationActivity info = Harness.start(RegistrationInformationActivity.class, new Intent());
        assertEquals("报名须知", Harness.text(info, R.id.titlebar_name));

        // Both rows are clicked on the same notice screen. The first target stays open while the
        // second is followed.
        Harness.click(info, R.id.layout_application_driverLicense);
        Activity licence = Harness.follow();
        assertTrue(licence instanceof ApplicationDriverLicenseActivity);
        assertEquals("驾照申领", Harness.text(licence, R.id.titlebar_name));
        // Checking a term that appears in the body shows that the content text was loaded, not
        // only the title.
        assertTrue(Harness.text(licence, R.id.text_content).contains("科目一"));

        Harness.click(info, R.id.layout_study_experience);
        Activity experience = Harness.follow();
        assertTrue(experience instanceof StudyExperienceActivity);
        assertEquals("学车经验", Harness.text(experience, R.id.titlebar_name));
        assertTrue(Harness.text(experience, R.id.text_content).contains("倒车入库"));
    }
}
