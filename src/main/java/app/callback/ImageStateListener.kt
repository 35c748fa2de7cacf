package app.callback

import com.facebook.fresco.ui.common.ImageLoadStatus
import com.facebook.fresco.ui.common.ImagePerfData
import com.facebook.fresco.ui.common.VisibilityState

/**
 * 监听图片控制器的状态变化，例如可见性、加载状态。
 *
 * @see ImagePerfData
 */
interface ImageStateListener {

    /**
     * 当图片可见性改变时调用。
     *
     * @param controller 变更的 controller
     * @param status 当前可见性状态
     */
    fun onVisibilityChanged(controller: ImagePerfData, status: VisibilityState)

    /**
     * 当图片加载状态改变时调用（例如 SUCCESS 或 FAIL）。
     *
     * @param controller 变更的 controller
     * @param imageLoadStatus 当前加载状态
     */
    fun onImageLoadStatusChanged(controller: ImagePerfData, imageLoadStatus: ImageLoadStatus)
}
