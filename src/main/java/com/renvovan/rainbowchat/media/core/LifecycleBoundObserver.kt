package com.renvovan.rainbowchat.media.core

import androidx.lifecycle.Lifecycle
import com.renvovan.rainbowchat.media.utils.bindLifecycle

/**
 * Observer bound to the given [Lifecycle].
 */
open class LifecycleBoundObserver<T>(lifecycle: Lifecycle) : ra.a<T>() {
    /**
     * Binding runs in init, before any subclass constructor body runs.
     */
    init {
        bindLifecycle(this, lifecycle)
    }

    /**
     * do nothing.
     */
    override fun onComplete() {}

    /**
     * do nothing.
     */
    open override fun onError(e: Throwable) {}
}
