/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.core;

import viewer.ImageData;

import java.util.List;

/** 提供查看器要显示的数据. */
public interface DataProvider {
    /** 要显示的全部条目. */
    List<ImageData> getDataList();

    /** 打开时显示的条目下标. */
    default int getInitialPosition() {
        return 0;
    }
}
