/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.viewholders;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** 分页根视图的公共创建方法. */
final class PageViews {
    private PageViews() {}

    static FrameLayout page(ViewGroup parent) {
        FrameLayout root = new FrameLayout(parent.getContext());
        root.setLayoutParams(matchParent());
        root.setBackgroundColor(Color.BLACK);
        return root;
    }

    static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
