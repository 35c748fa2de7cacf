/*
 * Keeps one shared map from attached views to photo ids so a lookup by id can return the view.
 * register runs on the main thread, skips views not attached to a window, and adds a detach
 * listener that removes the entry and then itself, so entries last only while the view stays
 * attached.
 */
package app.image

import android.view.View
import com.renvovan.rainbowchat.media.utils.isMainThread
import viewer.ViewLookup

/**
 * 图片视图注册器。
 *
 * <p><b>用途</b>：维护 [View] 与唯一键（photoId）之间的映射关系，
 * 使得外部可以通过 id 从注册表中检索到对应的 [View]。</p>
 *
 * <p><b>线程约束</b>：[register] 必须在主线程调用，方法内部通过 [isMainThread]
 * 进行前置校验，如果在子线程调用将会直接抛出异常。</p>
 *
 * <p><b>内存管理</b>：通过监听视图的“从窗口移除”事件自动清理注册表，防止内存泄漏。</p>
 */
class ImageViewRegistry : ViewLookup {

    override fun getViewByKey(key: String): View? = findViewByKey(key)

    companion object {

        /**
         * 存储视图与其唯一键的 HashMap。
         */
        private val viewKeys = HashMap<View, String>()

        private fun findViewByKey(key: String): View? {
            // Scans every entry; if several views share one id, the one returned depends on
            // HashMap iteration order.
            viewKeys.forEach { (view, id) -> if (id == key) return view }
            return null
        }

        /**
         * 将图片视图注册到全局注册表。
         *
         * @param photoId   图片唯一键（photoId），可用作外部检索。
         * @param imageView 需要注册的 [View] 实例。
         */
        @JvmStatic
        fun register(photoId: String, imageView: View) {
            //  确保只能在主线程执行
            require(isMainThread())

            // A view that is not attached would never get a detach callback, so its entry would
            // never be cleared.
            if (!imageView.isAttachedToWindow) return

            val onAttachStateChangeListener = object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) = Unit

                override fun onViewDetachedFromWindow(v: View) {
                    viewKeys.remove(imageView)
                    imageView.removeOnAttachStateChangeListener(this)
                }
            }
            imageView.addOnAttachStateChangeListener(onAttachStateChangeListener)
            // The map is keyed by view, so registering the same view again replaces its previous
            // id.
            viewKeys[imageView] = photoId
        }


    }
}
