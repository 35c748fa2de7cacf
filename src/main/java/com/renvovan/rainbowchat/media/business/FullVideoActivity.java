package com.renvovan.rainbowchat.media.business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.github.iielse.imageviewer.widgets.video.ExoVideoView;
import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;
import com.renvovan.rainbowchat.databinding.FullVideoActivityBinding;

/**
 * 横屏全屏播放查看器中的视频：从查看器当前的播放位置接着播放，返回时回到查看器。
 */
public class FullVideoActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private static final String EXTRA_POSITION = "position";

    private VideoView videoView;

    /**
     * 打开全屏播放。
     *
     * @param activity 当前界面
     * @param videoView 查看器中正在播放的视频（取其地址与进度，并暂停它）
     * @param controlView 查看器的播放控制栏（全屏期间隐藏）
     */
    public static void start(Activity activity, ExoVideoView videoView, View controlView) {
        if (activity == null || videoView == null || TextUtils.isEmpty(videoView.getUrl()))
            return;
        long position = videoView.getCurrentPosition();
        videoView.pause();
        if (controlView != null)
            controlView.setVisibility(View.GONE);

        Intent intent = new Intent(activity, FullVideoActivity.class);
        intent.putExtra(EXTRA_URL, videoView.getUrl());
        intent.putExtra(EXTRA_POSITION, position);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FullVideoActivityBinding binding = FullVideoActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ExoVideoView2.setFullScreen(true);

        binding.tvBack.setOnClickListener(v -> finish());

        videoView = new VideoView(this);
        binding.videoLayout.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);

        String url = getIntent().getStringExtra(EXTRA_URL);
        long position = getIntent().getLongExtra(EXTRA_POSITION, 0);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        videoView.setVideoURI(Uri.parse(url));
        videoView.setOnPreparedListener(mp -> {
            if (position > 0) videoView.seekTo((int) position);
            videoView.start();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) videoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) videoView.stopPlayback();
        ExoVideoView2.setFullScreen(false);
        super.onDestroy();
    }
}
