/*
 * Robolectric tests for the settings screen, with a student logged in and the screen opened in
 * setUp. The tests cover four areas: the push switch surviving an app restart through a saved
 * preference and PushAgent; the cache-size label and clearing the cache; logging out; and the
 * entries that open other screens. Tests that change stored state reopen the screen afterwards, so
 * it reads that state again.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.util.PreferencesUtils;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private DriveSchoolServer server;
    private SettingActivity setting;

    @Before
    public void setUp() {
        server = Harness.startServer();
        Harness.logIn("13800000001", "123456");
        setting = Harness.start(SettingActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean pushShown() {
        // The checkbox state shows what the screen displays, and the test compares it with
        // PushAgent's own state.
        return ((CheckBox) setting.findViewById(R.id.msg_checked)).isChecked();
    }

    @Test
    public void pushFollowsTheSavedChoiceAfterARestart() {
        // After a restart, with no saved choice turned off, push is expected to be enabled and the
        // box ticked, and the account shows the logged-in mobile.
        Harness.restart();
        setting = Harness.start(SettingActivity.class, new Intent());
        assertTrue(PushAgent.getInstance(setting).isEnabled() && pushShown());
        assertEquals("13800000001", Harness.text(setting, R.id.account));
        Harness.click(setting, R.id.msg_checked);
        assertEquals("消息推送已关闭", ShadowToast.getTextOfLatestToast());

        // A second restart shows that turning push off was persisted: both PushAgent and the box
        // must be off.
        Harness.restart();
        setting = Harness.start(SettingActivity.class, new Intent());
        assertFalse(PushAgent.getInstance(setting).isEnabled() || pushShown());
        Harness.click(setting, R.id.msg_checked);
        // Turning push back on enables PushAgent and stores true under allow_push.
        assertTrue(PushAgent.getInstance(setting).isEnabled() && PreferencesUtils.getBoolean2(setting, "allow_push"));
    }

    @Test
    public void cacheIsShownAndCleared() throws Exception {
        File cached = new File(setting.getCacheDir(), "img.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3072 bytes is 3 × 1024, which the screen reports as "3.00KB".
            out.write(new byte[3072]);
        }
        // The screen is reopened because it measures the cache when it loads, and the file was
        // written after the first instance was opened.
        setting = Harness.start(SettingActivity.class, new Intent());
        assertEquals("3.00KB", Harness.text(setting, R.id.data_size));
        Harness.click(setting, R.id.clean_layout);
        // Clearing needs confirmation in a dialog, and only the OK button deletes the files.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertFalse(cached.exists());
        // An empty cache is shown as "0KB", without the two decimals used for other sizes.
        assertEquals("0KB", Harness.text(setting, R.id.data_size));
    }

    @Test
    public void logoutEndsTheSessionAndThePersonCenterShowsLoggedOut() {
        // The main screen is opened before logging out so the test can check that logging out
        // closes it too.
        Activity main = Harness.start(MainActivity.class, new Intent());
        Harness.click(setting, R.id.exit_btn);
        Harness.waitFor(setting::isFinishing);
        assertTrue(main.isFinishing());
        assertTrue(Harness.follow() instanceof LoginActivity);
        // Logging out clears the saved token and leads to the login screen.
        assertEquals("", PreferencesUtils.getString(setting, "token"));
        main = Harness.start(MainActivity.class, new Intent());
        // A main screen opened after logout shows the login entry.
        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreens() {
        int[] entries = {R.id.about_layout, R.id.feedback_layout, R.id.user_layout, R.id.falv_layout, R.id.chang_pwd_layout};
        String opened = "";
        Activity next = null;
        for (int entry : entries) {
            // Each entry is clicked on the same settings screen and the screen it opens is
            // followed. The class names are collected in click order.
            Harness.click(setting, entry);
            next = Harness.follow();
            opened += next.getClass().getSimpleName() + " ";
        }
        assertEquals("AboutActivity FeedBackActivity UserGuideActivity LegalInformationActivity ForgetPwdActivity ", opened);
        // The last entry opens ForgetPwdActivity, titled as the change-password screen.
        assertEquals("修改密码", Harness.text(next, R.id.titlebar_name));
    }
}
