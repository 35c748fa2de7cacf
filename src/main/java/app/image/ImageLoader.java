/*
 * Implements both load callbacks of the viewer's ImageLoader: images go through Glide into the
 * ImageView, and videos get their URL through prepare. Any data that is not a MyData is ignored,
 * and the view is left as it was.
 */
package app.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.iielse.imageviewer.widgets.video.ExoVideoView;

import chat.MyData;
import viewer.ImageData;

/**
 * 聊天图片查看器的加载器：图片（视频页为其首帧封面）用 Glide 加载，视频页设置播放地址。
 */
public class ImageLoader implements com.github.iielse.imageviewer.core.ImageLoader {

    @Override
    public void load(ImageView view, ImageData data) {
        if (!(data instanceof MyData)) return;
        Glide.with(view).load(((MyData) data).getUrl()).into(view);
    }

    @Override
    public void load(ExoVideoView view, ImageData data) {
        if (!(data instanceof MyData)) return;
        view.prepare(((MyData) data).getUrl());
    }
}
