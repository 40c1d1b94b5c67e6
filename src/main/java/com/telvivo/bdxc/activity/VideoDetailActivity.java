/*
 * Shows the detail page for one video. onCreate reads the "vedio_id" extra, binds the views and
 * posts the id to the server. A successful reply is parsed into a VideoDetailVO, which drives both
 * the player setup and the title, text and picture rows. The static setupVideoItem wires a
 * MediaController to the VideoView, pause button, cover layout and progress bar found in a view
 * holder, and VideoLandActivity reuses it. onPause saves the play position in mPreSeekToPosition
 * and onResume replays from it, but only once mMediaController exists. Orientation changes resize
 * the video and cover, and Back in landscape returns to portrait instead of leaving.
 */
package com.telvivo.bdxc.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivo.bdxc.R;
import com.telvivo.bdxc.adapter.BaseViewHolder;
import com.telvivo.bdxc.base.BaseActivity;
import com.telvivo.bdxc.datastructs.MyApplication;
import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.PicAndTextVO;
import com.telvivo.bdxc.model.VideoDetailVO;
import com.telvivo.bdxc.util.ImageUtils;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.LogUtil;
import com.telvivo.bdxc.util.Utils;
import com.telvivo.bdxc.widget.media.MediaController;
import com.telvivo.bdxc.widget.media.VideoView;
import com.telvivo.bdxc.widget.mydialog.DialogFactory;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, MediaController.VideoPlayCallback {

    public static final int REQUEST_VIDEO_STATUS = 1;

    private ViewGroup mCoverLayout;
    private String mUrl = null;
    /**
     * Saved by onPause from the controller and passed to playVideo by onResume. Reset to zero in
     * onDestroy.
     */
    private int mPreSeekToPosition = 0;
    private VideoView mVideoView;
    private MediaController mMediaController;
    private RecyclerView mRecyclerView;
    private TextView title;
    private TextView content;
    /**
     * Taken from the launching intent's "vedio_id" extra and sent unchanged as the request
     * parameter of the same name.
     */
    private String vedio_id;
    private LinearLayout pic_layout;
    /**
     * Parsed detail reply. It stays null until a request succeeds, and setDetails reads it without
     * a check, so setDetails must only run after it is assigned.
     */
    private VideoDetailVO bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        vedio_id = getIntent().getStringExtra("vedio_id");
        findViewById(R.id.back).setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);
        content = (TextView) findViewById(R.id.content);
        pic_layout = (LinearLayout) findViewById(R.id.pic_layout);

        mCoverLayout = (ViewGroup) findViewById(R.id.layout_cover);
        mVideoView = (VideoView) findViewById(R.id.videoView);

        // The request is asynchronous. Until it succeeds, mMediaController stays null, so onResume
        // and onPause skip all playback handling.
        getVideoDetail();
    }

    private void getVideoDetail() {
        // The loading dialog opened here is closed in both the response callback and the error
        // callback.
        DialogFactory.getInstance(this).showLoadDialog("");
        HashMap<String, Object> params = new HashMap<>();
        params.put("vedio_id", vedio_id);
        Communications.stringPostRequest(false, params, "https://api.example:8779/driveSchool/app_findVedioInfo.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                DialogFactory.closeLoadDialog();
                JSONObject result = JSONUtil.getJSONObject(response, "result");
                // A "key" of "1" in the result object counts as success. Any other value shows the
                // server's "message" field in a short toast, and no player is built.
                if (JSONUtil.getString(result, "key").equals("1")) {
                    bean = JSONUtil.fromJson(JSONUtil.getJSONObject(result, "info").toString(), VideoDetailVO.class);
                    // The player is built on the layout_video container with isInVideoList false
                    // and no RecyclerView. This activity is both the host and the
                    // VideoPlayCallback, so its playBefore decides whether playback may start.
                    mMediaController = setupVideoItem(false, VideoDetailActivity.this, new BaseViewHolder(findViewById(R.id.layout_video)),
                            null, bean.getUrl(), VideoDetailActivity.this);
                    setDetails();
                } else {
                    String msg = JSONUtil.getString(result, "message");
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnLogin() {

            }

            @Override
            public void onErrorResponse(String errorInfo) {
                DialogFactory.closeLoadDialog();
                // An empty error text gets no toast, but the dialog above has still been closed.
                if (!Utils.isEmpty(errorInfo)) {
                    Toast.makeText(getApplicationContext(), errorInfo, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Fills the title and content views, then rebuilds pic_layout with one inflated item_pic_text
     * row for each picture entry, in list order.
     */
    private void setDetails() {
        title.setText(bean.getName());
        content.setText(bean.getContent());

        List<PicAndTextVO> list = bean.getPicList();
        // Clearing first stops rows from an earlier call from piling up under the new ones.
        pic_layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            PicAndTextVO item = list.get(i);
            View view = View.inflate(this, R.layout.item_pic_text, null);
            ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
            TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
            // Entries of type "1" only hide the image view. Their description is still set and an
            // image load is still requested.
            if (item.getType().equals("1")) {
                iv_image.setVisibility(View.GONE);
            }

            // img may hold several comma-separated URLs, and only the first is shown:
            // "a.jpg,b.jpg" splits into two parts and displays a.jpg. If the split yields no
            // element at all, the unsplit string is kept.
            String targetUrl = Utils.getString(item.getImg());
            String[] urlArray = targetUrl.split(",");
            tv_content.setText(item.getDescription());
            if (urlArray.length >= 1) {
                targetUrl = urlArray[0];
            }
            ImageUtils.displayImage(targetUrl, iv_image);

            pic_layout.addView(view);
        }
    }

    /**
     * Builds and returns a MediaController for the video widgets inside baseViewHolder. The
     * holder's view must contain videoView, media_pause_start, layout_cover and progress. Both
     * callers here pass a null recyclerView.
     */
    public static MediaController setupVideoItem(boolean isInVideoList, BaseActivity activity, BaseViewHolder baseViewHolder,
                                                 RecyclerView recyclerView, String url, MediaController.VideoPlayCallback videoPlayCallback) {
        VideoView videoView = baseViewHolder.getView(R.id.videoView);
        //videoView的控制
        MediaController mediaController = new MediaController(isInVideoList, activity, recyclerView, baseViewHolder, url);
        mediaController.setVideoPlayCallback(videoPlayCallback);
        mediaController.setPauseView((ImageButton) baseViewHolder.getView(R.id.media_pause_start));
        mediaController.setControl(videoView);
        mediaController.setCoverLayout((ViewGroup) baseViewHolder.getView(R.id.layout_cover));
        ProgressBar playProgress = baseViewHolder.getView(R.id.progress);
        mediaController.setProgressBar(playProgress);
        videoView.setMediaController(mediaController);
        // The controller is both attached to the VideoView and stored as its tag, so code holding
        // only the view can get its controller back.
        videoView.setTag(mediaController);
        return mediaController;
    }



    /**
     * Flips the hide-navigation, fullscreen and immersive-sticky flags with XOR, so a second call
     * restores the previous flag state. Below Jelly Bean it can only set the window fullscreen
     * flag, not clear it.
     */
    @SuppressLint("InLinedApi")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressWarnings("deprecation")
    public void  toggleSystemUi() {
        final View decor = getWindow().getDecorView();
        int uiOptions = decor.getSystemUiVisibility();

        // Inside this Jelly Bean guard, the ICS and Jelly Bean checks below always hold. Only the
        // KitKat check can be false.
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
            decor.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public boolean playBefore(MediaController mediaController) {
        // Returns true at once when MyApplication.isInMobileConnectPlayVideo is set. Because of
        // the short-circuit ||, Utils.checkNetwork is only consulted when that flag is false.
        return MyApplication.isInMobileConnectPlayVideo || Utils.checkNetwork(VideoDetailActivity.this, mediaController);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only portrait and landscape are handled. Any other orientation value leaves the layout
        // unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // In portrait the back button is shown again, and the video and cover both get the
                // fixed height_200dp height.
                findViewById(R.id.back).setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams videoParams = mVideoView.getLayoutParams();
                videoParams.height = getResources().getDimensionPixelSize(R.dimen.height_200dp);
                mVideoView.setLayoutParams(videoParams);
                // CENTER_INSIDE in portrait, and FIT_CENTER in landscape, decide how the frame is
                // scaled into the resized view.
                mVideoView.setScaleType(VideoView.ScaleType.CENTER_INSIDE);

                ViewGroup.LayoutParams coverParams = mCoverLayout.getLayoutParams();
                coverParams.height = getResources().getDimensionPixelSize(R.dimen.height_200dp);
                mCoverLayout.setLayoutParams(coverParams);
                mCoverLayout.requestLayout();
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // In landscape the back button is hidden, and the video and cover both take
                // MATCH_PARENT height, so the two views always share one height.
                findViewById(R.id.back).setVisibility(View.GONE);
                LogUtil.LogE("ORIENTATION_LANDSCAPE");

                videoParams = mVideoView.getLayoutParams();
                videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mVideoView.setLayoutParams(videoParams);
                mVideoView.setScaleType(VideoView.ScaleType.FIT_CENTER);

                coverParams = mCoverLayout.getLayoutParams();
                coverParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mCoverLayout.setLayoutParams(coverParams);
                mCoverLayout.requestLayout();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, Back only requests portrait and flips the system UI flags. The activity is
        // finished only when Back is pressed in portrait.
        boolean intercept = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        //横竖屏判断
        if (intercept) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            toggleSystemUi();
        }
        if (!intercept) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes from the position saved by the last onPause, or from 0 if none has been saved
        // since creation.
        if (mMediaController != null)
            mMediaController.playVideo(mPreSeekToPosition);
    }

    @Override
    public void onPause() {
        if (mMediaController != null) {
            // The position must be read before super.onPause, while the controller still reports
            // it.
            mPreSeekToPosition = mMediaController.getCurrentPlayPosition();
            LogUtil.LogE("onPause()===>" + mPreSeekToPosition);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop stops playback fully, so a later onResume restarts it through playVideo at the
        // saved position.
        if (mVideoView != null)
            mVideoView.stopPlayBack();
    }

    @Override
    protected void onDestroy() {
        mPreSeekToPosition = 0;
        super.onDestroy();
    }

    public interface Callback {
        boolean onBackPressed();
    }
}
