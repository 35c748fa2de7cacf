/*
 * Shows a ViewPager of short videos described by FileMeta entries, inflating one player page per
 * position. A file already on disk at full length plays at once; otherwise it is downloaded into
 * its folder and played on success. The hint view, container and player live in shared fields that
 * each instantiateItem overwrites, so the download task snapshots them and restores them before
 * each callback.
 */
package com.renvovan.rainbowchat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.selsatec.android.HttpFileDownloader;
import com.selsatec.android.shortvideo.VideoPlayWrapper;
import com.selsatec.android.shortvideo.NoVideoHintView;
import com.renvovan.rainbowchat.R;
import com.renvovan.rainbowchat.logic.chat_root.model.FileMeta;
import com.renvovan.rainbowchat.logic.chat_root.sendshortvideo.ReceivedShortVideoHelper;

import app.util.AppLog;

import java.io.File;
import java.util.List;

/**
 * Pager of short videos. statusView, videoContainer and player are replaced on every
 * instantiateItem; each page's callbacks point them back at that page before using them.
 */
public class VideoViewPagerAdapter extends PagerAdapter {

    private static final String LOG_TAG = VideoViewPagerAdapter.class.getSimpleName();

    protected String savedDir;
    protected String playPath;
    private List<FileMeta> files = null;

    protected NoVideoHintView statusView;
    protected ViewGroup videoContainer;
    private VideoPlayWrapper player;

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Writes to whichever page statusView currently points at, so every caller sets statusView to
     * the intended page first; it then swaps in the error icon and the given text.
     */
    protected void showError(String text) {
        statusView.setNoVideoAndProgressVisible(true, false).setHintImage(R.drawable.common_short_video_player_error_icon).setHintText(text);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    /**
     * A null URL fails at once on the current page. Otherwise a download task is started, and an
     * OutOfMemoryError or any other exception while starting it is logged and shown with its own
     * message.
     */
    public void startDownload(Context context, String videoDataSrc, String mSavedDir) {
        if (videoDataSrc == null) {
            showError("参数错误，无法播放！");
            return;
        }

        try {
            new VideoDownloadTask(context, videoDataSrc, mSavedDir).execute();
        } catch (OutOfMemoryError oom) {
            AppLog.logDebug(LOG_TAG, oom.getMessage());
            String errorMsg = "内存不足，请重启程序后再试。";
            showError(errorMsg);
        } catch (Exception ex) {
            AppLog.logDebug(LOG_TAG, ex.getMessage());
            String errorMsg = "需要打开的视频数据不正确，请关闭后再试！";
            showError(errorMsg);
        }
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_look_video_play, null);
        videoContainer = view.findViewById(R.id.common_short_video_player_ac_viewVideoFL);
        // pageStatus is final so that the playComplete override below can point statusView back at
        // this page even after later pages have replaced it.
        final NoVideoHintView pageStatus = new NoVideoHintView(view);

        // 播放结束时若出错则显示错误提示
        player = new VideoPlayWrapper(view) {
            @Override
            protected void playComplete(boolean error) {
                super.playComplete(error);
                if (error) {
                    statusView = pageStatus;
                    showError("视频播放出错，请稍后再试！");
                }

            }
        };

        // statusView, videoContainer and player must all belong to this page before playing or
        // downloading, because startPlayback, showError and the VideoDownloadTask constructor read
        // these fields.
        statusView = pageStatus;
        try {
            FileMeta meta = files.get(position);
            String path = meta.getFilePath();
            long length = meta.getFileLength();
            String name = meta.getFileName();
            String md5 = meta.getFileMd5();

            File file = new File(path);
            // A path with no parent makes getParentFile return null; the resulting exception lands
            // in the catch below and shows the bad-data message.
            String dir = file.getParentFile().getAbsolutePath();
            // Only an existing file whose size matches the recorded length plays locally. For
            // example, a recorded 2000000 bytes against 1500000 bytes on disk counts as incomplete
            // and is downloaded again into the same folder.
            if (file.exists() && file.length() == length) {
                AppLog.logVerbose(LOG_TAG, "点击的视频文件：" + name + "已经存在，直接播放之！");
                playPath = path;
                startPlayback();
            }
            // 文件不存在或不完整时需要先下载
            else {
                AppLog.logVerbose(LOG_TAG, "点击的视频文件：" + name + "不存在或不完整，播放前可能需要下载哦。。。");
                startDownload(container.getContext(),
                        ReceivedShortVideoHelper.getShortVideoDownloadURL(container.getContext(), name, md5),
                        dir);
            }
        } catch (Exception e) {
            AppLog.logError(LOG_TAG, "【查看视频界面】打开视频失败：" + e.getMessage());
            showError("需要打开的视频数据不正确，请关闭后再试！");
        }

        container.addView(view);
        return view;
    }

    /**
     * Reveals the container, hides the no-video hint and plays playPath. Exceptions from play
     * propagate so each caller can show its own error.
     */
    private void startPlayback() throws Exception {
        videoContainer.setVisibility(View.VISIBLE);
        statusView.setNoVideoVisible(false);
        player.play(playPath);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * A download task bound to one page: its constructor snapshots that page's status view,
     * container and player. Each callback calls usePage first, so the shared fields point back at
     * that page before showError or startPlayback use them.
     */
    private class VideoDownloadTask extends HttpFileDownloader.DownloadTask {

        private final NoVideoHintView pageStatus;
        private final ViewGroup pageContainer;
        private final VideoPlayWrapper pagePlayer;

        public VideoDownloadTask(Context act, String fileURL, String saveDir) {
            super(act, fileURL, saveDir);
            pageStatus = statusView;
            pageContainer = videoContainer;
            pagePlayer = player;
        }

        private void usePage() {
            statusView = pageStatus;
            videoContainer = pageContainer;
            player = pagePlayer;
        }

        /**
         * 覆盖此方法以便处理下载过程中的异常情况处理(界面上必要的显示).
         */
        @Override
        protected void onPostExecute_onException(Exception excption) {
            usePage();
            AppLog.logError(LOG_TAG, "【查看视频界面】从网络加载视频" + this.fileURL + "发生了异常，原因：" + excption.getMessage());
            showError("视频已失效或被移除，载入失败");
        }

        /**
         * 覆盖此方法以便处理下载成功后的UI处理（比如，可以显示下载成功、显示文件下载目录等）.
         */
        @Override
        protected void onPostExecute_onSucess(String downloadedFilePath) {
            AppLog.logInfo(LOG_TAG, "【查看视频界面】从网络加载视频" + this.fileURL + "成功完成！【OK】");
            try {
                usePage();
                // Setting playPath after usePage makes startPlayback play the downloaded file on
                // the page that requested it. A failure there shows its error on that same page.
                playPath = downloadedFilePath;
                startPlayback();
            } catch (Exception e) {
                AppLog.logDebug(LOG_TAG, "【查看视频界面】从网络加载视频时失败：videoDataSrc=" + this.fileURL + ", mSavedDir=" + savedDir + "：");
                showError("视频已失效或被移除，载入失败");
            }
        }

        /**
         * 覆盖此方法以便处理下载进度更新的处理（一般为显示进度用的进度指示条显示到UI上用处理）.
         *
         * @param progress 当前下载进度
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            usePage();
            statusView.setProgressValue(progress[0]);
        }

        @Override
        protected void onPreExecute() {
            usePage();
            AppLog.logVerbose(LOG_TAG, "【查看视频界面】马上开始从网络加载视频" + this.fileURL + "。。。。");
            statusView.setNoVideoAndProgressVisible(true, true).setHintImage(R.drawable.null_pic).setHintText("视频加载中 ...");
        }
    }
}
