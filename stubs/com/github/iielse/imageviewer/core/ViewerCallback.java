/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** 查看器事件回调. */
public interface ViewerCallback {
    /** 切换到某一页. */
    default void onPageSelected(int position, RecyclerView.ViewHolder holder) {}

    /** 拖动后恢复原位. */
    default void onRestore(RecyclerView.ViewHolder holder, View view, float fraction) {}

    /** 拖动中. */
    default void onDrag(RecyclerView.ViewHolder holder, View view, float fraction) {}

    /** 查看器关闭. */
    default void onRelease(RecyclerView.ViewHolder holder, View view) {}
}
