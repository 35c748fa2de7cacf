/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.core;

import viewer.ImageData;

import androidx.recyclerview.widget.RecyclerView;

/** 自定义每页的 ViewHolder. */
public interface VHCustomizer {
    /** ViewHolder 创建后调用一次. */
    default void initialize(int type, RecyclerView.ViewHolder holder) {}

    /** 每次绑定数据时调用. */
    default void bind(int type, ImageData data, RecyclerView.ViewHolder holder) {}
}
