package ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * 图片显示工具：把本地图片资源显示为圆角图片，可带描边.
 */
public class ImageLoader {

    /**
     * 显示圆角图片.
     *
     * @param resId       图片资源id
     * @param radiusPx    圆角半径（像素），0为直角
     * @param borderWidth 描边宽度（像素），0为不描边
     * @param borderColor 描边颜色
     */
    public static void loadImage(Context context, int resId, ImageView view, int radiusPx, int borderWidth, int borderColor) {
        if (context == null || view == null)
            return;
        if (borderWidth > 0) {
            GradientDrawable border = new GradientDrawable();
            border.setCornerRadius(radiusPx);
            border.setStroke(borderWidth, borderColor);
            view.setBackground(border);
            view.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        }
        RequestOptions options = new RequestOptions();
        if (radiusPx > 0)
            options = (RequestOptions) options.transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(radiusPx)));
        Glide.with(context).load(resId).apply(options).into(view);
    }

    /** 同 {@link #loadImage}. */
    public static void showImage(Context context, int resId, ImageView view, int radiusPx, int borderWidth, int borderColor) {
        loadImage(context, resId, view, radiusPx, borderWidth, borderColor);
    }
}
