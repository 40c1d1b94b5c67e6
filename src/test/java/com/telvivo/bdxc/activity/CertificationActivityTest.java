/*
 * Tests identity certification for a logged-in user, reusing helpers from UserInforActivityTest
 * for the profile screen, the photo picker and child screens. submit() optionally picks the first
 * gallery photo, types name and ID number, presses the button and waits for a toast. One test
 * submits from the profile and checks that the status turns pending and stays so on a fresh
 * profile. Another checks the order of refusals, and the last keeps a photo across a recreate.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CertificationActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() throws Exception {
        server = Harness.startServer();
        UserInforActivityTest.Photos.one();
        Harness.logIn("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void submit(Activity cert, String name, String id, boolean photo) {
        if (photo) {
            Harness.click(cert, R.id.img_add);
            // The dialog's photo choice opens a picker screen, and through() is given a lambda
            // that taps the first grid item on it.
            ShadowDialog.getLatestDialog().findViewById(R.id.choice_photo).performClick();
            UserInforActivityTest.through(cert, pick -> ((GridView) pick.findViewById(R.id.img_grid)).performItemClick(null, 0, 0));
        }
        Harness.type(cert, R.id.real_name, name);
        Harness.type(cert, R.id.identity_number, id);
        // Toasts are reset just before the click, so the wait below ends on this submission's
        // toast and not on one from the photo step or an earlier call.
        ShadowToast.reset();
        Harness.click(cert, R.id.btn);
        Harness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void submittedCertificationShowsAsPendingInTheProfile() {
        UserInforActivity profile = UserInforActivityTest.open();
        assertEquals("未认证", Harness.text(profile, R.id.shiming));
        Harness.click(profile, R.id.cerfication_layout);
        // The profile shows pending as soon as the certification screen returns, and a newly
        // opened profile reads the same status back.
        UserInforActivityTest.through(profile, cert -> submit(cert, "李小明", "11010119900307123X", true));
        assertEquals("认证信息已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("认证中", Harness.text(profile, R.id.shiming));

        UserInforActivity again = UserInforActivityTest.open();
        assertEquals("认证中", Harness.text(again, R.id.shiming));
        // Once the status is pending, the certification row has no click listener, so a second
        // submission cannot be started from the profile.
        assertFalse(again.findViewById(R.id.cerfication_layout).hasOnClickListeners());
    }

    @Test
    public void missingFieldsAndABadIdNumberAreRefused() {
        Activity cert = Harness.start(CertificationActivity.class, new Intent());
        // Refusals come in order. A missing ID number is reported first and a missing photo
        // second. The malformed number gets its own message only once a photo is chosen.
        submit(cert, "李小明", "", false);
        assertEquals("请填写身份证号!", ShadowToast.getTextOfLatestToast());
        submit(cert, "李小明", "110101199003071234", false);
        assertEquals("请选择身份证照片!", ShadowToast.getTextOfLatestToast());
        submit(cert, "李小明", "12345", true);
        assertEquals("请输入正确的身份证号", ShadowToast.getTextOfLatestToast());
        assertFalse(cert.isFinishing());
    }

    @Test
    public void aPhotoTakenAcrossARecreateIsShown() {
        CertificationActivity cert = UserInforActivityTest.photoTakenAcrossARecreate(CertificationActivity.class, R.id.img_add);
        assertEquals(View.GONE, cert.findViewById(R.id.img_add).getVisibility());
    }
}
