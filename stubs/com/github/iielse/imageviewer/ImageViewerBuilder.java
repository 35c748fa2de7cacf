/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.github.iielse.imageviewer.core.DataProvider;
import com.github.iielse.imageviewer.core.ImageLoader;
import com.github.iielse.imageviewer.core.OverlayCustomizer;
import viewer.ViewLookup;
import com.github.iielse.imageviewer.core.VHCustomizer;
import com.github.iielse.imageviewer.core.ViewerCallback;

/** 组装并打开查看器. */
public class ImageViewerBuilder {

    final Context context;
    final ImageLoader imageLoader;
    final DataProvider dataProvider;
    final ViewLookup transformer;
    ViewerCallback viewerCallback;
    OverlayCustomizer overlayCustomizer;
    VHCustomizer vhCustomizer;

    public ImageViewerBuilder(Context context, ImageLoader imageLoader, DataProvider dataProvider, ViewLookup transformer) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.dataProvider = dataProvider;
        this.transformer = transformer;
    }

    public ImageViewerBuilder setViewerCallback(ViewerCallback callback) {
        this.viewerCallback = callback;
        return this;
    }

    public ImageViewerBuilder setOverlayCustomizer(OverlayCustomizer customizer) {
        this.overlayCustomizer = customizer;
        return this;
    }

    public ImageViewerBuilder setVHCustomizer(VHCustomizer customizer) {
        this.vhCustomizer = customizer;
        return this;
    }

    /** 以全屏对话框打开查看器（context 须为 FragmentActivity）. */
    public void show() {
        FragmentActivity activity = (FragmentActivity) context;
        if (activity.isFinishing()) return;
        ImageViewerDialogFragment dialog = new ImageViewerDialogFragment();
        dialog.setBuilder(this);
        dialog.show(activity.getSupportFragmentManager(), "ImageViewerDialogFragment");
    }
}
