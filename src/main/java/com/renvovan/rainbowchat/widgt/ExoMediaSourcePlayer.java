/*
 * Lets a caller give an ExoMediaPlayer a ready-made MediaSource by writing it straight into the
 * inherited mMediaSource field; the constructor only passes the context up.
 */
package com.renvovan.rainbowchat.widgt;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;

import xyz.doikki.videoplayer.exo.ExoMediaPlayer;

/**
 * 可直接设置媒体数据源的ExoMediaPlayer。
 */
public class ExoMediaSourcePlayer extends ExoMediaPlayer {
    public ExoMediaSourcePlayer(Context context) {
        super(context);
    }

    public void setMediaSource(MediaSource mediaSource) {
        this.mMediaSource = mediaSource;
    }
}
