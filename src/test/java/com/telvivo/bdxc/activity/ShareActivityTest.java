/*
 * Checks, against a DriveSchoolServer started before each test and stopped after it, that a
 * logged-in student's invite on the share screen reaches the social share service. Tapping the
 * WEIXIN entry shows a not-supported toast, yet the last share recorded by the service must still
 * carry the WEIXIN platform, the fixed title, and content and URL that both end with the user's
 * invite code XM8001.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.other.umeng.UMengUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private DriveSchoolServer server;

    @Before
    public void setUp() {
        server = Harness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inviteTextAndCodeAreHandedToTheSharePlatform() {
        Harness.logIn("13800000001", "123456");
        ShareActivity share = Harness.start(ShareActivity.class, new Intent());
        // Waits until the latest dialog is no longer showing, so the click below happens only
        // after the screen's opening dialog is gone.
        Harness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        Harness.click(share, R.id.share_weixin_layout);
        assertEquals("暂不支持分享到微信", ShadowToast.getTextOfLatestToast());
        // getLastShare exposes what was handed to the service even though the toast just shown
        // reports the platform as unsupported.
        UMSocialService.Share sent = UMengUtil.getUMSocialService(share).getLastShare();
        assertEquals(SHARE_MEDIA.WEIXIN, sent.platform);
        assertEquals("邀请好友一起学车", sent.title);
        assertTrue(sent.content.endsWith("邀请码：XM8001"));
        assertTrue(sent.url.endsWith("invite_number=XM8001"));
    }
}
