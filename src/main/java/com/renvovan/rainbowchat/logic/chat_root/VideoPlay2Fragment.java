/*
 * Plays one short video as a page that starts playback only while it is both resumed and visible
 * to the user, streaming it with caching from a download URL built from the fileName and fileMd5
 * arguments. onResume and setUserVisibleHint each check the other condition: they call resume()
 * when both hold and otherwise pause the player. On destroy, the playback position is written to
 * preferences under a per-video key, and the player seeks back to it once it reports play state 2.
 * getBackPress lets the host ask whether the player used the back key.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import app.AppContext;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.selsatec.android.shortvideo.VideoPlayWrapper;
import com.selsatec.android.shortvideo.NoVideoHintView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.VideoViewPagerAdapter;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;
import com.renvovan.rainbowchat.utils.Tags;
import com.renvovan.rainbowchat.widgt.ExoVideoView;

import app.util.AppLog;
import app.util.PreferenceStore;

import java.util.List;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.BaseVideoView;

public class VideoPlay2Fragment extends Fragment {
    private final static String TAG = VideoViewPagerAdapter.class.getSimpleName();

    private ExoVideoView videoView;
    private String fileName;
    private String fileMd5;
    private List<FileMeta> mPic;

    /**
     * 布局根页面（注意：不一定是本Activity的Layout，而是把布局
     * 中承载视频的ViewGroup对象拿出来，方便本类统一处理）
     */
    protected ViewGroup layoutVideoView = null;

    /**
     * “没有视频”对应的封面提示层视图
     */
    protected NoVideoHintView noVideoWrapper = null;

    /** 要播放的视频文件的本地保存目录 */
    protected String mSavedDir = null;
    /** 当前要播放的视频的完整文件路径（即包含视频文件名在内的文件路径） */
    protected String mVideoFileSavedPath = null;

    /**
     * 本地视频播放容器
     * */
    private VideoPlayWrapper videoPlayWrapper = null;

    private View videoLayout;

    /**
     * There is one preference entry per video, keyed by MD5; for MD5 "ab12" the key is
     * "VIDEO_PLAY#ab12".
     */
    private String key() {
        return "VIDEO_PLAY#" + fileMd5;
    }

    /**
     * Empty so the system can recreate the fragment; the file name and MD5 are read from the
     * arguments bundle in onCreateView.
     */
    public VideoPlay2Fragment() {
    }

    /**
     * 通过视频下载地址开始播放（启用缓存）
     */
    private void resume() {
        AppLog.logVerbose("VideoPlay2Fragment", "真正的可见");

        // Each call sets the URL, a new controller and a new listener again, then starts playback.
        // Any exception is swallowed, which leaves the page without playback and without an error
        // hint.
        try {
            // A detached fragment has no activity to build the URL or the controller with, so
            // nothing is done.
            if (getActivity() != null) {
                // 启用缓存
                videoView.setCacheEnabled(true);

                String videoUrl = ReceivedShortVideoHelper.getShortVideoDownloadURL(getActivity(), fileName, fileMd5);
                AppLog.logVerbose("video--", "当前视频地址：" + videoUrl);
                videoView.setUrl(videoUrl);

                StandardVideoController controller = new StandardVideoController(getActivity());
                controller.setGestureEnabled(true);
                controller.addDefaultControlComponent("", false);
                videoView.setVideoController(controller);

                videoView.setOnStateChangeListener(new BaseVideoView.OnStateChangeListener() {
                    @Override
                    public void onPlayerStateChanged(int playerState) {

                    }

                    @Override
                    public void onPlayStateChanged(int playState) {
                        // 跳转到上次保存的播放位置
                        if (playState == 2) {
                            // With the default of -1 and the check below, a missing entry or a
                            // saved position of 0 leaves the video starting from the beginning.
                            long ff = PreferenceStore.getLongPref(AppContext.getInstance(), key(), -1L);
                            if (ff > 0) {
                                videoView.seekTo(ff);
                            }
                        }
                    }
                });

                videoView.start();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Returns true when there is no player yet or the player did not handle the back key, so the
     * host should go on with its own back handling. Returns false when the player consumed it.
     */
    public Boolean getBackPress() {
        if (videoView == null) return true;

        if (videoView.onBackPressed()) {
            return false;
        } else {
            return true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        videoLayout = inflater.inflate(R.layout.item_look_video_play2, null);
        videoView = videoLayout.findViewById(R.id.player);

        // Without arguments, both fields stay null.
        if (getArguments() != null) {
            fileName =  getArguments().getString("fileName");
            fileMd5 =  getArguments().getString("fileMd5");
        }
        return videoLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // The current position is read before release, so a later page for the same video
            // starts from here.
            PreferenceStore.putLongPref(AppContext.getInstance(), key(), videoView.getCurrentPosition());
            videoView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.pause();

        AppLog.logVerbose(Tags.DEBUG_1.name(), fileName + "#" + fileMd5 + "$onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            resume();
        } else {
            stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The hint can change before the fragment is resumed. In that case the player is only
            // paused, and playback waits for onResume to see the visible hint.
            if (this.isResumed()) {
                resume();
            } else {
                stop();
            }
        } else {
            stop();
        }
    }

    public void stop() {
        if (videoView != null) {
            videoView.pause();
        }
    }
}
