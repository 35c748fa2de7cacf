/*
 * Shows one video described by a FileMeta as a page that plays only while resumed and visible to
 * the user. Each resume() builds a fresh player wrapper and hint view. It then plays the local
 * file directly when it exists with the expected length, or downloads the video into that file's
 * directory with VideoDownloadAsyncTask and plays the saved file once the download succeeds.
 * Failure paths, from a null URL to a player error at the end of playback, land in
 * shitHintForException, which turns the hint view into an error notice. The FileMeta reaches the
 * fragment either through its constructor or, after recreation, as JSON in the arguments.
 */
package com.renvovan.rainbowchat.logic.chat_root;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.selsatec.android.HttpFileDownloader;
import com.selsatec.android.shortvideo.VideoPlayWrapper;
import com.selsatec.android.shortvideo.NoVideoHintView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.adapter.VideoViewPagerAdapter;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;

import app.util.AppLog;

import java.io.File;
import java.util.List;

public class VideoPlayFragment extends Fragment {
    private final static String TAG = VideoViewPagerAdapter.class.getSimpleName();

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
    private List<FileMeta> mPic;
    private FileMeta fileMeta;

    /**
     * For the system, which recreates the fragment with this constructor; onCreateView then reads
     * the FileMeta back from the arguments bundle.
     */
    public VideoPlayFragment() {
    }

    /**
     * The FileMeta is kept in this field and, as JSON, in the arguments bundle.
     */
    public VideoPlayFragment(FileMeta fileMeta) {
        this.fileMeta = fileMeta;
        Bundle args = new Bundle();
        args.putString("fileMeta", new Gson().toJson(fileMeta));
        setArguments(args);
    }

    /**
     * Tip 播放本地视频
     * @throws Exception
     */
    private void playVideoFromFile() throws Exception {
        // Needs mVideoFileSavedPath set, and needs resume() to have created both the wrapper and
        // the hint view. The video area is shown and the no-video layer hidden before playing.
        layoutVideoView.setVisibility(View.VISIBLE);
        noVideoWrapper.setNoVideoVisible(false);
        videoPlayWrapper.play(mVideoFileSavedPath);
    }

    private void resume() {
        AppLog.logVerbose("VideoPlayFragment", "真正的可见");

        // A new wrapper and hint view are made on every resume, so stop() and the hint calls act
        // on the ones from the latest resume.
        videoPlayWrapper = new VideoPlayWrapper(videoLayout)
        {
            @Override
            protected void playComplete(boolean playException)
            {
                // The base handling runs first; only an abnormal end adds the error hint.
                super.playComplete(playException);

                if(playException)
                {
                    VideoPlayFragment.this.shitHintForException("视频播放出错，请稍后再试！");
                }
            }
        };

        noVideoWrapper = new NoVideoHintView(videoLayout);

        try {
            final String filePath = fileMeta.getFilePath();
            final long fileLength = fileMeta.getFileLength();
            final String fileName = fileMeta.getFileName();
            final String fileMd5 = fileMeta.getFileMd5();
            final File file = new File(filePath);
            // getParentFile() is null for a bare file name, which throws here and ends in the
            // catch below with the error hint.
            final String parent = file.getParentFile().getAbsolutePath();
            // A local copy counts only when its size matches. For an expected 3,000,000 bytes, a
            // partial 1,200,000-byte file is downloaded again.
            if (file.exists() && file.length() == fileLength) {
                AppLog.logVerbose(TAG, "点击的视频文件：" + fileName + "已经存在，直接播放之！");

                mVideoFileSavedPath = filePath;
                playVideoFromFile();
            } else {
                AppLog.logVerbose(TAG, "点击的视频文件：" + fileName + "不存在或不完整，播放前可能需要下载哦。。。");
                // The download target is the expected file's directory, and the URL is built from
                // the file name and MD5.
                startPlay(getActivity(), ReceivedShortVideoHelper.getShortVideoDownloadURL(getActivity(), fileName, fileMd5), parent);
            }
        } catch (Exception e) {
            AppLog.logDebug(TAG, e.getMessage());
            this.shitHintForException("视频播放出错，请稍后再试！");

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A system-recreated instance has no field value, so the FileMeta is rebuilt from the JSON
        // argument. requireArguments throws if no arguments were set.
        if (fileMeta == null) {
            fileMeta = FileMeta.fromJSON(requireArguments().getString("fileMeta"));
        }
        videoLayout = inflater.inflate(R.layout.item_look_video_play, null);

        // 初始化视频播放区域ui
        layoutVideoView = (ViewGroup)videoLayout.findViewById(R.id.common_short_video_player_ac_viewVideoFL);

        return videoLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getUserVisibleHint()) {
            resume();
        } else {
            //如果用户不可见，可以将正在播放的视频暂停掉
            stop();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Playback starts only when the fragment is already resumed. setUserVisibleHint may
            // arrive first, and onResume then starts playback.
            if (this.isResumed()) {
                resume();
            } else {
                stop();
            }
        } else {
            stop();
        }
    }

    /**
     * 此方法用于在播放失败时即呼出，以方便界面友好地告知用户。
     * */
    protected void shitHintForException(String exceptionText)
    {
        // Shows the no-video layer with the error image and text. The second flag is false here,
        // where the loading hint in onPreExecute passes true.
        this.noVideoWrapper
                .setNoVideoAndProgressVisible(true, false)
                .setHintImage(R.drawable.common_short_video_player_error_icon)
                .setHintText(exceptionText);
    }

    /**
     * 根据指定的视频地址，开始加载视频并播放之。
     *
     * @param videoDataSrc          视频的网络地址
     * @param mSavedDir 视频下载时本地缓存文件的保存目录
     */
    public void startPlay(Context context, String videoDataSrc, String mSavedDir)
    {
        // 参数有效性校验
        if(videoDataSrc == null)
        {
            // Only a null URL is rejected; an empty or malformed one goes on to the download task.
            this.shitHintForException("参数错误，无法播放！");
            return;
        }

        try
        {
            // Errors raised while starting the task are reported here. Failures during the
            // download come back through onPostExecute_onException.
            new VideoDownloadAsyncTask(context, videoDataSrc, mSavedDir).execute();
        }
        catch (OutOfMemoryError e)
        {
            AppLog.logDebug(TAG, e.getMessage());
            this.shitHintForException("内存不足，请重启程序后再试。");
        }
        catch (Exception e)
        {
            AppLog.logDebug(TAG, e.getMessage());
            this.shitHintForException("需要打开的视频数据不正确，请关闭后再试！");
        }
    }

    /**
     * 停止视频播放。
     */
    public void stop()
    {
        // Null until the first resume, so stopping earlier does nothing.
        if (videoPlayWrapper != null)
            videoPlayWrapper.stop();
    }

    /**
     * Drives the hint view through the download: a loading hint with progress before starting,
     * progress updates while running, then either playback of the saved file or an error hint.
     */
    private class VideoDownloadAsyncTask extends HttpFileDownloader.DownloadTask
    {
        public VideoDownloadAsyncTask(Context context, String src, String savedDir)
        {
            super(context, src, savedDir);
        }

        @Override
        protected void onPostExecute_onException(Exception exception) {
            AppLog.logError(VideoPlayFragment.TAG, "【查看视频界面】从网络加载视频"+this.fileURL+"发生了异常，原因："+exception.getMessage());
            shitHintForException("视频已失效或被移除，载入失败");
        }

        @Override
        protected void onPostExecute_onSucess(String savedFileUri) {
            AppLog.logInfo(VideoPlayFragment.TAG, "【查看视频界面】从网络加载视频"+this.fileURL+"成功完成！【OK】");
            try {
                // The saved URI from the downloader becomes the play path, which playVideoFromFile
                // reads.
                VideoPlayFragment.this.mVideoFileSavedPath = savedFileUri;
                playVideoFromFile();
            } catch (Exception e) {
                AppLog.logDebug(VideoPlayFragment.TAG, "【查看视频界面】从网络加载视频时失败：videoDataSrc=" + fileURL + ", mSavedDir=" + VideoPlayFragment.this.mSavedDir + "：");
                shitHintForException("视频已失效或被移除，载入失败");
            }
        }
        @Override
        protected void onPreExecute() {
            AppLog.logVerbose(VideoPlayFragment.TAG, "【查看视频界面】马上开始从网络加载视频"+this.fileURL+"。。。。");
            // 显示加载中的提示及进度
            noVideoWrapper
                    .setNoVideoAndProgressVisible(true, true)
                    .setHintImage(R.drawable.null_pic)
                    .setHintText("视频加载中 ...");
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            // Only the first value is used as the progress.
            noVideoWrapper.setProgressValue(values[0]);
        }
    }

}
