/*
 * Plays a video full screen in landscape. onCreate reads the list position, URL and start-position
 * extras, then locks the orientation to landscape and flips the system bar flags. It then builds a
 * MediaController through VideoDetailActivity.setupVideoItem, with isInVideoList true and no play
 * callback, and switches the full-screen button to the quit icon. If an attached fragment
 * implements the nested Callback, it is stored and told about Back before the activity's default
 * Back handling runs.
 */
package com.telvivo.bdxc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.BaseViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.widget.media.MediaController;
import com.telvivo.bdxc.widget.media.VideoView;

public class VideoLandActivity extends BaseActivity {

    private int mVideoPositionInList;
    private String mUrl = null;
    private int mPreSeekToPos = 0;

	private static final String TAG = "VideoLandActivity";

    /**
     * Each extra falls back to a default when the intent is null or lacks it: position 0, URL null
     * and pre-seek position 0.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideoPositionInList = intent.getIntExtra("position", 0);
        }
        if (intent != null) {
            mUrl = intent.getStringExtra("video_url");
        }
        if (intent != null) {
            mPreSeekToPos = intent.getIntExtra("video_pre_seek_to_position", 0);
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_land);
        getIntentData();
        //设置页面为横屏   
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //隐藏状态栏   

        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // The same XOR flag flipping as VideoDetailActivity.toggleSystemUi, done once at creation,
        // starting from whatever flags the decor view currently has.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Navigation bar hiding:  Backwards compatible to ICS.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            // Status bar hiding: Backwards compatible to Jellybean
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            // Immersive mode: Backward compatible to KitKat.
            // This flag only augments the behavior of HIDE_NAVIGATION and FLAG_FULLSCREEN,
            // so all three flags are toggled together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow()
                    .setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // The scale type is only set if the layout has a videoView. setupVideoItem below looks the
        // same id up again through the holder.
        if (videoView != null) {
            videoView.setScaleType(VideoView.ScaleType.FIT_CENTER);
        }
        BaseViewHolder holder = new BaseViewHolder(findViewById(R.id.layout_video));
        // mUrl is passed as read, so it is null when the "video_url" extra is missing.
        mMediaController = VideoDetailActivity.setupVideoItem(true, this, holder, null, mUrl, null);
        // The controller's full-screen button is given the quit icon, because this screen is
        // already full screen.
        mMediaController.getFullScreen().setImageResource(R.drawable.ic_quit_full_screen);
    }

    private MediaController mMediaController;

    /**
     * Assigned only in onAttachFragment, so it stays null unless an attached fragment implements
     * Callback.
     */
    private Callback mCallback;

    @Override
    public void onBackPressed() {
        // The callback returns nothing, so it cannot stop the default Back handling that follows.
        if (mCallback != null) {
            mCallback.onBackPressed();

        }

        super.onBackPressed();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof Callback) {
            mCallback = (Callback) fragment;
        }
    }
    public interface Callback {
        void onBackPressed();
    }
}
