/*
 * A TextureView that owns at most one MediaPlayer at a time. openVideo releases any old player,
 * creates a new one and prepares it asynchronously; start and seek requests made before
 * preparation are kept in mStartWhenPrepared and mSeekWhenPrepared and applied in onPrepared. The
 * surface listener creates and releases the Surface and hands it to whichever player exists, so
 * the surface may appear before or after openVideo. Prepared, completion and error events are
 * forwarded to the MediaController. updateTransform recomputes the texture matrix whenever the
 * view size, the video size or the scale type changes.
 */
package com.telvivo.bdxc.widget.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.telvivo.bdxc.util.LogUtil;

/**
 * 基于 TextureView 和 MediaPlayer 的视频播放视图，由 MediaController 控制
 */
public class VideoView extends TextureView {

    public enum ScaleType {
        /** 等比缩放（放大或缩小）到完整显示在视图内 */
        FIT_CENTER,
        /** 等比缩小到完整显示在视图内，不放大 */
        CENTER_INSIDE
    }

    private MediaPlayer mPlayer;
    private Surface mSurface;
    private MediaController mMediaController;
    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private int mSeekWhenPrepared;
    private int mVideoWidth, mVideoHeight;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // A player opened before the surface existed receives it here.
                mSurface = new Surface(texture);
                if (mPlayer != null) mPlayer.setSurface(mSurface);
                updateTransform();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                updateTransform();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (mPlayer != null) mPlayer.setSurface(null);
                // Returning true lets the TextureView release the SurfaceTexture; the Surface
                // wrapping it is released and dropped so it is not reused.
                if (mSurface != null) mSurface.release();
                mSurface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
        updateTransform();
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
    }

    public MediaController getMediaController() {
        return mMediaController;
    }

    /** 打开 url，准备好后从 seekToMs 处开始播放 */
    void openVideo(String url, int seekToMs) {
        // release clears both pending flags, so the start and seek requests are set after it.
        release();
        mStartWhenPrepared = true;
        mSeekWhenPrepared = seekToMs;
        try {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .setUsage(AudioAttributes.USAGE_MEDIA).build());
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    // A seek of 0 or less is skipped because playback begins at the start anyway.
                    if (mSeekWhenPrepared > 0) mp.seekTo(mSeekWhenPrepared);
                    if (mStartWhenPrepared) mp.start();
                    // Lets the controller hide the cover now that isPrepared is true.
                    notifyController();
                }
            });
            mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    mVideoWidth = width;
                    mVideoHeight = height;
                    updateTransform();
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mMediaController != null) mMediaController.onCompletion();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.LogE("VideoView error " + what + "," + extra);
                    // Releasing before notifying makes isPrepared false when the controller resets
                    // its UI.
                    release();
                    if (mMediaController != null) mMediaController.onError();
                    return true;
                }
            });
            // Without a surface yet the player prepares anyway and gets the surface in
            // onSurfaceTextureAvailable.
            if (mSurface != null) mPlayer.setSurface(mSurface);
            mPlayer.setDataSource(url);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.LogE("VideoView open " + url + ": " + e);
            // Any exception while creating or configuring the player leaves no player behind and
            // reports the same way as a playback error.
            release();
            if (mMediaController != null) mMediaController.onError();
        }
    }

    boolean isPrepared() {
        // Both are needed because mPrepared is only cleared in release, which also nulls the
        // player.
        return mPlayer != null && mPrepared;
    }

    void start() {
        if (isPrepared()) {
            mPlayer.start();
        } else {
            // Before preparation a start request is remembered and honoured in onPrepared.
            mStartWhenPrepared = true;
        }
    }

    void pause() {
        // Clearing the pending start means a pause before preparation also stops the video from
        // starting once prepared.
        mStartWhenPrepared = false;
        if (isPrepared() && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    void seekTo(int ms) {
        if (isPrepared()) {
            mPlayer.seekTo(ms);
        } else {
            // Before preparation the seek is kept and applied in onPrepared.
            mSeekWhenPrepared = ms;
        }
    }

    /** 当前播放位置（毫秒），未准备好时为将要跳到的位置 */
    int getCurrentPosition() {
        return isPrepared() ? mPlayer.getCurrentPosition() : mSeekWhenPrepared;
    }

    int getDuration() {
        return isPrepared() ? mPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return isPrepared() && mPlayer.isPlaying();
    }

    /** 停止播放并释放播放器 */
    public void stopPlayBack() {
        // Keeps the position after release, since getCurrentPosition then returns
        // mSeekWhenPrepared.
        mSeekWhenPrepared = getCurrentPosition();
        release();
    }

    private void release() {
        if (mPlayer != null) {
            // reset before release returns the player to its idle state first.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    private void notifyController() {
        if (mMediaController != null) mMediaController.onStateChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the player when the view leaves the window.
        release();
        super.onDetachedFromWindow();
    }

    /** TextureView 默认把画面拉伸到整个视图，这里按 ScaleType 等比缩放回来 */
    private void updateTransform() {
        // The identity matrix, used while any size is unknown, leaves the video stretched over the
        // view. A 1920x1080 video in a 1080x600 view gives scale min(0.5625, 0.5556) = 0.5556 and
        // factors 0.988 by 1.0 about the centre. CENTER_INSIDE caps scale at 1: a 320x240 video
        // there gives factors 320/1080 and 240/600.
        int w = getWidth(), h = getHeight();
        Matrix matrix = new Matrix();
        if (w > 0 && h > 0 && mVideoWidth > 0 && mVideoHeight > 0) {
            float scale = Math.min((float) w / mVideoWidth, (float) h / mVideoHeight);
            if (mScaleType == ScaleType.CENTER_INSIDE) scale = Math.min(1f, scale);
            matrix.setScale(mVideoWidth * scale / w, mVideoHeight * scale / h, w / 2f, h / 2f);
        }
        setTransform(matrix);
    }
}
