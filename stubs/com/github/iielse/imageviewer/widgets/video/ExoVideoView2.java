/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.widgets.video;

import android.content.Context;
import android.util.AttributeSet;

/** 查看器分页中使用的视频视图；记录是否正以全屏界面播放. */
public class ExoVideoView2 extends ExoVideoView {

    private static boolean fullScreen;

    public ExoVideoView2(Context context) {
        super(context);
    }

    public ExoVideoView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 是否正在全屏界面播放. */
    public static boolean isFullScreen() {
        return fullScreen;
    }

    public static void setFullScreen(boolean value) {
        fullScreen = value;
    }
}
