/*
 * Robolectric tests for the address setting screen in its two modes, selected by the tag extra.
 * Tag 8 is the mode reached from a coach's profile: saving goes to the server and the profile
 * shows it. Tag 7 hands the picked place back as a result and starts nothing. pick opens the place
 * picker, chooses a list position and uses returnTo to deliver the picker's result. returnTo
 * delivers results by hand, because no framework callback does it in these tests.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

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
public class SetAddressActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    private static void returnTo(Activity caller, Activity callee) {
        // The callee's own starting intent stands in for the request, so the result is routed to
        // the request that opened it.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        // Settling lets the caller's work after the result, such as updating labels, finish before
        // the test reads them.
        Harness.settle();
    }

    /** Opens the picker from the address row and picks the place in list position (header = 0). */
    private static void pick(Activity setAddress, int position) {
        Harness.click(setAddress, R.id.address_layout);
        Activity picker = Harness.follow();
        ListView list = picker.findViewById(R.id.listView);
        // The position is passed as both the list position and the item id.
        list.performItemClick(null, position, position);
        returnTo(setAddress, picker);
    }

    @Test
    public void coachSavesTheAddressAndTheProfileShowsIt() {
        Harness.logIn("13900000002", "654321");
        Activity profile = Harness.start(UserInforActivity.class, new Intent());
        Harness.click(profile, R.id.address_layout);
        Activity setAddress = Harness.follow();
        // Opening the screen from the profile passes tag 8, which the test checks before relying
        // on that mode.
        assertEquals(8, setAddress.getIntent().getIntExtra("tag", 0));

        pick(setAddress, 3);
        // Position 3 in the picker is the place shown as 北池子小区, which becomes the address label.
        assertEquals("北池子小区", Harness.text(setAddress, R.id.address));
        Harness.type(setAddress, R.id.lou, "3号楼2单元");
        Harness.click(setAddress, R.id.right_layout);
        Harness.waitFor(setAddress::isFinishing);
        returnTo(profile, setAddress);
        // The profile joins the place name and the building text with a space.
        assertEquals("北池子小区 3号楼2单元", Harness.text(profile, R.id.address));
        // saved on the server: a profile opened afresh loads it
        Activity again = Harness.start(UserInforActivity.class, new Intent());
        assertEquals("北池子小区 3号楼2单元", Harness.text(again, R.id.address));
    }

    @Test
    public void coachRecruitmentGetsThePickedPlaceBack() {
        Activity setAddress = Harness.start(SetAddressActivity.class, new Intent().putExtra("tag", 7));
        Harness.click(setAddress, R.id.right_layout);
        // Saving before a place is picked is refused with a toast, and the screen stays open.
        assertEquals("请选择定位地址", ShadowToast.getTextOfLatestToast());
        assertFalse(setAddress.isFinishing());

        pick(setAddress, 1);
        Harness.type(setAddress, R.id.lou, "5号楼");
        Harness.click(setAddress, R.id.right_layout);
        Intent result = shadowOf(setAddress).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(setAddress).getResultCode());
        // The result joins place and building the same way as the profile does, and adds the
        // place's latitude and longitude as strings.
        assertEquals("南池子小区 5号楼", result.getStringExtra("address"));
        assertEquals("39.9118", result.getStringExtra("latitude"));
        assertEquals("116.4092", result.getStringExtra("longitude"));
        // In this mode finishing with a result must not start another screen, so follow() is
        // expected to give null.
        assertNull(Harness.follow());
    }
}
