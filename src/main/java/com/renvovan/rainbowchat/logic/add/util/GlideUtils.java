/*
 * Loads a URL or a drawable resource into an ImageView with Glide. Both overloads share one
 * options builder that center-crops and then rounds the corners. The methods are instance methods
 * even though the class keeps no state.
 */
package com.renvovan.rainbowchat.logic.add.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide加载图片的小工具：按圆角显示网络图片或本地资源图片。
 */
public class GlideUtils {

    /**
     * 以圆角形式显示网络图片。
     *
     * @param url 图片地址
     * @param imageView 目标视图
     * @param radiusDp 圆角半径（dp）
     */
    public void displayRoundImage(String url, ImageView imageView, int radiusDp) {
        // The request is tied to the view's context, so it follows that context's lifecycle.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(roundOptions(imageView.getContext(), radiusDp))
                .into(imageView);
    }

    /**
     * 以圆角形式显示本地资源图片。
     *
     * @param resId 图片资源id
     * @param imageView 目标视图
     * @param radiusDp 圆角半径（dp）
     */
    public void displayRoundImage(int resId, ImageView imageView, int radiusDp) {
        Glide.with(imageView.getContext())
                .load(resId)
                .apply(roundOptions(imageView.getContext(), radiusDp))
                .into(imageView);
    }

    private static RequestOptions roundOptions(Context context, int radiusDp) {
        // Converts dp to px rounding to nearest, with a floor of 1 because RoundedCorners rejects
        // a radius of zero or less. Example: 5 dp at density 2.75 gives 13.75 + 0.5 = 14.25, so
        // 14; 0 dp gives 0, which becomes 1.
        int radiusPx = Math.max(1, (int) (radiusDp * context.getResources().getDisplayMetrics().density + 0.5f));
        // CenterCrop runs first, so the corners are rounded on the image already cropped to the
        // view's bounds.
        return new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radiusPx));
    }
}
