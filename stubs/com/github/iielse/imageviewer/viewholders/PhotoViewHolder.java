/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.viewholders;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/** 普通图片页. */
public class PhotoViewHolder extends RecyclerView.ViewHolder {

    /** 该页的视图. */
    public static final class Binding {
        public final FrameLayout root;
        public final ImageView photoView;

        Binding(FrameLayout root, ImageView photoView) {
            this.root = root;
            this.photoView = photoView;
        }
    }

    private final Binding binding;

    public PhotoViewHolder(ViewGroup parent) {
        this(PageViews.page(parent), new ImageView(parent.getContext()));
    }

    private PhotoViewHolder(FrameLayout root, ImageView photoView) {
        super(root);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(photoView, PageViews.matchParent());
        binding = new Binding(root, photoView);
    }

    public Binding getBinding() {
        return binding;
    }
}
