/*
 * Binds the views of one video item (pause/play button, cover, progress bar, full-screen button)
 * to a VideoView. The mPlaying flag is the shared state: the play paths set it, pause, reset and
 * the error path clear it, and onStateChanged turns it into UI by hiding the cover once the player
 * is prepared, switching the button icon and starting or stopping a 500 ms progress poll posted on
 * the progress bar. The VideoView calls back into onStateChanged, onCompletion and onError. Before
 * any play, checkBeforePlay asks the optional callback and stops other playing videos through
 * MediaHelper.
 */
package com.telvivo.bdxc.widget.media;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.activity.VideoDetailActivity;
import com.telvivo.bdxc.activity.VideoLandActivity;
import com.telvivo.bdxc.adapter.BaseViewHolder;
import com.telvivo.bdxc.base.BaseActivity;

/**
 * 一个视频条目的控制器：播放/暂停按钮、封面、进度条和全屏按钮，控制对应的 VideoView
 */
public class MediaController {

    /** 开始播放前的回调，返回 false 时不播放（如网络检查） */
    public interface VideoPlayCallback {
        boolean playBefore(MediaController mediaController);
    }

    /**
     * The progress bar runs from 0 to 1000, so progress is in thousandths of the duration.
     */
    private static final int PROGRESS_MAX = 1000;

    private final boolean mIsInVideoList;
    private final BaseActivity mActivity;
    private final RecyclerView mRecyclerView;
    private final BaseViewHolder mHolder;
    private final String mUrl;
    private VideoPlayCallback mVideoPlayCallback;
    private ImageButton mPauseView;
    private VideoView mVideoView;
    private ViewGroup mCoverLayout;
    private ProgressBar mProgressBar;
    private boolean mPlaying;

    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The updater reposts itself every 500 ms while playing; onStateChanged and reset
            // remove it so only one chain runs.
            if (mPlaying && mProgressBar != null) {
                mProgressBar.postDelayed(this, 500);
            }
        }
    };

    public MediaController(boolean isInVideoList, BaseActivity activity, RecyclerView recyclerView,
                           BaseViewHolder holder, String url) {
        mIsInVideoList = isInVideoList;
        mActivity = activity;
        mRecyclerView = recyclerView;
        mHolder = holder;
        mUrl = url;
        // The holder may not contain a full-screen button, in which case nothing is wired.
        View fullScreen = getFullScreen();
        if (fullScreen != null) {
            fullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFullScreen();
                }
            });
        }
    }

    public void setVideoPlayCallback(VideoPlayCallback callback) {
        mVideoPlayCallback = callback;
    }

    public void setPauseView(ImageButton pauseView) {
        mPauseView = pauseView;
        mPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playing pauses; a prepared player resumes in place; otherwise the video is
                // opened from the start.
                if (mPlaying) {
                    pause();
                } else if (mVideoView != null && mVideoView.isPrepared()) {
                    if (!checkBeforePlay()) return;
                    mVideoView.start();
                    mPlaying = true;
                    onStateChanged();
                } else {
                    playVideo(0);
                }
            }
        });
        // Sets the initial icon from mPlaying as soon as the button is known.
        onStateChanged();
    }

    public void setControl(VideoView videoView) {
        mVideoView = videoView;
    }

    public void setCoverLayout(ViewGroup coverLayout) {
        mCoverLayout = coverLayout;
    }

    public void setProgressBar(ProgressBar progressBar) {
        mProgressBar = progressBar;
        mProgressBar.setMax(PROGRESS_MAX);
        mProgressBar.setProgress(0);
    }

    /** 从 seekToMs 处开始播放（播放器已释放时重新打开） */
    public void playVideo(int seekToMs) {
        // Does nothing without a bound VideoView or with a null or empty url.
        if (mVideoView == null || mUrl == null || mUrl.length() == 0) return;
        if (!checkBeforePlay()) return;
        // Set before openVideo because a synchronous failure there calls onError, whose reset
        // clears the flag again, so the check below skips the state refresh.
        mPlaying = true;
        if (mVideoView.isPrepared()) {
            mVideoView.seekTo(seekToMs);
            mVideoView.start();
        } else {
            // 打开失败时 onError() 会把 mPlaying 置回 false
            mVideoView.openVideo(mUrl, seekToMs);
        }
        // Before the player is prepared this only updates the icon and progress poll; the cover is
        // hidden later when VideoView's onPrepared calls onStateChanged.
        if (mPlaying) onStateChanged();
    }

    /** 当前播放位置（毫秒） */
    public int getCurrentPlayPosition() {
        // Falls back to 0 when no VideoView is bound; an unprepared VideoView reports its pending
        // seek position.
        return mVideoView == null ? 0 : mVideoView.getCurrentPosition();
    }

    /** 全屏/退出全屏按钮 */
    public ImageView getFullScreen() {
        // Looked up through the holder each time, so it can be null when the item layout has no
        // such view.
        return mHolder.getView(R.id.media_full_screen);
    }

    /** 回到初始界面：显示封面和播放按钮，进度归零 */
    public void reset() {
        // Clearing the flag first makes updatePauseView below show the play icon.
        mPlaying = false;
        if (mProgressBar != null) {
            mProgressBar.removeCallbacks(mProgressUpdater);
            mProgressBar.setProgress(0);
        }
        if (mCoverLayout != null) mCoverLayout.setVisibility(View.VISIBLE);
        updatePauseView();
    }

    /** 播放器准备好或状态变化后刷新界面 */
    void onStateChanged() {
        // The cover is hidden only once playing and prepared; it is never hidden again here, only
        // reset shows it.
        if (mCoverLayout != null && mPlaying && mVideoView != null && mVideoView.isPrepared()) {
            mCoverLayout.setVisibility(View.GONE);
        }
        updatePauseView();
        if (mProgressBar != null) {
            // Removing before posting keeps repeated calls from starting extra updater chains.
            mProgressBar.removeCallbacks(mProgressUpdater);
            if (mPlaying) mProgressBar.post(mProgressUpdater);
        }
    }

    void onCompletion() {
        // Completion returns the item to its initial look with the cover shown and progress at
        // zero.
        reset();
    }

    void onError() {
        reset();
        // Uses the application context so the toast does not depend on the activity window.
        Toast.makeText(mActivity.getApplicationContext(), "视频播放失败", Toast.LENGTH_SHORT).show();
    }

    private boolean checkBeforePlay() {
        // The callback can veto playback, and in that case other videos are left playing as well.
        if (mVideoPlayCallback != null && !mVideoPlayCallback.playBefore(this)) {
            return false;
        }
        // 同一列表中只播放一个视频
        MediaHelper.stopPlayingVideo(mIsInVideoList, mRecyclerView, mHolder);
        return true;
    }

    private void pause() {
        if (mVideoView != null) mVideoView.pause();
        mPlaying = false;
        onStateChanged();
    }

    private void updatePauseView() {
        if (mPauseView != null) {
            mPauseView.setImageResource(mPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }

    private void updateProgress() {
        if (mProgressBar == null || mVideoView == null) return;
        int duration = mVideoView.getDuration();
        if (duration > 0) {
            // The long multiply avoids int overflow for long videos; 30000 ms of 120000 ms gives
            // 30000 * 1000 / 120000 = 250.
            mProgressBar.setProgress((int) (mVideoView.getCurrentPosition() * (long) PROGRESS_MAX / duration));
        }
    }

    /**
     * 详情页：横竖屏切换；列表：打开横屏播放页，已在横屏播放页时退出
     */
    private void toggleFullScreen() {
        // On a detail page full screen means switching the current activity between portrait and
        // landscape.
        if (!mIsInVideoList) {
            boolean landscape = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            mActivity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            if (mActivity instanceof VideoDetailActivity) {
                ((VideoDetailActivity) mActivity).toggleSystemUi();
            }
        } else if (mActivity instanceof VideoLandActivity) {
            // In the landscape player activity the button leaves full screen by finishing it.
            mActivity.finish();
        } else {
            Intent intent = new Intent(mActivity, VideoLandActivity.class);
            // getAdapterPosition returns -1 when the holder has no adapter position, so it is
            // clamped to 0.
            intent.putExtra("position", Math.max(0, mHolder.getAdapterPosition()));
            intent.putExtra("video_url", mUrl);
            // The position is read before pause so the landscape page can continue from the same
            // spot while this item stops playing.
            intent.putExtra("video_pre_seek_to_position", getCurrentPlayPosition());
            pause();
            mActivity.startActivity(intent);
        }
    }
}
