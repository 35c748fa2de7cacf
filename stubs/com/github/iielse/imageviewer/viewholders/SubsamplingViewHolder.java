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

/** 大图页（此替身以普通 ImageView 显示）. */
public class SubsamplingViewHolder extends RecyclerView.ViewHolder {

    /** 该页的视图. */
    public static final class Binding {
        public final FrameLayout root;
        public final ImageView subsamplingView;

        Binding(FrameLayout root, ImageView subsamplingView) {
            this.root = root;
            this.subsamplingView = subsamplingView;
        }
    }

    private final Binding binding;

    public SubsamplingViewHolder(ViewGroup parent) {
        this(PageViews.page(parent), new ImageView(parent.getContext()));
    }

    private SubsamplingViewHolder(FrameLayout root, ImageView view) {
        super(root);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(view, PageViews.matchParent());
        binding = new Binding(root, view);
    }

    public Binding getBinding() {
        return binding;
    }
}
