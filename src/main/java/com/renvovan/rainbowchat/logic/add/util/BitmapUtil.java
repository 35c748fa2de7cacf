/*
 * Decodes the launcher icon resource into a new bitmap on each call, with no caching, so callers
 * keep the result themselves.
 */
package com.renvovan.rainbowchat.logic.add.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renvovan.rainbowchat.R;

/**
 * 分享等场景使用的图片工具。
 */
public class BitmapUtil {

    /**
     * 分享时没有封面图可用时使用的默认图标（应用图标）。
     */
    public static Bitmap getDefaultLogo(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }
}
