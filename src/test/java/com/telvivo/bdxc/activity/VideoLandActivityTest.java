/*
 * Starts the landscape video screen through Harness with a clip registered in Robolectric's
 * ShadowMediaPlayer. It then checks three things: the screen asks for landscape with the system
 * bars hidden, tapping play starts the VideoView and hides the cover, and the full-screen button
 * finishes the activity.
 */
package com.telvivo.bdxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.telvivo.bdxc.Harness;
import com.telvivo.bdxc.R;
import com.telvivo.bdxc.widget.media.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoLandActivityTest {

    @Test
    public void playsFullScreenAndTheQuitButtonCloses() {
        String url = "http://video.example/k2/cefang.mp4";
        // Registers a 60000 ms clip with a 100 ms preparation delay for exactly this URL, so the
        // shadow player can prepare the source the activity receives below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        VideoLandActivity land = Harness.start(VideoLandActivity.class, new Intent()
                .putExtra("position", 0).putExtra("video_url", url).putExtra("video_pre_seek_to_position", 0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, land.getRequestedOrientation());
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with the three flags checks only that these bits are set, so other flags the
        // activity adds to the decor view do not break the assertion.
        assertEquals(hidden, land.getWindow().getDecorView().getSystemUiVisibility() & hidden);

        land.findViewById(R.id.media_pause_start).performClick();
        // Advances the main looper by 200 ms, past the 100 ms preparation delay registered above,
        // so the player can reach the playing state before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(((VideoView) land.findViewById(R.id.videoView)).isPlaying());
        assertEquals(View.GONE, land.findViewById(R.id.layout_cover).getVisibility());

        land.findViewById(R.id.media_full_screen).performClick();
        assertTrue(land.isFinishing());
    }
}
