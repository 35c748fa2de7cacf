/*
 * Progress callback interface in which every method has a default body. Because no method is
 * abstract, it cannot be implemented with a lambda. An implementing class overrides only the hooks
 * it needs, and weight is the only default that returns a value.
 */
package listener;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;

/**
 * 带下载进度的Glide图片加载回调（见 com.renvovan.progress.GlideProgressKt）：
 * 下载过程中回调已读字节数、总字节数与百分比，加载结束时回调成功或失败。
 * 各方法都有默认实现，调用方只覆写关心的回调。
 */
public interface ProgressListener<T> {

    /** 下载进度在总进度中所占的比例（0~1），默认1即下载完成为100% */
    default float weight() {
        return 1f;
    }

    /**
     * 下载进度（在主线程回调）。
     *
     * @param readCount           已读取的字节数
     * @param sourceContentLength 总字节数（未知时为-1）
     * @param progress            百分比进度 0~100
     */
    default void onProgress(long readCount, long sourceContentLength, float progress) {
    }

    /** 图片加载完成 */
    default void onResourceReady(T resource, Object model, @Nullable Target<T> target, DataSource dataSource, boolean isFirstResource) {
    }

    /** 图片加载失败 */
    default void onLoadFailed(@Nullable GlideException e, @Nullable Object model, Target<T> target, boolean isFirstResource) {
    }
}
