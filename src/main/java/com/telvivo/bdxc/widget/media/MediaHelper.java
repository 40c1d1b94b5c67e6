/*
 * Static helpers that stop or find video playback among the child views a RecyclerView currently
 * has attached. Each list-level stop walks those children, takes each one's BaseViewHolder and
 * hands it to the single-holder stop, which halts the view with id videoView and resets its
 * controller. findPlayingVideo walks the same children and returns the first playing video. No
 * state is kept between calls.
 */
package com.telvivo.bdxc.widget.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.BaseViewHolder;

/**
 * 媒体（播放）公用类
 */
public class MediaHelper {
    private static final String TAG = "MediaHelper";

    //停止播放所有视频
    public static void stopPlayingVideo(RecyclerView rv) {
        if (rv == null) return;
        // Only attached children are counted, so holders already recycled off screen are never
        // visited.
        final int onScreenChildCount = rv.getChildCount();
        for (int i = 0; i < onScreenChildCount; i++) {
            View item = rv.getChildAt(i);
            if (item != null) {
                final BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(item);
                stopPlayingVideo(holder);
            }
        }
    }

    //停止播放其他视频
    public static void stopPlayingVideo(boolean isVideoList, RecyclerView rv, BaseViewHolder holder) {
        if (rv == null) return;
        // For a list that is not a video list nothing is stopped, even the other holders.
        if (!isVideoList) return;
        final int onScreenChildCount = rv.getChildCount();
        for (int i = 0; i < onScreenChildCount; i++) {
            View item = rv.getChildAt(i);
            if (item != null) {
                final BaseViewHolder vH = (BaseViewHolder) rv.getChildViewHolder(item);
                // Identity comparison: the given holder keeps playing, and a null holder means
                // every child is stopped.
                if (vH != holder) {
                    stopPlayingVideo(vH);
                }
            }
        }
    }

    public static void stopPlayingVideo(BaseViewHolder holder) {
        if (holder != null) {
            VideoView videoView = holder.getView(R.id.videoView);
            if (videoView != null) {
                videoView.stopPlayBack();
                // The controller is reset after playback stops so its display no longer reflects
                // the stopped video.
                MediaController mc = videoView.getMediaController();
                if (mc != null) {
                    mc.reset();
                }
            }
        }
    }

    //查找正在播放的视频
    public static VideoView findPlayingVideo(RecyclerView rv) {
        VideoView videoView = null;
        if (rv != null) {
            final int onScreenChildCount = rv.getChildCount();
            for (int i = 0; i < onScreenChildCount; i++) {
                View item = rv.getChildAt(i);
                if (item != null) {
                    final BaseViewHolder holder = (BaseViewHolder) rv.getChildViewHolder(item);
                    if (holder != null) {
                        videoView = holder.getView(R.id.videoView);
                        // Children are checked in layout order, so if two were playing only the
                        // first is returned.
                        if (videoView != null && videoView.isPlaying()) {
                            return videoView;
                        }
                    }
                }
            }
        }
        // Reached when rv is null, has no children, or none is playing.
        return null;
    }
}
