/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.core;

import viewer.ImageData;

import android.widget.ImageView;

import com.github.iielse.imageviewer.widgets.video.ExoVideoView;

/** 把条目内容加载进查看器的视图. */
public interface ImageLoader {
    /** 加载图片（视频条目时为其封面）. */
    void load(ImageView view, ImageData data);

    /** 为视频条目准备播放地址. */
    void load(ExoVideoView view, ImageData data);
}
