/*
 * These extensions wrap a Glide request so that a network image load reports download progress to
 * an optional ProgressBar, TextView and ProgressListener. The String entry point, the GlideUrl
 * entry point and the RequestManager Drawable shortcut all end in applyProgressListener. That
 * function initializes GlideProgressCore, shows the widgets at 0%, and registers a forwarding
 * listener under a key. It then loads a model built from the URL and that key, and attaches a
 * RequestListener. Success and failure both hide the widgets and remove the registration, so it
 * lives until the load finishes either way.
 */
package com.renvovan.progress

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.target.Target
import listener.ProgressListener
import java.util.UUID

/**
 * GlideProgress Kotlin 扩展函数
 *
 * 为 Glide RequestBuilder 提供无侵入的进度加载扩展方法，
 * 只需要传入 progressBar/progressText 即可自动显示进度，加载完成自动隐藏，
 * 同时支持带原始加载进度回调的方式。
 */

// ==================== 回调方式 API ====================

/**
 * 为 RequestBuilder<T> 添加进度监听（URL 字符串）
 *
 * @param context 上下文
 * @param networkUrl 网络图片 URL（会自动转换为 GlideUrl）
 * @param listener 进度回调监听器
 * @param owner 生命周期宿主
 * @param progressBar 进度条（可选，传了就自动显示进度）
 * @param progressText 进度文本（可选，传了就自动显示百分比）
 * @return RequestBuilder，可继续链式调用
 */
@JvmOverloads
fun <T> RequestBuilder<T>.loadWithProgress(
    context: Context,
    networkUrl: String,
    listener: ProgressListener<T>? = null,
    owner: LifecycleOwner? = null,
    progressBar: ProgressBar? = null,
    progressText: TextView? = null
): RequestBuilder<T> {
    val model = GlideUrl(networkUrl)
    return loadWithProgressUrl(context, model, listener, owner, progressBar, progressText)
}

/**
 * 为 RequestBuilder<T> 添加进度监听（GlideUrl）
 *
 * @param context 上下文
 * @param model GlideUrl 图片模型
 * @param listener 进度回调监听器
 * @param owner 生命周期宿主
 * @param progressBar 进度条（可选，传了就自动显示进度）
 * @param progressText 进度文本（可选，传了就自动显示百分比）
 * @return RequestBuilder，可继续链式调用
 */
@JvmOverloads
fun <T> RequestBuilder<T>.loadWithProgressUrl(
    context: Context,
    model: GlideUrl,
    listener: ProgressListener<T>? = null,
    owner: LifecycleOwner? = null,
    progressBar: ProgressBar? = null,
    progressText: TextView? = null
): RequestBuilder<T> {
    // Each call gets a fresh random key, so two loads of the same URL register under different
    // keys instead of sharing one.
    val key = UUID.randomUUID().toString()
    return applyProgressListener(context, model, listener, owner, progressBar, progressText, key)
}

/**
 * 为 RequestManager 添加进度监听（专门处理 Drawable）
 *
 * @param context 上下文
 * @param networkUrl 网络图片 URL
 * @param listener 进度回调监听器
 * @param owner 生命周期宿主
 * @param progressBar 进度条（可选）
 * @param progressText 进度文本（可选）
 * @return RequestBuilder<Drawable> 可继续链式调用
 */
@JvmOverloads
fun RequestManager.loadDrawableWithProgress(
    context: Context,
    networkUrl: String,
    listener: ProgressListener<Drawable>? = null,
    owner: LifecycleOwner? = null,
    progressBar: ProgressBar? = null,
    progressText: TextView? = null
): RequestBuilder<Drawable> {
    // asDrawable fixes T to Drawable so the Drawable-typed listener matches the builder's resource
    // type.
    return this.asDrawable().loadWithProgress(context, networkUrl, listener, owner, progressBar, progressText)
}
// ==================== 核心内部实现 ====================

/**
 * 应用进度监听到 RequestBuilder
 */
internal fun <T> RequestBuilder<T>.applyProgressListener(
    context: Context,
    model: GlideUrl,
    listener: ProgressListener<T>?,
    owner: LifecycleOwner?,
    progressBar: ProgressBar?,
    progressText: TextView?,
    key: String?
): RequestBuilder<T> {
    // Runs on every load, before the listener is registered and before the progress model is built
    // from the key.
    GlideProgressCore.initialize(context)
    // A null key falls back to the URL's string form; the public entry points always pass a UUID,
    // so only internal callers reach this branch.
    val registerKey = key ?: model.toString()

    // 立即初始化 UI
    progressBar?.apply {
        visibility = View.VISIBLE
        // max is 100 so the progress value, on a 0 to 100 scale, is set directly without
        // rescaling.
        isIndeterminate = false
        max = 100
        progress = 0
    }
    progressText?.apply {
        visibility = View.VISIBLE
        text = "0%"
    }

    // 注册监听器
    GlideProgressCore.registerListener(registerKey, object : ProgressListener<T> {
        // Uses the caller's weight when a listener is given, otherwise the interface default.
        override fun weight(): Float = listener?.weight() ?: super.weight()

        override fun onProgress(readCount: Long, sourceContentLength: Long, progress: Float) {
            // toInt truncates rather than rounds, so 99.9f shows as 99 on the bar and as "99%" in
            // the text.
            progressBar?.progress = progress.toInt()
            progressText?.text = "${progress.toInt()}%"
            listener?.onProgress(readCount, sourceContentLength, progress)
        }
    }, owner)

    // 构建带进度的模型并加载
    val progressModel = GlideProgressCore.progressModel(model, registerKey)

    // addListener adds to any listeners already on the builder rather than replacing them.
    return this
        .load(progressModel)
        .addListener(object : com.bumptech.glide.request.RequestListener<T> {
            override fun onResourceReady(
                resource: T,
                model: Any,
                target: Target<T>?,
                dataSource: DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // 加载完成，隐藏进度控件
                progressBar?.let {
                    // GONE also frees the widget's layout space.
                    it.visibility = View.GONE
                }
                progressText?.let {
                    it.visibility = View.GONE
                }
                // 移除监听器
                GlideProgressCore.removeListener(registerKey)

                // The caller is notified only after the widgets are hidden and the key is
                // unregistered.
                listener?.onResourceReady(resource, model, target, dataSource, isFirstResource)
                // Returning false lets Glide still deliver the resource to the target.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<T>?,
                isFirstResource: Boolean
            ): Boolean {
                // 加载失败，隐藏进度控件
                progressBar?.let {
                    it.visibility = View.GONE
                }
                progressText?.let {
                    it.visibility = View.GONE
                }
                // 移除监听器
                GlideProgressCore.removeListener(registerKey)

                listener?.onLoadFailed(e, model, target, isFirstResource)
                // Returning false lets Glide still run the target's failure handling, such as an
                // error placeholder.
                return false
            }
        })
}
