/*
 * Tests the video detail screen through an ActivityController, so lifecycle steps and
 * configuration changes can be driven directly. open starts the screen for a video id and then
 * fakes the active network as Wi-Fi or mobile. setUp registers a one-minute media entry for the
 * seed video's URL with ShadowMediaPlayer, and tearDown resets the static
 * MyApplication.isInMobileConnectPlayVideo to false so a value set in one test is not seen by the
 * next. The tests cover the detail rows, play and pause across stop and resume, the mobile-data
 * prompt, full screen with back, and an unknown id.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.widget.media.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import driveschool.DriveSchoolServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private DriveSchoolServer server;
    private ActivityController<VideoDetailActivity> controller;
    private VideoDetailActivity detail;
    private VideoView video;

    @Before
    public void setUp() {
        server = Harness.startServer();
        // the seed's video 1101: one minute long, ready 100 ms after it is opened
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://video.example/k2/daoche.mp4"),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    @After
    public void tearDown() {
        MyApplication.isInMobileConnectPlayVideo = false;
        server.stop();
    }

    private void open(String id, int networkType) {
        controller = Robolectric.buildActivity(VideoDetailActivity.class, new Intent().putExtra("vedio_id", id)).setup();
        detail = controller.get();
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the given type as the active, connected network; the mobile test depends on this
        // being TYPE_MOBILE when play is tapped.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        Harness.settle();
        video = detail.findViewById(R.id.videoView);
    }

    /** Taps the play/pause button and lets the player get ready. */
    private void tapPlay() {
        detail.findViewById(R.id.media_pause_start).performClick();
        // 200 ms on the main looper covers the 100 ms preparation delay registered in setUp, so
        // the player is ready before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void detailShowsItsRowsAndPlaysOnWifi() {
        open("1101", ConnectivityManager.TYPE_WIFI);
        assertEquals("倒车入库", Harness.text(detail, R.id.title));
        assertEquals("科目二倒车入库要点讲解", Harness.text(detail, R.id.content));
        ViewGroup rows = detail.findViewById(R.id.pic_layout);
        // Two content rows; only the first shows its image, while the second hides iv_image.
        assertEquals(2, rows.getChildCount());
        assertEquals("车身摆正后，看后视镜找库角。", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.iv_image).getVisibility());
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.iv_image).getVisibility());

        tapPlay();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_cover).getVisibility());
        tapPlay();
        assertFalse(video.isPlaying());
        // Plays again before pause and stop, so the resume below has a playing state to restore.
        tapPlay();
        controller.pause().stop();
        assertFalse(video.isPlaying());
        controller.start().resume();
        // Resume needs its own idle time for the player to become ready again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(video.isPlaying());
    }

    @Test
    public void mobileNetworkAsksBeforePlaying() {
        open("1101", ConnectivityManager.TYPE_MOBILE);
        // On mobile the first tap plays nothing and raises a confirmation dialog instead.
        tapPlay();
        assertFalse(video.isPlaying());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为移动网络，继续播放将消耗流量，是否继续？", shadowOf(ask).getMessage().toString());
        // Accepting starts playback once the preparation delay has passed.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(video.isPlaying());
    }

    @Test
    public void fullScreenTurnsThePageSidewaysAndBackTurnsItBack() {
        open("1101", ConnectivityManager.TYPE_WIFI);
        detail.findViewById(R.id.media_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.getRequestedOrientation());
        // The requested orientation alone does not change the configuration here, so a landscape
        // copy of the current one is passed to configurationChange.
        Configuration landscape = new Configuration(detail.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(View.GONE, detail.findViewById(R.id.back).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);

        // Back while in full screen must return to portrait and keep the screen open instead of
        // finishing it.
        detail.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void unknownVideoIsRefused() {
        // For id 9999 the screen must show the not-found toast and leave the title empty.
        open("9999", ConnectivityManager.TYPE_WIFI);
        assertEquals("视频不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", Harness.text(detail, R.id.title));
    }
}
