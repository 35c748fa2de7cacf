/*
 * Stand-in for the image viewer library (com.github.iielse.imageviewer, not served by any registry).
 * Only what the app's callers use: a plain full-screen pager over the photos/videos it is given.
 * Items are the app's viewer.ImageData, the clicked-view lookup the app's viewer.ViewLookup.
 */
package com.github.iielse.imageviewer.viewholders;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.iielse.imageviewer.widgets.video.ExoVideoView2;
import com.renvovan.rainbowchat.R;

/** 视频页：封面图在下，视频视图在上. */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    /** 该页的视图. */
    public static final class Binding {
        public final FrameLayout root;
        /** 承载视频视图的容器. */
        public final FrameLayout videoContainer;
        public final ExoVideoView2 videoView;
        /** 视频封面. */
        public final ImageView imageView;

        Binding(FrameLayout root, FrameLayout videoContainer, ExoVideoView2 videoView, ImageView imageView) {
            this.root = root;
            this.videoContainer = videoContainer;
            this.videoView = videoView;
            this.imageView = imageView;
        }
    }

    private final Binding binding;

    public VideoViewHolder(ViewGroup parent) {
        this(PageViews.page(parent), parent);
    }

    private VideoViewHolder(FrameLayout root, ViewGroup parent) {
        super(root);
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setId(R.id.imageView);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, PageViews.matchParent());

        FrameLayout container = new FrameLayout(parent.getContext());
        root.addView(container, PageViews.matchParent());
        ExoVideoView2 videoView = new ExoVideoView2(parent.getContext());
        videoView.setId(R.id.videoView);
        container.addView(videoView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        binding = new Binding(root, container, videoView, imageView);
    }

    public Binding getBinding() {
        return binding;
    }
}
