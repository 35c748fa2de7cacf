/*
 * Adds download progress to Glide. A request loads a ProgressModel that wraps a GlideUrl and a
 * key, and a ModelLoader registered once in initialize() downloads it with OkHttp through a
 * byte-counting stream. Each read passes the running count to dispatchProgress(), which finds the
 * listener stored under the key, turns the count into a percentage and calls the listener on the
 * main thread. registerListener() must run before the load starts. Listeners leave the shared map
 * through removeListener() or the owner's destroy event.
 */
package com.renvovan.progress

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.HttpException
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import listener.ProgressListener
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap

/**
 * Glide 下载进度的核心实现：
 * 带进度的请求使用 [ProgressModel] 作为模型，由注册到 Glide 的 [ProgressModelLoader] 用 OkHttp 下载，
 * 读取响应流时按 key 找到监听器，在主线程回调进度。
 * 磁盘缓存的 key 仍是原始的 [GlideUrl]，所以同一地址的普通加载与带进度加载共用缓存。
 */
object GlideProgressCore {

    /** 带进度加载的模型：原始地址 + 监听器的 key */
    class ProgressModel(val url: GlideUrl, val key: String) {
        override fun toString(): String = url.toStringUrl()

        // 内存缓存按地址命中（监听器的 key 每次请求都不同，不参与比较）
        override fun equals(other: Any?): Boolean = other is ProgressModel && other.url == url

        /**
         * Hashes only the URL, matching equals(), so models with different keys fall into the same
         * cache slot.
         */
        override fun hashCode(): Int = url.hashCode()
    }

    /**
     * Read from the threads that run the fetcher and written by the register and remove calls,
     * hence a concurrent map.
     */
    private val listeners = ConcurrentHashMap<String, ProgressListener<*>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Checked once without the lock and again inside it, so the loader is prepended only once even
     * if two threads call initialize() together.
     */
    @Volatile
    private var initialized = false
    private val client: OkHttpClient by lazy { OkHttpClient() }

    /** 向 Glide 注册带进度的 ModelLoader（只注册一次） */
    @JvmStatic
    fun initialize(context: Context) {
        if (initialized) return
        synchronized(this) {
            if (initialized) return
            // Prepending puts this loader ahead of any others for ProgressModel, and passing
            // client here creates the lazy OkHttpClient.
            Glide.get(context.applicationContext).registry.prepend(
                ProgressModel::class.java, InputStream::class.java, ProgressModelLoader.Factory(client)
            )
            initialized = true
        }
    }

    /**
     * 登记 key 对应的进度监听器；owner 不为空时在其销毁时自动移除.
     */
    @JvmStatic
    fun <T> registerListener(key: String, listener: ProgressListener<T>, owner: LifecycleOwner?) {
        listeners[key] = listener
        if (owner != null) {
            val removeOnDestroy = {
                if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    removeListener(key)
                } else {
                    owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY) removeListener(key)
                    })
                }
            }
            // Lifecycle observers must be added on the main thread, so calls from other threads
            // post this work. An owner that is already destroyed sends no ON_DESTROY event, so in
            // that case the listener is removed at once.
            if (Looper.myLooper() == Looper.getMainLooper()) removeOnDestroy() else mainHandler.post(removeOnDestroy)
        }
    }

    @JvmStatic
    fun removeListener(key: String) {
        listeners.remove(key)
    }

    /** 构造带进度的加载模型 */
    @JvmStatic
    fun progressModel(model: GlideUrl, key: String): ProgressModel = ProgressModel(model, key)

    /** 下载线程上报进度：换算成百分比后在主线程回调 */
    internal fun dispatchProgress(key: String, read: Long, total: Long) {
        val listener = listeners[key] ?: return
        val weight = listener.weight()
        // For example, 512 of 2048 bytes with weight 1 gives 25. The ratio is capped at 100 before
        // weighting, and an unknown length (-1) or a length of 0 gives 0.
        val percent = if (total > 0) (read * 100f / total).coerceAtMost(100f) * weight else 0f
        mainHandler.post {
            // 请求结束后移除了监听器的，不再回调
            if (listeners[key] === listener) listener.onProgress(read, total, percent)
        }
    }

    /** 把 [ProgressModel] 交给 OkHttp 下载的 ModelLoader */
    internal class ProgressModelLoader(private val client: Call.Factory) : ModelLoader<ProgressModel, InputStream> {

        /**
         * The LoadData cache key is the plain GlideUrl, while the fetcher keeps the whole model so
         * that it knows the progress key.
         */
        override fun buildLoadData(model: ProgressModel, width: Int, height: Int, options: Options)
                : ModelLoader.LoadData<InputStream> = ModelLoader.LoadData(model.url, ProgressFetcher(client, model))

        override fun handles(model: ProgressModel): Boolean = true

        class Factory(private val client: Call.Factory) : ModelLoaderFactory<ProgressModel, InputStream> {
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<ProgressModel, InputStream> =
                ProgressModelLoader(client)

            override fun teardown() = Unit
        }
    }

    /** 执行下载并在读取响应流时统计字节数 */
    internal class ProgressFetcher(private val client: Call.Factory, private val model: ProgressModel) :
        DataFetcher<InputStream> {

        @Volatile
        private var call: Call? = null
        private var stream: InputStream? = null

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val builder = Request.Builder().url(model.url.toStringUrl())
            for ((name, value) in model.url.headers) builder.addHeader(name, value)
            val c = client.newCall(builder.build())
            // Stored before execute() blocks, so cancel() from another thread can abort this call.
            call = c
            try {
                val response = c.execute()
                val body = response.body()
                // A non-success status or a missing body closes the response and fails with its
                // message and status code.
                if (!response.isSuccessful || body == null) {
                    response.close()
                    callback.onLoadFailed(HttpException(response.message(), response.code()))
                    return
                }
                // This is -1 when the server sends no length, which dispatchProgress() reports as
                // 0 percent.
                val total = body.contentLength()
                val counting = object : FilterInputStream(body.byteStream()) {
                    private var read = 0L

                    override fun read(): Int {
                        val b = super.read()
                        if (b >= 0) report(1) else report(0)
                        return b
                    }

                    override fun read(buffer: ByteArray, off: Int, len: Int): Int {
                        val n = super.read(buffer, off, len)
                        // End of stream returns -1 and an empty read returns 0, and both count as
                        // nothing read.
                        report(if (n > 0) n.toLong() else 0)
                        return n
                    }

                    private fun report(n: Long) {
                        if (n <= 0) return
                        read += n
                        dispatchProgress(model.key, read, total)
                    }
                }
                stream = counting
                callback.onDataReady(counting)
            } catch (e: IOException) {
                // Only IOException is caught, and that includes a call cancelled through cancel().
                callback.onLoadFailed(e)
            }
        }

        override fun cleanup() {
            try {
                stream?.close()
            } catch (ignored: IOException) {
            }
        }

        override fun cancel() {
            call?.cancel()
        }

        override fun getDataClass(): Class<InputStream> = InputStream::class.java

        override fun getDataSource(): DataSource = DataSource.REMOTE
    }
}
