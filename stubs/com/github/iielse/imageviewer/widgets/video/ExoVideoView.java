/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.widgets.video;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;

/** 查看器中的视频视图：以 ExoPlayer 播放，不带自身的控制栏（由查看器的共享控制栏绑定 {@link #getPlayer()}）. */
public class ExoVideoView extends PlayerView {

    private String url;
    private ExoPlayer exoPlayer;

    public ExoVideoView(Context context) {
        this(context, null);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUseController(false);
    }

    /** 设置要播放的视频地址并准备（不自动开始）. */
    public void prepare(String url) {
        this.url = url;
        if (exoPlayer == null) {
            exoPlayer = new ExoPlayer.Builder(getContext()).build();
            setPlayer(exoPlayer);
        }
        exoPlayer.setMediaItem(MediaItem.fromUri(url));
        exoPlayer.prepare();
    }

    /** 当前视频地址，未设置时为 null. */
    public String getUrl() {
        return url;
    }

    /** 当前播放进度（毫秒）. */
    public long getCurrentPosition() {
        return exoPlayer == null ? 0 : exoPlayer.getCurrentPosition();
    }

    /** 开始或继续播放. */
    public void play() {
        if (exoPlayer != null) exoPlayer.play();
    }

    /** 暂停. */
    public void pause() {
        if (exoPlayer != null) exoPlayer.pause();
    }

    /** 离开该页时调用：暂停并回到开头. */
    public void reset() {
        if (exoPlayer == null) return;
        exoPlayer.pause();
        exoPlayer.seekTo(0);
    }

    /** 释放播放器（之后须重新 {@link #prepare} 才能播放）. */
    public void release() {
        if (exoPlayer == null) return;
        setPlayer(null);
        exoPlayer.release();
        exoPlayer = null;
    }
}
