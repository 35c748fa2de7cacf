/*
 * Lets the picture selector load images through Glide. Each method first asks ActivityCompatHelper
 * whether the context can still take a request and returns without loading if it cannot. Previews
 * load at full size, album covers and grid cells load as fixed small squares, and pause and resume
 * act on the context's requests.
 */
package com.renvovan.rainbowchat;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.utils.ActivityCompatHelper;

/**
 * 图片选择器（PictureSelector）使用的Glide图片加载引擎。
 */
public class GlideImageEngine implements ImageEngine {

    private static GlideImageEngine instance;

    private GlideImageEngine() {
    }

    /**
     * Synchronized so that threads calling at the same time share one lazily made instance.
     */
    public static synchronized GlideImageEngine getInstance() {
        if (instance == null)
            instance = new GlideImageEngine();
        return instance;
    }

    /** 加载图片（预览大图） */
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context))
            return;
        Glide.with(context).load(url).into(imageView);
    }

    /** 按指定尺寸加载图片 */
    @Override
    public void loadImage(Context context, ImageView imageView, String url, int maxWidth, int maxHeight) {
        if (!ActivityCompatHelper.assertValidRequest(context))
            return;
        // override() fixes the decoded size at maxWidth by maxHeight instead of the view's size.
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView);
    }

    /** 加载相册目录封面 */
    @Override
    public void loadAlbumCover(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context))
            return;
        // 180 by 180 with a 0.5 multiplier decodes about 90 by 90 pixels as a bitmap, cropped to
        // fill the cover.
        Glide.with(context).asBitmap().load(url).override(180, 180).sizeMultiplier(0.5f)
                .centerCrop().placeholder(com.luck.picture.lib.R.drawable.ps_image_placeholder).into(imageView);
    }

    /** 加载图片列表的缩略图 */
    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        if (!ActivityCompatHelper.assertValidRequest(context))
            return;
        // Grid cells decode at 200 by 200, centre-cropped, and show the picker's placeholder until
        // they load.
        Glide.with(context).load(url).override(200, 200).centerCrop()
                .placeholder(com.luck.picture.lib.R.drawable.ps_image_placeholder).into(imageView);
    }

    @Override
    public void pauseRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context))
            return;
        Glide.with(context).pauseRequests();
    }

    @Override
    public void resumeRequests(Context context) {
        if (!ActivityCompatHelper.assertValidRequest(context))
            return;
        Glide.with(context).resumeRequests();
    }
}
